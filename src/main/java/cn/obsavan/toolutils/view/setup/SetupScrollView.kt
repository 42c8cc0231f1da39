/*
 * Builds a vertical settings screen inside a scroll view. One inner vertical LinearLayout is the
 * scroll child, and each add method creates one row (color swatch, clickable value, seek bar,
 * switch, text, section title, divider or tag group). It attaches the row to a parent the caller
 * gives, usually getRoot(), and returns it so the caller can wire listeners or keep it for later
 * updates. Most rows are full width and 45dp high. Color rows keep their color string in the
 * R.id.TAG tag for the companion's color picker, and tag groups keep each tag's position there for
 * updateTagSelection.
 */
package cn.obsavan.toolutils.view.setup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils

import com.tugoubutu.liulanqi.R

open class SetupScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    /**
     * Created with the same attrs as the scroll view; it is the one direct child a
     * NestedScrollView allows, so all content goes into it.
     */
    private val container: LinearLayout = LinearLayout(context, attrs)

    init {
        container.orientation = LinearLayout.VERTICAL
        addView(container)
    }

    /**
     * Exposes the inner layout as the usual parent for the add methods; addDivider always appends
     * to it directly, whatever parent other rows use.
     */
    fun getRoot(): LinearLayout = container

    open fun addColorItem(parent: ViewGroup, title: String, colorStr: String, onClick: (String) -> Unit): View {
        val view = View.inflate(context, R.layout.setup_item_color, null)
        val cardView = view.findViewById<CardView>(R.id.color)
        val name = view.findViewById<TextView>(R.id.name)
        name.text= title

        // The swatch shows only when colorStr parses: "#FF0000" shows a red swatch, while an empty
        // string or a value parseColor rejects leaves has false and hides the swatch.
        var has = false
        if(colorStr.isNotEmpty()) {
            try {
                cardView.setCardBackgroundColor(Color.parseColor(colorStr))
                cardView.visibility = View.VISIBLE
                has = true
            }catch (e:Exception) {
                e.printStackTrace()
            }
        }
        if(!has) {
            cardView.visibility = View.GONE
        }
        // The raw string is stored even when it failed to parse; showColorPicker reads it back and
        // falls back to white.
        cardView.setTag(R.id.TAG, colorStr)
        // A tap anywhere on the row opens the picker, anchored at the swatch's screen position.
        view.setOnClickListener { showColorPicker(cardView, onClick, it) }
        parent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return view
    }

    fun addDivider(): View {
        val view = View(context)
        view.setBackgroundResource(R.color.msg)
        // The margins are set after addView because that call creates the
        // LinearLayout.LayoutParams the cast relies on; the divider takes 1dp plus 15dp above and
        // below, 31dp in all.
        container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1))
        (view.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = ViewUtils.dpToPx(15)
            bottomMargin = ViewUtils.dpToPx(15)
        }
        return view
    }

    fun addTextItem(parent: ViewGroup, text: String): View {
        val textView = TextView(context)
        textView.apply {
            setTextColor(ColorUtils.getColor(R.color.name))
            gravity = Gravity.CENTER
            this.text = text
            val tv = TypedValue()
            // Resolves the theme attribute to a resource id, then reads the drawable for that same
            // attribute from that resource, giving the row touch feedback; recycle releases the
            // TypedArray.
            context.theme.resolveAttribute(R.attr.selectableItemBackground, tv, true)
            val attr = intArrayOf(R.attr.selectableItemBackground)
            val typedArray = context.theme.obtainStyledAttributes(tv.resourceId, attr)
            background = typedArray.getDrawable(0)
            typedArray.recycle()
        }
        parent.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textView.typeface= Typeface.defaultFromStyle(Typeface.BOLD)
        return textView
    }

    open fun addClickValueItem(parent: ViewGroup, title: String, value: String): View {
        val view = View.inflate(context, R.layout.setup_item_clickvalue, null)
        val name = view.findViewById<TextView>(R.id.name)
        val valueView = view.findViewById<TextView>(R.id.value)
        name.text = title
        valueView.text = value
        parent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return view
    }

    open fun addSeekItem(parent: ViewGroup, title: String, seekValue: String, progress: Int,maxProgress :Int, onChange: (Int, TextView) -> Unit): View {
        val view = View.inflate(context, R.layout.setup_item_seek, null)

        val seek = view.findViewById<SeekBar>(R.id.seek)
        // Max is set before progress because SeekBar clamps progress to its current max: with
        // progress 150, max 200 and a current max of 100, setting progress first would stop at
        // 100.
        if(seek.progress != progress || seek.max!= maxProgress) {
            seek.max = maxProgress
            seek.progress = progress
        }
        // The listener is attached after the starting values are set and ignores changes not made
        // by the user, so onChange sees only drags and taps.
        seek.setOnSeekBarChangeListener(SeekChangeListener(onChange, view))
        // The value label is not tied to the bar; onChange receives this TextView so it can
        // rewrite the label as the progress moves.
        view.findViewById<TextView>(R.id.seekValue).text = seekValue
        view.findViewById<TextView>(R.id.name).text = title
        parent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return view
    }

    /**
     * Forwards progress changes the user makes to the callback given to addSeekItem, along with
     * the row's value label, which it looks up by id on each change.
     */
    class SeekChangeListener(private val onChange: (Int, TextView) -> Unit, private val itemView: View): SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if(fromUser) {

                onChange.invoke(progress, itemView.findViewById(R.id.seekValue))
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }

    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    open fun addSwitchItem(parent: ViewGroup, title: String, isChecked: Boolean): Switch {
        val switch = Switch(context)
        switch.apply {
            text = title
            setChecked(isChecked)
            setPadding(ViewUtils.dpToPx(10), 0, ViewUtils.dpToPx(10),0)
            textSize = 14f
            setTextColor(ColorUtils.getColor(R.color.name))
        }
        parent.addView(switch, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return switch
    }

    fun addSectionTitle(parent: ViewGroup, text: String) {

        val textView = TextView(context)
        textView.apply {
            setTextColor(ColorUtils.getColor(R.color.title))
            gravity = Gravity.CENTER_VERTICAL
            this.text = text
            // Padding is 10dp on the left and bottom only, so the text sits just above the rows it
            // heads.
            setPadding(ViewUtils.dpToPx(10), 0, 0,ViewUtils.dpToPx(10))
            textSize = 14f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        parent.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun addTagGroup(parent: ViewGroup, onClick: (View, Int) -> Unit, vararg tags: String): LinearLayout {
        val taglayout = LinearLayout(context)

        for (tag in tags) {
            val tagView = View.inflate(context, R.layout.o_tag_mall, null)
            tagView.findViewById<TextView>(R.id.name).text = tag
            // Each tag's stored value is its position in tags, read from the child count before it
            // is added: tags A, B, C get 0, 1, 2, the index updateTagSelection matches against.
            tagView.setTag(R.id.TAG, taglayout.childCount)
            tagView.setOnClickListener(TagClickListener(onClick, tagView))

            // This overload takes width and height, so the width is 0 and, with weight 1 below,
            // every tag gets an equal share: three tags each take a third of the row.
            taglayout.addView(tagView, 0,LinearLayout.LayoutParams.MATCH_PARENT)
            (tagView.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1f
            }
        }
        parent.addView(taglayout, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return taglayout
    }

    fun updateTagSelection(taglayout: View, index: Int) {
        for (tagView in (taglayout as ViewGroup).children) {
            // getTag returns a boxed Int, so == compares values; an index that matches no tag,
            // such as -1, leaves every tag in the unselected style.
            if (tagView.getTag(R.id.TAG) == index) {
                tagView.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                tagView.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.select))
            } else {
                tagView.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag)
                tagView.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.name))
            }
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0
        fun showColorPicker(view: CardView, onChangeColor: (String) -> Unit, tagView: View){
            var setColor:Int?=null
            try{
                // Reads the color string addColorItem stored; if the tag is missing, empty or
                // unparsable, the cast or parseColor throws, and the picker then starts from
                // white.
                setColor =  Color.parseColor(view.getTag(R.id.TAG) as String)
            }catch (_: Exception){
            }
            if(setColor==null) setColor = Color.WHITE
            // The menu opens at the swatch's on-screen position, with the start color, the swatch
            // and the callback handed to SetupViewColorOptionListener.
            DiaUtils.showMenu(
                ViewUtils.getOnScreenX(view),
                ViewUtils.getOnScreenY(view),
                SetupViewColorOptionListener(setColor, view, onChangeColor),
                "选择颜色",
                "不设定")
        }
    }
}
