package cn.obsavan.apps.extend.e3.eobj

/**
 * A keyword offered in the picker (创建变量, 循环, 符号 ...). Choosing it creates the object it names.
 */
class EKEY(var name: String) : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + name
}
