/*
 * Combines a bookmark list (tab 0) and a history list (tab 1) under one toolbar with add, search
 * and sort controls and a shared search box. Text typed into the box is sent to whichever list is
 * on the current tab. Switching tabs through updatePageLayout clears and hides the search and
 * resets which buttons show. Back presses close the search first, then move bookmark folders
 * upward. Open-page events from both lists are passed up to this page's own listener.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.wellalix.widget.elemDebug.AddClickListener
import cn.obsavan.apps.App
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DpUtils
import com.tugoubutu.liulanqi.R

class FvBookmark2History(context: Context) : BaseFvPage(context) {

    val frameBtnAdd: View // +
    val btnAdd: ImageView // +
    val btnSearch: ImageView // 搜索
    val btnSort: ImageView // 排序
    val tdSearch: EditText // 搜索框
    val btnSearchClose: View // 搜索关闭

    val listBookmark = FvBookmark(context)
    val listHistory = FvHistory(context)

    init {
        frameBtnAdd = findViewById(R.id.frameBtn)
        btnAdd = findViewById(R.id.btnAdd)
        btnSearch = findViewById(R.id.btnSearch)
        btnSort = findViewById(R.id.btnSort)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)

        // The indices 0 and 1 given here are the curPageIndex values tested throughout this class.
        addPage(App.getString(R.string.书签), listBookmark, 0)
        addPage(App.getString(R.string.历史), listHistory, 1)

        // Relays an open-page event from either list to this page's listener; nothing happens
        // while that listener is unset.
        listBookmark.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }
        listHistory.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }

        btnAdd.setOnClickListener(AddClickListener(this,8))//添加
        btnSearchClose.setOnClickListener(SearchCloseClickListener(this,2))//搜索关闭
        btnSearch.setOnClickListener(SearchClickListener(this,1))//搜索
        btnSort.setOnClickListener(SortClickListener())
        tdSearch.setOnKeyListener(TextClickListener(this))

        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                // Only the visible tab is filtered; the other list keeps its previous filter until
                // a tab switch clears it.
                if(curPageIndex == 0){
                    listBookmark.search(str)
                }else if(curPageIndex == 1){
                    listHistory.search(str)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.fv_userdata
    }

    /**
     * Reloads the bookmark folder currently open and reruns the history search with its stored
     * keyword, so both views keep their position and filter.
     */
    override fun refresh() {
        listBookmark.openFolder(listBookmark.folderId)
        listHistory.search(listHistory.keyword)
    }

    override fun updatePageLayout(pageIndex: Int) {
        val tdSearch = tdSearch
        // Both lists are reset, not just the current one. The setText("") call also fires
        // onTextChanged for the current tab.
        if(tdSearch.visibility == View.VISIBLE){
            tdSearch.setText("")
            listBookmark.search("")
            listHistory.search("")
        }
        tdSearch.visibility = View.GONE //搜索框
        btnSearchClose.visibility = View.GONE //取消搜索按钮
        DpUtils.hideKeyboard(tdSearch.context, tdSearch, true)
        val btnSearch = btnSearch
        btnSearch.setImageResource(R.mipmap.sousuo)

        val btnAdd = btnAdd
        val btnSort = btnSort

        // The add button shows only on the bookmark tab; sort stays hidden on both tabs and search
        // stays visible on both.
        if(pageIndex == 0){
            btnAdd.visibility = View.VISIBLE //添加按钮
            btnSort.visibility = View.GONE //排序按钮
            btnSearch.visibility = View.VISIBLE
        } else {
            btnAdd.visibility = View.GONE
            btnSearch.visibility = View.VISIBLE
            btnSort.visibility = View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        val tdSearch = tdSearch
        // An open search box takes priority: back only closes it and consumes the event.
        if(tdSearch.visibility == View.VISIBLE){
            tdSearch.setText("")
            DpUtils.hideKeyboard(context, tdSearch, true)
            tdSearch.visibility = View.GONE
            return true
        }

        if(curPageIndex == 0){
            if(listBookmark.folderId != 0){
                // Opens the id of the list entry at index size-2, or root folder 0 when that entry
                // is null. For example, with three entries, index 1 is opened.
                listBookmark.openFolder(listBookmark.listView.getItem(listBookmark.listView.list.size-2)?.id ?: 0)
                return true
            }
        }
        return false
    }

    override fun onResult(list: ArrayList<Any>?) {
        // Requires a non-null list. Only a single OItem result is used, and its v must parse as an
        // Int folder id; other sizes are ignored.
        if(list!!.size == 1){
            val item = list[0] as OItem
            val id = item.v.toInt()
            listBookmark.openFolder(id)
        }
    }

    companion object {
        @JvmStatic
        fun showAddMenu(page: FvBookmark2History, view: View) {
            // The menu appears only on the bookmark tab.
            if (page.curPageIndex != 0)
                return

            val func = arrayOf(
                App.getString(R.string.新建文件夹),
                App.getString(R.string.创建书签),
                App.getString(R.string.导出书签),
                App.getString(R.string.导入书签),
            )

            // The menu is placed at the view's x/y, and the callback index follows the order of
            // func: 0 creates a folder, 1 a bookmark, 2 exports and 3 imports.
            DiaUtils.showMenu(
                view.x,
                view.y,
                { i ->
                    when (i) {
                        0 -> {
                            page.listBookmark.createFolder()
                        }

                        1 -> {
                            page.listBookmark.createBookmark()
                        }

                        2 -> {
                            page.listBookmark.createBackups()
                        }

                        3 -> {
                            page.listBookmark.importBookarmk()
                        }
                    }
                },
                *func
            )
        }
    }

}
