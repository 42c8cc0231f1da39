/*
 * Builds rows of a settings panel whose values live in the EON held by eon. Each add method reads
 * the current value for a key with a default, creates or inflates a view into container(), and
 * wires a listener that writes the new value back under the same key. After each write the change
 * is reported through uplistener, either directly or through notifyUpdate. eon and uplistener are
 * lateinit, so both must be assigned before any add method runs; listener is needed only by
 * initE3ContentView.
 */
package cn.obsavan.extend.studio.mk.factory

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.material.k2_2
import cn.wellalix.widget.elemDebug.CallbackClickListener
import cn.wellalix.widget.elemDebug.ColorSelectClickListener
import cn.wellalix.widget.elemDebug.ViewClickListener
import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.SelectClickListener
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.view.setup.AttrPanelBuilder
import cn.obsavan.toolutils.view.setup.IntDecreaseClickListener
import cn.obsavan.toolutils.view.setup.IntDecreaseLongClickListener
import cn.obsavan.toolutils.view.setup.IntIncreaseClickListener
import cn.obsavan.toolutils.view.setup.IntIncreaseLongClickListener
import cn.obsavan.toolutils.view.setup.IntIncreaseTouchListener
import cn.obsavan.toolutils.view.setup.IntRepeatTouchListener
import cn.obsavan.toolutils.view.setup.IntTextWatcher
import cn.obsavan.toolutils.view.setup.TagClickListener
import cn.obsavan.toolutils.view.setup.TextChangeListener
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.Node
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

/**
 * Builds on AttrPanelBuilder, which supplies ctx(), container() and the addSeekbarItem,
 * addTextItem and addValueItem helpers used below.
 */
class MkSetupFactory: AttrPanelBuilder() {
    lateinit var eon: EON
    lateinit var uplistener: () -> Unit

    lateinit var listener: ContextPopup

    /**
     * Opens the code editor for a node stored under key. It starts from an empty string-typed item
     * and takes the type and source of the stored value only when that value is a Node. On confirm
     * it shows the code in the row's value TextView, stores the converted node and calls
     * uplistener.
     */
    fun initE3ContentView(key:String,view: View) {
        val b = CodeItem(ENode.str,"")
        val node = eon.get(key)
        if (node is Node) {
            b.type = node.nodeType()
            b.code = Jian.toCode(node)
        }
        listener.showEditor(b, null) {
            view.findViewById<TextView>(R.id.value).setText( it.code)
            eon.put(key,it.toNode())
            it.toNode().nodeType()
            uplistener()
        }
    }


    /**
     * Adds a stepper row with minus and plus buttons around an editable number; a missing value
     * starts at 0, and max is passed only to the increase listeners.
     */
    fun addIntInputView(key: String,max:Int) {
        val int = eon.int(key,0)
        val s = { i: Int, textView: TextView ->
            eon.put(key, i)
            notifyUpdate()
        }

        val item = View.inflate(ctx(), R.layout.setup_item_int_input2, null)
        item.findViewById<TextView>(R.id.name).setText(key)

        val tv = item.findViewById<EditText>(R.id.value)

        tv.setText(int.toString())
        var intc = int

        // A single IntRef is shared by every button listener and the text watcher, so clicks, long
        // presses and typing all change the same counter rather than separate copies.
        val intval = Ref.IntRef()
        intval.element = intc
        // These Handler refs are shared between the long-click listener of one button and the
        // touch listeners of both buttons. vd goes to the decrease side and vi to the increase
        // side.
        val vi = Ref.ObjectRef<Handler>()
        val vd = Ref.ObjectRef<Handler>()
        val vdbtn = item.findViewById<View>(R.id.btnLeft)

        vdbtn.setOnClickListener (IntDecreaseClickListener(intval,tv,s))
        vdbtn.setOnLongClickListener (IntDecreaseLongClickListener(vd,intval,tv,s))
        vdbtn.setOnTouchListener (IntRepeatTouchListener(vd,vi))

        val vibtn = item.findViewById<View>(R.id.btnRight)

        vibtn.setOnClickListener (IntIncreaseClickListener(intval,max,tv,s))
        vibtn.setOnLongClickListener (IntIncreaseLongClickListener(vi,intval,max,tv,s))
        vibtn.setOnTouchListener (IntIncreaseTouchListener(vi,vd))

        // The watcher is attached after the initial setText, so filling in the starting value does
        // not pass through it.
        tv.addTextChangedListener(IntTextWatcher(tv,s,intval))

        container().addView(item, -1, DimenUtils.dp2px(45))
    }

