/*
 * Builds a settings screen row by row. Each add method inflates or creates a view, fills in its
 * labels, appends it to parent and returns it so callers can attach behaviour. context and parent
 * must be assigned before any add call. Seek rows route user drags through SeekProgressListener to
 * a caller callback that also receives the row's value label. bindColorClick reads a card's stored
 * color and opens a menu whose choices go to ColorItemOptionListener.
 */
package cn.obsavan.toolutils.view.setup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.parseColor
import com.blankj.utilcode.util.Utils
import com.tugoubutu.liulanqi.R

open class SetupFactory() {

    /**
     * Used to inflate and create every row. It is lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Container that each row is appended to, in call order. addDivider needs it to be a
     * LinearLayout because it casts the child's layout params.
     */
    lateinit var parent: ViewGroup

    fun refreshTagSelection(
        tagrecyclerView: View,
        tag: Int,
    ) {
        // The cast requires a ViewGroup. Each child must also contain drbk and name views, or the
        // styling calls fail on null.
        val children = (tagrecyclerView as ViewGroup).children
        for (item in children) {
            // getTag returns Any?, so this is a boxed Int equality. A child whose tag is missing
            // or not an Int is styled as unselected.
            if (item.getTag(R.id.TAG) == tag) {
                item.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                item.findViewById<TextView>(R.id.name)
                .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.select))
            } else {
                item.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag)
                item.findViewById<TextView>(R.id.name)
                .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.name))
            }
        }
    }

    fun addClickValueItem(name: String, value: String): View {
        val inflate = View.inflate(context, R.layout.setup_item_clickvalue, null)
        val textView = inflate.findViewById<TextView>(R.id.name)
        val v = inflate.findViewById<TextView>(R.id.value)
        // A full-width colon is appended to the label.
        textView.text = "$name："
        v.text = value
        // -1 is MATCH_PARENT width, and the height is fixed at 45dp.
        parent.addView(inflate, -1, ViewUtils.dpToPx(45))
        return inflate
    }

    fun addPlainValueItem(name: String, value: String): View {
        val inflate = View.inflate(context, R.layout.setup_item_clickvalue2, null)
        val textView = inflate.findViewById<TextView>(R.id.name)
        val v = inflate.findViewById<TextView>(R.id.value)
        textView.text = name
        v.text = value
        // MATCH_PARENT width with WRAP_CONTENT height, so the row grows with long text.
        parent.addView(inflate, -1, -2)
        return inflate
    }

    fun addDivider(margin: Int = ViewUtils.dpToPx(15)): View {
        var view: View = View(context)
        view.setBackgroundResource(R.color.xian)
        parent.addView(view, -1, ViewUtils.dpToPx(1))
        // These params are the ones the parent attached during addView, so editing this same
        // object sets the margins. With the default, that gives 15dp above and below the 1dp line.
        val params: LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
        params.topMargin = margin
        params.bottomMargin = margin
        return view
    }

    fun addSeekItem(
        name: String,
        value: String,
        progress: Int,
        max: Int,
        changeListener: (Int, TextView) -> Unit,
    ): View {
        // Same as the listener variant, with no extra seek bar hook.
        return addSeekItemWithListener(name,value,progress,max,changeListener,null)
    }

    fun addSeekItemWithListener(
        name: String,
        value: String,
        progress: Int,
        max: Int,
        changeListener: (Int, TextView) -> Unit,
        seekBarListener: ((SeekBar, TextView) -> Unit)?,
    ): View {
        val inflate = View.inflate(context, R.layout.setup_item_seek, null)
        val seekBar = inflate.findViewById<SeekBar>(R.id.seek)
        // max is set before progress because progress is clamped to the current max. For progress
        // 150 and max 200, setting progress first against the default max of 100 would leave it at
        // 100.
        if (seekBar.progress != progress || seekBar.max != max) {
            seekBar.max = max
            seekBar.progress = progress
        }
        // The listener is attached after the initial values and forwards only user changes, so
        // building the row never calls changeListener.
        seekBar.setOnSeekBarChangeListener(SeekProgressListener(changeListener, inflate))
        inflate.findViewById<TextView>(R.id.seekValue).text = value
        inflate.findViewById<TextView>(R.id.name).text = name
        parent.addView(inflate, -1, ViewUtils.dpToPx(45))

        // Runs once after the row is added, handing the caller the bar and its value label for
        // extra setup.
        seekBarListener?.invoke(seekBar,inflate.findViewById(R.id.seekValue))
        return inflate
    }

    class SeekProgressListener(
        private val changeListener: (Int, TextView) -> Unit,
        private val root: View,
    ) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar?, progressValue: Int, fromUser: Boolean) {
            // Programmatic progress changes are ignored, so only user drags reach the callback.
            if (fromUser) {
                // The label is looked up on each change so the listener can rewrite it for the new
                // value.
                val seekValueTextView = root.findViewById<TextView>(R.id.seekValue)
                changeListener(progressValue, seekValueTextView)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    }

    companion object{
        @JvmStatic
        fun bindColorClick(
            downViewVar: CardView,
            color: View,
            changeListener: (Any?) -> Unit,
            clickView: View
        ) {
            // White is kept whenever reading or parsing the tag throws.
            var defaultColor = Color.WHITE
            try {
                // A missing tag makes this cast throw, and the catch turns that into the white
                // fallback.
                val colorTag = downViewVar.getTag(R.id.TAG) as String
                val parseColor = parseColor(colorTag)
                defaultColor = parseColor
            } catch (ignored: Exception) {
            }

            // The clicked view's screen coordinates anchor the menu and are also passed to the
            // option listener.
            val clickViewX = ViewUtils.getOnScreenX(clickView)
            val clickViewY = ViewUtils.getOnScreenY(clickView)
            // The four labels follow the listener in this order. ColorItemOptionListener also
            // receives the preview view, the fallback color, the card and the callback.
            DiaUtils.showListMenu(clickViewX,clickViewY,ColorItemOptionListener(
                clickViewX,
                clickViewY,
                color,
                defaultColor,
                downViewVar,
                changeListener
            ),"建议颜色","常用颜色","颜色板","不设定")
        }
    }
}
