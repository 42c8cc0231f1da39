/*
 * Serializable pair of two strings that stores null as an empty string.
 */
package cn.nr19.jian.utils

import java.io.Serializable

class OItem :Serializable {
    var a = ""
    var v = ""

    constructor()

    constructor(a:String?, v:String?) {
        this.a = a ?: ""
        this.v = v ?: ""
    }
}
