/*
 * Panel that inflates its layout and forwards seek bar progress, the confirmed element text and
 * cancel taps to the given ElementHideListener. setParentSize sets the slider range and resets it
 * to zero, and the text can be edited in a dialog before confirming.
 */
package cn.obsavan.page.web.element_hide

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R

class ElementHideView constructor(context: Context, val listener:ElementHideListener): FrameLayout(context) {
    var seekBar:SeekBar

    var ttElement:TextView

    init {
        inflate(context, R.layout.page_web_element_hide,this)
        seekBar = findViewById(R.id.seekBar)
        ttElement = findViewById(R.id.ttElement)


        findViewById<View>(R.id.btnYes).setOnClickListener {
            listener.onTextEntered(ttElement.text.toString())
        }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            listener.cancel()
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so the reset in setParentSize also reaches onProgress when
                // the progress was nonzero.
                listener.onProgress(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        ttElement.setOnClickListener {
            // The dialog callback only replaces the label; btnYes later sends whatever text it
            // holds.
            DiaUtils.showInputWithText(App.getString(R.string.修改),"",ttElement.text.toString()) { ttElement.text = it }
        }
    }

    interface ElementHideListener{
        fun onProgress(progress: Int)
        fun onTextEntered(text:String)
        fun cancel()
    }

    fun setParentSize(parentSize:Int){
        App.runOnActivity {
            var size = parentSize
            // The largest progress is one less than the count, so 5 gives max 4, while zero or a
            // negative count gives 0.
            if(parentSize>0){
                size -=1
            }else{
                size = 0
            }
            seekBar.max = size
            seekBar.progress = 0
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
