package cn.obsavan.apps.extend.e3.eobj

/**
 * Wraps one object, which the editor shows in its place.
 */
class JianObjWrapper(var obj: JianObj2? = null) : JianObj2() {
    override fun toCode(level: Int): String = obj?.toCode(level) ?: ""
}
