/*
 * A string-literal node. It reports ENode.str instead of NodeValue's type and prints its value
 * passed through DebugLog.escape, inside double quotes.
 */
package cn.nr19.jian.token

import cn.nr19.jian.DebugLog

/**
 * 代表String频道，保存最原始的字符串
 */
class StrNode(v:String) : NodeValue() {
    var value = v

    override fun nodeType(): ENode {
        return ENode.str
    }

    override fun toString(): String {
        return "\"" + DebugLog.escape(value) + "\""
    }

}
