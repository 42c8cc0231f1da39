/*
 * Serializable record of a script function: its name, body block and parameter names.
 */
package cn.obsavan.apps.extend.app.e3

import java.io.Serializable
import syntax.Program

class E3FunItem : Serializable {
    var name = ""
    var prog: Program.Block? = null
    var parNames = arrayListOf<String>()
}
