/*
 * Routes the add row's source choice to a file picker or to an address input, both of which insert
 * before the add row.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.extend.pages.KrMain

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R

/**
 * 来源选择回调（本地文件 / 网络文件）
 *
 * 0: 本地文件 → main.pickAnyFile(x, y, o1)，选择后由 o1 插入列表
 * 1: 网络文件 → 输入地址后插入列表
 */
internal class WebScriptSourceChoiceCallback(
    private val main: KrMain,
    private val x: Float,
    private val y: Float,
    private val lv: ListView
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                val o1 = WebScriptPickedPathCallback(lv)
                // The anchor x and y come from the original click, so the picker appears where the
                // add row was tapped.
                main.pickAnyFile(x, y, o1)
            }
            1 -> {
                // Any index other than 0 or 1 does nothing.
                DiaUtils.showInputSimple(App.getString2(R.string.网络文件), App.getString2(R.string.地址),
                    WebScriptUrlInputCallback(lv))
            }
        }
    }
}
