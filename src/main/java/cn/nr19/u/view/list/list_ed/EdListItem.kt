/*
 * A serializable row model whose type is also reported as itemType, so it picks the row's view
 * type. The constructors each fill a different set of name, sign, value, hint and valueType.
 * Fields a constructor does not set keep their defaults: empty strings, a null hint, zero
 * valueType and DEFAULT_TYPE. Null string arguments are stored as empty strings.
 */
package cn.nr19.u.view.list.list_ed

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class EdListItem : MultiItemEntity, Serializable {
    var name = ""
    var sign = ""
    var value = ""
    var img = ""
    //0默认，14 Switch开关
    var type = DEFAULT_TYPE
    @JvmField
    var hint: String? = null
    /**
     * itemType reads type each time, so changing type later changes the view type reported for the
     * row.
     */
    override val itemType: Int get() = type
    var valueType = 0
    constructor()
    constructor(name:String){
        this.name = name
        this.type = DEFAULT_TYPE
    }

    /**
     * The Boolean is stored as text, so true becomes "true", and this form always sets type to
     * Switch (14).
     */
    constructor(name: String,value: Boolean){
        this.name = name
        this.type = Switch
        this.sign = ""
        this.value = value.toString()
    }

    constructor(sign: String?,name: String?, type: Int){
        this.sign = sign ?: ""
        this.name = name ?: ""
        this.type = type
    }

    /**
     * sign copies name here, e.g. (14, "a", "true") gives name and sign both "a" and value "true".
     */
    constructor(type:Int,name: String?, value: String?, hint: String?=null){
        this.type = type
        this.name = name ?: ""
        this.sign = name ?: ""
        this.value = value ?: ""
        this.hint = hint
    }

    constructor(type:Int,name: String){
        this.name = name
        this.sign = name
        this.type = type
    }

    /**
     * type stays DEFAULT_TYPE (0) with this form.
     */
    constructor(sign: String?,name: String?){
        this.sign = sign ?: ""
        this.name = name ?: ""
    }

    constructor(sign: String?,name: String?,value: Boolean, type:Int){
        this.sign = sign ?: ""
        this.name = name ?: ""
        this.value = value.toString()
        this.type = type
    }

    constructor(sign: String?,name: String?,value: String?){
        this.sign = sign ?: ""
        this.name = name ?: ""
        this.value = value ?: ""
    }

    constructor(sign: String?,name: String?,value: String?,type:Int,valuetype: Int = 0){
        this.sign = sign ?: ""
        this.name = name ?: ""
        this.value = value ?: ""
        this.type = type
        this.valueType = valuetype
    }

    constructor(sign: String?,name: String?,value: String?,hint:String?,type:Int=0){
        this.type = type
        this.sign = sign ?: ""
        this.name = name ?: ""
        this.value = value ?: ""
        this.hint = hint
    }

    companion object {
        const val DEFAULT_TYPE = 0
        const val Switch = 14
    }
}
