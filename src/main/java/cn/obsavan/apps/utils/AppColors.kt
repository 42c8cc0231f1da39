package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R

/**
 * Colours of the Jian visual editor: one per kind of object it shows. Read from the colour
 * resources on each use, so they follow the day/night theme.
 */
object AppColors {
    val mainColor: Int get() = App.color(R.color.colorPrimary)
    val textColor: Int get() = App.color(R.color.text)

    /** Keywords, operators and core-library entries */
    val coreColor: Int get() = App.color(R.color.key)
    val tagColor: Int get() = App.color(R.color.key)

    val funColor: Int get() = App.color(R.color.funName)
    val varColor: Int get() = App.color(R.color.varName)
    val typeColor: Int get() = App.color(R.color.parType)
    val numberColor: Int get() = App.color(R.color.tNum)
    val stringColor: Int get() = App.color(R.color.tStr)
    val jsColor: Int get() = App.color(R.color.js)

    /** The [+] tag that adds an object */
    val addButtonColor: Int get() = App.color(R.color.kuanlv)
}
