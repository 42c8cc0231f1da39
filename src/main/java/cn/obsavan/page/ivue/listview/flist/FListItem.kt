/*
 * Provides a named list row whose styleType is reported as itemType, so a multi-type adapter picks
 * each row's layout from it.
 */
package cn.obsavan.page.ivue.listview.flist

import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.entity.MultiItemEntity

open class FListItem : ListItem, MultiItemEntity {
    var styleType = 0

    constructor() : super()

    constructor(name: String) : super() {
        this.name = name
    }

    override val itemType: Int
        get() = styleType

}
