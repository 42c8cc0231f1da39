/*
 * Shows a bottom sheet that hosts a caller-supplied view in its frame, plus one button that
 * dismisses the sheet. The secondary constructor stores the view and its size, and onCreateView
 * adds them to the frame. With the no-arg constructor childView stays null, so the frame is left
 * empty.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dialog.SheetDialog
import com.tugoubutu.liulanqi.R

class BottomFrameFragment():SheetDialog() {

    var childView:View? = null
    var width:Int = 0
    var height:Int = 0

    constructor(childView:View, width:Int, height:Int) : this() {
        this.childView = childView
        this.width = width
        this.height = height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRoot = inflater.inflate(R.layout.def_bottom_dv,null)
        frameContent = mRoot.findViewById(R.id.frameContent)
        // Width and height go straight to addView as the child's layout size.
        if (childView != null) frameContent.addView(childView!!,width,height)

        btnFirst = mRoot.findViewById(R.id.btn0)
        btnFirst.setOnClickListener { dismiss() }
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    lateinit var mRoot:View
    lateinit var frameContent:FrameLayout
    lateinit var btnFirst:View

    override fun onStart() {
        super.onStart()

    }


}
