/*
 * Runs when the user continues past parameter entry. If the view's current call object is an
 * EgFun, its argument list is rebuilt from the editors in the child rows. The item then receives
 * that call and a description, and false is returned. Any other object shows the 内容无效 message and
 * returns true.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.jianview.tag.JianTagContentView
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.JianTagType

internal class FrameSelectValidator(
    val view: ObjSelContentBase,
    val frame: KrJianObjSelDialogUtils.Frame,
    val item: KrJianObjSelDialogUtils.Frame.ListItem,
    val dataType: Ref.ObjectRef<JianTagType>
): Function0<Boolean> {
    override fun invoke(): Boolean {
        var b = true
        val d = view.callObj
        var isVay = d is EgFun
        if(isVay)
        {
            val content = d as EgFun
            // The list is cleared first, so validating again replaces the earlier arguments
            // instead of appending to them.
            content.args.clear()
            // child 0 is skipped; every following child holds one argument editor
            val count = view.childCount
            // With one child or none, no argument is collected and args stays empty.
            if(1 < count){
                var i = 1
                while (true) {
                    val group = view.getChildAt(i)
                    val value = group?.findViewById<View>(R.id.value)
                    (value as? JianTagContentView)?.apply {
                        val obj = getObjOrDefault()
                        content.args.add(obj)
                    }
                    i ++
                    if (i >= count) break
                }
            }
        }
        // The button is hidden whether or not validation succeeds.
        frame.btnParContinue.visibility = View.GONE
        if (isVay) {
            item.defObj = d
            // The !! holds because isVay means d is an EgFun. dataType.element is read from the
            // shared Ref at this moment.
            item.name = frame.describe(d!!, frame.findClassData(dataType.element))
            b = false
        } else {
            DiaUtils.showMessage(App.app.getResString(R.string.内容无效))
        }
        return b
    }
}
