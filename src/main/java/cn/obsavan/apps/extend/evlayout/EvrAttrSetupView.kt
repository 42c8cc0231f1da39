/*
 * Builds a scrollable attribute editor for one E3V widget, grouped into collapsible sections.
 * showEvAttrs clears the panel and adds each section through addSection, whose callback fills it.
 * Three of the four sections use an MkSetupFactory bound to the widget's EONObject, so each edit
 * is written into that object and reported through AttrListener.onAttrChanged. Card, linear and
 * scroll widgets also get a child list whose rows can be moved, deleted, or used to copy and paste
 * attributes through the shared copyattr map. New children are built from EvFactory's type list.
 */
package cn.obsavan.apps.extend.evlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvButton
import cn.obsavan.apps.extend.e3.e3v.EvCardView
import cn.obsavan.apps.extend.e3.e3v.EvCheckbox
import cn.obsavan.apps.extend.ev.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvImageView
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.e3.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.widgets.EvFactory
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory
import cn.obsavan.apps.luyou.ComponentCache
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.view.setup.DecrementTextClickListener
import cn.obsavan.toolutils.view.setup.IncrementTextClickListener
import cn.obsavan.toolutils.view.setup.IntInputClickListener
import cn.obsavan.toolutils.view.setup.LeftTimerLongClickListener
import cn.obsavan.toolutils.view.setup.LeftTimerTouchListener
import cn.obsavan.toolutils.view.setup.RightTimerLongClickListener
import cn.obsavan.toolutils.view.setup.RightTimerTouchListener
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.VisibilityUtils
import colors.ColorUtils
import cn.obsavan.utils.ViewPositions
import com.tugoubutu.liulanqi.R
import java.util.Timer
import kotlin.jvm.internal.Ref

class EvrAttrSetupView(context: Context, attrs: AttributeSet?): NestedScrollView(context, attrs) {
    /**
     * Every section is stacked in this vertical layout, so showEvAttrs can empty the whole panel
     * with one removeAllViews call.
     */
    val root = LinearLayout(context)
    /**
     * Set by showEvAttrs; reading it before the first call throws, because it is lateinit.
     */
    lateinit var eon :EONObject
    /**
     * Replaced on each showEvAttrs call. The update lambdas read it only when an edit happens, so
     * they always report to the latest callback.
     */
    lateinit var listener : AttrListener

    /**
     * A NestedScrollView may hold only one direct child, so root is added once here and every row
     * goes inside it.
     */
    init {
        root.orientation = LinearLayout.VERTICAL
        addView(root)
    }

    /**
     * Holds the attributes taken by the "复制属性" action. It is an instance field, so it survives
     * panel rebuilds and is emptied only by the next copy.
     */
    val copyattr = hashMapOf<String, Any>()

    /**
     * Wraps a child widget as a list row. For example, an identifier of btn1 gives the name
     * "btn1(" plus the widget's type name plus ")".
     */
    fun createEvItem(ev:E3V):ListRow{
        val item = ListRow()
        val str = ev.ev.eon.str("标识", "未命名")
        // The default on the line above covers a missing key, and this check also maps a stored
        // empty string to "未命名".
        val id = if(str.isEmpty()) "未命名" else str
        item.put("ev", ev)
        item.put("id", id)
        item.put("name", "${id}(${ev.getTypeName()})")
        item.put("ev", ev)
        return item
    }


