/*
 * Builds a settings form whose rows are bound to keys of an EONObject. Most add methods read the
 * current value for their key with a default, add a row to parent, and install a listener that
 * writes the edited value back into eon and then runs uplistener, either through notifyUpdate or
 * directly. eon and uplistener must be assigned before any add call, and listener before an E3 row
 * is clicked. Rows appear in the order the add methods are called.
 */
package cn.obsavan.apps.extend.mk.tools

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.mk._theme.menu.MenuClickListener
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.TagColorClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ActionClickListener
import cn.obsavan.page.ivue.listview.ItemTouchListener
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.toolutils.parseColor
import cn.obsavan.toolutils.view.setup.CallbackTextWatcher
import cn.obsavan.toolutils.view.setup.DecrementEditClickListener
import cn.obsavan.toolutils.view.setup.EditTextLeftTimerLongClickListener
import cn.obsavan.toolutils.view.setup.IncrementEditClickListener
import cn.obsavan.toolutils.view.setup.ItemTagClickListener
import cn.obsavan.toolutils.view.setup.LongPressRepeatListener
import cn.obsavan.toolutils.view.setup.NumberTextWatcher
import cn.obsavan.toolutils.view.setup.SetupFactory
import cn.obsavan.toolutils.view.setup.TouchUpTimerCancelListener
import com.blankj.utilcode.util.Utils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

class MkSetupFactory: SetupFactory() {
    /**
     * Source of every row's initial value and target of every edit. It is lateinit, so reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var eon:EONObject
    /**
     * Writes first and then notifies, so the callback already sees the new value. The switch rows
     * use this path.
     */
    fun setEonValue(key:String,value:Any?){
        eon.put(key,value)
        notifyUpdate()
    }


    /**
     * Used only by showEditDialog to open the code editor through showItemMenu.
     */
    lateinit var listener:TabPage

    /**
     * Runs after each stored change, whether a row calls it directly or goes through notifyUpdate.
     */
    lateinit var uplistener:()->Unit

    fun notifyUpdate(){
        uplistener.invoke()
    }

    /**
     * The click listener gets the value read at build time, together with the row view it can
     * update.
     */
    fun addImageSelectView(key: String,defvalue: String){
        val value = eon.str(key, defvalue)
        val item = addClickValueItem(key,value)
        item.setOnClickListener(ImageSelectClickListener(this, value, key, item))
    }

    /**
     * The row is labelled with name rather than key. It shows the stored text only when the stored
     * object is an EonE3, and an empty string otherwise.
     */
    fun addE3ContentView(key: String,name: String){
        val ov = eon.get(key)
        val item = addPlainValueItem(name, if(ov is EonE3) ov.value else "")
        item.setOnClickListener {
            showEditDialog(this, key, item, it)
        }
    }

    /**
     * The caller's callback is wrapped in EditorToggleClick. This method writes nothing to eon
     * itself.
     */
    fun addClickView(key: String,defvalue: String,click:(cv:TextView)->Unit){
        val v = eon.str(key, defvalue)
        val v2 = addClickValueItem(key,v)
        v2.setOnClickListener(EditorToggleClick(click, 6))
    }

    // Opens the code editor for an E3 value and writes the edited code back to the item
    private fun showEditDialog(
        factory: MkSetupFactory,
        key: String,
        view: View,
        value: View
    ) {
        // The editor starts from an empty result and is then filled with the existing EonE3 text,
        // so it opens on the current content.
        val res = CodeEditResult(-1, "")
        val old = factory.eon.get(key)
        if (old is EonE3) res.code = old.value
        factory.listener.showItemMenu(
            res,
            null
        ) {
            // Updates the row's visible text in place, so the row does not need rebuilding after
            // an edit.
            view.findViewById<TextView>(R.id.value).text = it.code
            // Empty code stores null instead of an empty EonE3. A null is not an EonE3, so the
            // next build of this row shows "".
            factory.eon.put(
                key,
                if (it.code.isEmpty()) null else EonE3(it.code)
            )
            factory.uplistener.invoke()
        }
    }

    /**
     * Convenience overload that uses the key as the row label.
     */
    fun addSeekbar(
        key: String,
        min: Int,
        max: Int,
        def: Int,
        unit: String  = ""
    ) {
        addSeekbar(key, key, min, max, def,unit)
    }

