/*
 * Holds a 判断 (when-style) statement and prints it back as script text. ifxs[0] is the subject, and
 * each later ifxs[i] is a branch condition whose body is stats[i-1]. toString puts the whole
 * printout on one line.
 */
package cn.nr19.jian.token

import java.util.ArrayList

class WhenNode : Node() {
    var ifxs:ArrayList<Node> = arrayListOf()
    var stats:ArrayList<J2Node> = arrayListOf()

    override fun toStr(level: Int, tabStr: String): String {
        if( ifxs.isEmpty() ) return ""

        val lst = StringBuilder()
        lst.append(tabStr + "判断(")
        lst.append(ifxs[0])
        lst.append("){\n")

        val levelPos = getLevelPos(level+ 1)

        val size = ifxs.size
        var i = 1
        while (i < size ){
            lst.append(levelPos)

            lst.append("${ifxs[i]}-> {\n")
            lst.append(stats[i - 1].toStr(level + 2))
            lst.append(levelPos)
            lst.append("}\n")
            i++
        }

        // One more body than there are conditions marks an else branch. For example, 3 ifxs with 3
        // stats prints two branches plus 否则.
        if( stats.size == ifxs.size ) {

            lst.append(levelPos)
            lst.append("否则 -> {\n")
            lst.append(stats[stats.size - 1].toStr(level + 2))
            lst.append(levelPos)
            lst.append("}\n")

        }

        lst.append(tabStr)
        lst.append("}")

        return lst.toString()
    }

    override fun toString(): String {
        return toStr(0, " ").replace("\n".toRegex(), " ")
    }

    override fun nodeType(): ENode {
        return ENode.nwhen
    }
}
