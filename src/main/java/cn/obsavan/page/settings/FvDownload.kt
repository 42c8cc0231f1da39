/*
 * A download manager page that fills two lists from the DownloadSql table: unfinished tasks, and
 * finished files. It keeps the unfinished list current through DownloadUtils.progressCallback.
 * upDownloadList does the main work. It checks the OkDownload dispatcher and sets running rows
 * with no current task to paused. Then, on a work thread, it clears both lists, rebuilds every row
 * from the database and installs a fresh callback. Row clicks open onClickItem's menu, and its
 * edit and delete actions either rebuild the lists or remove one row. rwLock's write lock covers
 * list rebuilds and callback updates, and onRelease detaches the callback.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class FvDownload(context: Context,attrs: AttributeSet?,defStyleAttr:Int)
    : TitleFrame(context, null) {

    lateinit var mRoot: View

    lateinit var ttComplete: TextView
    lateinit var listDownloadIng: ListView
    lateinit var listDownloadComplete: ListView

    /**
     * The write lock is taken around every list rebuild and every progress update, so a callback
     * cannot change rows while the lists are being cleared and refilled.
     */
    private val rwLock = ReentrantReadWriteLock()

    var lock: ReentrantReadWriteLock.ReadLock = rwLock.readLock()


    init {
        mRoot = View.inflate(context, R.layout.fv_download,null)
        btnFrame?.visibility = View.VISIBLE

        val btn1:ImageView = btn1 as ImageView
        btn1.setImageResource(R.mipmap.jia)
        btn1.visibility = View.VISIBLE
        btn1.setOnClickListener(ActionClickListener.downloadClick)

        ttComplete = mRoot.findViewById(R.id.ttDownloadComplete)
        listDownloadIng = mRoot.findViewById(R.id.listDownloading)
        listDownloadComplete = mRoot.findViewById(R.id.listDownloadComplete)

        // The unfinished list uses DownloadAdapter, so its action icon follows each row's stored
        // state. The finished list uses the plain adapter built from the item layout.
        listDownloadIng.setupLayout(
            DownloadAdapter(R.layout.fv_download_item,listDownloadIng.list)
        )

        listDownloadComplete.setupAdapter(R.layout.fv_download_item)

        listDownloadComplete.nAdapter?.hideEmpty = true

        /*
         * 无任务视图
         */
        listDownloadIng.nAdapter?.setEmptyView(LayoutInflater.from(listDownloadIng.context).inflate(R.layout.recycler_notask,listDownloadIng,false))

        listDownloadIng.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, view, position -> onDownloadingItemClick(view, position) }

        listDownloadIng.nAdapter?.onItemChildClickListener = ListAdapter.ItemChildClickListener { _, view, position -> onDownloadingItemChildClick(view, position) }

        listDownloadComplete.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, view, position -> onDownloadCompleteItemClick(view, position) }

        listDownloadComplete.nAdapter?.onItemLongClickListener = ListAdapter.ItemLongClickListener { _, view, position -> onDownloadCompleteItemLongClick(view, position) }

        setView(mRoot)
        setName(App.getString2(R.string.下载管理))

        // Loads both lists as soon as the page is built.
        upDownloadList()

    }


    fun getStr(id: Int) = App.getString2(id)

    /**
     * Detaches this page from DownloadUtils so progress callbacks stop touching its lists.
     */
    override fun onRelease() {
        DownloadUtils.progressCallback=null
    }

    /**
     * The rebuild inside upDownloadList takes this same write lock again on its worker thread.
     */
    override fun refresh() {
        rwLock.writeLock().withLock {
            upDownloadList()
        }
    }



    /**
     * 重新加载下载队列列表
     */
    fun upDownloadList(){
        /*
         *  set dispatcher
         */
        val a = OkDownload.with().downloadDispatcher()
        // Compares the exact class, so a subclass of DownloadDispatcher also throws.
        if (a.javaClass != DownloadDispatcher::class.java) {
            throw IllegalStateException("The current dispatcher is " + a
                    + " not DownloadDispatcher exactly!")
        }
        // Math.max(1, 5) is 5, so at most five tasks run at once. This is set again on every
        // reload.
        DownloadDispatcher.setMaxParallelRunningCount(Math.max(1, 5))

        //将仍标记为下载中的任务改为暂停状态
        if( DownloadUtils.current==null ){
            // This runs only while no DownloadUtils task is current. Rows left at 1 (shown as
            // downloading) become 5 (shown as paused), because nothing is running them.
            LitePal.where("state=1").find(DownloadSql::class.java).forEach {
                it.state = 5
                it.save()
            }
        }

        // The old callback is dropped here and again inside the worker. Until the rebuilt rows
        // exist, stale progress events cannot touch the lists; the new callback is installed
        // further down.
        DownloadUtils.progressCallback = null
        App.runOnWorkThread { rwLock.writeLock().withLock {

            DownloadUtils.progressCallback = null

            listDownloadIng.clearItems()
            listDownloadComplete.clearItems()


            // Each record goes into at most one list, chosen by its state code. Records with codes
            // the when below does not list are left out of both lists.
            for ( l in LitePal.findAll(DownloadSql::class.java)){
                val item = ListItem()
                // The id is narrowed to Int here. Lookups later widen it back with toLong().
                item.id = l.id.toInt()
                item.name = l.name
                item.t3 = l.isM3u8
                item.setData("state",l.state)

                // Example: a 30-character name keeps its first 20 characters, then "...", then its
                // last 5, for 28 characters in all.
                if(item.name.length>25)
                    item.name = l.name.substring(0,20)+"..."+l.name.substring(l.name.length-5)

                // m3u8 records show their raw cur and total numbers. Other records show formatted
                // sizes, e.g. cur 1536, total 2048 gives "1.50KB/2.00KB".
                item.info = if(l.isM3u8) " "+l.cur.toString()+" / "+ l.total else formatSize(l.cur)+"/"+formatSize(l.total)
                val ext = UrlUtils.getExtension(item.name)
                if(ext!=null) {
                    // The icon key depends on whether the extension ends with ".apk", ignoring
                    // case. With no extension, img is left unset.
                    item.img = if(ext.endsWith(".apk",true)){
                        "img:android"
                    }else
                        "img:xiazaizhong"
                }
                // State codes: 1 is running, 0, 4 and 5 are paused, 6 is queued, 16 is failed, and
                // 8 is finished. Only code 8 goes to the finished list.
                when(l.state){
                    1->{
                        item.msg = "下载中"
                        item.button = getStr(R.string.暂停)
                    }
                    0,
                    5,
                    4->{
                        item.msg = getStr(R.string.暂停)
                        item.button = getStr(R.string.继续)
                    }
                    6->{
                        item.msg = "排队中"
                        item.button= getStr(R.string.暂停)
                    }
                    16->{
                        item.button = getStr(R.string.重试)
                        item.msg = getStr(R.string.失败)
                    }
                    8->{
                        item.b = true
                        item.info = ""
                        item.button = ""

                        val ext = UrlUtils.getExtension(item.name)

                        val path = l.dir + l.name
                        val pm = context.packageManager
                        // getPackageArchiveInfo returns null for files it cannot parse as an APK.
                        // Setting sourceDir and publicSourceDir to the file lets loadLabel read
                        // the label from inside the archive.
                        val t0 = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                        val t = if (t0!= null){
                            t0.applicationInfo.sourceDir = path
                            t0.applicationInfo.publicSourceDir = path
                            try {
                                t0.applicationInfo.loadLabel(pm).toString()
                            } catch (e: OutOfMemoryError) {
                                // If reading the label runs out of memory, t becomes null, and the
                                // row falls back to the generic file display below.
                                e.toString()
                                null
                            }
                        }else null

                        // A row gets the app label display only when the extension equals "apk"
                        // and a label was read. Every other file goes through the image, video or
                        // generic branches.
                        if(!ext.equals("apk") || t==null){
                            var fileExt = UrlUtils.getExtension(l.name)
                            if(fileExt==null)fileExt=""

                            if( UrlUtils.isImageUrl(fileExt) ){
                                //如果是图片则加载本地图片

                                val path = l.dir+l.name
                                // A downloaded image shows the local file itself. If the file is
                                // gone, it shows a placeholder icon.
                                item.img = if(FileUtils.isFileExists(FileUtils.getFileByPath(path))){
                                    "file:///$path"
                                }else{
                                    "img:wutumoshi"
                                }

                            }else if( UrlUtils.isVideoUrl(ext) ){

                                // The record is read again by id to choose between the "m3u8"
                                // label and the total size.
                                item.msg = if(LitePal.find(DownloadSql::class.java,item.id.toLong()).isM3u8){
                                    "m3u8"
                                }else
                                    formatSize(l.total) ?: ""
                                item.img = "img:shiping"

                            }else{
                                //默认
                                item.msg = formatSize(l.total) ?: ""

                                // The icon is picked by exact, case-sensitive extension, with a
                                // generic file icon for anything unmatched.
                                item.imgId = when(ext){
                                    "js"->R.mipmap.wenjian_js
                                    "txt"->R.mipmap.wenjian_t
                                    "json"->R.mipmap.wenjian_json
                                    "mqz"->R.mipmap.qm
                                    else->R.mipmap.wenjian
                                }
                            }
                        }else{

                            item.imgId = 0
                            // 加载apk图标
                            item.img = "apk:${path}"

                            // The APK row shows the app label as its title and the file name as
                            // its message.
                            item.name = t
                            item.msg = l.name
                            item.info = ""
                        }


                        // Example: a 40-character message keeps 30 characters, then " ... ", then
                        // the last 10, giving 45 characters.
                        if(item.msg.length>35)
                            item.msg = item.msg.substring(0,30)+" ... "+item.msg.substring(item.msg.length-10)

                        // Inserting at index 0 lists finished files in reverse database order. The
                        // continue keeps them out of the unfinished list.
                        listDownloadComplete.list.add(0,item)
                        continue
                    }
                    else->{
                        // Unknown state codes are not shown in either list.
                        continue
                    }
                }
                listDownloadIng.list.add(item)
            }

            listDownloadComplete.re()
            listDownloadIng.re()

            // The callback finds the unfinished row whose id matches and rewrites its text and
            // button. It then updates only that index. A finished state rebuilds both lists, so
            // the row moves to the finished list.
            DownloadUtils.progressCallback= listener@{ id, state, cur, total->
                rwLock.writeLock().withLock {

                    listDownloadIng.list.forEachIndexed { index, item ->

                        if(id == item.id.toLong()){
                            item.setData("state",state)

                            // With total 0 the info text is empty and the percentage below shows
                            // 0%. Example: cur 512, total 2048
                            // gives 25%.
                            val info = if(total==0L)"" else{
                                if(item.t3) " $cur / $total" else formatSize(cur)+"/"+formatSize(total)
                            }
                            // States not listed here, such as 4, only update the stored state, and
                            // the row keeps its old text.
                            when(state){
                                1->{
                                    // toInt truncates the percentage: cur 1 and total 3 gives
                                    // 33.33, which shows as 33%.
                                    item.msg = "${App.getString2(R.string.下载中)} ▪ ${ if (total == 0L) 0 else (cur.toDouble() / total.toDouble() * 100).toInt() }% ▪ $info"

                                    item.button = getStr(R.string.暂停)
                                }
                                0,
                                5->{
                                    item.msg = "暂停下载"
                                    item.button = getStr(R.string.继续)
                                }
                                6->{
                                    item.msg = "排队中"
                                    item.button = getStr(R.string.暂停)
                                }
                                8->{
                                    upDownloadList()
                                    return@listener
                                }
                                16->{
                                    item.button = getStr(R.string.重试)
                                    item.msg = getStr(R.string.下载失败)
                                }
                            }
                            listDownloadIng.re(index)
                            return@listener
                        }
                    }
                    // An id with no matching row is ignored while the list has rows. When the list
                    // is empty, the code rebuilds, so a newly started task can appear.
                    if (listDownloadIng.list.isNotEmpty()) return@listener

                    //刷新下载中任务状态
                    upDownloadList()
                }
            }

            //设置列表头部  没有下载就隐藏
            App.runWhenReady {
                // The "finished" header is hidden while the finished list has no rows.
                ttComplete.visibility = if(listDownloadComplete.size()==0) View.GONE else View.VISIBLE
            }
        } }

    }


    /**
     * Uses binary units, with two decimals from KB up. Examples: 1023 gives "1023B", 1536 gives
     * "1.50KB", and 5368709120 gives "5.00GB". String.format uses the default locale, so the
     * decimal separator can differ.
     */
    fun formatSize(l:Long):String {
        return buildString {
            when{
                l<1024 ->{
                    append(l)
                    append('B')
                }
                l/1024.0<1024 ->{
                    append(String.format("%.2f",l/1024.0))
                    append("KB")
                }
                l/1024.0/1024.0<1024 ->{
                    append(String.format("%.2f",l/1024.0/1024.0))
                    append("MB")
                }
                else ->{
                    append(String.format("%.2f",l/1024.0/1024.0/1024.0))
                    append("GB")
                }
            }
        }
    }

    /**
     * 用户点击 下载列表项时
     */
    private fun onDownloadingItemClick(view: View, position: Int){

        // A position with no item does nothing.
        val item = listDownloadIng.getItem(position) ?:return

        // Unfinished rows pass complete=false, so their menu has no batch-delete entry. Deleting
        // removes the row at this position.
        onClickItem(false,item,listDownloadIng.downX,view.y) {

            listDownloadIng.removeItem(position)
        }

    }

    /**
     * The row's button: pauses a running or queued task, and resumes a paused or failed one.
     */
    private fun onDownloadingItemChildClick(view: View, position: Int) {
        val item = listDownloadIng.getItem(position)?:return

        // When the state is missing or not an Int, the button starts the task.
        val state = item.getData("state") as? Int
        if (state == 1 || state == 6) DownloadUtils.pauseTask(item.id.toLong()) else DownloadUtils.startTask(item.id.toLong())
    }

    /**
     *  显示 相应操作菜单
     *  complete            是否完成
     *  item                点击的列表项
     *  x y                 点击坐标
     *  deleteItemListener  项目删除回调
     */
    fun onClickItem(complete:Boolean, item: ListItem, x:Float, y:Float, deleteItemListener:()->Unit){

        // The menu indices map to actions: 0 opens, 1 renames, 2 deletes, and 3 batch-deletes.
        // Index 3 is added only when complete is true.
        val menus = ArrayList<String>()
        menus.add(App.getString2(R.string.打开))
        menus.add(App.getString2(R.string.编辑))
        menus.add(App.getString2(R.string.删除))
        if(complete) menus.add(App.getString2(R.string.批量删除))

        DiaUtils.showChoiceStrings(x,y,r@{
            try{

                // If the record no longer exists, the row is removed and no action runs.
                val downloadTask = LitePal.find(DownloadSql::class.java,item.id.toLong()) ?: kotlin.run {
                    deleteItemListener()
                    return@r
                }

                when(it){
                    0-> {
                        // item.b is set only for finished rows, so opening and renaming work only
                        // after a download finishes.
                        if(item.b){
                            App.runWithTheme {
                                val path = downloadTask.dir+downloadTask.name
                                // Stream URLs open as a page. Other files go to Mg.openFile.
                                if(UrlUtils.isStreamUrl(path)){
                                    it.openPage(VideoPage.create(downloadTask.name, "file:///$path"))
                                }else{
                                    Mg.openFile(downloadTask.dir+downloadTask.name)
                                }
                            }
                        }else{
                            App.echo("未下载完成")
                            return@r
                        }
                    }
                    1->{
                        if(item.b){
                            // Empty names, whitespace-only names and unchanged names are all
                            // rejected with "error".
                            DiaUtils.showInputWithText(App.getString2(R.string.重命名), "name", downloadTask.name, { td0 ->
                                if(!(td0.isEmpty() || td0.replace(Regex("\\s"), "").replace(" ", "").isEmpty() || td0==downloadTask.name)){
                                    //改名
                                    val old = "${downloadTask.dir}/${downloadTask.name}"
                                    val new = "${downloadTask.dir}/$td0"

                                    // The record is saved and the lists rebuilt only if renaming
                                    // the file on disk succeeds.
                                    if(File(old).renameTo(File(new))){
                                        downloadTask.name = td0
                                        downloadTask.save()
                                        upDownloadList()
                                    }else App.echo("error")
                                }else App.echo("error")
                            })
                        }else{
                            App.echo("请在下载完成后操作")
                            return@r
                        }
                    }
                    2->{
                        DiaUtils.showTextDialog(App.getString2(R.string.删除确认), App.getString2(R.string.是否删除记录及文件), App.getString2(R.string.同时删除文件), App.getString2(R.string.仅删除记录), App.getString2(R.string.取消)) { which: Int ->
                            when (which) {
                                // Button 0 also deletes the file and button 1 keeps it. Any other
                                // button cancels and leaves the row in place.
                                0 -> DownloadUtils.deleteDownload(item.id.toLong(), true)
                                1 -> DownloadUtils.deleteDownload(item.id.toLong(), false)
                                else -> {
                                    return@showTextDialog
                                }
                            }
                            deleteItemListener()
                        }
                    }
                    3->{
                        //多选删除
                        DiaUtils.showBatchSelect(App.getString2(R.string.批量删除), listDownloadComplete.list, R.layout.fv_download_item_check, 1, App.getString2(R.string.删除), App.getString2(R.string.取消),{ ls ->
                            if(ls.isEmpty()) return@showBatchSelect
                            // isDelFiles is true only for button 0. Button 2 skips every delete
                            // but still rebuilds the lists.
                            DiaUtils.showTextDialog(App.getString2(R.string.删除确认), App.getString2(R.string.是否删除记录及文件), App.getString2(R.string.同时删除文件), App.getString2(R.string.仅删除记录), App.getString2(R.string.取消)) { which: Int ->
                                val isDelFiles = which==0
                                for( i in ls){
                                    if(which!=2)
                                        DownloadUtils.deleteDownload(i.id.toLong(), isDelFiles)
                                }
                                upDownloadList()
                            }
                        })
                    }
                    else->{
                        return@r
                    }

                }
            }catch (e:Exception){
                // Any exception in a menu action is printed, and the action is dropped.
                e.printStackTrace()
            }
        },*(menus.toTypedArray()))
    }


    private fun onDownloadCompleteItemClick(view: View, position: Int) {
        val item = listDownloadComplete.getItem(position) ?:return
        // RemoveCompleteItem captures the position at click time, so the same row index is removed
        // after the delete.
        onClickItem(true,item,listDownloadComplete.downX,view.y, RemoveCompleteItem(this, position))
    }

    fun onDownloadCompleteItemLongClick(view: View, position: Int):Boolean {
        val item = listDownloadComplete.getItem(position) ?:return false
        onClickItem(true,item,listDownloadComplete.downX,view.y) {
            listDownloadComplete.removeItem(position)
        }
        return false
    }

    /**
     * After the base binding, this sets the action button. It shows the pause icon for running or
     * queued rows and is hidden for finished rows. Every other Int state gets the download icon.
     * Rows without an Int state keep whatever the base binding set.
     */
    class DownloadAdapter(layout:Int,list:List<ListItem>):ListItemAdapter(layout,list){
        override fun convert(holder: ListViewHolder?, item: Any?) {
            if (item !is ListItem||holder==null) {
                return
            }
            super.convert(holder, item)
            val btn = holder.getView<View>(R.id.btn)
            val state=      item.getData("state") as? Int

            if(state is Int){
                var id = R.mipmap.download_download
                if( state == 1 || state == 6){
                    id = R.mipmap.download_pause
                    btn.visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.button).setImageResource(id)
                }else if( state == 8){
                    btn.visibility = View.GONE
                }else{
                    btn.visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.button).setImageResource(id)
                }
            }

        }
    }

}
