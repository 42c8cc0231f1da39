package cn.obsavan.apps.extend.e3.eobj

/**
 * An assignment row, 变量赋值. Its sides are filled in by the editor afterwards.
 */
class AssignObj : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + "="
}
