package cn.nr19.jian.`object`.annotation

/**
 * 事件注解 用于标记 事件
 * @param notes 说明
 **/
@Retention(AnnotationRetention.RUNTIME)
annotation class JianEvent(val notes: String = "") {
}
