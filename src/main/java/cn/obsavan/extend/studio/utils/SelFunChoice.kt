/*
 * Handles a four-entry menu that yields a CodeItem. Entry 0 edits the code text directly. Entry 1
 * opens a submenu to build an 打开 or 对话框 call. Entry 2 takes an item's action from a list selector,
 * and entry 3 returns a CodeItem made with its no-argument constructor. The nested menus reuse
 * x,y, so each popup opens at the original touch point.
 */
package cn.obsavan.extend.studio.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.searchengine.JianEditorUtils
import cn.nr19.jian.token.ENode
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

class SelFunChoice(private val defaultValue: CodeItem,
                   private val x:Float,private val y:Float,
                   private val callback:(code: CodeItem)->Unit,private val editor: JianEditorUtils):(Int)->Unit{

    override fun invoke(p1: Int) {
        when(p1) {
            0-> {
                // Only c_jian items fill the input with their text. Other types start empty.
                val default = when {
                    defaultValue.type == ENode.c_jian -> defaultValue.text
                    else -> ""
                }
                DiaUtils.input(App.getString(R.string.编辑), "",default) {
                   // Any input, even empty, becomes c_jian code.
                   callback(CodeItem(ENode.c_jian,it))
                }
            }
            1->{
                DiaUtils.menu(x,y,
                    {
                        when(it) {
                            0-> {
                                // OpenChoice's raw string is quoted into 打开("…").
                                DiaUtils.menu(x,y,
                                    OpenChoice(editor,x,y
                                    ){ callback(CodeItem(ENode.c_jian,"打开(\"$it\")"))},
                                    App.getString(R.string.地址),
                                    App.getString(R.string.文件)
                                )
                            }
                            1-> {

                                // 视图 has type 0, so ShowEditerDialog routes its clicks to
                                // DialogSelectListener's file picker. 宽度 and 高度 have type 1 and
                                // are edited in place.
                                val items = ArrayList<EdListItem>()
                                items.add(EdListItem("视图",App.getString(R.string.视图),"",0))
                                items.add(EdListItem("宽度",App.getString(R.string.宽度),"",1))
                                items.add(EdListItem("高度",App.getString(R.string.高度),"",1))

                                // Confirming the dialog calls onNodeSelected, which produces
                                // 对话框(node).
                                App.runWithActivity(ShowEditerDialog(App.getString(R.string.对话框),items,x,y,
                                   DialogSelectListener({callback(it)},editor)))
                            }
                        }
                    },
                    App.getString(R.string.打开),
                    App.getString(R.string.对话框))
            }
            2-> {
                Widget.showListSelector(x,y
                ) { item ->
                    callback(CodeItem(ENode.c_jian,
                        (item.getData("点击") ?: item.getData("长按") ?: "") as? String ?: ""
                    ))
                }
            }
            3-> {
                callback(CodeItem())
            }
        }
    }
}
