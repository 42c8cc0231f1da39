/*
 * Holds one tree node: its path and name, nesting level, selection and open flags, and its child
 * and parent links.
 */
package cn.obsavan.page.ivue.listview.treelist

import java.io.Serializable

class TreeListItem: Serializable {
    var id = 0

    /** 文件的路径 */
    var path = ""

    var type = 0

    /**
     * 当前的层级
     */
    var level = 0

    var name = ""

    var sel = false

    /** 子节点 */
    var child: MutableList<TreeListItem>? = null

    /**
     * 父节点
     */
    var parent: TreeListItem? = null

    var isOpen = false
}
