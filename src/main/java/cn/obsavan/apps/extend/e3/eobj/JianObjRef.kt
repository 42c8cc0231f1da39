package cn.obsavan.apps.extend.e3.eobj

/**
 * A row that stands for another object; written as that object.
 */
class JianObjRef(var obj: JianObj2? = null) : JianObj2() {
    override fun toCode(level: Int): String = obj?.toCode(level) ?: ""
}
