/*
 * Opens a dialog described by an EON object: 视图 gives the view, 宽度 and 高度 give optional sizes in
 * dp, and every other key is copied into input data for the loaded view. A string view is resolved
 * against the parser's scope, checked on disk and loaded by QvUtils; the result is shown as a
 * bottom dialog or a regular one. Failures while loading or showing are printed and reported in a
 * message rather than thrown.
 */
package cn.obsavan.apps.extend.e3.run

import android.view.View
import app.AppCallback
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DpUtils
import java.io.File

internal class NewDialog1(
        private val eon: EONObject,
        private val parser: ERunParser,
        private val name: String
    ) : (AppCallback) -> Unit {
        override fun invoke(it: AppCallback) {
            var `in`: EONObject
            var view: Any? = null
            // -2 marks a size not given; only positive values are converted from dp to pixels, so
            // a 宽度 of 0 stays 0.
            var W = -2F
            var H = -2F
            run inner@{
                `in` = EONObject()
                var path = ""
                try {
                    view = eon.get("视图")
                    if (view == null) throw E3Exception(
                        "未定义对话框视图"
                    )
                    for ((key, value) in eon.datas) {
                        if (key != "视图" && key != "宽度" && key != "高度"
                        ) {
                            `in`.put(key, value)
                        }
                    }
                    W = eon.getFloat("宽度") ?: -2F
                    if (W > 0) {
                        W = DpUtils.dpToPx(W)
                    }
                    H = eon.getFloat("高度") ?: -2F
                    if (H > 0) {
                        H = DpUtils.dpToPx(H)
                    }
                    // A view that is not a string skips path resolution and file loading; the run
                    // block ends and the View check below decides whether it can be shown.
                    if (view !is String) return@inner
                    path = parser.scope.resolvePath(view as String)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    DiaUtils.showMessage("打开对话框失败 $e2")
                    return
                }
                var exists = false
                try {
                    exists = File(path).exists()
                } catch (e2: Exception) {
                    // an unreadable path counts as not found
                }
                try {
                    if (!exists) throw E3Exception(
                        "找不到视图 $view"
                    )
                    // Loads with the dialog callback, the scope and the collected input data.
                    view = QvUtils.loadView(it, path, parser.scope, `in`)
                    if (view == null) throw E3Exception(
                        "找不到视图 $path"
                    )
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    DiaUtils.showMessage("打开对话框失败 $e2")
                    return
                }
            }
            try {
                if (view !is View) throw E3Exception(
                    "输入数据无效")
                if (view is MKV) {
                    (view as MKV).setInteractive(false)
                    // An MKV view fills any unset size from its ev dimensions, so omitting 高度 uses
                    // ev.height instead of -2.
                    if (W == -2F) W = (view as MKV).ev.width
                    if (H == -2F) H = (view as MKV).ev.height
                }
                val task_data: ERunManager.ETaskData = parser.scope.getTaskData()
                val a = parser.scope
                val x = a.x
                val y = a.y
                // The name picks the dialog kind; only 底部对话框 gives a bottom dialog, anything else
                // takes the form that is passed x and y.
                if (name == "底部对话框"
                ) {
                    Widget.showBottomDialog(view as View, false, W.toInt(), H.toInt(),
                        ETaskDataCreateDialog1(view as View, task_data)
                    )
                } else {
                    Widget.showDialog(view as View, x, y, W.toInt(), H.toInt(),
                        ETaskDataCreateDialog2(view as View, task_data)
                    )
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
                DiaUtils.showMessage("打开对话框失败 $e2")
            }
        }
    }