    fun addSeekbarKeyed(key: String, startVal:Int, endVal:Int, controlVal:Int) {
        addSeekbar(key,startVal,endVal,controlVal,key,"")
    }

    /**
     * Only -2 and -1 get labels, which keep the number in brackets; any other value is shown as
     * plain digits, so 48 gives "48".
     */
    fun formatSizeLabel(value: Int): String {
        return when (value) {
            -2 -> "自适应(-2)"
            -1 -> "铺满(-1)"
            else -> value.toString()
        }
    }

    /**
     * Adds a row with a colour swatch for key; choosing a colour stores the string and calls
     * notifyUpdate.
     */
    fun addColorSelectView(key: String) {
        val str = eon.str(key,"")
        val onSelect = { color: String ->
            eon.put(key, color)
            notifyUpdate()
        }

        val item: View = View.inflate(ctx(), R.layout.setup_item_color, null)


        val colorv = item.findViewById<CardView>(R.id.color)
        item.findViewById<TextView>(R.id.name).setText(key)

        // The do/while(false) lets break skip the hide step: the swatch stays visible only when
        // the string is non-empty and parses, and an empty or unparseable value leaves it GONE.
        do{
            if(str.isNotEmpty()) {
                try {
                    colorv.setCardBackgroundColor(DimenUtils.parseColor(str))
                    colorv.visibility = View.VISIBLE
                    break
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            colorv.visibility = View.GONE
        }while(false)

        // The raw stored string is kept on the swatch's tag, including an empty one.
        colorv.setTag(R.id.TAG,str)
        item.setOnClickListener(ColorSelectClickListener(item, colorv, onSelect))

        container().addView(item, -1, DimenUtils.dp2px(45))
    }

    /**
     * Shows the E3Node's value for key, or an empty string when the stored value is anything else
     * or missing.
     */
    fun addImageSelectView(key: String, name: String) {
        val value = eon.get(key)
        val view = addValueItem(name, if (value is E3Node) value.value else "")
        view.setOnClickListener(SelectClickListener(this, 1, key, view))
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitch(key: String,name:String, checkdef:Boolean): Switch {
        val b = eon.boolean(key,checkdef)

        val view = Switch(ctx());
         view.text = name
        view.isChecked = b //设置这个开关是否打开

        view.setPadding(DimenUtils.dp2px(10),0,DimenUtils.dp2px(10),0)
        view.textSize = 14f
        view.setTextColor(k2_2.d(R.color.name))

        container().addView(view, -1, DimenUtils.dp2px(45))

        view.setOnCheckedChangeListener { buttonView, isChecked ->
            eon.put(key, isChecked)
            uplistener()
        }

        return view;
    }

    /**
     * Adds a bold key heading, then a row of equal-width tags; picking one stores tags[i] under
     * key.
     */
    fun addTagSelectView(key: String, initdef:String,vararg tags: String) {
        val value = eon.str(key,initdef)

        val name = TextView(ctx())
        name.setTextColor( k2_2.d( R.color.title) )
        name.gravity = Gravity.CENTER_VERTICAL
        name.text = key
        name.setPadding( DimenUtils.dp2px(10), 0,0,DimenUtils.dp2px(10) )
        name.textSize = 14f
        name.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        this.container().addView(name, -1, -2)

        val onSelect = { view: View, i: Int ->
            eon.put(key, tags[i]);
            notifyUpdate()
        }

        val layout = LinearLayout(ctx())
        for (tagName in tags) {
            val tag = View.inflate(ctx(), R.layout.o_tag_mall, null)
            tag.findViewById<TextView>(R.id.name).setText(tagName)
            // childCount is read before the add, so each tag's TAG holds its index in tags, which
            // onSelect uses to look up the stored string.
            tag.setTag(R.id.TAG, layout.childCount)
            tag.setOnClickListener(TagClickListener(onSelect, tag, this, layout, 1))
            // Each tag is inserted at position 0, so the row's child order is the reverse of the
            // vararg order.
            layout.addView(tag, 0, -1)
            (tag.layoutParams as LinearLayout.LayoutParams).weight = 1f
        }
        container().addView(layout, -1, DimenUtils.dp2px(45))

        // 选中当前值对应的标签
        for (i in tags.indices) {
            if (tags[i] == value) {
                AttrPanelBuilder.selectTag(i, layout)
                break
            }
        }
    }

    /**
     * Like addTagSelectView, but the name and tags share one inflated row, and the current tag is
     * styled here as each tag is built.
     */
    fun addTagSelectViewInline(key: String, initdef:String,vararg tags: String) {
        val value = eon.str(key,initdef)

        val onSelect = { view: View, i: Int ->
            eon.put(key, tags[i]);
            notifyUpdate()
        }

        val item = View.inflate(ctx(), R.layout.setup_item_tag, null)
        container().addView(item)
        item.findViewById<TextView>(R.id.name).setText(key)
        val layout = item.findViewById<LinearLayout>(R.id.value)
        for (tagName in tags) {
            val tag = View.inflate(ctx(), R.layout.o_tag_mall, null)
            tag.findViewById<TextView>(R.id.name).setText(tagName)
            tag.setTag(R.id.TAG, layout.childCount)
            tag.setOnClickListener(TagClickListener(onSelect, tag, this, layout, 0))
            layout.addView(tag, 0, -1)
            (tag.layoutParams as LinearLayout.LayoutParams).weight = 1f
            // 当前值对应的标签显示为选中样式
            if (tagName == value) {
                tag.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                tag.findViewById<TextView>(R.id.name).setTextColor(k2_2.d(R.color.select))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun addSeekbar(key: String, min: Int, endVal: Int, def: Int, name: String, unit: String) {
        val init = eon.int(key,def)
        super.addSeekbarItem(name, "${init}$unit",init - min,endVal -min,{progress, seekValue ->
            val value = progress + min;
            seekValue.text = "$value$unit"
            eon.put(key,value)
            uplistener()
        }){ seekBar, seekValue ->
            seekValue.setOnClickListener {
                // Tapping the value text opens a number dialog prefilled with def, not with the
                // current value.
                DiaUtils.showInputNum(name, name, def.toString()) {
                    var value= it.toInt()
                    // Typed values are kept between min and endVal before being stored and turned
                    // back into progress.
                    if (value < min) value = min
                    if (value > endVal) value = endVal
                    eon.put(key,value)
                    seekBar.progress= value-min
                    uplistener()
                    seekValue.text = "$value$unit"
                }
            }
        }
    }

    /**
     * The click callback gets the row's TextView; nothing is written to eon here, so any store is
     * left to onClick.
     */
    fun addTextAction(key: String, defvalue:String,onClick: (TextView) -> Unit) {
        super.addTextItem(key,eon.str(key,defvalue)).setOnClickListener(CallbackClickListener(onClick, 7))
    }

    /**
     * Adds a labelled single-line text field; every change is stored under key and reported
     * through uplistener.
     */
    fun addTextInputView(key: String,hint:String) {
        val init = eon.str(key,"")

        val lc = { e3:String->
            eon.put(key, e3)
            uplistener()
        }
        val item = View.inflate(ctx(), R.layout.setup_item_inputvalue, null)

        val name = item.findViewById<TextView>(R.id.name)
        val value: TextView = item.findViewById<EditText>(R.id.value)
        value.hint = hint
        name.text = "${key}："

        // 为名称设置 OnClickListener
        name.setOnClickListener(ViewClickListener(value,9))

        value.addTextChangedListener(TextChangeListener(lc))

        // The text is set after the watcher is attached, so the watcher also sees the initial
        // value.
        value.text = init

        container().addView(item, -1, DimenUtils.dp2px(45))
    }

    fun notifyUpdate(){
        uplistener()
    }


    /**
     * Stores any value, including null, under key and then reports the change, for callers that
     * have no row of their own.
     */
    fun putValue(value: Any?, key: String){
        eon.put(key, value)
        notifyUpdate()
    }
}
