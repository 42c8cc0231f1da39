package cn.obsavan.page.ivue.viewpager

import android.view.View

/**
 * One page of a [PageAdapter]: the page's view and the title its tab shows. index is the caller's
 * own position mark, state marks an EV page as loaded (1), page and type are the paging number and
 * the data type of a list page.
 */
class PageInfo(val view: View, var name: String = "") {
    var index = 0
    var state = 0
    var page = 1
    var type = 0
}
