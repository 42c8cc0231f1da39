package cn.nr19.jian.`object`.annotation

/**
 * 函数注解 用于标记 函数
 * @param notes 说明
 **/
@Retention(AnnotationRetention.RUNTIME)
annotation class JianFun(val notes: String = "") {
}