    @SuppressLint("SetTextI18n")
    fun addSeekbar(
        key: String,
        name: String,
        min: Int,
        max: Int,
        def: Int,
        unit: String
    ) {
        // The bar works as an offset from min. For example, with min 10, max 50 and a stored 30,
        // the bar has progress 20 of 40 and reads "30" plus the unit. Dragging it to 5 then stores
        // 15.
        val v = eon.int(key, def)
        addSeekItemWithListener(
            name,
            "$v$unit",
            v - min,
            max - min,
            { p, tv ->
                val value = p + min
                tv.text = value.toString() + unit
                eon.put(key, value)
                uplistener.invoke()
            }) { sb, tv ->
            tv.setOnClickListener {
                DiaUtils.showNumberInputValue(
                    name,
                    { t ->
                        var value = t.toInt()
                        // Typed input is kept between min and max. The progress is then set as an
                        // offset so the bar and the text agree.
                        if (value < min) value = min
                        if (value > max) value = max
                        // Worked example: with min 0 and max 100, typing 150 stores 100 and sets
                        // progress to 100.
                        eon.put(key, value)
                        sb.progress = value - min
                        uplistener.invoke()
                        tv.text =
                            value.toString() + unit
                    },
                    name,
                    def.toString()
                )
            }
        }
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitchView(
        key: String,
        name: String,
        def: Boolean
    ): Switch {
        // Reads the stored flag for key, falling back to def.
        val v = eon.boolear(key, def)
        val itemSwitch = Switch(context)
        itemSwitch.text = name
        itemSwitch.isChecked = v
        itemSwitch.setPadding(ViewUtils.dpToPx(10), 0, ViewUtils.dpToPx(10), 0)
        itemSwitch.textSize = 14f
        itemSwitch.setTextColor(
            ContextCompat.getColor(
                Utils.getApp(),
                R.color.name
            )
        )
        parent.addView(itemSwitch, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        // The listener is attached after isChecked is set, so the initial state does not trigger a
        // write or an update.
        itemSwitch.setOnCheckedChangeListener { _, isChecked ->
            setEonValue(
                key,
                isChecked
            )
        }
        // Returned so the caller can adjust the switch further.
        return itemSwitch
    }

    fun addTagSelectView(
        key: String,
        def: String,
        vararg tags: String
    ) {
        // The title row shows the key, and a second horizontal row holds one tag per entry of
        // tags.
        val value = eon.str(key, def)
        parent.addView(
            TextView(context).apply {
                setTextColor(
                    ContextCompat.getColor(
                        Utils.getApp(),
                        R.color.title
                    )
                )
                gravity = Gravity.CENTER_VERTICAL
                text = key
                setPadding(ViewUtils.dpToPx(10), 0, 0, ViewUtils.dpToPx(10))
                textSize = 14f
                typeface =
                    Typeface.defaultFromStyle(Typeface.BOLD)
            },
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // p is an index into tags, so the stored value is always one of the given tag strings.
        val click: (cv: View, _pos: Int) -> Unit = { _, p ->
            eon.put(
                key,
                tags[p]
            )
            notifyUpdate()
        }
        val cc  = LinearLayout(context).apply {
            for (name in tags) {
                val item = View.inflate(context, R.layout.o_tag_mall, null)
                val tv: TextView = item.findViewById(R.id.name)
                tv.text = name
                // childCount is read before the item is added, so it equals this tag's position in
                // tags: 0 for the first, 1 for the second, and so on.
                item.setTag(R.id.TAG, childCount)
                item.setOnClickListener(ItemTagClickListener(click, item, this@MkSetupFactory, this))
                // Uses the width and height overload: width 0 with weight 1 gives every tag an
                // equal share of the row.
                addView(item, 0, ViewGroup.LayoutParams.MATCH_PARENT)
                val lp = item.layoutParams as LinearLayout.LayoutParams
                lp.weight = 1f

            }
        }
        parent.addView(cc, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        // Highlights only the first tag equal to the stored value. If no tag matches, none is
        // highlighted.
        for (n in tags.indices) {
            if (tags[n] == value) {
                refreshTagSelection(cc, n)
                break
            }
        }
    }


    /**
     * Works like addTagSelectView but inflates a combined label-and-tags layout and uses
     * MenuClickListener. Highlighting is applied inline as each item is built.
     */
    fun addTagSelectView2(
        key: String,
        def: String,
        vararg tags: String
    ) {
        val value = eon.str(key, def)
        val click: (cv: View, _pos: Int) -> Unit = { _, p ->
            eon.put(
                key,
                tags[p]
            )
            notifyUpdate()
        }

        val nn = View.inflate(context, R.layout.setup_item_tag, null)
        parent.addView(nn)

        nn.findViewById<TextView>(R.id.name).text = key

        val cc = nn.findViewById<LinearLayout>(R.id.value)
        cc.apply {
            for (name in tags) {
                val item = View.inflate(context, R.layout.o_tag_mall, null)
                val tv: TextView = item.findViewById(R.id.name)
                tv.text = name
                item.setTag(R.id.TAG, childCount)
                item.setOnClickListener(MenuClickListener(click, item, this@MkSetupFactory, this))
                addView(item, 0, ViewGroup.LayoutParams.MATCH_PARENT)
                val lp = item.layoutParams as LinearLayout.LayoutParams
                lp.weight = 1f

                // There is no break here, so every tag equal to the stored value gets the selected
                // background and colour.
                if(name == value){
                    val bg = item.findViewById<View>(R.id.drbk)
                    bg.setBackgroundResource(R.drawable.bg_tag_select)
                    val tv = item.findViewById<TextView>(R.id.name)
                    tv.setTextColor(
                        ContextCompat.getColor(
                            Utils.getApp(),
                            R.color.select
                        )
                    )
                }

            }
        }
    }

    fun addTextInputView(
        key: String,
        hint: String
    ) {
        val v = eon.str(key, "")
        val vv =
            View.inflate(context, R.layout.setup_item_inputvalue, null)
        val nameTv = vv.findViewById<TextView>(R.id.name)
        val value = vv.findViewById<EditText>(R.id.value)
        value.hint = hint
        nameTv.text = "$key："
        nameTv.setOnClickListener(
            ActionClickListener(
                value,
                9
            )
        )
        // The watcher is attached before setText, so filling in the initial text already writes it
        // to eon and runs uplistener once while the row is built. For a missing key, that write
        // stores "".
        value.addTextChangedListener(CallbackTextWatcher { s ->
            eon.put(key, s.toString())
            uplistener.invoke()
        })
        value.setText(v)
        parent.addView(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
    }

    fun addIntInputView(
        key: String,
        inc: Int,
        def: Int = 0,
        unit: String = ""
    ){
        // fv is the shared current number. Click, long-press and text listeners all receive the
        // same IntRef, so a change from one is seen by the others.
        val v = eon.int(key, def)
        val change: (v: Int, cv: TextView) -> Unit = { v, _ ->
            eon.put(key, v)
            notifyUpdate()
        }
        val vv = View.inflate(context, R.layout.setup_item_int_input2, null)

        vv.findViewById<TextView>(R.id.name).text = key
        val et = vv.findViewById<EditText>(R.id.value)
        // The text is set before the NumberTextWatcher is added, so the initial value does not
        // trigger change.
        et.setText(v.toString())

        val fv =  Ref.IntRef().apply { element = v }
        // These holders are passed to both buttons' long-click and touch listeners, so those
        // listeners share whatever timer is stored in them.
        val ltime = Ref.ObjectRef<TimerCounter?>()
        val rtime = Ref.ObjectRef<TimerCounter?>()

        vv.findViewById<View>(R.id.btnLeft).apply {
            setOnClickListener(DecrementEditClickListener(fv, 0, et, change))
            setOnLongClickListener(
                EditTextLeftTimerLongClickListener(
                    rtime,
                    fv,
                    0,
                    et,
                    change
                )
            )
            setOnTouchListener(
                TouchUpTimerCancelListener(rtime, ltime, 0)
            )
        }
        vv.findViewById<View>(R.id.btnRight).apply {
            setOnClickListener(IncrementEditClickListener(fv, inc, et, change))
            setOnLongClickListener(
                LongPressRepeatListener(ltime,
                    fv,
                    inc,
                    et,
                    change
                )
            )
            setOnTouchListener(
                ItemTouchListener(ltime,
                    rtime, 1
                ))
        }
        et.addTextChangedListener(
            NumberTextWatcher(
                fv,
                change,
                et
            )
        )
        parent.addView(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
    }

    fun addColorSelectView(
        key: String
    ): View {
        // An empty string means no colour is stored.
        val v = eon.str(key, "")
        val change: (v: String) -> Unit = { v ->
            eon.put(key, v)
            notifyUpdate()
        }
        var shows = false
        val vv = View.inflate(context, R.layout.setup_item_color, null)
        val color:CardView = vv.findViewById(R.id.color)
        val nameTv: TextView = vv.findViewById(R.id.name)

        nameTv.text = key

        // The swatch is shown only when the stored string parses. A parse failure is caught and
        // printed, and the swatch stays hidden.
        if(v.isEmpty().not()){
            try {
                color.setCardBackgroundColor(v.parseColor())
                color.visibility = View.VISIBLE
                shows = true
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        if(shows.not()) color.visibility = View.GONE
        // The raw stored string, not the parsed colour, is kept on the swatch as its tag.
        color.setTag(R.id.TAG, v)
        // The whole row is clickable, not just the swatch, and change writes the picked string to
        // eon and notifies.
        vv.setOnClickListener(TagColorClickListener(color, vv, change, 1))
        parent.addView(vv, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(45))
        return vv
    }

    /**
     * -1 and -2, the values of MATCH_PARENT and WRAP_CONTENT, get a label followed by the number
     * in parentheses. Any other size is shown as plain digits, so 120 becomes "120". Being a
     * member extension, it can be called only within this factory's scope.
     */
    fun Int.sizeToText():String{
        return when(this){
            -1 -> "铺满(-1)"
            -2 -> "自适应(-2)"
            else -> this.toString()
        }
    }

}
