package cn.nr19.u.view.list.list_ed

/**
 * Builds the rows of the small menus shown as an EdListView: an icon ("img:<mipmap name>" or ""), a
 * label and the row type (16 an action, 17 a switch whose value the caller sets).
 */
object EdListMenu {
    fun createItem(img: String, name: String, type: Int): EdListItem = EdListItem().also {
        it.img = img
        it.name = name
        it.type = type
    }
}
