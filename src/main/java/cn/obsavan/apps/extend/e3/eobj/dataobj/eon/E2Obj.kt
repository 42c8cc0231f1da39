package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

/**
 * An E2 rule value of an EON file, written <e2>...</e2>; value is the text between the tags.
 */
class E2Obj(var value: String = "") {
    override fun toString(): String = "<e2>$value</e2>"
}
