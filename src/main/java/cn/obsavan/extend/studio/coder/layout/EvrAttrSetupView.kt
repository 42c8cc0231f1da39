/*
 * A scrollable attribute editor that, for one bound JianView, rebuilds collapsible sections of
 * controls that read and write that view's EON attribute map. bind clears the panel, stores the
 * callback and the view's attrs, then calls addSection several times. Each section runs a builder
 * that configures an MkSetupFactory on the same EON, so every edit lands on the view and is
 * reported through Listener.onAttrChanged. Which sections and fields appear depends on the view's
 * runtime type. Container views also get a child list whose rows can be selected, reordered,
 * deleted or have attributes copied and pasted through the shared copyattr map, and a button adds
 * new children.
 */
package cn.obsavan.extend.studio.coder.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.material.k2_2
import androidx.core.widget.NestedScrollView
import cn.wellalix.page.web.TouchRepeatListener
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TouchListener
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.view.setup.DecrementClickListener
import cn.obsavan.toolutils.view.setup.DecrementLongClickListener
import cn.obsavan.toolutils.view.setup.IncrementClickListener
import cn.obsavan.toolutils.view.setup.IncrementLongClickListener
import cn.obsavan.toolutils.view.setup.ValueClickListener
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPositions
import cn.nr19.jian.`object`.EON
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianSwitchView
import cn.nr19.jian_view.view.JianTextView
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

/**
 * 视图属性设置组合视图
 * @param context 上下文，用于inflate 布局，构建界面等操作
 */
