/*
 * The script array: an ArrayList that is also a JianObject, and whose text form is its source
 * form, built through Jian.toNode.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.Jian

/**
 * 数组（Jian 的 [..] 值）
 */
class ARR : ArrayList<Any>, JianObject {

    constructor() : super()

    constructor(list: Collection<Any>) : super(list)

    fun 长度(): Int = size

    fun 取(i: Int): Any = get(i)

    fun 加入(v: Any) {
        add(v)
    }

    fun 删除(i: Int) {
        removeAt(i)
    }

    override fun toString(): String = Jian.toNode(this).toString()
}
