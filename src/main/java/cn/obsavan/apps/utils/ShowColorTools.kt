/*
 * Shows a color-picker dialog seeded with defaultColor and passes the picked color to listener
 * when the complete button is pressed. The picker's observer keeps the text view's background,
 * text color and color string in step with the current color and stores that color in selColor.
 * Tapping the text view lets the user type a color, which is pushed back into the picker and so
 * runs through the observer again.
 */
package cn.obsavan.apps.utils

import com.blankj.utilcode.util.ColorUtils
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity
import top.defaults.colorpicker.ColorObserver
import top.defaults.colorpicker.ColorPickerView

class ShowColorTools(
        private val defaultColor:Int,
        private val enableAlpha: Boolean,
        private val listener: (Int) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(ctx: AppCompatActivity) {
        val view = View.inflate(ctx, R.layout.diautils_color_select, null)
        var colorPickerView = view.findViewById<ColorPickerView>(R.id.colorPickerView)

        var vInputColor = view.findViewById<TextView>(R.id.vColor)

        // Also decides whether the observer writes an ARGB or an RGB string.
        var csAlpha = enableAlpha
        vInputColor.setOnClickListener {
            DiaUtils.showInputWithText(App.getString2(R.string.颜色), vInputColor.text.toString(),vInputColor.text.toString()){
                var color = it
                // A missing # is prefixed, so "ff0000" becomes "#ff0000"; only lengths 7 or 9, the
                // #RRGGBB and #AARRGGBB forms, go on to parsing.
                if(!color.startsWith("#")) color = "#$color"
                if(color.length !=7 && color.length !=9){
                    App.echo(App.getString2(R.string.字体无效))
                    return@showInputWithText
                }
                try {
                    // A string that fails to parse is dropped silently, and the picker keeps its
                    // color.
                    colorPickerView.setInitialColor(Color.parseColor(color))
                }catch (e:Exception){ }
            }
        }

        // Holds 0 until the observer reports a color, and the complete button passes whatever it
        // holds.
        var selColor = 0
        colorPickerView.setInitialColor(defaultColor)
        colorPickerView.setEnabledAlpha(csAlpha)
        val colorObserver = ColorObserver { color,_,_ ->
            vInputColor.setBackgroundColor(color)
            // Light colors get the R.color.name text color and dark ones R.color.bai, so the
            // string stays readable on its own background.
            if(ColorUtils.isLightColor(color)){
                vInputColor.setTextColor(App.getColor(R.color.name))
            }else vInputColor.setTextColor(App.getColor(R.color.bai))
            vInputColor.text = if(csAlpha) ColorUtils.int2ArgbString(color) else ColorUtils.int2RgbString(color)
            selColor = color
        }
        colorPickerView.subscribe(colorObserver)

        val dialog: Dialog =  AlertDialog.Builder(ctx).create()
        dialog.show()
        dialog.setContentView(view)
        val dm: Display = ctx.windowManager.defaultDisplay
        dialog.setOnDismissListener(DialogDismissListener(dialog))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        view.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.btnComplete).setOnClickListener {
            dialog.dismiss()
            listener.invoke(selColor)
        }
    }

}
