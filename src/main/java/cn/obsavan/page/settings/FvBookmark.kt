/*
 * Shows the bookmark tree one folder at a time, with a breadcrumb list of parent folders above a
 * list of the current folder's entries, both filled from LitePal Bookmark rows. loadFolder and
 * search replace the list contents. The long-press menu opens, edits, deletes, pins or shares an
 * entry. One write lock guards list changes, because folder contents are filled on a background
 * thread while deletes and searches change the same list. The create-folder, create-bookmark and
 * import callbacks read curFolderId or call loadFolder to refresh the view.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListMenu
import cn.nr19.u.view.list.list_ed.EdListView

import com.tugoubutu.liulanqi.R

import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.wellalix.frame.vue.videoplayer.CallbackAdapter

import org.litepal.LitePal

import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvBookmark : NestedScrollView {

    var onOpenPageListener: (() -> Unit)? =null

    /**
     * listFolder holds the path from the root to the current folder, while listView holds that
     * folder's entries or search results.
     */
    lateinit var listFolder: ListView
    lateinit var listView: ListView

    lateinit var nAdapter: ItemAdapter
    
    /**
     * Id of the folder on screen, where ROOT_ID means the top level; new folders are saved under
     * it and the editor screen receives it.
     */
    var curFolderId = ROOT_ID

    constructor(context: Context) : super(context){
        val v =View.inflate(context, R.layout.fv_userdata_bookmark,null)
        addView(v)

        listFolder = v.findViewById(R.id.listFolder)
        listView = v.findViewById(R.id.listView)

        // The adapter is created before listView.setupLayout so that the same instance can receive
        // the empty view, the binding and the click listeners below.
        nAdapter = ItemAdapter(R.layout.fv_userdata_item,listView.list)

        listFolder.setupLayout(FolderAdapter(R.layout.fv_userdata_folder_item,listFolder.list), 1,true)
        // The breadcrumb stays hidden at the root; loadFolder shows it only after entering a
        // sub-folder.
        listFolder.visibility = View.GONE

        // Tapping any breadcrumb entry, including the root entry with ROOT_ID, reloads that folder
        // and cuts the path back to it.
        listFolder.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener{ _, _, position ->
            val folder = listFolder.getItem(position) ?: return@ItemClickListener
            loadFolder(folder.id)
        }
        listView.setupLayout(nAdapter)

        // 空列表提示
        val emptyText = App.getString2(R.string.没有书签)
        val errView = View.inflate(context, R.layout.f_err_img, null)
        val errTextView = errView.findViewById<TextView>(R.id.text)
        val errImgView = errView.findViewById<ImageView>(R.id.img)
        errTextView.visibility = View.VISIBLE
        errTextView.text = emptyText
        errImgView.setImageResource(R.mipmap.shuqian)
        // Shown by the adapter whenever the entry list is empty, both for an empty folder and for
        // a search with no match.
        nAdapter.setEmptyView(errView)

        nAdapter.bindToRecyclerView(listView)
        // A folder row opens in place, any other row opens its bookmark.
        nAdapter.onItemClickListener = CallbackAdapter(this, 6)

        // The long press is handled by onItemLongPress, which builds the action menu for the
        // pressed row.
        nAdapter.onItemLongClickListener = ListAdapter.ItemLongClickListener { adp, view, position ->
            onItemLongPress(this, context, adp, view, position)
        }

    }

    var searchKey = ""
    /**
     * Unlike loadFolder, search queries on the calling thread while it holds the lock. A blank
     * key, after trimming, restores the current folder instead of listing everything.
     */
    fun search(s: String) {
        if (searchKey == s) {
            return
        }
        searchKey = s.trim()

        if (searchKey.isEmpty()) {
            loadFolder(curFolderId)
            return
        }

        try {
            lock.lock()
            listFolder.visibility = View.GONE

            listView.clearItems()

            // The key is wrapped for SQL LIKE, so "news" becomes "%news%" and matches it anywhere
            // in the name or url.
            val key2 = "%$searchKey%"

            // Matches in the current folder are added first, and matches in every other folder
            // follow, so local results lead the list.
            for (b in LitePal.where("catalog=? and (name like ? or url like ?)",
                curFolderId.toString(), key2, key2).find(Bookmark::class.java)) {
                listView.addItem(b.toListItem())
            }

            for (b in LitePal.where("catalog!=? and (name like ? or url like ?)",
                curFolderId.toString(), key2, key2).find(Bookmark::class.java)) {
                listView.addItem(b.toListItem())
            }
        } finally {
            lock.unlock()
        }


    }

    /**
     * Converts a stored row to a list row. The subtitle is the url unless the type picks another
     * text. An explicit image wins; otherwise the type picks an icon. For example, a type 15 row
     * with no image gets the folder label and the wenjianjia icon, and a type 2 row shows only its
     * root domain.
     */
    fun Bookmark.toListItem(): ListItem {
        val lm= ListItem()
        lm.id = this.id.toInt()
        lm.name = this.name
        lm.url = this.url
        lm.t = this.value
        lm.datatype=this.type
        lm.msg = this.url
        when (this.type) {
            2 -> lm.msg = UrlUtils.rootDomain(url)
            5 -> lm.msg = "轻站页面"
            15-> lm.msg = App.getString2(R.string.文件夹)
        }

        if(this.img.isNotEmpty()){
            lm.img=this.img
        }else{
            lm.imgId = when (this.type) {
                5 -> R.mipmap.qm
                15-> R.mipmap.wenjianjia
                9-> R.mipmap.yueduqi
                8->R.mipmap.shiping
                else -> R.mipmap.browser
            }
        }
        return lm
    }

    /**
     * Only the write half of the read-write lock is used, so it acts as a plain mutex shared by
     * search, loadFolder and deletion.
     */
    val lock = ReentrantReadWriteLock().writeLock()


    /**
     * Runs in two phases. The breadcrumb is rebuilt at once on the calling thread, and then the
     * folder's entries are queried and added on the fixed thread, each phase under the lock.
     */
    fun loadFolder(id: Int) {
        lock.lock()
        curFolderId = id
        listView.clearItems()
        listFolder.clearItems()


        if(curFolderId!= ROOT_ID){
            listFolder.visibility= VISIBLE
            // If the folder row is gone, the lock is released and the method returns, leaving both
            // lists cleared.
            var iris=LitePal.find(Bookmark::class.java, id.toLong()) ?: run {
                lock.unlock()
                return
            }
            // Only the current folder's own breadcrumb entry gets the folder image.
            val t= ListItem(iris.id.toInt(),iris.name)
            t.img="img:wenjianjia"
            listFolder.list.add(0,t)
            // 逐级向上补全父目录路径
            while (iris.catalog!=ROOT_ID){
                val w=LitePal.find(Bookmark::class.java, iris.catalog.toLong())?:break
                iris=w
                listFolder.list.add(0,ListItem(iris.id.toInt(),iris.name))
            }
            listFolder.list.add(0,ListItem(ROOT_ID,App.getString2(R.string.根目录)))
        }else{
            listFolder.visibility= GONE
        }
        lock.unlock()

        App.runOnFixedThread {
            try {
                lock.lock()
                // Loads run side by side on the fixed pool: one for a folder left meanwhile adds nothing.
                if (curFolderId != id) return@runOnFixedThread
                // Entries come in ascending stored position, the order the sort screen maintains.
                for (it in LitePal.order("position asc").where("catalog=$id").find(Bookmark::class.java)) {
                    listView.list.add(it.toListItem())
                }
                // Rows are added straight into the backing list, so the view is refreshed once
                // after the whole batch.
                listView.re()
            }finally {
                lock.unlock()
            }

        }
    }


    /**
     * Hides each row's check view, so the plain folder list never shows selection boxes.
     */
    inner class ItemAdapter(int: Int, data: List<ListItem>):ListItemAdapter(int,data){
        override fun convert(helper: ListViewHolder?, item: Any?) {
            super.convert(helper, item)
            helper?.getView<View>(R.id.check)?.visibility=View.GONE
        }
    }

    /**
     * Shows the kk view only for breadcrumb entries whose imgId is 0.
     */
    inner class FolderAdapter(int: Int, data: List<ListItem>):ListItemAdapter(int,data){
        override fun convert(helper: ListViewHolder?, item: Any?) {
            super.convert(helper, item)
            if (helper != null && item is ListItem) {
                val view: View = helper.getView(R.id.kk) ?: return
                view.visibility = if (item.imgId == 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Ids of the rows marked selected, in list order; the result is an empty list when none are
     * selected.
     */
    val curSelids:List<Int>
        get() {
            val list = ArrayList<Int>()

            for(item in listView.list){
                if(item.isSelected){
                    list.add(item.id)
                }
            }

            return list
        }

    companion object{
        const val ROOT_ID=0

        /**
         * Builds the action menu for the pressed row and shows it as a dialog at the touch point.
         * Clicks are dispatched by comparing the item's name with the same strings used to build
         * it, so renaming a label needs both places changed. It returns false whether or not a row
         * was found.
         */
        private fun onItemLongPress(owner: FvBookmark, context: Context, adp: ListAdapter, view: View, position: Int): Boolean {
            val item = owner.listView.getItem(position)
            if(item!=null){
                // Looked up once when the row is pressed; the edit and delete actions use this
                // copy.
                val bookmark = LitePal.find(Bookmark::class.java, item.id.toLong())

                val iv = EdListView(context)

                iv.setBackgroundResource(R.drawable.bg_r3)
                iv.addItem(EdListMenu.createItem("img:qm",App.getString2(R.string.后台打开),16))
                iv.addItem(EdListMenu.createItem("","新标签打开",16))

                iv.addItem(EdListItem(15,""))

                iv.addItem(EdListMenu.createItem("img:zhuye","添加到主页",16))

                iv.addItem(EdListItem(15,""))
                iv.addItem(EdListMenu.createItem("img:bianji",App.getString2(R.string.编辑),16))
                iv.addItem(EdListMenu.createItem("img:shezhi","排序/批量编辑",16))
                iv.addItem(EdListItem(15,""))
                iv.addItem(EdListMenu.createItem("img:lianjie",App.getString2(R.string.复制链接),16))
                iv.addItem(EdListMenu.createItem("img:fenxiang",App.getString2(R.string.分享),16))

                iv.addItem(EdListItem(15,""))
                iv.addItem(EdListMenu.createItem("img:shanchu", App.getString2(R.string.删除),16))

                App.runOnActivity {
                    val dialog = UDialog(it)
                    // Placed at the list's last touch x and the pressed row's y, in a 150 by 360
                    // dp box.
                    dialog.showAtPosition(iv,DimenUtils.dpToPx(150), DimenUtils.dpToPx(360)+5, owner.listView.downX, ViewUtils.getY(view).toFloat())

                    iv.nAdapter?.onItemClickListener =ListAdapter.ItemClickListener{ _, _, po ->
                        val title = iv.list[po].name
                        when (title) {
                            App.getString2(R.string.后台打开) -> {
                                // The two open actions differ only in the last argument passed to
                                // openBookmark.
                                DataUtils.openBookmark(item.id,true,true)
                            }
                            "新标签打开" -> {
                                DataUtils.openBookmark(item.id,true,false)
                            }
                            App.getString2(R.string.编辑) -> {
                                DataUtils.showBookmarkEdit(bookmark!!.id.toInt()) {
                                    // After editing, only the row at the pressed position is
                                    // replaced with the reloaded record and redrawn, not the whole
                                    // folder.
                                    owner.listView.list[position]=with(owner) { LitePal.find(Bookmark::class.java,bookmark.id).toListItem() }
                                    owner.listView.re(position)
                                }
                            }
                            "添加到主页"->{

                                // Types 15 and 2 keep their own type on the home screen. Any other
                                // type is pinned as type 3, with the bookmark id stored in value.
                                // The name, url and type check skips a duplicate, but the added
                                // message still shows.
                                if(item.datatype==15||item.datatype==2){
                                    val ol= LitePal.where("name=? and url=? and type=${item.datatype}", item.name, item.url)
                                        .find(HomeItemSql::class.java)

                                    if(ol.isEmpty()){
                                        if(item.img.isEmpty() && item.datatype==15){
                                            item.img="img:wenjianjia"
                                        }
                                        val sql=HomeItemSql(item.name,item.url,item.img)
                                        sql.type=item.datatype
                                        // The name gets its default before the text icon is built,
                                        // so substring(0,1) always has a character to take; for
                                        // example, the name 新闻 gives t:新 plus the suffix.
                                        if(sql.name.isEmpty()){
                                            sql.name="未命名"
                                        }
                                        if(sql.img.isEmpty()){
                                            sql.img="t:${sql.name.substring(0,1)}${DimenUtils.textIconSuffix()}"
                                        }
                                        sql.save()
                                    }
                                }else{
                                    val ol= LitePal.where("name=? and url=? and type=3", item.name, item.url)
                                        .find(HomeItemSql::class.java)

                                    if(ol.isEmpty()){
                                        val sql=HomeItemSql(item.name,item.url,item.img)
                                        sql.type=3

                                        sql.value = item.id.toString()
                                        if(sql.name.isEmpty()){
                                            sql.name ="未命名"
                                        }
                                        if(sql.img.isEmpty()){
                                            sql.img="t:${sql.name.substring(0,1)}${DimenUtils.textIconSuffix()}"
                                        }
                                        sql.save()
                                    }
                                }

                                App.echo("已添加到主页")
                            }
                            App.getString2(R.string.删除) -> {
                                DiaUtils.confirm(App.getString2(R.string.删除确认)) { choice ->
                                    if (choice == 0) {
                                        // The row is removed under the lock so it cannot
                                        // interleave with a background load adding rows to the
                                        // same list.
                                        bookmark!!.delete()

                                        owner.lock.lock()
                                        owner.listView.removeItem(position)
                                        owner.lock.unlock()
                                    }
                                }
                            }
                            "排序/批量编辑"->{
                                App.runOnActivity {
                                    val intent = Intent(it, BookmarkEditorActivity::class.java)
                                    // The editor screen opens on the folder currently shown, not
                                    // on the pressed entry.
                                    intent.putExtra("folder",owner.curFolderId)
                                    it.startActivity(intent)
                                }
                            }
                            App.getString2(R.string.复制链接) -> {
                                DimenUtils.copyToClipboard(App.getCurrentActivity(),item.url)
                               App.echoResId(R.string.已复制文本)
                            }
                            App.getString2(R.string.分享) -> DimenUtils.share(App.getCurrentActivity(),null,item.url)
                        }
                        // The menu closes after any choice, including one that opened a further
                        // dialog.
                        dialog.dismissDialog()
                    }
                }
            }

            return false
        }


    }
}
