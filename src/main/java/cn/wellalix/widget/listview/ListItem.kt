package cn.wellalix.widget.listview

/**
 * One row of the app's ListView (cn.obsavan.page.ivue.listview.ListView, bound by ListItemAdapter).
 * name, msg, info and button fill the row's text views; img is an image address, "t:X" (a text
 * icon) or "hide", imgId a drawable used instead of it; a colour of 0 keeps the layout's colour.
 * t, t2, t3, datatype, value and obj carry the caller's own data (a sign, a kind, an enabled flag...).
 */
open class ListItem() {
    var id = 0
    var name = ""
    var msg = ""
    var url = ""
    var img = ""
    var imgId = 0
    var imgColor = 0
    var nameColor = 0
    var info = ""
    var button = ""
    var isSelected = false
    var value = ""
    var type = 0
    var datatype = 0
    var t = ""
    var t2 = 0
    var t3 = false
    var b = false
    var obj: Any? = null
    /** The view a TagListView inflated for this item. */
    var view: android.view.View? = null

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(name: String, msg: String) : this(name) {
        this.msg = msg
    }

    constructor(id: Int, name: String) : this(name) {
        this.id = id
    }

    constructor(id: Int, name: String, msg: String, url: String) : this(id, name) {
        this.msg = msg
        this.url = url
    }

    /** Named extra values of the item (a menu item's "点击", "长按" and "选中" code, a download's "state"). */
    private val data = HashMap<String, Any?>()

    fun setData(key: String, value: Any?) {
        data[key] = value
    }

    fun getData(key: String): Any? = data[key]

    companion object {
        /** A function item of the menus (FunUtils): its code, its name from a string resource, its icon. */
        @JvmStatic
        fun createItem(id: Int, nameRes: Int, imgId: Int): ListItem =
            createItemWithText(id, com.blankj.utilcode.util.StringUtils.getString(nameRes), imgId)

        @JvmStatic
        fun createItemWithText(id: Int, name: String, imgId: Int): ListItem =
            ListItem(id, name).also { it.imgId = imgId }
    }
}
