/*
 * Mutable holder of a view's flags, attribute map, margins, paddings and size limits. Sizes
 * default to -1, and set stores a key-value pair in attrs.
 */
package cn.nr19.jian.`object`

class JianViewObjectData: JianObject {

    var isSelView:Boolean = false

    //是否被释放
    var iskill:Boolean = false

    var attrs = EON()

    //long 点击时间
    var onLongclickTime:Long = 0

    var margin = HashMap<Int,Int>()

    var paddings = HashMap<Int,Int>()

    var z = 0F

    var width = -1

    var height = -1

    var maxWidth = -1

    var maxHeight = -1

    var minWidth = -1

    var minHieght = -1

    var tags:EON? = null

    var lpGravity = -1

    fun set(k:String,v:Any){
        attrs.put(k,v)
    }

}
