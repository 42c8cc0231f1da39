package cn.obsavan.apps.extend.e3.eobj

/**
 * The class a script builds on: 继承 name, where name is a .jian file or a built-in class such as
 * 插件.
 */
class InheritDef(var name: String) : JianObj2() {
    override fun toCode(level: Int): String = tab(level) + "继承 " + name
}
