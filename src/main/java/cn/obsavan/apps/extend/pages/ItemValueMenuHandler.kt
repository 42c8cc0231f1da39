/*
 * Handles a choice from the value-type menu of one row in a KrMk info list. Index 0 asks for plain
 * text, index 1 opens the NetItem code editor, and higher indices store a preset function name.
 * Each path ends in KrMk.setSourceValue, which writes type code 0 (text) or 5 (code) plus the
 * value into the second row of mk.mXinxi. Replacing a value of another kind first asks for
 * confirmation, where a callback result of 0 means confirmed.
 */
package cn.obsavan.apps.extend.pages

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.tugoubutu.liulanqi.R

/**
 * 值类型选择菜单处理器
 * 功能：处理选择值类型菜单项点击事件
 */
class ItemValueMenuHandler(
    private val mk: KrMk,
    private val position: Int,
    private val ls: List<String>
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // The dialogs below are asynchronous, so the refresh after the when runs before any choice
        // is made; the value set later is redrawn by setSourceValue's own refresh of row 1.
        val item = mk.mXinxi.listView.getItem(position)

        when (i) {
            0 -> handleManualInput(item)
            1 -> handleCodeEditor(item)
            else -> handleSpecialFunctions(i, item)
        }

        mk.mXinxi.listView.refreshItem(position)
    }


    private fun handleManualInput(item: EdListItem) {
        // A value starting with 读源码( is replaced rather than edited, so the input box opens empty,
        // and only after the user confirms.
        if (item.value.startsWith("读源码(")) {
            DiaUtils.showConfirmDialog(App.getString2(R.string.切换类型将清除已配置值)) {
                if (it == 0) {
                    DiaUtils.inputDialog(App.getString2(R.string.文本)) { value ->
                        mk.setSourceValue(0, value)
                    }
                }
            }
        } else {
            DiaUtils.showInputWithText(App.getString2(R.string.文本), "", item.value) { value ->
                mk.setSourceValue(0, value)
            }
        }
    }


    private fun handleCodeEditor(item: EdListItem) {
        // Only a non-empty value of another type needs confirming, and then the editor starts from
        // an empty string instead of the old text.
        if (item.value.isNotEmpty() && item.valueType != 5) {
            DiaUtils.showConfirmDialog(App.getString2(R.string.切换类型将清除已配置值)) {
                if (it == 0) {
                    mk.editCode("") { code ->
                        mk.setSourceValue(5, code)
                    }
                }
            }
        } else {
            mk.editCode(item.value) { code ->
                mk.setSourceValue(5, code)
            }
        }
    }

    private fun handleSpecialFunctions(funcIndex: Int, item: EdListItem) {
        val functionMap = mapOf(
            2 to "#取上级源码",
            3 to "#读上级地址"
        )

        // Picking the 无 entry clears the value to empty text without asking.
        when (ls[funcIndex]) {
            App.getString2(R.string.无) -> mk.setSourceValue(0, "")
            else -> {
                // Indices 2 and 3 store fixed function names whatever their label says; any other
                // index stores its label text itself.
                val func = functionMap[funcIndex] ?: ls[funcIndex]
                // Example: abcdefg (7 characters, no leading #) asks first, while #取上级源码 or any
                // value of at most 5 characters is overwritten directly.
                val confirmRequired = item.value.length > 5 && !item.value.startsWith("#")

                if (confirmRequired) {
                    DiaUtils.showConfirmDialog(App.getString2(R.string.切换类型将清除已配置值)) {
                        if (it == 0) {
                            mk.setSourceValue(0, func)
                        }
                    }
                } else {
                    mk.setSourceValue(0, func)
                }
            }
        }
    }
}