    /**
     * Rebuilds the panel for ev in a fixed order: basic, view-specific, children (containers
     * only), then layout. Every MkSetupFactory shares the same eon, so all sections edit one
     * object.
     */
    fun showEvAttrs(ev :E3V,krListener :TabPage, callback :AttrListener) {
        root.removeAllViews()
        listener = callback
        val eon = ev.ev.eon
        this.eon = eon
        // A 3dp margin passed to every divider between rows.
        val m = DimenUtils.dpToPx(3)
        addSection("基本属性", false){ btnAdd, attrView ->
            val setup = MkSetupFactory()
            setup.context = context
            setup.parent = attrView
            setup.listener = krListener
            setup.eon = eon
            setup.uplistener = {
                listener.onAttrChanged()
            }
            setup.addTextInputView("标识", "唯一的，注意不要出现重复")
            // Weight is offered only when the widget sits in a LinearLayout, the one Android
            // layout that reads layout_weight.
            if ((ev as View).parent is LinearLayout) {
                setup.addDivider(m)
                setup.addSeekbar("权重", 0, 15, 0)
            }
            // A stored size of -1 is used when the key is absent. The row is built by hand here,
            // not through the factory, so that it gets stepper buttons.
            listOf("高度", "宽度").forEach { key ->
                val value = setup.eon.int(key, -1)
                setup.addDivider(m)
                val displayText = setup.sizeText(value)
                // Every change path calls this one lambda. It updates the label, writes the new
                // value into eon under the same key, and notifies listeners.
                val onValueChanged: (Int, TextView) -> Unit = { newValue, textView ->
                    textView.text = setup.sizeText(newValue)
                    setup.eon.put(key, newValue)
                    setup.notifyUpdate()
                }
                // Integer input row: minus / plus buttons (hold to repeat) and a tappable value, range -2..2160
                val itemView = View.inflate(setup.context, R.layout.setup_item_int_input, null)
                itemView.findViewById<TextView>(R.id.name).text = key
                val valueView = itemView.findViewById<TextView>(R.id.value)
                valueView.text = displayText
                // One shared mutable int, so taps, long presses and typed input all step from the
                // same current value.
                val current = Ref.IntRef()
                current.element = value
                // Both timer slots are passed to the long-click listeners and to both touch
                // listeners, so each side's listeners share the same timer state.
                val leftTimer = Ref.ObjectRef<Timer?>()
                val rightTimer = Ref.ObjectRef<Timer?>()
                val btnLeft = itemView.findViewById<View>(R.id.btnLeft)
                // The lower bound of -2 reaches the values Android's LayoutParams uses for
                // WRAP_CONTENT (-2) and MATCH_PARENT (-1).
                btnLeft.setOnClickListener(DecrementTextClickListener(current, -2, onValueChanged, valueView))
                btnLeft.setOnLongClickListener(LeftTimerLongClickListener(leftTimer, current, -2, onValueChanged, valueView))
                btnLeft.setOnTouchListener(LeftTimerTouchListener(leftTimer, rightTimer))
                val btnRight = itemView.findViewById<View>(R.id.btnRight)
                btnRight.setOnClickListener(IncrementTextClickListener(current, 2160, onValueChanged, valueView))
                btnRight.setOnLongClickListener(RightTimerLongClickListener(rightTimer, current, 2160, onValueChanged, valueView))
                btnRight.setOnTouchListener(RightTimerTouchListener(leftTimer, rightTimer))
                valueView.setOnClickListener(IntInputClickListener(key, -2, 2160, current, onValueChanged, valueView))
                // Width -1 (MATCH_PARENT) and a fixed 45dp height.
                setup.parent.addView(itemView, -1, ViewUtils.dp2px(45))
            }
            setup.addDivider(m)
            setup.addTagSelectView2("可视", "是", "是", "否", "透明")
            setup.addDivider(m)
            setup.addColorSelectView("背景")
            setup.addDivider(m)
            setup.addSeekbar("透明度", 0, 100, 0, "%")
        }
        addSection("视图属性", true){ btnAdd, attrView ->
            btnAdd.visibility = View.GONE
            val setup = MkSetupFactory()
            setup.context = context
            setup.parent = attrView
            setup.listener = krListener
            setup.eon = eon
            setup.uplistener = {
                listener.onAttrChanged()
            }
            // Text-capable widgets share one block. Only switches and checkboxes add "选中", and
            // only the two edit views add "提示".
            if (ev is EvButton ||ev is EvTextView || ev is EvEditView || ev is EvEdit2View || ev is EvSwitchView || ev is EvCheckbox) {
                setup.addTextInputView("文本", "显示的内容")
                if (ev is EvSwitchView || ev is EvCheckbox) {
                    setup.addDivider(m)
                    setup.addSwitchView("选中", "选中", false)
                } else if (ev is EvEditView || ev is EvEdit2View) {
                    setup.addDivider(m)
                    setup.addTextInputView("提示", "")
                }
                setup.addDivider(m)
                setup.addNumberSeekbar("字体大小", 200)
                setup.addDivider(m)
                setup.addColorSelectView("字体颜色")
                setup.addDivider(m)
                // The stored value is the chosen label itself. For example, picking index 2 saves
                // "数值".
                setup.addClickView("输入类型", "不限") { textview ->
                    val list = listOf("不限", "只读", "数值", "密码", "时间", "日期", "日期时间", "数字密码", "手机号码","密码可见")
                    DiaUtils.showViewChoice(textview, {
                        textview.text = list[it]
                        setup.setEonValue("输入类型", list[it])
                    }, *list.toTypedArray())
                }
                // Each switch uses the same word as both its eon key and its label.
                listOf("粗体", "斜体").forEach { it->
                    setup.addDivider(m)
                    setup.addSwitchView(it, it, false)
                }

                setup.addDivider(m)
                setup.addClickView("对齐", "左上") { textview ->
                    showAlignMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview)) {
                        setup.setEonValue("对齐", it)
                        textview.text = it
                    }
                }

            } else if (ev is EvLinearLayout || ev is EvScrollView) {
                setup.addDivider(m)
                setup.addClickView("对齐", "左上") { textview ->
                    showAlignMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview)) {
                        setup.setEonValue("对齐", it)
                        textview.text = it
                    }
                }
                setup.addDivider(m)
                // The menu shows localized strings, but the code saves fixed literals: index 0
                // stores "水平" and any other index stores "垂直".
                setup.addClickView("方向", "水平") { textview ->
                    DiaUtils.showMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview), {
                        val v = if (it == 0) "水平" else "垂直"
                        setup.setEonValue("方向", v)
                        textview.text = v
                    }, App.getString2(R.string.水平), App.getString2(R.string.垂直))
                }
            } else if (ev is EvImageView) {
                setup.addClickView("图片", "无") { textview ->
                    setup.listener.showSelectMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview), true, textview.text.toString()) {
                        textview.text = it
                        setup.setEonValue("图片", it)
                    }
                }
                setup.addDivider(m)
                setup.addClickView("样式", "无") { textview ->
                    val ls = listOf("居中", "居中缩放", "缩放")
                    DiaUtils.showMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview), {
                        textview.text = ls[it]
                        setup.setEonValue("样式", ls[it])
                    }, *ls.toTypedArray())
                }

                setup.addDivider(m)
                setup.addColorSelectView("染色")

            }else if (ev is EvCardView) {
                // Corner radius and shadow each use a number seekbar with a maximum of 200.
                setup.addNumberSeekbar("圆角", 200)
                setup.addDivider(m)
                setup.addNumberSeekbar("阴影", 200)
            }
        }
        // Only these three types get the child list, and both `ev as ViewGroup` casts below depend
        // on this check.
        if (ev is EvCardView || ev is EvLinearLayout || ev is EvScrollView) {
            addSection("子视图", true) { btnAdd, contentView ->
                val view = ListView(context, null)
                view.setItemLayout(R.layout.qr_ev_layout_attr_evitem)
                view.nAdapter?.apply {
                    selectColor = ColorUtils.getColor(R.color.select)
                    nameColor = ColorUtils.getColor(R.color.name)
                    // The panel is rebuilt first, and then the tapped row is read from this list,
                    // which the closure still holds after removal. The row's widget is then passed
                    // to onEvSelected.
                    onItemClick = { _, _, p1: Int ->
                        showEvAttrs(ev, krListener, callback)
                        val c = view.getItem(p1)!!
                        val ee = c["ev"] as E3V
                        this@EvrAttrSetupView.listener.onEvSelected(ee)
                    }

                    // Menu indexes 0 to 4 match the five labels passed at the end: up, down, copy,
                    // paste, delete.
                    onItemLongClick = { _, v2: View, p1: Int ->
                        val c = view.getItem(p1)!!
                        val e33 = c["ev"] as E3V
                        val e3 = e33 as View
                        val x = view.downX
                        DiaUtils.showMenu(x, ViewUtils.getOnScreenY(v2), {
                            when(it) {
                                0 -> {
                                    // Each list position is also used as the child's index in its
                                    // parent. For example, p1=2 moves both the row and the view to
                                    // index 1, while p1=0 does nothing.
                                    if (p1 > 0) {
                                        view.list.removeAt(p1)
                                        view.list.add(p1 - 1, c)
                                        view.refresh()
                                        val p = e3.parent
                                        if (p is ViewGroup) {
                                            p.removeView(e3)
                                            p.addView(e3, p1 - 1)
                                        }
                                    }
                                }
                                1 -> {
                                    // The last row cannot move down, so p1 must be below size-1.
                                    if (p1 < view.list.size - 1) {
                                        view.list.removeAt(p1)
                                        view.list.add(p1 + 1, c)
                                        view.refresh()
                                        val p = e3.parent
                                        if (p is ViewGroup) {
                                            p.removeView(e3)
                                            p.addView(e3, p1 + 1)
                                        }
                                    }
                                }
                                2 -> {
                                    copyattr.clear()

                                    // Every key except "标识" is copied, so pasting never duplicates
                                    // an identifier that should stay unique.
                                    e33.ev.eon.datas.forEach {
                                        if (it.key != "标识") {
                                            copyattr[it.key] = it.value
                                        }
                                    }
                                }
                                3 -> {
                                    // Each key is applied to the live view with setPar and saved
                                    // into eon. An exception is caught per key, so the remaining
                                    // keys are still pasted.
                                    copyattr.forEach {
                                        try {
                                            e33.setPar(it.key, it.value)
                                            e33.ev.eon.put(it.key, it.value)
                                        } catch (e: Exception) {

                                        }

                                    }
                                }
                                4 -> {
                                    DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) {
                                        // The view and its row are removed only when the dialog
                                        // reports choice 0.
                                        if (it == 0) {
                                            val p = e3.parent
                                            (p as ViewGroup).removeView(e3)
                                            view.removeItem(p1)
                                        }
                                    }
                                }
                            }
                        }, "上移", "下移", "复制属性", "粘贴属性", "删除")
                        true
                    }
                }
                contentView.addView(view)
                btnAdd.visibility = View.VISIBLE
                btnAdd.setOnClickListener {
                    // The factory is cached in ComponentCache under its class name. It is created
                    // by reflection through its no-argument constructor only on first use.
                    val name = EvFactory::class.java.canonicalName ?: EvFactory::class.java.name

                    val evFactory = if(ComponentCache.instances.contains(name))ComponentCache.instances[name]as EvFactory
                    else EvFactory::class.java.getDeclaredConstructor().newInstance().also { ComponentCache.instances[name]=it }
                    // Inside this handler, m is the list of widget types, which shadows the
                    // divider margin.
                    val m = evFactory.widgetTypes
                    DiaUtils.showMenu(ViewUtils.getOnScreenX(it), ViewUtils.getOnScreenY(it), {
                        val e3 = ev as ViewGroup
                        // The type name at the picked index is passed to createView. A result that
                        // is not a View adds nothing and shows a toast instead.
                        val v = ERunManager.createView(context, m[it])
                        if (v is View) {
                            // -2, -2 makes the new child wrap its content.
                            e3.addView(v, -2, -2)
                            // A new child starts with an empty EONObject, so its row shows "未命名"
                            // until "标识" is set.
                            v.ev.eon = EONObject()


                            val c = createEvItem(v)
                            view.addItem(c)

                            // After the child and its row are added, onAttrChanged runs before
                            // onRefresh.
                            listener.onAttrChanged()
                            listener.onRefresh()

                        } else {
                            DiaUtils.toast("无法识别视图 ${m[it]}")
                        }
                    }, *m.toTypedArray())
                }
                val e = ev as ViewGroup
                // Rows are built from the E3V children in their current order, and other children
                // are skipped.
                e.children.forEach {
                    if (it is E3V) {
                        val c = createEvItem(it)
                        view.list.add(c)
                        view.refresh()
                    }
                }
            }
        }
        addSection("布局优化", true) { _, attrView ->
            val setup = MkSetupFactory()
            setup.context = context
            setup.parent = attrView
            setup.listener = krListener
            setup.eon = eon
            setup.uplistener = {
                listener.onAttrChanged()
            }
            // Keys are built by joining words, such as "左间距" for the left margin and "上内距" for the
            // top padding. Each seekbar has a maximum of 1000.
            listOf("左","上","右","下").forEach { it->
                setup.addNumberSeekbar("$it间距", 1000)
                setup.addDivider(m)
            }
            listOf("左","上","右","下").forEach { it->
                setup.addNumberSeekbar("$it内距", 1000)
                setup.addDivider(m)
            }
            listOf("x", "y").forEach { it->
                setup.addNumberSeekbar(it, 1000)
                setup.addDivider(m)
            }
            listOf("最小","最大").forEach { it->
                setup.addNumberSeekbar("$it宽度", 1000)
                setup.addDivider(m)
            }
            listOf("最小","最大").forEach { it->
                setup.addNumberSeekbar("$it高度", 1000)
                setup.addDivider(m)
            }
            // Saves the alignment of the widget itself within its panel, stored under its own
            // "面板对齐" key, separate from "对齐".
            setup.addClickView("面板对齐", "左上") { textview ->
                showAlignMenu(ViewUtils.getOnScreenX(textview), ViewUtils.getOnScreenY(textview)) {
                    setup.setEonValue("面板对齐", it)
                    textview.text = it
                }
            }
        }

    }
    /**
     * Inflates one section with its add button hidden, runs cb on the add button and content view
     * before attaching, and returns the section view.
     */
    fun addSection(name: String, def: Boolean, cb:(btnAdd:View, contentView:LinearLayout)->Unit): View {
        val view = View.inflate(context, R.layout.setup_div, null)
        view.findViewById<TextView>(R.id.ttName).text = name
        view.findViewById<View>(R.id.btnAdd).visibility = View.GONE

        view.findViewById<View>(R.id.btnHead).setOnClickListener(EditorActionClick(view, 2))
        val btnHide = view.findViewById<View>(R.id.btnHide)
        val attrView = view.findViewById<View>(R.id.attrView)
        // The toggle runs only when the inflated content visibility disagrees with def: when def
        // is true and the content is visible, or when def is false and it is gone.
        if ((def&&attrView.visibility == View.VISIBLE) || (!def&&attrView.visibility==View.GONE)) {
            ViewPositions.toggleVisibility(btnHide, attrView)
        }

        cb(view.findViewById(R.id.btnAdd), view.findViewById(R.id.attrView))
        root.addView(view)
        return view
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    fun showAlignMenu(f1:Float,f2:Float,cb:(align:String)->Unit){
        // The stored values must stay in the same order as the localized labels passed below. For
        // example, index 3 returns "左上".
        val list = listOf("居中", "垂直居中", "水平居中","左上", "左下", "右上", "右下", "中下", "中上", "中左", "中右")
        DiaUtils.showMenu(f1,f2,{
            cb(list[it])
        },
            App.getString2(R.string.居中),
            App.getString2(R.string.垂直居中),
            App.getString2(R.string.水平居中),
            App.getString2(R.string.左上),
            App.getString2(R.string.左下),
            App.getString2(R.string.右上),
            App.getString2(R.string.右下),
            App.getString2(R.string.中下),
            App.getString2(R.string.中上),
            App.getString2(R.string.中左),
            App.getString2(R.string.中右))
    }
    /**
     * onEvSelected runs when a child row is tapped, onAttrChanged runs after any edit, paste-free
     * add, or new child, and onRefresh runs after a new child is added.
     */
    interface AttrListener {
        fun onEvSelected(ev :E3V)
        fun onAttrChanged()
        fun onRefresh()
    }
}
