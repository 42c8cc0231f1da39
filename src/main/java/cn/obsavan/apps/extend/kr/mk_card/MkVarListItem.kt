/*
 * Serializable tree node for a variable list. Each item holds a name, a value, tips and type
 * codes, plus a child list created only when needed, whose depth and last-child flags addChild
 * keeps.
 */
package cn.obsavan.apps.extend.kr.mk_card

import java.io.Serializable

class MkVarListItem : Serializable{
    var name = ""
    var value = ""
    var tips = ""
    var level=0
    var parentIsEof = true
    var isEOF = false
    var child:MutableList<MkVarListItem>?=null

    constructor()

    constructor(type:Int,name: String,valueType:Int=5){
        this.type=type
        this.name=name
        this.valueType=valueType
    }

    constructor(name: String,valueType: Int=5, tips:String=""){
        this.name=name
        this.valueType=valueType
        this.tips=tips
    }

    var type=0
    var valueType:Int =0

    /**
     * Appends c as the last child with level+1 and isEOF true, and clears isEOF on the previous
     * last child. For example, adding a then b leaves a.isEOF false and b.isEOF true. parentIsEof
     * copies this node's isEOF at the time of the call.
     */
    fun addChild(c: MkVarListItem){
        if(child==null) child= mutableListOf()
        c.isEOF=true
        c.parentIsEof=isEOF
        child!!.add(c)
        c.level=level+1
        if(child!!.size>1) {
            child!![child!!.size-2].isEOF = false
            child!![child!!.size-2].parentIsEof = isEOF
        }
    }

    fun getChildList():MutableList<MkVarListItem>{
        if(child==null) {
            child= mutableListOf()
        }
        return child!!
    }

    /**
     * True once getChildList or addChild has created the list, even if that list is still empty.
     */
    fun hasChild():Boolean{
        return child !=null
    }
}
