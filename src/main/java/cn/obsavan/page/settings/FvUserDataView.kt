/*
 * A two-tab manager over bookmarks and history, with a search box whose text decides what each tab
 * loads. Init, text changes, tab changes, refresh and the error view all reload content through
 * loadPage with the current tab, which chooses between folder browsing and search. Both lists pass
 * page openings to this frame's own listener, so a host dialog hears of them. The add menu runs
 * its actions against the bookmarks list.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.settings.ClickActionListener
import cn.obsavan.page.settings.CreateBackupsAction
import cn.obsavan.page.settings.CreateBookmarkFunction
import cn.obsavan.page.settings.CreateFolderFunction
import cn.obsavan.page.settings.ExtendManageFrame
import cn.obsavan.page.settings.FvBookmark
import cn.obsavan.page.settings.FvHistory
import cn.obsavan.page.settings.FvKeyListener
import cn.obsavan.page.settings.ImportBookmarkAction
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.EditorMenuClick
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * Bookmarks and history (m:bookmark, m:userdata, m:history): two tabs, FvBookmark and FvHistory, under one
 * search box that filters the open tab. The add button (bookmarks tab) offers new folder, new bookmark,
 * export and import. Layout fv_userdata, which fv/FvBookmark2History also names.
 */
class FvUserDataView(context: Context) : ExtendManageFrame(context) {

    @JvmField val searchInput: EditText = findViewById(R.id.tdSearch)
    val iconView: ImageView = findViewById(R.id.icon)
    val contentView: View = findViewById(R.id.content)
    val loadingView: View = findViewById(R.id.loading)
    val emptyView: View = findViewById(R.id.empty)
    val errorView: View = findViewById(R.id.error)

    /**
     * Made here and handed to addPage in init as tab 0 and tab 1.
     */
    val listBookmark = FvBookmark(context)
    val listHistory = FvHistory(context)

    init {
        addPage(App.getString2(R.string.书签), listBookmark, 0)
        addPage(App.getString2(R.string.历史), listHistory, 1)
        // The frame's listener is read when the event comes, so a listener set on this frame later
        // still hears it.
        listBookmark.onOpenPageListener = { onOpenPageListener?.invoke() }
        listHistory.onOpenPageListener = { onOpenPageListener?.invoke() }

        setOnClickListener(EmptyClickListener.INSTANCE)
        getAddButton().setOnClickListener(EditorMenuClick(this, 12))
        findViewById<View>(R.id.btnSearchClose).setOnClickListener(EditorActionClick(this, 13))
        // The error view first runs its ClickActionListener, then loads the current tab again.
        errorView.setOnClickListener {
            ClickActionListener(this, 5).onClick(it)
            loadPage(curPageIndex)
        }
        searchInput.setOnKeyListener(FvKeyListener(this, 1))
        // Each text change reloads the current tab with the new text.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = loadPage(curPageIndex)
            override fun afterTextChanged(s: Editable?) {}
        })
        // The bookmarks tab loads as soon as the frame is built.
        loadPage(0)
    }

    // Loads tab `index` (0 bookmarks, 1 history) filtered by the search box; an empty box lists it all.
    fun loadPage(index: Int) {
        // On tab 0, a blank box clears the search key and reopens the folder last open; typing "a"
        // then deleting it returns to curFolderId. A non-blank key searches. Any other index
        // searches history with the key, even a blank one.
        val key = searchInput.text.toString()
        if (index == 0) {
            if (key.isBlank()) {
                listBookmark.searchKey = ""
                listBookmark.loadFolder(listBookmark.curFolderId)
            } else listBookmark.search(key)
        } else listHistory.search(key)
        // The loading view is hidden whichever tab was loaded.
        loadingView.visibility = View.GONE
    }

    override fun getLayout() = R.layout.fv_userdata

    override fun onPageChange(index: Int) {
        // Only the bookmarks tab shows the add button.
        getAddButton().visibility = if (index == 0) View.VISIBLE else View.GONE
        loadPage(index)
    }

    override fun refresh() = loadPage(curPageIndex)

    companion object {
        const val DEFAULT_MODE = 0

        // The add menu of the bookmarks tab, at the clicked button.
        @JvmStatic
        fun onMoreClick(view: FvUserDataView, ev: View) {
            val fb = view.listBookmark
            // The chosen index follows the order of the labels below: 0 new folder, 1 new
            // bookmark, 2 export, 3 import. New folders and bookmarks go into the folder now open.
            DiaUtils.showMenu(ViewUtils.getX(ev), ViewUtils.getY(ev), { i ->
                when (i) {
                    0 -> DiaUtils.input(App.getString2(R.string.新建文件夹), App.getString2(R.string.名称), CreateFolderFunction(fb))
                    1 -> DataUtils.addWebBookmark(App.getString2(R.string.创建书签), "", "", CreateBookmarkFunction(fb), fb.curFolderId)
                    2 -> CreateBackupsAction()
                    3 -> ImportBookmarkAction(fb)()
                }
            }, App.getString2(R.string.新建文件夹), App.getString2(R.string.创建书签),
                App.getString2(R.string.导出书签), App.getString2(R.string.导入书签))
        }
    }
}
