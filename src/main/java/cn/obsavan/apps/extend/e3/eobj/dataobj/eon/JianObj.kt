/*
 * Holds a name with one value and renders it as the name, a colon, then the value passed through
 * EONObject.quote.
 */
package cn.obsavan.apps.extend.e3.eobj.dataobj.eon

class JianObj {
    var name = ""
    var value: Any? = null

    constructor() {}
    constructor(name: String, v: Any?) {
        this.name = name
        value = v
    }

    override fun toString(): String {
        // A null value is quoted as an empty string.
        return name + ":" + EONObject.quote(value ?: "")
    }

}
