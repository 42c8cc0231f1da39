/*
 * Carries out the item chosen from a tag's menu inside its group: insert a new node before or
 * after the tag, replace the node shown by targetView, or delete the tag. Items 0–2 open the
 * group's select dialog at (x, y) with no starting node. Deleting the last child leaves a "[+]"
 * placeholder whose chosen node replaces it.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian_view.utils.JianViewUtils
import kotlin.jvm.internal.Ref

internal class TagMenuCallback(
    private val group: JianTagViewGroup,
    private val tagRef: Ref.ObjectRef<View>,
    private val x: Float,
    private val y: Float,
    private val targetView: View
) : (Int) -> Unit {
    override fun invoke(item: Int) {
        // tagRef must already hold a view, or the !! throws. The position is taken once, before
        // any dialog opens.
        val pos = group.findChildIndex(tagRef.element!!)
        when(item){
            //左追加
            0->{
                val p = pos
                // Example: pos 3 gives index 3. pos 0, or -1 when the tag is not found, gives
                // 0.
                val index = if (p <= 0) 0 else p


                group.showEditDataDialog(x,y, null){
                    group.createNodeView(it,index)
                }
            }

            //右追加
            1 ->{
                group.showEditDataDialog(x,y, null){
                    // A missing tag gives pos -1, so the new node is inserted at index 0.
                    group.createNodeView(it,pos + 1)
                }
            }

            //编辑
            2->{
                group.showEditDataDialog(x,y, null){
                    // The new node overwrites targetView's tag and text rather than creating a
                    // view.
                    group.applyNodeToView(targetView,it)
                }
            }
            //删除
            3 -> {
                group.removeViewAt(pos)

                //删除后添加追加功能
                if (group.childCount == 0){
                    // createEditView adds this placeholder to the group.
                    val plus = group.createEditView("[+]", JianViewUtils.colorKey,"",0)
                    group.setClickHandler(plus){ r->
                        group.showEditDataDialog(DimenUtils.getViewX(r),DimenUtils.getViewY(r),null){
                            // Index -1 is passed through to createNodeView, and the placeholder is
                            // removed once a node is chosen.
                            group.createNodeView(it,-1)
                            group.removeView(plus)
                        }
                    }
                }
            }

        }
    }
}
