/*
 * Builds a two-pane reference browser for script functions. The left list holds a search row, the
 * user function groups from userFuns and the categories read with LitePal; picking a row fills the
 * right EListView with HelpEntry rows. refresh rebuilds the left list and selects its second row,
 * and selectItem loads the content for the chosen row. Clicking a content row toggles expanded,
 * which changes HelpEntry.itemType and so the layout HelpAdapter binds. Buttons on an expanded row
 * build a call string and pass it to debug, copy, or one of the two code listeners.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.frame.vue.videoplayer.CallbackAdapter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.obsavan.apps.luyou.Mg
import app.list.ClickHandler
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.GsonUtils
import com.tugoubutu.liulanqi.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.lang.reflect.Type
import org.litepal.LitePal
import app.script.ast.FunctionDef
import app.script.ast.Param

class FvE3Help(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) 
    : TitleFrame(ctx, null) {

    val listLeft: ListView = findViewById(R.id.listLeft)
    /**
     * Created in code rather than found in the layout, then installed as the frame body by setView
     * in init.
     */
    val listContent: EListView
    lateinit var btnSearch: View
    lateinit var tdSearch: TextView
    lateinit var btnSearchClose: View
    lateinit var btnMore: ImageView
    /**
     * Maps a group name shown in the left list to the functions listed under it; only keys present
     * when refresh runs become left rows.
     */
    lateinit var userFuns: HashMap<String, MutableList<FunctionDef>>
    
    /**
     * Checked before codeListener2 in the btnGet handler, so when both are set only this one
     * receives the pick.
     */
    var codeListener: ((String?) -> Unit)? = null
    var codeListener2: ((FunctionDef?) -> Unit)? = null

    init {
        val context: Context = getContext()
        listContent = EListView(context)
        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)
        btnMore = findViewById(R.id.btnMore)

        listLeft.setupAdapter(R.layout.item_layout_screen_tab)
        listLeft.nAdapter?.boldSelectedName = false
        listLeft.nAdapter?.selectedColor = App.getColor(R.color.select)
        listLeft.nAdapter?.unselectedColor = App.getColor(R.color.text)
        listLeft.nAdapter?.onItemClickListener = CallbackAdapter(this, 8)
        
        btnMore.setOnClickListener(ClickActionListener(this, 2))
        
        btnSearch.setOnClickListener(SwitchClickListener(this, 6))
        
        tdSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener true
            }
            false
        }
        
        tdSearch.addTextChangedListener(FvSearchTextWatcher(this))
        
        btnSearchClose.setOnClickListener(ClickHandler(this, 11))
        
        setName(App.getString(R.string.简手册))
        setView(listContent)
        
        // Starts empty, so a refresh before the owner fills this map lists no user groups.
        userFuns = HashMap()
    }

    override fun getLayout(): Int = R.layout.fv_e3help

    override fun refresh() {
        // Rows are added in a fixed order that selectItem relies on: position 0 is the search row
        // with id -1, then one -2 row per userFuns key, then one row per type 0 E3FunSql record
        // carrying its database id. With two groups and three categories there are six rows, and
        // position 1, the first group, gets selected.
        listContent.clearList()
        listLeft.clearItems()
        listLeft.addItem(ListItem(-1, App.getString(R.string.搜索)))
        
        for (key in userFuns.keys) {
            listLeft.addItem(ListItem(-2, key))
        }
        
        LitePal.where("type=0").find(E3FunSql::class.java).forEach {
            listLeft.addItem(ListItem(it.id.toInt(), it.name))
        }
        
        // When only the search row exists, nothing is selected and the content stays empty.
        if (listLeft.size() > 1) {
            selectItem(1)
        }
    }

    override fun refreshIfEmpty() {
        // Keyed on the left list, so once any refresh has added the search row this no longer
        // reloads.
        if (listLeft.list.size == 0) {
            refresh()
        }
    }

    fun selectItem(position: Int) {
        // Out-of-range positions and missing items return before the selection or the content
        // changes.
        if (position < 0 || position >= listLeft.size()) return
        val item = listLeft.getItem(position) ?: return
        
        listLeft.setSelected(position)
        
        // Content is cleared before the branch, so the search row (id -1) ends with an empty list.
        listContent.clearList()
        
        when (item.id) {
            -2 -> { // User functions
                // Looks the group up by the row's display name; a name no longer in userFuns adds
                // nothing. Entries keep id -2 so convert leaves out the no-return text.
                userFuns[item.name]?.forEach { data ->
                    val entry = HelpEntry()
                    entry.id = -2
                    entry.name = data.name
                    entry.params = data.params
                    listContent.list.add(entry)
                }
            }
            -1 -> {
            }
            else -> {
                // Only positive ids query the database; functions are type 1 records whose cid
                // equals the category id.
                if (item.id > 0) {
                    val sqls = LitePal.where("type=1 and cid=${item.id}").find(E3FunSql::class.java)
                    sqls.forEach { data ->
                        listContent.addFunSql(data)
                    }
                }
            }
        }
    }

    fun setSearchMode(open: Boolean) {
        // Runs first on both open and close, so the TextWatcher added in init sees the cleared
        // text either way.
        tdSearch.setText("")
        if (open) {
            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            // Selecting the search row at position 0 empties the content before any query is
            // typed.
            selectItem(0)
            ViewUtils.switchKeyboard(tdSearch, false)
        } else {
            btnMore.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            // Clears only while the search row is still selected, so a category picked during
            // search keeps its functions.
            if (listLeft.curSelect == 0) {
                listContent.clearList()
            }
            ViewUtils.switchKeyboard(tdSearch, true)
        }
    }

    inner class EListView(context: Context) : RecyclerView(context) {
        val list = ArrayList<HelpEntry>()
        /**
         * Layout order sets the view types: index 0 (item_a) binds collapsed entries and index 1
         * (item_b) expanded ones, matching HelpEntry.itemType.
         */
        val adapater = HelpAdapter(list, R.layout.fv_e3help_item_a, R.layout.fv_e3help_item_b)

        init {
            setLayoutManager(LinearLayoutManager(context, VERTICAL, false))
            super.setAdapter(adapter)
            
            adapater.setOnItemClickListener { _, _, position ->
                list[position].expanded = !list[position].expanded
                re(position)
            }
            
            adapater.setOnItemChildClickListener { _, view, position ->
                val entry = list[position]
                // The call as the expanded row shows it: name(参数1,参数2).
                val code = entry.name + "(" + entry.params.joinToString(",") { it.name } + ")"
                // The ?: chain on btnGet stops at the first listener that is set, since invoke
                // returns Unit rather than null; only when both are null is the message echoed.
                when (view.id) {
                    R.id.btnHide -> {
                        entry.expanded = false
                        re(position)
                    }
                    R.id.btnDebug -> Mg.load("m:e3debug/" + Mg.saveTmp(code))
                    R.id.btnCopy -> DimenUtils.copy(context, code)
                    // Hands the pick to the picker that opened this view, as btnMore hands null.
                    R.id.btnGet -> codeListener?.invoke(code)
                        ?: codeListener2?.invoke(FunctionDef().also { it.name = entry.name; it.params = entry.params })
                        ?: App.echo("无操作")
                }
            }
            
            // binds the adapter to this list
            setAdapter(adapater)
        }

        fun clearList() {
            list.clear()
            re()
        }

        /**
         * Both notify methods go through App.runOnUi rather than calling the adapter directly.
         */
        fun re() {
            App.runOnUi {
                adapater.notifyDataSetChanged()
            }
        }
        
        fun re(position: Int) {
            // Positions outside the current list are ignored instead of notified.
            if (position < 0 || position >= list.size) return
            App.runOnUi {
                adapater.notifyItemChanged(position)
            }
        }

        /**
         * Each element of the JSON pars array becomes a Param named by the 参数 string plus its
         * 1-based index, so two elements give 参数1 and 参数2. A null or malformed pars is caught and
         * printed, keeping any params added before the failure; a bad rt keeps the default OItem.
         */
        fun addFunSql(data: E3FunSql) {
            val entry = HelpEntry()
            entry.id = data.id
            entry.name = data.name
            
            try {
                val type: Type = GsonUtils.getListType(OItem::class.java)
                val parItems = GsonUtils.getGson().fromJson<List<OItem>>(data.pars, type)
                for ((index, item) in parItems.withIndex()) {
                    entry.params.add(Param(App.getString(R.string.参数) + (index + 1), item.a, item.v))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            
            try {
                entry.returnValue = GsonUtils.getGson().fromJson(data.rt, OItem::class.java)
            } catch (e: Exception) {}
            
            entry.info = data.info
            list.add(entry)
            // Rebinds the whole list after each added function, so loading a category notifies
            // once per record.
            re()
        }

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // Sent on every event, so ancestors stop intercepting and drags stay with this list
            // instead of moving an enclosing container.
            parent?.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }
    }

    inner class HelpAdapter(
        data: MutableList<HelpEntry>,
        vararg layouts: Int
    ) : BaseMultiItemQuickAdapter<HelpEntry, BaseViewHolder>(data) {
        /**
         * When false, expanded rows hide btnGet.
         */
        var showGetButton = true
        init {
            for ((i, layout) in layouts.withIndex()) {
                addItemType(i, layout)
            }
            // Clicks on these ids go to the child click listener in EListView rather than the row
            // click that toggles expansion.
            addChildClickViewIds(R.id.btnHide, R.id.btnDebug, R.id.btnCopy, R.id.btnGet)
        }

        override fun convert(helper: BaseViewHolder, item: HelpEntry) {
            val entry = item as HelpEntry?
            if (helper == null || entry == null) return
            
            
            // A known return type gives a 返回 line with the type highlighted and its note after it;
            // without one, database functions read 无返回值 while user functions (id -2) get no text.
            // info is then appended.
            var msg = ""
            if (entry.returnValue.a != "") {
                msg = "返回<font color='#353535'>${entry.returnValue.a}</font> ${entry.returnValue.v}"
            } else if (entry.id != (-2).toLong()) {
                msg = "无返回值"
            }
            
            if (entry.info.isNotEmpty()) msg += entry.info
            
            // Expanded rows show parameter names in the title and one line per parameter with its
            // type and notes, followed by the return text; collapsed rows show only the types.
            if (entry.expanded) {
                val strP = StringBuilder()
                var strPar = ""
                
                entry.params.forEach {
                    strPar += it.name + ","
                    strP.append(it.name + "：<font color='#353535'>" + it.type.toStr(0) + "</font> ")
                    strP.append(it.notes)
                    strP.append("<br>")
                }
                
                // Drops the trailing comma added after each name.
                strPar = if (strPar.isNotEmpty()) strPar.substring(0, strPar.length - 1) else strPar
                helper.setText(R.id.name, Html.fromHtml("${entry.name}($strPar)"))
                helper.setText(R.id.msg, Html.fromHtml(strP.append(msg).toString()))
                // Hidden when showGetButton is false.
                helper.setGone(R.id.btnGet, !showGetButton)
            } else {
                if (entry.params.size == 0) {
                    helper.setText(R.id.name, Html.fromHtml("${entry.name}()"))
                } else {
                    var strPar = ""
                    entry.params.forEach { strPar += it.type.toStr(0) + "," }
                    strPar = if (strPar.length > 1) strPar.substring(0, strPar.length - 1) else strPar
                    helper.setText(R.id.name, Html.fromHtml("${entry.name}($strPar)"))
                }
                helper.setText(R.id.msg, Html.fromHtml(msg))
            }
        }
    }

    /**
     * One displayed function: id is the E3FunSql record id, or -2 for entries taken from userFuns.
     */
    class HelpEntry : MultiItemEntity {
        var expanded = false
        var id: Long = 0
        var params = ArrayList<Param>()
        var name = ""
        var info = ""
        var returnValue = OItem()

        /**
         * Derived from expanded on every read, so flipping expanded is all that moves an entry
         * between the two layouts.
         */
        override val itemType: Int get() {
            return if (expanded) 1 else 0
        }
    }
}
