/*
 * Handles the mode 2 long-press menu for one tag of a JianTagView: editing or inserting parameters
 * with the same name checks as the add button, moving the tag one place, or deleting it. Moves
 * remove the view and re-add it at the neighbouring index.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.extend.e3.eobj.JianTagArg

class TagMenuCallback(
    private val tagView: JianTagView,
    private val view: View,
    private val ttName: TextView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // position is the index in the mode 2 menu list: edit, insert, move forward, move back,
        // delete.
        val pos = tagView.findChildIndex(view)
        when(position) {
            // 编辑
            0 -> {
                // A view without a JianTagArg tag is edited from a fresh one. The duplicate check
                // is skipped when the name is unchanged, so a tag can keep its own name.
                val eobj = view.getTag(tagView.eobjTAG) as? JianTagArg ?: JianTagArg()

                tagView.showParEditer(view.getX(), view.getY(), eobj){
                    if(eobj.name != it.name && tagView.containsName(it.name)) App.toast("参数名不可重复")
                    else {
                        if(ExtendUtils2.INSTANCE.isValidName(it.name)) {
                            // The view's tag takes the edited argument, and refreshItemText shows it
                            // and tells onUpDataListenr.
                            view.setTag(tagView.eobjTAG, it)
                            tagView.refreshItemText(view)
                        } else {
                            App.toast("名称 "+it.name+" 无效，不可包含特殊字符！")
                        }
                    }
                }
            }
            // 插入
            1 -> {
                tagView.showParEditer(view.getX(), view.getY(), JianTagArg()){
                    if(tagView.containsName(it.name)) App.toast("参数名不可重复")
                    else {
                        if(ExtendUtils2.INSTANCE.isValidName(it.name)) {
                            // The new argument goes at pos, just before the chosen item. For
                            // example, pos 3 gives index 3.
                            tagView.add(pos, it)
                        } else {
                            App.toast("名称 "+it.name+" 无效，不可包含特殊字符！")
                        }
                    }
                }
            }
            // 前移
            2 ->{
                // After removal the indices shift, so [A,B,C,+] with B at 1 becomes [A,C,+], and
                // re-adding at 0 gives [B,A,C,+].
                if(pos<=0 || tagView.childCount<=2) return
                tagView.removeViewAt(pos)
                moveItem(pos-1)
            }
            // 后移
            3 -> {
                // The last item (childCount - 2) and the add button are not moved, so no item
                // passes the button. [A,B,C,+] with A at 0 becomes [B,A,C,+].
                if(pos>=tagView.childCount -2) return
                tagView.removeViewAt(pos)
                moveItem(pos+1)
            }
            // 删除
            4 -> {
                tagView.removeViewAt(pos)
            }
        }
    }

    private fun moveItem(index: Int) {
        tagView.addView(view, index, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        tagView.refreshItemText(view)
        tagView.postInvalidate()
    }
}
