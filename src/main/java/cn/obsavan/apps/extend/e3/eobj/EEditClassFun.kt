package cn.obsavan.apps.extend.e3.eobj


/**
 * Class data of a class that a script can create: its name, the parameters it is created with and
 * its generic names, with the types bound to them (T -> 文本).
 */
class EEditClassFun : SuperData() {
    var name = ""
    val pars = ArrayList<JianTagArg>()
    var genericNames: List<String>? = null
    val genericMap = HashMap<String, String>()

    /** Name with its generic names, e.g. 列表<T> */
    fun displayName(): String {
        val names = genericNames
        if (names.isNullOrEmpty()) return name
        return name + "<" + names.joinToString(",") + ">"
    }
}
