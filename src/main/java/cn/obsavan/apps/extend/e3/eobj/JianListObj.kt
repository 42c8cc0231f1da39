package cn.obsavan.apps.extend.e3.eobj

/**
 * A member path such as a.b.c(), one object per step.
 */
class JianListObj : JianObj2() {
    val objs = ArrayList<JianObj2>()

    override fun toCode(level: Int): String = tab(level) + objs.joinToString(".") { it.toCode(0) }
}
