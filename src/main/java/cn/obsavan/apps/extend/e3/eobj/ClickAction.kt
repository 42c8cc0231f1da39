package cn.obsavan.apps.extend.e3.eobj

/** Marks a widget method named after an event (点击, 长按, 项目被点击...) that scripts can listen to. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ClickAction
