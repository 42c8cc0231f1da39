/*
 * A serializable tree node for a variable list that carries a name, value, tips, value kind and
 * layout flags. addChild keeps these flags consistent: the newest child is marked isEOF, the
 * previous last child loses that mark, and each child sits one level deeper than its parent.
 */
package cn.obsavan.extend.studio.mk.card

import cn.nr19.jian.token.ENode
import java.io.Serializable

class MkVarListItem:Serializable{
    /**
     * Sets vtype to ENode.c_jian in place of the field default nvar.
     */
    constructor(){
        parentIsEof = true
        vtype = ENode.c_jian
    }

    constructor(varType:Int, name:String, valueType: ENode = ENode.c_jian){
        this.type = varType
        this.name = name
        this.vtype = valueType
    }
    constructor(name:String, valueType: ENode = ENode.c_jian, tips:String = ""){
        this.name = name
        this.vtype = valueType
        this.tips = tips
    }


    var type = 0
    var name = ""
    var value = ""
    var tips = ""
    var vtype:ENode = ENode.nvar
    var isEOF = false
    var parentIsEof = true
    var level = 0


    fun addChild(c:MkVarListItem){
        if(child == null){
            child = mutableListOf()
        }
        c.isEOF = true
        // Copied from this node at the time of the call and not refreshed if this node's isEOF
        // changes later.
        c.parentIsEof = isEOF
        c.level = level + 1
        child!!.add(c)
        // For example, adding A and then B leaves A.isEOF false and B.isEOF true, both at this
        // level + 1.
        if(child!!.size > 1){
            child!![child!!.size - 2].isEOF = false
            child!![child!!.size - 2].parentIsEof = isEOF
        }
    }

    var child:MutableList<MkVarListItem>? = null

    fun getChildList():MutableList<MkVarListItem>{
        if(child == null){
            child = mutableListOf()
        }
        return child!!
    }

    /**
     * True once the list exists, even if it is empty, because getChildList creates it.
     */
    fun hasChild():Boolean{
        return child != null
    }




}
