package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.e3.eobj.JianObj2

/**
 * Click handler of the Jian tags, by kind:
 * 0 - the notes line of a JianTag: edits the object's notes through the tag listener;
 * 1 - a tag inside a JianTagViewGroup: runs the group's action for the view, unless the group is
 *     being dragged.
 */
class TagClickListener private constructor(private val kind: Int) : View.OnClickListener {

    private var group: JianTagViewGroup? = null
    private var action: ((View) -> Unit)? = null
    private var view: View? = null

    private var tagListener: JianTagListener? = null
    private var obj: JianObj2? = null
    private var tag: JianTag? = null

    constructor(group: JianTagViewGroup, action: (View) -> Unit, view: View, kind: Int) : this(kind) {
        this.group = group
        this.action = action
        this.view = view
    }

    constructor(tagListener: JianTagListener, obj: JianObj2, tag: JianTag, kind: Int) : this(kind) {
        this.tagListener = tagListener
        this.obj = obj
        this.tag = tag
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val o = obj ?: return
                tagListener?.onInputText(o.notes) {
                    o.changeNotes(it)
                    tag?.updateNotes(o.getErrorTips(), it)
                }
            }
            1 -> {
                if (group?.moveView == true) return
                action?.invoke(view ?: v)
            }
        }
    }
}
