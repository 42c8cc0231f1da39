package cn.obsavan.apps.luyou.ad

import java.io.Serializable

/**
 * A k of 0 marks a keyless rule, and such rules must sort before keyed ones.
 */
class AdReg: Serializable {
    // id of the rule file this rule belongs to, 0 for custom rules
    var f = 0
    // lookup key, rule lists are sorted by it
    var k = 0L
    var p = 0
    var w = 0

    // rule pattern
    var r = ""
    // option flags, one character each
    var g = ""
    // "|" separated domains, a leading "~" excludes the domain
    var gn = ""
    var e = ""

    // original rule line
    var a = ""

}
