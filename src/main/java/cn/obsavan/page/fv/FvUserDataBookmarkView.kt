/*
 * Shows the bookmark tree one folder at a time: a breadcrumb of ancestor folders, the current
 * folder's entries ordered by position, and a menu shown only in edit mode. loadFolder is the
 * central refresh. It leaves edit mode, records curFolderId and rebuilds both lists from the
 * database, and it runs again after each move, delete, edit, creation or import. Edit mode turns
 * on drag sorting and row checkboxes, and the select helper's finish callback keeps the first menu
 * label in step with the selection. Search replaces the list with matches from the current folder
 * followed by matches elsewhere.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.SelectHelper

import com.tugoubutu.liulanqi.R

import i4.h_2
import o1.d_2

import org.litepal.LitePal

class FvUserDataBookmarkView(context: Context) : LinearLayout(context) {

    var listFolder: ListView
    var listView: ListView
    var listMenu: MenuView

    companion object {
        /**
         * Folder id 0 is the root: records whose catalog is 0 are top-level, and both the
         * breadcrumb walk and isInside stop there.
         */
        const val INIT_VALUE = 0
    }

    var nAdapter: BookmarkAdapter
    lateinit var th: SelectHelper

    /**
     * Folder shown now; menu actions, creation callbacks and search all work relative to it.
     */
    var curFolderId:Int = INIT_VALUE
    /**
     * True while the menu and row checkboxes are visible; only setEditMode changes it.
     */
    var editState = false

    /**
     * Last trimmed search text; empty means the folder contents, not search results, are listed.
     */
    var searchKey = ""

    init {
        inflate(context, R.layout.fv_userdata_bookmark, this)
        listFolder = findViewById(R.id.listFolder)
        listView = findViewById(R.id.listView)
        listMenu = findViewById(R.id.listMenu)

        // The adapter is built on listView's own list, so changing items in listView.list changes
        // the rows once the list is refreshed.
        nAdapter = BookmarkAdapter(R.layout.fv_userdata_item, listView.list)
        th = SelectHelper(object : SelectHelper.SelectListener {
            override fun count(count: Int) {

            }
            // Scans every row; if all are selected (also the case for an empty list), the first
            // menu item becomes the deselect-all label. Otherwise the select-all label is restored
            // only when it differs, which avoids a needless item refresh.
            override fun finish() {
                var b = true
                for(i in 0 until listView.size()) {
                    if(!listView.list[i].isSelected) {
                        b = false
                        break
                    }
                }

                setSelAll(b)

                if(b) {
                    listMenu.list[0].name = App.getString(R.string.取消全选)
                    listMenu.refreshItem(0)
                } else if(!listMenu.list[0].name.equals(App.getString(R.string.全选))) {
                    listMenu.list[0].name = App.getString(R.string.全选)
                    listMenu.refreshItem(0)
                }
            }

        })

        listFolder.setup(FolderAdapter(R.layout.fv_userdata_folder_item, listFolder.list), 1, true)
        listFolder.visibility = GONE
        // Tapping a breadcrumb entry opens the folder with that id, and id 0 opens the root.
        listFolder.nAdapter?.i = { _, _, pos ->
            loadFolder(listFolder.list[pos].id)
        }

        listView.setup(nAdapter)
        // After a drag sort, writes each row's index into its position column so that the
        // "position asc" query in loadFolder reproduces the order; rows A, B and C get 0, 1 and 2.
        listView.setOnSortedListener {
            var i = 0
            for(item in listView.list) {
                val values = ContentValues()
                values.put("position", i)
                LitePal.update(Bookmark::class.java, values, item.id.toLong())
                i++
            }
        }

        val errMsg = App.getString(R.string.没有书签)
        val errView = View.inflate(context, R.layout.f_err_img, null)
        val errText = errView.findViewById<TextView>(R.id.text)
        val errImg = errView.findViewById<ImageView>(R.id.img)
        errText.visibility = VISIBLE
        errText.text = errMsg
        errImg.setImageResource(R.mipmap.shuqian)
        nAdapter.E(errView)
        nAdapter.k(listView)
        // Only folder rows (type 15) open on tap; this handler ignores other rows.
        nAdapter.i = { _, _, pos ->
            val item = listView.list[pos]
            if(item.datatype == 15)
                loadFolder(item.id)
        }
        // A long press enters edit mode and returns true.
        nAdapter.j = { _, _, _ ->
            setEditMode(true)
            true
        }
        // Stores the checkbox state on the row itself, then starts the select helper as every
        // selection change here does.
        nAdapter.J = { boolean, pos ->
            listView.list[pos].isSelected = boolean
            th.start(1, 5)
        }

        //操作菜单
        listMenu.visibility = GONE
        // The select-all item must stay first, because the finish callback rewrites list[0] by
        // index.
        listMenu.addItem(ListItem(App.getString(R.string.全选), R.mipmap.quanxuan))
        listMenu.addItem(ListItem(App.getString(R.string.移动至), R.mipmap.yidong))
        listMenu.addItem(ListItem(App.getString(R.string.删除), R.mipmap.qingli))
        listMenu.addItem(ListItem(App.getString(R.string.编辑), R.mipmap.bianji))
        listMenu.addItem(ListItem(App.getString(R.string.完成), R.mipmap.x))
        listMenu.setOnItemClickListener { view, pos ->
            val name = listMenu.list[pos].name

            // Branches are chosen by the shown label text, so the label that the finish callback
            // set decides whether this tap selects or clears.
            if(name == App.getString(R.string.全选) || name == App.getString(R.string.取消全选)) {
                // True when the label reads select-all, so every row gets checked; otherwise every
                // row gets unchecked.
                val b = listMenu.items[pos].name == App.getString(R.string.全选)
                for(item in listView.list) {
                    item.isSelected = b
                }
                listView.refresh()
                th.start(1, 5)
            } else if(name == App.getString(R.string.移动至)) {
                // The target folder is picked in a popup placed at the tapped menu item; picking
                // the current folder does nothing.
                DataUtils.selBookmarkFolder(view.getX(), view.getY()) { id, _ ->
                    if(id != curFolderId) {
                        val ids = getCurSelids()
                        if(!ids.isNullOrEmpty()) {
                            for(fromid in ids) {
                                // A selected folder is never moved into itself or one of its subfolders.
                                if(!isInside(id, fromid)) {
                                    val values = ContentValues()
                                    values.put("catalog", id)
                                    LitePal.update(Bookmark::class.java, values, fromid.toLong())
                                }
                            }
                            // Reloading clears edit mode and the selection and shows the folder
                            // without the moved entries.
                            loadFolder(curFolderId)
                        }
                    }
                }
            } else if(name == App.getString(R.string.删除)) {
                val ids = getCurSelids()
                if(ids?.isEmpty() == false) {
                    DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) {
                        // Records are deleted only when the dialog reports choice 0.
                        if(it == 0) {
                            for(fromid in ids) {
                                LitePal.delete(Bookmark::class.java, fromid.toLong())
                            }
                            loadFolder(curFolderId)
                        }
                    }
                }
            } else if(name == App.getString(R.string.编辑)) {
                val ids = getCurSelids()
                // Editing needs exactly one checked row; with none or several selected, the tap is
                // ignored.
                if(ids.size == 1) {
                    DataUtils.showBookmarkEdit(ids[0]) {
                        if(it)
                            loadFolder(curFolderId)
                    }
                }
            } else if(name == App.getString(R.string.完成)) {
                setEditMode(false)
            }
        }

        // Opens at the root.
        loadFolder(0)
    }

    //搜索书签
    fun search(s: String) {
        // Leaving edit mode first drops any checked rows before the list is replaced.
        if(editState)
            setEditMode(false)

        // Compares the raw text against the trimmed stored key, so "abc " after "abc" still runs
        // the query again.
        if(searchKey == s)
            return

        searchKey = s.trim()

        if(searchKey.isEmpty()) {
            loadFolder(curFolderId)
        } else {
            listFolder.visibility = GONE
            listView.clear()

            // Wildcards on both sides give a substring match on name or url; the key "news"
            // matches "mynewsfeed".
            val v = "%${searchKey}%"
            // Current-folder matches come first; the second query takes every other catalog, root
            // included, so no record is listed twice.
            for(bk in LitePal.where("catalog=? and (name like ? or url like ?)", this.curFolderId.toString(), v, v).find(Bookmark::class.java)) {
                listView.addItem(bk.toListItem())
            }

            for(bk in LitePal.where("catalog!=? and (name like ? or url like ?)", this.curFolderId.toString(), v, v).find(Bookmark::class.java)) {
                listView.addItem(bk.toListItem())
            }
        }
    }

    /**
     * Maps a record to a row: url fills both url and msg, value goes into t and type into
     * datatype. A stored image wins over the type-based default icon.
     */
    fun Bookmark.toListItem(): ListItem {
        return ListItem().apply {
            id = this@toListItem.id.toInt()
            name = this@toListItem.name
            this.url = this@toListItem.url
            this.t = this@toListItem.value
            this.datatype = this@toListItem.type
            msg = this@toListItem.url
            if(this@toListItem.img.isNotEmpty()) {
                this.img = this@toListItem.img
            } else {
                // Type 15 marks a folder; types 5, 9 and 8 get their own icons, and any other type
                // falls back to the browser icon.
                when(this@toListItem.type) {
                    15 -> {         //文件夹
                        this.imgId = R.mipmap.wenjianjia
                    }
                    5 -> {
                        this.imgId = R.mipmap.qm
                    }
                    9 -> {
                        this.imgId = R.mipmap.yueduqi
                    }
                    8 -> {
                        this.imgId = R.mipmap.shiping
                    }
                    else -> {
                        this.imgId = R.mipmap.browser
                    }
                }
            }
        }
    }

    fun loadFolder(id: Int) {
        // Runs first so that selections and the menu never carry over into the new folder.
        setEditMode(false)

        curFolderId = id
        listView.clear()
        listFolder.clear()

        if(id != 0) {
            listFolder.visibility = VISIBLE
            // If the folder record is gone, this returns with both lists cleared and an empty
            // breadcrumb still visible.
            val l = LitePal.find(Bookmark::class.java, id.toLong())?:return
            listFolder.list.add(0, ListItem(l.id.toInt(), l.name).apply {
                imgId = R.mipmap.wenjianjia
            })

            // Walks up the catalog links, inserting each parent at index 0 so the breadcrumb reads
            // outward-in. Folder 7 inside 3 inside the root gives [root, 3, 7]. A missing parent
            // stops the walk.
            var b = l
            while (b.catalog != 0) {
                val fl = LitePal.find(Bookmark::class.java, b.catalog.toLong())
                if(fl == null)
                    break
                b = fl
                listFolder.list.add(0, ListItem(b.id.toInt(), b.name))
            }

            // Only the current folder was given an icon, so FolderAdapter shows its kk view for
            // the root and the ancestors.
            listFolder.list.add(0, ListItem(0, App.getString(R.string.根目录)))
        } else {
            listFolder.visibility = GONE
        }

        for(bm in LitePal.order("position asc").where("catalog=${id}").find(Bookmark::class.java)) {
            listView.addItem(bm.toListItem())
        }
    }

    inner class FolderAdapter(layout: Int, data: MutableList<ListItem>) : d_2(layout, data) {
        override fun l(holder: h_2?, item: ListItem?) {
            super.l(holder, item)
            holder?:return
            item?:return

            // Shows kk only for entries without an image id, which here means every breadcrumb
            // entry but the last.
            holder.y(R.id.kk)?.visibility = if(item.imgId == 0)
                VISIBLE
            else
                GONE
        }
    }

    inner class BookmarkAdapter(layout: Int, data: MutableList<ListItem>) : d_2(layout, data) {
        override fun l(holder: h_2?, item: ListItem?) {
            super.l(holder, item)
            holder?:return

            // Checkboxes follow editState, which is why setEditMode refreshes the list after
            // flipping it.
            holder.y(R.id.check)?.visibility = if(editState)
                VISIBLE
            else
                GONE
        }
    }

    /**
     * Returns the ids of the checked rows in display order, or an empty list when none is checked.
     */
    fun getCurSelids(): MutableList<Int> {
        val ids = mutableListOf<Int>()
        for(item in listView.list) {
            if(item.isSelected)
                ids.add(item.id)
        }

        return ids
    }

    fun setEditMode(e: Boolean) {
        // Returns early when the mode is unchanged, so loadFolder's call outside edit mode leaves
        // the rows as they are.
        if(editState == e)
            return

        listView.setEnableTouchSort(e)
        editState = e

        listMenu.visibility = if(e)
            VISIBLE
        else
            GONE

        // Switching either way unchecks every row.
        for(item in listView.list) {
            item.isSelected = false
        }

        listView.refresh()
        th.start(1, 5)
    }

    /**
     * Walks up from the target folder through the catalog links and returns true if folderId is
     * the target or any ancestor of it. Moving folder 3 into 7 along the chain 7→3→0 returns true,
     * so that move is skipped. A missing record ends the walk with false.
     */
    private fun isInside(id: Int, folderId: Int): Boolean {
        var cur = id
        while (cur != 0) {
            if (cur == folderId) return true
            cur = LitePal.find(Bookmark::class.java, cur.toLong())?.catalog ?: return false
        }
        return false
    }

    fun setSelAll(b: Boolean) {
    }
}
