package cn.obsavan.apps.extend.e3.eobj

/** The name a script uses for one parameter of a [MethodTag] or [ClickAction] method. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ParamName(val name: String)
