/*
 * Tree node for variable listings. addChild puts a node under its parent one level deeper and
 * updates the end flags so that only the newest child is marked as the last among its siblings.
 */
package cn.obsavan.apps.extend.mk

import java.io.Serializable

class MkVarListItem : Serializable{
    var type = 0
    var name:String = ""
    var value:String = ""
    var valueType = 0
    var tips:String = ""
    var level = 0
    var isEOF = false
    var parentIsEof = true // 父级是否终点
    var child: MutableList<MkVarListItem>? = null

    constructor(){}

    constructor(type: Int, name: String, valueType: Int = 5){
        this.type = type
        this.name = name
        this.valueType = valueType
    }

    constructor(name: String, valueType: Int = 5, tips: String = ""){
        this.name = name
        this.valueType = valueType
        this.tips = tips
    }

    fun addChild(c: MkVarListItem) {
        if (this.child == null) this.child = ArrayList<MkVarListItem>()
        // Each new child starts as the last sibling and copies the parent's current isEOF. A later
        // change to the parent's isEOF does not reach children that were already added.
        c.isEOF = true
        c.parentIsEof = this.isEOF
        c.level = this.level + 1
        this.child!!.add(c)

        // 新加一个孩子后，上个孩子就不是终点了
        if(this.child!!.size > 1) {
            // For example, when a third child is added, the child at index 1 loses its end mark
            // and only index 2 keeps it.
            this.child!![this.child!!.size - 2].isEOF = false
            this.child!![this.child!!.size - 2].parentIsEof = this.isEOF
        }
    }

    fun getChildList(): MutableList<MkVarListItem> {
        if (this.child == null) this.child = ArrayList<MkVarListItem>()
        return this.child!!
    }

    /**
     * This still returns true when the list is empty, for example after getChildList has created
     * it.
     */
    fun hasChild(): Boolean = (this.child != null)
}
