/*
 * Represents an if / else-if / else chain as two parallel lists: ifxs holds the conditions and
 * stats holds one J2Node block per branch. Both renderers walk stats by index and pick the keyword
 * by comparing that index with ifxs.size, so a chain with one more block than it has conditions
 * ends in a plain else.
 */
package cn.nr19.jian.token

//如果点语法
class IFNode: Node() {

    /**
     * The condition at index i guards the block at the same index in stats.
     */
    var ifxs = ArrayList<Node>()
    var stats: ArrayList<J2Node> = ArrayList()

    override fun nodeType(): ENode = ENode.nif

    override fun toStr(level: Int,tabStr: String): String {
        this.run {
            if (ifxs.size == 0) {
                return ""
            }
            val build = StringBuilder(tabStr)
            build.append("如果(")
            build.append(ifxs[0])
            build.append("){\n")
            // Every branch is rendered at level + 1.
            if (stats.size > 0) {
                build.append(stats[0].toStr(level + 1))
            }
            // For i below ifxs.size the block becomes an else-if on ifxs[i], i equal to ifxs.size
            // becomes the final else, and any later block is skipped; two conditions a,b with
            // three blocks give 如果(a){..}否则如果(b){..}否则{..}.
            for (i in 1 until stats.size) {
                if (ifxs.size == i) {
                    build.append("\n")
                    build.append(tabStr)
                    build.append("}否则{\n")
                } else if (ifxs.size > i) {
                    build.append("\n")
                    build.append(tabStr)
                    build.append("}否则如果(")
                    build.append(ifxs[i])
                    build.append("){\n")
                } else {
                    continue
                }
                build.append(stats[i].toStr(level + 1))
            }
            build.append("}")
            return build.toString()
        }
    }

    override fun toString(): String {
        this.run {
            if (ifxs.size == 0) {
                return ""
            }
            val build = StringBuilder()
            build.append("如果(")
            build.append(ifxs[0])
            build.append("){")
            if (stats.size > 0) {
                build.append(stats[0])
            }
            // Uses the same branch selection as toStr, but without line breaks or indentation.
            for (i in 1 until stats.size) {
                if (ifxs.size == i) {
                    build.append("}否则{")
                } else if (ifxs.size > i) {
                    build.append("}否则如果(")
                    build.append(ifxs[i])
                    build.append("){")
                } else {
                    continue
                }
                build.append(stats[i])
            }
            build.append("}")

            return build.toString()
        }
    }

}
