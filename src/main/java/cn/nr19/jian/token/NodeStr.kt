/*
 * A value node that returns its string verbatim, with no quotes or escaping, unlike StrNode.
 */
package cn.nr19.jian.token

/**
 * 代表String频道，保存最原始的字符串
 */
class NodeStr(val value:String) : NodeValue() {
    override fun toString(): String {
        return value
    }
}
