package cn.nr19.jian.token

class NotesNode(v:String) : Node() {
    var value = v

    override fun nodeType(): ENode {
        return ENode.notes
    }

    /**
     * Renders the stored text inside a block comment.
     */
    override fun toString(): String {
        return "/* $value */"
    }

}
