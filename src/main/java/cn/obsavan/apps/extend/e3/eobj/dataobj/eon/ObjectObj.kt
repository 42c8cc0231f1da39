/*
 * Pairs a key with a list of values and renders the key followed by each value in square brackets,
 * so key a with values 1 and 2 gives a[1][2].
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

class ObjectObj {
    var key: Any? = null
    var value = ArrayList<Any>()


    override fun toString(): String {
        // Without a key the object renders as an empty string, even when values exist.
        val key = key?: return ""
        val sb = StringBuilder(key.toString())
        for (it in value) {
            sb.append("[")
            sb.append(it.toString())
            sb.append("]")
        }
        return sb.toString()
    }
}
