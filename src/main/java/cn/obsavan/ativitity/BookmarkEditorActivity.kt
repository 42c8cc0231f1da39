/*
 * Shows the bookmarks stored in one folder of the LitePal table as a checkable, drag-sortable
 * list, with a breadcrumb path above it and a bottom menu for select all, move, delete and done.
 * Every reload goes through upList, which records the folder shown, rebuilds the breadcrumb from
 * parent links and loads that folder's rows on a background thread. Drag sorting, moving and
 * deleting write to the database directly, and moving and deleting reload the list afterwards.
 * Selection state lives in listView.list, and the TimerCounter callback reads it to relabel the
 * first menu entry.
 */
package cn.obsavan.ativitity

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.ColorUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import cn.obsavan.toolutils.listview.ListViewHolder
import com.gyf.immersionbar.ImmersionBar

class BookmarkEditorActivity : ActivityContext() {

    /**
     * Id of the folder currently listed. It is set by upList before loading and checked again when
     * results arrive. 0 (ROOT_FOLDER_ID) means the top level.
     */
    var folderId = 0

    lateinit var listFolder: ListView
    lateinit var listView: ListView
    lateinit var nAdapter: MenuAdapter
    lateinit var listMenu: MenuView
    /**
     * Timer whose finish callback checks whether every row is selected. It is restarted after each
     * selection change.
     */
    lateinit var th: TimerCounter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_editor)
        App.setCurrentActivity(this)

        // Falls back to the root folder when the starting intent carries no "folder" extra.
        folderId = intent.getIntExtra("folder", ROOT_FOLDER_ID)

        // Dark status and navigation bar icons are used only when the background color is light,
        // so the icons stay readable.
        val statusColor = ColorUtils.isLightColor(App.getColor(R.color.back))
        val f = ImmersionBar.with(this)
        f.statusBarDarkFont(statusColor, 0.2f)
        f.navigationBarDarkIcon(statusColor, 0.2f)
        f.fitsSystemWindows(true)
        f.barColorInt(App.getColor(R.color.back))
        f.init()

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        listFolder = findViewById<View>(R.id.listFolder) as ListView
        listView = findViewById<View>(R.id.listView) as ListView
        listMenu = findViewById<View>(R.id.listMenu) as MenuView
        nAdapter = MenuAdapter(R.layout.fv_userdata_item_edit, listView.list)

        listFolder.setupLayout(FolderAdapter(R.layout.fv_userdata_folder_item, listFolder.list), 1, true)
        // Clicking a segment of the folder path opens that folder
        listFolder.nAdapter?.setOnItemClickListener { _, _, position ->
            upList(listFolder.list[position].id)
        }
        // Must stay before the sort and click setup below, which act on listView and nAdapter once
        // they are wired.
        listView.setupLayout(nAdapter)

        // Store the new order after the items were sorted by dragging
        listView.enableTouchButtonSort {
            // Positions are rewritten as 0, 1, 2… in the dragged order. This is the same column
            // that upList sorts by ascending, so the order survives a reload.
            var i = 0
            listView.list.forEach { item ->
                val values = ContentValues()
                values.put("position", i)
                LitePal.update(Bookmark::class.java, values, item.id.toLong())
                i++
            }
        }

        val emptyText = App.getString2(R.string.没有书签)
        val emptyView = View.inflate(this, R.layout.f_err_img, null)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.text)
        val emptyImgView = emptyView.findViewById<ImageView>(R.id.img)
        emptyTextView.visibility = View.VISIBLE
        emptyTextView.text = emptyText
        emptyImgView.setImageResource(R.mipmap.shuqian)
        nAdapter.setEmptyView(emptyView)
        nAdapter.bindToRecyclerView(listView)
        // Folders are opened on click
        nAdapter.setOnItemClickListener { _, _, position ->
            val item = listView.list[position]
            // Only rows of type 15 are opened as folders. Clicks on rows of other types do nothing
            // here.
            if (item.datatype == 15) upList(item.id)
        }
        // Consumes long clicks and performs no action.
        nAdapter.setOnItemLongClickListener { _, _, _ -> true }

        // Checkbox changes only update the in-memory item. The timer then re-evaluates the
        // select-all label.
        nAdapter.checkListener = { check, position ->
            listView.list[position].isSelected = check
            th.startCounting(1, 5)
        }

        listMenu.add(ListItem(App.getString2(R.string.全选)).apply { imgId = R.mipmap.quanxuan })
        listMenu.add(ListItem(App.getString2(R.string.移动至)).apply { imgId = R.mipmap.yidong })
        listMenu.add(ListItem(App.getString2(R.string.删除)).apply { imgId = R.mipmap.qingli })
        // The order matters: the timer callback assumes the select-all entry is at index 0.
        listMenu.add(ListItem(App.getString2(R.string.完成)).apply { imgId = R.mipmap.x })

        listMenu.onItemClickListener = { v, position ->
            val item = listMenu.list[position]
            when (item.name) {
                // Both labels share one branch. Example: when the entry reads select all, isSelect
                // is true and every row is checked; otherwise every row is cleared.
                App.getString2(R.string.全选), App.getString2(R.string.取消全选) -> {
                    val isSelect = listMenu.list[position].name == App.getString2(R.string.全选)
                    listView.list.forEach { i ->
                        i.isSelected = isSelect
                    }
                    listView.re()
                    th.startCounting(1, 5)
                }

                App.getString2(R.string.移动至) -> {
                    // The lambda's folderId is the chosen target and shadows the field.
                    // this.folderId is the folder being shown, and choosing that same folder does
                    // nothing.
                    DataUtils.selBookmarkFolder(v.getX(), v.getY()) { folderId, _ ->
                        if (folderId == this.folderId) return@selBookmarkFolder

                        val selIds = getSelectedIds()
                        if (selIds.isNotEmpty()) {
                            selIds.forEach {
                                // A selected folder is never moved into itself or one of its subfolders.
                                if (!isInside(folderId, it)) {
                                    val values = ContentValues()
                                    values.put("catalog", folderId)
                                    LitePal.update(Bookmark::class.java, values, it.toLong())
                                }
                            }

                            // Reloads the current folder, so the moved rows disappear from it.
                            upList(this.folderId)
                        }
                    }
                }

                App.getString2(R.string.删除) -> {
                    val ls = getSelectedIds()
                    if (ls.isNotEmpty()) {

                        // which == 0 is taken as the confirming button. Any other answer leaves
                        // the rows untouched.
                        DiaUtils.showAlert(App.getString2(R.string.删除确认)) { which ->
                            if (which == 0) {
                                ls.forEach {
                                    App.logArgs("del", it.toLong())
                                    // Deletes each selected row by its id, then reloads the
                                    // current folder.
                                    LitePal.delete(Bookmark::class.java, it.toLong())
                                }

                                upList(folderId)
                            }
                        }
                    }
                }

                App.getString2(R.string.完成) -> {
                    finish()
                }
            }
        }

        // Switches the first menu entry between select all and deselect all
        th = TimerCounter(object : TimerCounter.CountListener {
            override fun count(i: Int) {
            }

            override fun finish() {
                var e = true
                var i = 0
                // e stays true only while every row checked so far is selected. With an empty list
                // the loop never runs, so e stays true and the label switches to deselect all.
                while (e && i < listView.size()) {
                    e = listView.list[i].isSelected
                    i++
                }

                if (e) {
                    listMenu.list[0].name = App.getString2(R.string.取消全选)
                    listMenu.refresh(0)
                    return
                }

                // Skips the refresh when the label is already select all, so the first menu entry
                // is only redrawn on a change.
                if (listMenu.list[0].name == App.getString2(R.string.全选)) {
                    return
                }
                listMenu.list[0].name = App.getString2(R.string.全选)
                listMenu.refresh(0)
            }
        })
        // Sets the initial label before the first load fills the list.
        th.startCounting(1, 5)

        upList(folderId)
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity again when it returns to the foreground.
        App.setCurrentActivity(this)
    }

    /**
     * Collects the ids of the checked rows in their on-screen order. Move and delete both use this
     * list.
     */
    fun getSelectedIds(): List<Int> {
        val list: MutableList<Int> = ArrayList()
        listView.list.forEach { i ->
            if (i.isSelected) {
                list.add(i.id)
            }
        }
        return list
    }

    /**
     * Returns true when parentId is id itself or any ancestor of id, found by following catalog
     * links upward. It stops with false at the root or when a row is missing.
     */
    private fun isInside(id: Int, parentId: Int): Boolean {
        var cur = id
        while (cur != ROOT_FOLDER_ID) {
            if (cur == parentId) return true
            cur = LitePal.find(Bookmark::class.java, cur.toLong())?.catalog ?: return false
        }
        return false
    }

    /**
     * Clears both lists on the calling thread, reads the bookmarks from the database on a fixed
     * background thread, then fills the list and redraws it with re() on the UI thread. Also records id as the folder currently
     * shown.
     */
    fun upList(id: Int) {
        // Set before the background load so that a late result from an earlier call can be
        // recognised and dropped.
        folderId = id
        listView.clearItems()
        listFolder.clearItems()

        if (id != ROOT_FOLDER_ID) {
            listFolder.visibility = View.VISIBLE

            // If the folder row no longer exists, the method returns here, leaving both lists
            // cleared and nothing loaded.
            var f = LitePal.find(Bookmark::class.java, id.toLong()) ?: return
            val item = ListItem(f.id.toInt(), f.name)
            item.imgId = R.mipmap.wenjianjia
            // Only the current folder gets the folder icon, and FolderAdapter hides the kk view
            // for it.
            listFolder.list.add(0, item)

            // Walk up through the parent folders to build the path
            while (true) {
                val cat = f.catalog
                if (cat == ROOT_FOLDER_ID) break
                f = LitePal.find(Bookmark::class.java, cat.toLong()) ?: break
                // Each parent is inserted at the front. Example: for folder 12 inside 4, the path
                // grows [12] → [4, 12], and then the root entry makes it [root, 4, 12].
                listFolder.list.add(0, ListItem(f.id.toInt(), f.name))
            }

            // The root entry has id 0, so clicking it calls upList(ROOT_FOLDER_ID).
            listFolder.list.add(0, ListItem(0, App.getString2(R.string.根目录)))
        } else {
            listFolder.visibility = View.GONE
        }

        App.runOnFixedThread {
            // Reads only the direct children of id, sorted by the stored drag position.
            val dbList = LitePal.order("position asc").where("catalog=$id")
                .find(Bookmark::class.java)
            val items = ArrayList<ListItem>()

            dbList.forEach {
                val list = items
                val item = ListItem()
                item.id = it.id.toInt()
                item.name = it.name
                item.url = it.url
                item.t = it.value
                item.datatype = it.type
                // The subtitle defaults to the URL. Types 2, 5 and 15 replace it below.
                item.msg = it.url

                when (it.type) {
                    2 -> {
                        item.msg = UrlUtils.getRootDomain(it.url)
                    }
                    5 -> {
                        item.msg = "轻站页面"
                    }
                    15 -> {
                        item.msg = App.getString2(R.string.文件夹)
                    }
                }

                // A stored image takes priority. Without one, the icon is chosen by type, and any
                // unlisted type gets the browser icon.
                if (it.img.isNotEmpty()) {
                    item.img = it.img
                } else {
                    item.imgId = when (it.type) {
                        5 -> {
                            R.mipmap.qm
                        }

                        15 -> {
                            R.mipmap.wenjianjia
                        }

                        8 -> {
                            R.mipmap.shiping
                        }

                        9 -> {
                            R.mipmap.yueduqi
                        }

                        else -> {
                            R.mipmap.browser
                        }
                    }
                }
                list.add(item)
            }
            runOnUiThread {
                // Drops the result when upList was called again with another id while this load
                // ran, so an older folder cannot overwrite the newer one.
                if (folderId != id) return@runOnUiThread
                listView.list.clear()
                listView.list.addAll(items)
                listView.re()
            }
        }
    }

    inner class MenuAdapter(i: Int, data: MutableList<ListItem>) : ListItemAdapter(i, data) {
        override fun convert(holder: ListViewHolder?, item: Any?) {
            super.convert(holder, item)
            // Always shows the checkbox, which makes every row selectable in this editor.
            holder?.getView<View>(R.id.check)?.visibility = View.VISIBLE
        }
    }

    inner class FolderAdapter(i: Int, data: MutableList<ListItem>) : ListItemAdapter(i, data) {
        override fun convert(holder: ListViewHolder?, item: Any?) {
            super.convert(holder, item)
            if (holder != null && item is ListItem) {
                val view = holder.getView<View>(R.id.kk) ?: return
                // Shows the kk view for path entries whose imgId is 0 and hides it for entries
                // that have an icon.
                view.visibility = if (item.imgId == 0) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        /**
         * Id used for the top level. It is both the default folder and the catalog value of
         * top-level rows.
         */
        const val ROOT_FOLDER_ID = 0
    }
}
