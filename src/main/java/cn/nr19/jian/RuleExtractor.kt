/*
 * Looks up the rule engine class by name on every call and invokes its evalList reflectively on
 * the class's INSTANCE object, passing the source text, the rule and two nulls. A missing class or
 * method and any failure inside the engine all surface as E2ParserException naming the rule.
 */
package cn.nr19.jian

import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.`object`.JianLeiApi

/**
 * E2 规则取值：用 E2 规则从源文本中提取内容。
 * 规则引擎是 cn.obsavan.apps.utils.RegexE2Utils（evalList）；它依赖 E3 运行时，
 * 尚未进入构建时按名称查找，找不到则报 E2ParserException。
 */
object RuleExtractor {

    private const val ENGINE = "cn.obsavan.apps.utils.RegexE2Utils"

    /** 第一个匹配，没有时为空文本 */
    @JvmStatic
    @Throws(E2ParserException::class)
    fun extract(lei: JianLeiApi, code: String, rule: String): String {
        // A null or empty match list gives empty text.
        return extractAll(lei, code, rule)?.firstOrNull() ?: ""
    }

    /** 全部匹配 */
    @JvmStatic
    @Throws(E2ParserException::class)
    fun extractAll(lei: JianLeiApi, code: String, rule: String): List<String>? {
        val engine = try {
            Class.forName(ENGINE)
        } catch (e: ClassNotFoundException) {
            throw E2ParserException("E2规则引擎不可用 : $rule")
        }
        try {
            val instance = engine.getField("INSTANCE").get(null)
            val method = engine.methods.first { it.name == "evalList" && it.parameterTypes.size == 4 }
            @Suppress("UNCHECKED_CAST")
            return method.invoke(instance, code, rule, null, null) as List<String>?
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw E2ParserException("E2规则执行失败 $rule : ${e.targetException.message}")
        } catch (e: Exception) {
            throw E2ParserException("E2规则执行失败 $rule : ${e.message}")
        }
    }
}