class EvrAttrSetupView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    /**
     * NestedScrollView takes a single child, so every section is appended to this vertical layout
     * rather than to the scroll view itself.
     */
    val root = LinearLayout(context)
    /**
     * Holds attributes copied by the "复制属性" action. bind never clears it, so a copy from one child
     * can still be pasted after another view is bound.
     */
    val copyattr = HashMap<String,Any>()
    init {
        root.orientation = LinearLayout.VERTICAL;
        this.addView(root)
    }

    /**
     * Inflates one setup_div block, titles it, runs build to fill it and appends it to root. The
     * add button is hidden here, and a section that needs it must show it again inside build.
     */
    fun addSection(title: String, defExpand: Boolean, build: (View,LinearLayout) -> Unit): View {
        val v = View.inflate(context, R.layout.setup_div, null)
        v.findViewById<TextView>(R.id.ttName).text = title
        v.findViewById<View>(R.id.btnAdd).visibility = View.GONE
        v.findViewById<View>(R.id.btnHead).setOnClickListener(HeadClickListener(0, v))
        val btnHide = v.findViewById<View>(R.id.btnHide)
        val attrView = v.findViewById<LinearLayout>(R.id.attrView)
        // The toggle runs only in two cases: defExpand is true and the inflated attrView is
        // visible, or defExpand is false and it is gone; otherwise the layout's own initial
        // visibility is kept.
        if ((defExpand && attrView.visibility == View.VISIBLE) || (!defExpand && attrView.visibility == View.GONE)) {
            ViewPositions.toggleVisibility(btnHide, attrView)
        }

        // build runs before the block is attached, so each section is added to root already
        // filled; it gets the add button so it can re-show it, plus attrView as the container for
        // its rows.
        build(v.findViewById(R.id.btnAdd), attrView)

        root.addView(v)
        return v
    }
    /**
     * Set on each bind; the editor callbacks read it when fired, so an edit arriving before the
     * first bind would throw because the property is still uninitialised.
     */
    lateinit var listener: Listener
    /**
     * The very attrs object of the bound view, not a copy made here, so factory writes change the
     * view's stored attributes directly.
     */
    lateinit var eon: EON
    /**
     * Called whenever a view is to be edited; removeAllViews first drops the previous sections so
     * rebinding does not stack them, and krListener is handed to every factory as its listener.
     */
    fun bind(ev:JianView,krListener: ContextPopup,callback: Listener){
        root.removeAllViews()
        listener = callback
        eon = ev.ev.attrs
        val lineHeightMargin = DpUtils.dp2px(3)

        // 基本属性区块
        addSection("基本属性", false) { btnAdd, ll ->
            MkSetupFactory().apply {
                // Each factory is fully configured before any add call, because the add helpers
                // write through eon and report through uplistener, which forwards to this panel's
                // listener.
                context = this@EvrAttrSetupView.context
                container = ll
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                uplistener = { this@EvrAttrSetupView.listener.onAttrChanged() }

                addTextInputView("标识","唯一的，注意不要出现重复")
                // A weight field is offered only when the view sits inside a LinearLayout, the one
                // parent type here where layout weight applies.
                if ((ev as View).parent is LinearLayout) {
                    addSpacing(lineHeightMargin)
                    addSeekbarKeyed("权重", 0, 15, 0)
                }
                // Height and width get hand-built stepper rows instead of a factory helper; a
                // missing key is read as -1.
                listOf("高度","宽度").forEach { key ->
                    val value = eon.int(key, -1)
                    addSpacing(lineHeightMargin)
                    val displayText = intText(value)
                    // The single write path shared by the buttons and the value tap: it relabels
                    // the row, stores the number under key and notifies the factory.
                    val onValueChanged: (Int, TextView) -> Unit = { newValue, textView ->
                        textView.text = intText(newValue)
                        eon.put(key, newValue)
                        notifyChanged()
                    }
                    val itemView = View.inflate(context, R.layout.setup_item_int_input, null)
                    itemView.findViewById<TextView>(R.id.name).text = key
                    val valueView = itemView.findViewById<TextView>(R.id.value)
                    valueView.text = displayText
                    // 当前数值与左右按钮长按连续调整的状态，由各监听器共享
                    val current = Ref.IntRef()
                    current.element = value
                    // Each touch listener receives both holders, so the left and right buttons can
                    // each see the other's long-press repeat state.
                    val leftRepeat = Ref.ObjectRef<Any?>()
                    val rightRepeat = Ref.ObjectRef<Any?>()
                    val btnLeft = itemView.findViewById<View>(R.id.btnLeft)
                    btnLeft.setOnClickListener(DecrementClickListener(current, onValueChanged, valueView))
                    btnLeft.setOnLongClickListener(DecrementLongClickListener(leftRepeat, current, onValueChanged, valueView))
                    btnLeft.setOnTouchListener(TouchRepeatListener(leftRepeat, rightRepeat, 2))
                    val btnRight = itemView.findViewById<View>(R.id.btnRight)
                    btnRight.setOnClickListener(IncrementClickListener(current, onValueChanged, valueView))
                    btnRight.setOnLongClickListener(IncrementLongClickListener(rightRepeat, current, onValueChanged, valueView))
                    btnRight.setOnTouchListener(TouchListener(leftRepeat, rightRepeat))
                    valueView.setOnClickListener(ValueClickListener(key, current, onValueChanged, valueView))
                    // A width of -1 is MATCH_PARENT; the row is fixed at 45dp high and goes
                    // straight into the factory's container.
                    container.addView(itemView, -1, DimenUtils.dp2px(45))
                }
                addSpacing(lineHeightMargin)
                // Offers four visibility choices, with "是" as the default shown.
                addTagSelectViewInline("可视", "是", "是", "否", "透明")
                addSpacing(lineHeightMargin)
                addColorSelectView("背景")
                addSpacing(lineHeightMargin)
                addSeekbar("透明度", 0, 100, 0, "透明度", "")
            }
        }

        // 视图属性区块
        addSection("视图属性", true) { btnAdd, ll ->
            btnAdd.visibility = View.GONE
            MkSetupFactory().apply {
                context = this@EvrAttrSetupView.context
                container = ll
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                uplistener = { this@EvrAttrSetupView.listener.onAttrChanged() }

                // Chooses fields by the view's runtime type; a type matched by no branch gets an
                // empty section.
                when (ev) {
                    is JianButtonView, is JianTextView, is JianEditView, is JianEdit2View, is JianSwitchView, is JianCheckbox ->{

                        addTextInputView("文本","显示的内容")
                        // The checked switch is added only for switches and checkboxes, and the
                        // hint field only for the two edit-box types.
                        if (ev is JianSwitchView || ev is JianCheckbox) {
                            addSpacing(lineHeightMargin)
                            addSwitch("选中","选中", false)
                        }else if (ev is JianEdit2View || ev is JianEditView) {
                            addSpacing(lineHeightMargin)
                            addTextInputView("提示","")
                        }
                        addSpacing(lineHeightMargin)
                        addIntInputView("字体大小", 200)
                        addSpacing(lineHeightMargin)
                        addColorSelectView("字体颜色")
                        addSpacing(lineHeightMargin)
                        addTextAction("输入类型", "不限") {
                            val list = listOf("不限", "只读", "数值", "密码", "时间", "日期", "日期时间", "数字密码","手机号码", "密码可见")
                            // The dialog returns an index; the same string from list is shown on
                            // the row and stored under "输入类型", so the stored value is that literal
                            // text.
                            DiaUtils.showRadioMiniAt(it, {i->
                                it.text = list[i]
                                putValue(list[i], "输入类型")
                            }, *list.toTypedArray())
                        }

                        // Adds one switch per style, "粗体" then "斜体", both off by default.
                        listOf("粗体","斜体").forEach {
                            addSpacing(lineHeightMargin)
                            addSwitch(it,it, false)
                        }
                        addSpacing(lineHeightMargin)
                        addTextAction("对齐", "左上") { tv ->
                            val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                            // showAlignDialog hands back the untranslated key, so that key is both
                            // stored and shown.
                            showAlignDialog(x, y) {
                                putValue(it, "对齐")
                                tv.text = it
                            }
                        }
                    }
                    is JianLinearLayout, is JianScrollView -> {
                        addSpacing(lineHeightMargin)
                        addTextAction("对齐", "左上") { tv ->
                            val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                            showAlignDialog(x, y) {
                                putValue(it, "对齐")
                                tv.text = it
                            }
                        }

                        addSpacing(lineHeightMargin)
                        addTextAction("方向", "水平") { tv ->
                            val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                            // Index 0 maps to "水平" and any other index to "垂直"; the dialog shows
                            // localized strings but the stored value is always one of these two
                            // literals.
                            val cb = { i2: Int ->
                                val v = if (i2 == 0) "水平" else "垂直"
                                putValue(v, "方向")
                                tv.text = v
                            }
                            DiaUtils.showRadioMiniStrings(x, y, cb, App.getString(R.string.水平), App.getString(R.string.垂直))
                        }
                    }

                    is JianImageView -> {
                        addTextAction("图片", "无") { tv ->
                            val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                            // Inside apply, listener resolves to the factory's listener, which is
                            // krListener, so image picking goes through the popup passed to bind.
                            listener.selectImage(x, y, tv.text.toString(), {
                                tv.text = it
                                putValue(it, "图片")
                            }, true)
                        }
                        addSpacing(lineHeightMargin)

                        addTextAction("样式", "无") { tv ->
                            val list = listOf("居中","居中缩放","缩放")

                            val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                            // The chosen index selects from list, so list order must match the
                            // strings given to the dialog below.
                            val cb = { i2: Int ->
                                tv.text = list[i2]
                                putValue(list[i2], "样式")
                            }
                            DiaUtils.showRadioMiniStrings(x, y, cb, *list.toTypedArray())
                        }
                        addSpacing(lineHeightMargin)
                        addColorSelectView("染色")
                    }

                    is JianCardView -> {
                        // Corner radius and shadow for cards, each capped at 200.
                        addIntInputView("圆角", 200)
                        addSpacing(lineHeightMargin)
                        addIntInputView("阴影", 200)
                    }
                }
            }
        }

        // 视图集合区块
        if (ev is JianCardView || ev is JianLinearLayout || ev is JianScrollView) {
            addSection("子视图", true) { btnAdd, ll ->
                val lv = ListView(context, null)

                // The two colours are set through nAdapter, using the R.color select and name
                // resources.
                lv.initLayout(R.layout.qr_ev_layout_attr_evitem)
                lv.nAdapter?.selectColor = k2_2.d(R.color.select)
                lv.nAdapter?.nameColor = k2_2.d(R.color.name)
                // This lambda rebinds the panel with the same view and callback, then reports the
                // tapped row's child through onViewSelected.
                lv.nAdapter?.i = { _, _, position ->
                    bind(ev,krListener,callback)
                    listener.onViewSelected(lv.getItem(position)!!.get("ev") as JianView)
                }
                // This lambda opens a five-item menu at the last touch x and the row's screen y;
                // the chosen index goes to moveItem, and it returns true.
                lv.nAdapter?.j = { _, view, position ->
                    val item = lv.getItem(position)!!
                    val e3v = item.data["ev"] as JianView
                    DiaUtils.showRadioMiniStrings(lv.downX, DimenUtils.getScreenY(view!!), { which ->
                        moveItem(which, position, lv, item, e3v, this@EvrAttrSetupView)
                    }, "上移", "下移", "复制属性", "粘贴属性", "删除")

                    true
                }

                ll.addView(lv)

                // Shows again the add button that addSection hid, because only this section adds
                // children.
                btnAdd.visibility = View.VISIBLE
                btnAdd.setOnClickListener {
                    // 弹出添加组件菜单
                    val list = listOf(
                        "线性面板", "滚动面板", "卡片面板", "编辑框", "文本框", "开关", "多选框", "图片框", "列表框", "按钮", "代码编辑框"
                    )

                    DiaUtils.showRadioMiniStrings(btnAdd.x,btnAdd.y,{i->
                        (ev as ViewGroup).also {
                            // The view is built from the chosen menu name; a result that is not a
                            // View is not attached and a message names the type instead.
                            val v = JianViewUtils.createView(context, list[i])
                            if (v is View) {
                                // -1 and -1 give MATCH_PARENT in both directions. The new child
                                // then gets a fresh empty EON, a list row, and both the change and
                                // the added callbacks.
                                it.addView(v,-1,-1)
                                v.ev.attrs = EON()
                                lv.add(createItem(v))
                                listener.onAttrChanged()
                                listener.onViewAdded()
                            }else{
                                DiaUtils.showText("无法识别视图 ${list[i]}")
                            }
                        }
                    },*list.toTypedArray())
                }
                (ev as ViewGroup).also {
                    // Lists existing children in order, skipping any that is not a JianView;
                    // moveItem treats a row position as the child index, which holds while every
                    // child is a JianView.
                    for (i in 0 until it.childCount) {
                        val v = it.getChildAt(i)
                        if (v is JianView) {
                            val e = createItem(v)
                            lv.add(e)
                        }
                    }
                }
            }
        }

        // 布局优化区块
        addSection("布局优化", true) { btnAdd, ll ->
            MkSetupFactory().apply {
                context = this@EvrAttrSetupView.context
                container = ll
                listener = krListener
                eon = this@EvrAttrSetupView.eon
                uplistener = { this@EvrAttrSetupView.listener.onAttrChanged() }

                // Builds keys such as "左间距" by joining the side to the suffix.
                listOf("左","上","右","下").forEach {
                    addIntInputView("${it}间距", 1000)
                    addSpacing(lineHeightMargin)
                }
                listOf("左","上","右","下").forEach {
                    addIntInputView("${it}内距", 1000)
                    addSpacing(lineHeightMargin)
                }
                listOf("x","y").forEach {
                    addIntInputView(it, 1000)
                    addSpacing(lineHeightMargin)
                }
                listOf("最小","最大").forEach {
                    addIntInputView("${it}宽度", 1000)
                    addSpacing(lineHeightMargin)
                }
                listOf("最小","最大").forEach {
                    addIntInputView("${it}高度", 1000)
                    addSpacing(lineHeightMargin)
                }

                addTextAction("面板对齐", "左上") { tv ->
                    val x = DimenUtils.getScreenX(tv); val y = DimenUtils.getScreenY(tv)
                    showAlignDialog(x, y) {
                        putValue(it, "面板对齐")
                        tv.text = it
                    }
                }
            }
        }
    }

    /**
     * Carries out the child-menu action: 0 up, 1 down, 2 copy attributes, 3 paste attributes, 4
     * delete.
     */
    private fun moveItem(i: Int, position: Int, listView: ListView, item: ListItem2, e3v: JianView,owner: EvrAttrSetupView) {
        when (i) {
            0 -> {
                val pos2 = position
                // The top row cannot move up. At position 2, for example, the item is reinserted
                // at 1 and the view is re-added at index 1 of its parent.
                if (pos2 > 0) {
                    listView.list.removeAt(pos2)
                    listView.dataList.add(pos2 - 1, item)
                    listView.refresh()

                    val e = e3v as View
                    (e.parent as? ViewGroup)?.let { p ->
                        p.removeView(e)
                        p.addView(e, pos2 - 1)
                    }
                }
            }

            1 -> {
                val pos2 = position
                // The last row cannot move down; otherwise both the row and the view shift one
                // index later.
                if (pos2 < listView.dataList.size - 1) {
                    listView.list.removeAt(pos2)
                    listView.dataList.add(pos2 + 1, item)
                    listView.refresh()

                    val e = e3v as View
                    (e.parent as? ViewGroup)?.let { p ->
                        p.removeView(e)
                        p.addView(e, pos2 + 1)
                    }
                }
            }

            2 -> {
                // The old copy is cleared first, and "标识" is left out so pasting never duplicates
                // a unique id.
                owner.copyattr.clear()
                val attrs = e3v.ev.attrs
                attrs.entries.forEach {
                    if (it.key != "标识") owner.copyattr[it.key] = it.value
                }
            }

            3 -> {
                // Each key is applied to the view and then stored; an exception skips only that
                // key, and its put is skipped too, so the other keys still apply.
                owner.copyattr.entries.forEach { v ->
                    try {
                        e3v.setPar(v.key, v.value)
                        e3v.ev.attrs.put(v.key, v.value)
                    } catch (_: Exception) {
                    }
                }
            }

            4 -> {
                // Only a callback value of 0 removes the view from its parent and drops its row.
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认), { c ->
                    if (c == 0) {
                        val e = e3v as View
                        (e.parent as ViewGroup).removeView(e)
                        listView.dataList.removeAt(position)
                        listView.refresh()
                    }
                })
            }
        }
    }

    /**
     * Callbacks to the owner: any attribute edit, a new child added, and a child row picked for
     * editing.
     */
    interface Listener {
        fun onAttrChanged()
        fun onViewAdded();
        fun onViewSelected(view: JianView)
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun createItem(ev: JianView): ListItem2 = ListItem2().also {
            it.put("ev",ev)
            val attr = ev.ev.attrs
            // The default covers a missing key and ifEmpty covers a stored empty string, so both
            // show as "未命名".
            val id = attr.str("标识", "未命名").ifEmpty { "未命名" }
            it.put("id",id)
            it.put("name", "$id(${ev.typeName})")
            it.put("ev",ev)
        }

        @JvmStatic
        fun showAlignDialog(x: Float, y: Float, callback: (string: String) -> Unit) {
            val list = listOf(
                "居中", "垂直居中", "水平居中",
                "左上", "左下", "右上", "右下",
                "中下", "中上", "中左", "中右")
            val ls = list.toMutableList()
            // With 11 entries every index hits a branch, so the else branch is never reached.
            list.forEachIndexed { index, s ->
                ls[index] = when(index){
                    0 -> App.getString(R.string.居中)
                    1 -> App.getString(R.string.垂直居中)
                    2 -> App.getString(R.string.水平居中)
                    3 -> App.getString(R.string.左上)
                    4 -> App.getString(R.string.左下)
                    5 -> App.getString(R.string.右上)
                    6 -> App.getString(R.string.右下)
                    7 -> App.getString(R.string.中下)
                    8 -> App.getString(R.string.中上)
                    9 -> App.getString(R.string.中左)
                    10 -> App.getString(R.string.中右)
                    else -> ""
                }
            }
            DiaUtils.showRadioMiniStrings(x, y, { callback(list[it]) }, *ls.toTypedArray())
        }
    }
}
