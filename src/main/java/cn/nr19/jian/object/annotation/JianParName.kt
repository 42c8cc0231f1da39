package cn.nr19.jian.`object`.annotation

/**
 * 参数名称注解 用于标记 参数名称
 * @param info 当初参数的说明
 * @param name 英语上的名字
 **/
@Retention(AnnotationRetention.RUNTIME)
annotation class JianParName(val info: String = "",val name: String = "") {
}
