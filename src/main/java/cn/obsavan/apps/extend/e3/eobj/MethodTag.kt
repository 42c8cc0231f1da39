package cn.obsavan.apps.extend.e3.eobj

/** Marks a widget method that scripts may call by its (Chinese) name through reflection. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MethodTag
