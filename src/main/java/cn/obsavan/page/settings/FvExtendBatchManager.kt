/*
 * Batch screen over KuoZhanSql rows. refresh maps each row to a ListItem with a colored type
 * label, and checkbox changes set isSelected and restart a counter whose finish shows the selected
 * count. Buttons and the search field pass their events to listener objects built with this screen
 * and a number. setItems can preselect every row of one group and move those rows to the top, and
 * onShareClick lists the selected items in a dialog before passing their ids on. Search mode swaps
 * the search button for the close button and filters the list by the typed text.
 */
package cn.obsavan.page.settings

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.list.ClickHandler
import app.list.ClickRouter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.EditorMenuClick
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.toInt
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class FvExtendBatchManager(context: Context): LocalVueFrame(context, null) {


    /**
     * Holds every item in list; while a search is active the filtered subset is searchTmpList,
     * which the counter reads.
     */
    lateinit var listView: ListView
    val btnBak: View
    val btnDel: View
    lateinit var ttSel: TextView

    var btnSearch: View
    lateinit var tdSearch: TextView
    var btnSearchClose: View

    /**
     * Last selected count, set in the counter's finish just before it is written into ttSel.
     */
    var selSize: Int = 0
    /**
     * The count is not taken on each check change: callers restart the counter, and the recount
     * runs in finish.
     */
    val th: TimerCounter = TimerCounter(object : TimerCounter.CountListener {
        override fun count(i: Int) {}

        @SuppressLint("SetTextI18n")
        override fun finish() {
            // While the search field is visible it counts within searchTmpList, otherwise within
            // the full list.
            val list = if (tdSearch.visibility == View.VISIBLE) {
                listView.searchTmpList!!
            } else {
                listView.list
            }

            selSize = 0
            for (item in list) {
                if (item.isSelected) {
                    selSize++
                }
            }
            App.runWhenReady {
                ttSel.text = "${App.getString(R.string.选中)} $selSize"
            }
        }
    })

    init {
        inflate(context, R.layout.fv_extend_batchmanager,this)

        listView  = findViewById(R.id.listView)
        btnBak = findViewById(R.id.btnBak)
        btnDel = findViewById(R.id.btnDelete)
        ttSel = findViewById(R.id.ttSel)

        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)



        listView.setupAdapter(R.layout.fv_extend_batchmanger_item)
        listView.nAdapter?.let {
            // Writes the check state into listView.list at the adapter position, then restarts the
            // counter rather than counting right away.
            it.checkListener = { isChecked: Boolean, i: Int ->
                listView.list[i].isSelected = isChecked
                th.startCounting(1,5)
            }
        }
        listView.nAdapter?.setOnItemClickListener(ClickRouter(this, 6))
        btnBak.setOnClickListener(ClickHandler(this,12))
        btnDel.setOnClickListener(FvActionClickListener(this, 2))
        ttSel.setOnClickListener(EditorMenuClick(this, 9))
        btnSearch.setOnClickListener(EditorActionClick(this, 11))

        tdSearch.setOnKeyListener(BatchManagerKeyListener(this))
        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Refilters on every edit; setSearchMode(false) calls filter(null) to show the
                // full list again.
                listView.filter(editable.toString())
            }
        })
        btnSearchClose.setOnClickListener(SwitchClickListener(this,7))
    }

    /**
     * Leaves search mode first, then checks the current selection; with nothing selected
     * it only shows a message.
     */
    fun onShareClick(view: View) {
        setSearchMode(false)
        if(selList.isEmpty()) {
            App.echoResId(R.string.未选中项目)
            return
        }

        // Keeps one snapshot, because selList builds a new list on each read and the dialog
        // callback runs later.
        val _ls = selList

        val sb=StringBuilder()
        for (i in _ls) {
            sb.append("[")
            // t2 holds the type code: 1, 2, 4 and 5 get their own label and any other value gets
            // the unknown label, giving one "[label]name" line per item.
            sb.append(App.getString(  when(i.t2) {
                1-> R.string.轻站
                2-> R.string.主题
                4-> R.string.插件
                5-> R.string.搜索引擎
                else-> R.string.未知
            } ))
            sb.append("]")
            sb.append(i.name)
            sb.append("\n")
        }
        DiaUtils.showTextDialog(App.getString(R.string.打包分享), sb.toString(), App.getString(R.string.分享), App.getString(R.string.取消), "保存到本地"
        ) { r->
            if(r == 1) {
                return@showTextDialog
            }
            ExtendUtils.shareExtensions(ArrayList<Long>().apply {
                for (it in _ls) {
                    add(it.id.toLong())
                }
            }, r == 0)
        }
    }

    /**
     * Takes the value of the first OItem whose a is "group" and, when it is a positive id, marks
     * that group's extensions as selected.
     */
    override fun setItems(ext: MutableList<OItem>?) {
        var group: String? = null
        if(!"group".isEmpty()) {
            for (a in ext!!) {
                if(a.a == "group") {
                    group = a.v
                    break
                }
            }
        }

        if(group != null) {
            // The group value must parse as an integer, and only ids above 0 select anything.
            val getGroupId = group.toInt()
            // Fills an empty list first so there are items to mark.
            if (listView.list.size == 0) {
                refresh()
            }
            if (getGroupId > 0) {
                val list = LitePal.where("groupId=$getGroupId").find(KuoZhanSql::class.java)
                for (kz in list) {
                    // Matches database rows to list items by id and stops at the first match.
                    for (it in listView.list) {
                        if (it.id == kz.id.toInt()) {
                            it.isSelected = true
                            break
                        }
                    }
                }

                listView.re()
                updateSelection()
                // Moving selected items up also leaves search mode and scrolls to the first row.
                moveSelectedToTop()
            }
        }
    }

    override fun refresh() {
        // Loads every extension row ordered by azTime ascending and appends one ListItem per row
        // through addItem, copying sign, type and enable into t, t2 and t3.
        val items = LitePal.order("azTime asc").find(KuoZhanSql::class.java)
        for (item in items) {
            val l = ListItem()
            l.id = item.id.toInt()
            l.img = item.img
            l.name = item.name
            l.t = item.sign
            l.t2 = item.type
            l.t3 = item.enable
            // The label is HTML-colored text chosen by type. Type 1 also sets button, type 2 adds
            // a marker when its id equals the current theme id, and type 4 notes when it is not
            // enabled.
            l.msg = when(item.type) {
                1 -> {
                    var msg = ""
                    l.button = "aa"
                    msg += "<font color='#2196F3'>${App.getString(R.string.轻站)}</font>"
                    msg
                }
                2 -> {
                    var msg = ""
                    msg += "<font color='#159859'>${App.getString(R.string.主题)}</font>"
                    if(AppConfigUtils.getThemeId() == l.id) {
                        msg += "  <font color='#EDA200'>${App.getString(R.string.当前主题)}</font>"
                    }
                    msg
                }
                4 -> {
                    var msg = ""
                    msg += "<font color='#B46EAC'>${App.getString(R.string.插件)}</font>"
                    if(!item.enable) {
                        msg += " ${App.getString(R.string.未启用)}"
                    }
                    msg
                }
                5 -> {
                    var msg = ""
                    msg += App.getString(R.string.搜索引擎)
                    msg
                }
                else -> {
                    var msg = ""
                    msg += "<font color='#F78282'>${App.getString(R.string.未设定扩展入口)}</font>"
                    msg
                }
            }
            listView.addItem(l)
        }
        listView.re()
    }

    /**
     * Built fresh on every read from the full list, so it ignores any search filter.
     */
    val selList: List<ListItem>
        get() {
            val ls = ArrayList<ListItem>()
            for (it in listView.list) {
                if(it.isSelected) {
                    ls.add(it)
                }
            }
            return ls
        }

    override fun refreshIfEmpty() {
        if(listView.size() == 0) {
            refresh()
        }
    }

    fun updateSelection() {
        th.startCounting(1,5)
    }

    fun setSearchMode(mode: Boolean) {
        // Turning it on clears the old query and shows the field. Turning it off hides the field
        // and resets the filter.
        if(mode) {
            tdSearch.setText("")
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            DimenUtils.toggleKeyboard(tdSearch, false)
        } else {
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            DimenUtils.toggleKeyboard(tdSearch, true)
            listView.filter(null)
        }
    }

    // selected items first, each group keeping its order
    fun moveSelectedToTop() {
        setSearchMode(false)
        val list = ArrayList<ListItem>()
        var i = 0
        for (item in listView.list) {
            if(item.isSelected) {
                // Selected items are inserted at the running index i, and the rest are appended.
                // For example A(selected), B, C(selected), D becomes A, C, B, D.
                list.add(i, item)
                i++
            } else {
                list.add(item)
            }
        }
        // Replaces the contents in place, so listView keeps the same list object.
        listView.list.clear()
        listView.list.addAll(list)
        listView.re()
        listView.scrollToItem(0)
    }

    companion object {
        const val TYPE_NONE = 0
    }
}
