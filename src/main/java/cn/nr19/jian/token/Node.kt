/*
 * The abstract base of every syntax-tree node. It records a source position, usually copied from a
 * token, and offers overridable renderers: toString, an indented toStr, toHtmlStr, and toEx, which
 * builds an EON object. Subclasses only have to supply nodeType.
 */
package cn.nr19.jian.token

import cn.nr19.jian.`object`.EON

abstract class Node {

    abstract fun nodeType(): ENode

    //所在位置
    var position = 0

    /**
     * This copies only the token's pos and leaves the startToken property untouched.
     */
    fun setStartToken(token:Token){
        position = token.pos
    }

    //起始记号，设置时同时记下位置
    var startToken: Token? = null
        /**
         * The JVM name is renamed because the default setter name setStartToken(Token) would clash
         * with the method above. Assigning a non-null token also updates position, and assigning
         * null keeps the old position.
         */
        @JvmName("putStartToken") set(value) {
            field = value
            if (value != null) position = value.pos
        }

    fun color(color:String,str:String):String{
        return "<font color='$color'>$str</font>"
    }

    open fun toStr(level:Int, tabStr:String):String{
        return tabStr + this
    }

    /**
     * This builds one space per level, so level 3 gives "   ".
     */
    fun getLevelPos(level:Int):String{
        var s = ""
        for(i in 0 until level){
            s+=" "
        }
        return s
    }

    open fun toStr(level:Int):String{
        return toStr(level, getLevelPos(level))
    }

    open fun pEex(obj:EONNode){

    }

    /**
     * pEx is a final entry point that forwards to the overridable pEex, whose default does
     * nothing.
     */
    fun pEx(obj:EONNode){
        pEex(obj)
    }

    open fun toEex(obj:EON){

    }

    /**
     * The node type is written under the key "类型" first, and then subclasses add their own fields
     * through toEex before serialization.
     */
    fun toEx():String{
        val obj = EON()
        obj["类型"] = nodeType()
        toEex(obj)
        return obj.toString()
    }

    open fun gErrotTips():String?{
        return ""
    }

    /**
     * 返回 HTML 形式的文本，默认同 toString()
     */
    open fun toHtmlStr():String{
        return toString()
    }

    var notes = ""

}
