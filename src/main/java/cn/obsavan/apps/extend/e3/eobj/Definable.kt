package cn.obsavan.apps.extend.e3.eobj

/** A script value that can be given a new value as a whole (EONArray takes a new list). */
interface Definable {
    fun def(newValue: Any)
}
