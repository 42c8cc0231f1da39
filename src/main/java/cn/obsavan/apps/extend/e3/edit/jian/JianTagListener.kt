/*
 * Callbacks that editors implement to add objects, text and nodes against a SuperData. Most
 * methods are abstract. The default onAddNode logs, then inside App.runWithContext passes only
 * JianTagData nodes to the positioned onAddObject and relays its result to callback.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.SuperData
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianTagData

interface JianTagListener {
    fun getSuperData(): SuperData
    fun onAddObject(x: Float, y: Float, v: SuperData, data1: JianTagData, call: (JianTagData) -> Unit)
    fun onAddText(x: Float, y: Float, data1: String, call: (String) -> Unit)
    fun onInputText(text:String,call: (text:String) -> Unit)
    fun onAddNode(x: Float, y: Float, superData: SuperData, data: JianObj2, callback: (JianObj2) -> Unit) {
        App.log("删了什么鬼东西了aaa")

        // Only tag data can be edited as an object
        App.runWithContext{
            // Any other JianObj2 type is ignored, so callback is never called for it.
            if(data is JianTagData){
                onAddObject(x,y,superData,data){
                    callback(it)
                }
            }
        }
    }

    /**
     * This overload only logs and never calls callback unless an implementer overrides it.
     */
    fun onAddObject(superData: SuperData, obj: JianTagData, callback: (JianTagData) -> Unit) {
        App.log("删了什么鬼东西了bbb")
    }
}
