package cn.obsavan.apps.item

import cn.nr19.jian.utils.OItem
import java.io.Serializable

/**
 * A named group of name/value items: a play list (name and its episodes) or a group of a rule
 * item's "ins" (the group's kind, e.g. "list", and its entries).
 */
class OItems : Serializable {
    var name = ""
    var list: MutableList<OItem> = ArrayList()

    /** The same as [name]. */
    var title: String
        get() = name
        set(value) { name = value }

    /** The same as [name]. */
    var a: String
        get() = name
        set(value) { name = value }

    /** The same as [list]. */
    var s: MutableList<OItem>
        get() = list
        set(value) { list = value }
}
