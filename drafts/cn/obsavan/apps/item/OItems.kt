package cn.obsavan.apps.item

import cn.nr19.jian.utils.OItem
import java.io.Serializable

/**
 * A named group of OItem entries: one play source of a video and its episodes (name, url).
 */
class OItems : Serializable {
    var name = ""
    var list: ArrayList<OItem> = ArrayList()
}
