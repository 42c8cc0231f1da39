/*
 * Holds a block of statement nodes with optional parameter names, printed either indented line by
 * line or on one line.
 */
package cn.nr19.jian.token

//节点
class J2Node: Node() {

    val vars = ArrayList<String>()
    val nodes = ArrayList<Node>()

    override fun nodeType(): ENode = ENode.j2

    override fun toStr(level: Int,tabStr: String): String {
        this.run {
            val build = StringBuilder()
            // Parameter names form a header such as a,b -> before the statements; with no names
            // the header is left out.
            if(vars.isNotEmpty()){
                for (x in vars){
                    build.append(x)
                    build.append(",")
                }
                build.deleteCharAt(build.length-1)
                build.append(" ->\n")
            }
            for (x in nodes){
                build.append(x.toStr(level))
                build.append("\n")
            }
            return build.toString()
        }
    }

    override fun toString(): String {
        this.run {
            val build = StringBuilder()
            for (x in nodes){
                build.append(x)
                build.append(";  ")
            }
            return build.toString()
        }
    }

}
