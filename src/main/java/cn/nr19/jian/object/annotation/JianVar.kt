package cn.nr19.jian.`object`.annotation

/**
 * 变量注解 用于标记 变量
 * @param notes 说明
 **/
@Retention(AnnotationRetention.RUNTIME)
annotation class JianVar(val notes: String = "") {
}
