/*
 * Shows a folder tree as a flat RecyclerView list of TreeListItem rows, where each row's level
 * gives its depth and a folder's children sit directly after it. expandItem reads children from
 * disk and inserts them after the row, and collapseItem removes the deeper rows that follow. Both
 * then report the change through notifyRange on the UI thread. Clicks go to clickListener first: a
 * plain click selects a file, and a long click toggles a folder. The selection is kept in
 * curSelPos and curSelPath, and lock is held while rows change and while the adapter is notified.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.substringAfterLast
import com.tugoubutu.liulanqi.R
import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

@SuppressLint("NotifyDataSetChanged")
class TreeFileList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

        /**
         * Set to the raw screen X on every intercepted touch; the listener returns false, so
         * scrolling and clicks still reach the list.
         */
        var downX = 0F
        var downY = 0F

        var selectFile = false// 是否可选文件
        set(value) {
            field = value
            // With file selection off, the adapter gets DEFAULT_VALUE as its selection background.
            treeAdapter.selectBackColor = if(value) App.getColor(R.color.selectBack) else DEFAULT_VALUE
        }

        var selectDir = false// 是否可选文件夹
        var hideFile = false// 是否隐藏文件

        /**
         * Index of the last row given to setSel; rows inserted or removed above it can make it
         * stale, which setSel checks for.
         */
        var curSelPos = 0
        var list = ArrayList<TreeListItem>()
        /**
         * The adapter is built over this same list instance, so each change to list needs a
         * matching notify call.
         */
        var treeAdapter = TreeListAdapter(R.layout.widget_filelist_item,list)
        /**
         * The Boolean receiver is true for a click and false for a long click; on a long click the
         * negated result is returned.
         */
        var clickListener:(Boolean.(TreeListItem,Int) ->Boolean)? = null
        /**
         * Only the write half is used, so it acts as one reentrant exclusive lock.
         */
        val lock = ReentrantReadWriteLock().writeLock()

        var fileExt = "" // 需要的文件名后缀
        /**
         * Kept across reloads because listChildren marks the row with this path as selected again.
         */
        var curSelPath = ""

        /**
         * openPath only handles paths that start with this folder.
         */
        var currentFolder: String

        init {
            this.adapter = treeAdapter
            layoutManager = ILinearLayoutManager(context)
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }

                override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {

                }

                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent):Boolean {
                    downX = event.rawX
                    return false
                }

            })
            // 关闭条目动画
            itemAnimator?.changeDuration = 0
            itemAnimator?.addDuration = 0
            itemAnimator?.removeDuration = 0
            treeAdapter.itemClickListener = click@{_,view,pos ->
                val item = list[pos]
                val brs = clickListener?.invoke(true,item,pos)
                // A non-null result from clickListener skips the default handling.
                if(brs != null){
                    return@click
                }

                // Files are selected only when the clicked row sits in this list; folders just
                // return true.
                if(!File(item.path).isDirectory){
                    if(view?.parent == this){
                        setSel(pos)
                        return@click
                    }
                }
               true
            }
            // Without a listener result, a long press toggles a folder's expansion and is always
            // consumed; a long press on a file does nothing.
            treeAdapter.itemLongClickListener = longClick@{_,_,pos ->
                val item = list[pos]
                val brs = clickListener?.invoke(false,item,pos)
                if(brs != null){
                    return@longClick !brs
                }

                if(File(item.path).isDirectory){
                    if(item.isOpen){
                        collapseItem(pos)
                    }else{
                        expandItem(pos)
                    }
                }
                true
            }
            // Stays empty until loadFolder sets it.
            currentFolder = ""
        }

        fun createDirectory(path:String,i:Int,createItem: TreeListItem){
            val directory = File(path)
            if(!directory.exists()){
                directory.mkdirs()
            }else{
                if(directory.isDirectory){
                    // 文件夹已存在
                }
            }
            val f = File(path)
            var item = TreeListItem()
            item.name = f.name
            item.type = 0
            item.path = path
            // Created inside a folder (type 0), the entry goes one level deeper; next to a file,
            // it takes the file's level.
            item.level = if(createItem.type == 0) createItem.level+1 else createItem.level

            // A closed target folder is expanded, which lists the new folder from disk. Otherwise
            // the whole tree is reloaded, which leaves only the top-level rows.
            if(createItem.type == 0){
                if(!createItem.isOpen){
                    expandItem(i)
                }else{
                    loadFolder(currentFolder)
                }
            }else{
                loadFolder(currentFolder)
            }
        }

    /**
     * Replaces every row with the level-0 children of defaultFolder, then redraws the whole list
     * on the UI thread.
     */
    fun loadFolder(defaultFolder: String) {
            currentFolder = defaultFolder
            list.clear()
            list.addAll(listChildren(defaultFolder,null))
            App.runOnUi {
                lock.withLock {
                   treeAdapter.notifyDataSetChanged()
                }
            }
        }

        fun openPath(path:String){
            if(!path.startsWith(currentFolder)){
                // 不在这个文件夹下面
                return
            }
            val pStr = path.substring(currentFolder.length)
            var pStr2 = pStr
            if(pStr2.startsWith("/")){
                pStr2=pStr2.substring(1)
            }
            // 获取到最后一个/的内容
            val folder = pStr2.substringAfterLast("/") ?: pStr2
            // 如果path和folder不相等则说明是子文件夹
            if(folder != pStr2){
                // In that example the prefix "a/b/" splits into "a", "b" and "", and the empty
                // part is skipped.
                val folderList = pStr2.substring(0,pStr2.length - folder.length).split("/")
                folderList.forEach { n ->
                    if(n.isEmpty()){
                        return@forEach
                    }
                    // 展开所有节点 直到找到path节点
                    for(i in 0 until list.size){
                        // The first folder row with this name whose path is a prefix of path is
                        // expanded. Expanding it adds its children, which the next name then
                        // searches.
                        if(list[i].name == n && path.startsWith(list[i].path) && list[i].type == 0){
                            expandItem(i)
                            break
                        }
                    }
                }
            }
            // 找到path节点
            for(i in 0 until list.size){
                if(list[i].path == path){
                    return
                }
            }
        }

        fun collapseItem(pos:Int){
            val n = list.size
            try {
                lock.withLock {
                    val item = list[pos]
                    item.isOpen = false
                    // Removal stops at the first row at the same or a shallower level, the next
                    // sibling. With rows A(0), x(1), y(2), B(0), collapsing 0 removes two rows,
                    // giving notifyRange(0, -2).
                    var p = pos + 1
                    while(list.size>p && list[p].level > item.level){
                        list.removeAt(p)
                    }
                }
            } finally {
                // The rows taken out below pos are notified as removed; finally sends it even if
                // the lookup throws.
                notifyRange(pos, list.size - n)
            }
        }

        fun createFile(path:String,i:Int,createItem: TreeListItem){
            val f = File(path)
            // createNewFile makes only the file itself; the parent folder must already exist.
            if(!f.exists()){
                f.createNewFile()
            }
            var item = TreeListItem()
            item.name = f.name
            item.path = path
            item.level = if(createItem.type == 0) createItem.level+1 else createItem.level
            item.type = 1

            if(createItem.type == 0){
                if(!createItem.isOpen){
                    expandItem(i)
                }else{
                    loadFolder(currentFolder)
                    // After the reload has collapsed everything, openPath expands the folders
                    // again down to the new file.
                    openPath(path)
                }
            }else{
                loadFolder(currentFolder)
                openPath(path)
            }
        }

        /**
         * Removes the row from the list only; nothing on disk is deleted here.
         */
        fun deleteItem(pos:Int){
            App.runOnUi {
                // Collapsing first takes the row's children out, so only the row itself remains at
                // pos.
                collapseItem(pos)
                lock.withLock {
                    list.removeAt(pos)
                    if(pos < list.size){
                        treeAdapter.notifyItemRemoved(pos)
                        // Rows after pos move up, so they are redrawn as well.
                        treeAdapter.notifyItemRangeChanged(pos,list.size - pos)
                    }else{
                        treeAdapter.notifyItemRemoved(pos)
                    }
                }
            }
        }

        fun listChildren(path:String,prt: TreeListItem?): List<TreeListItem> {
            // listFiles gives null for a non-folder or an unreadable one, which yields an empty
            // list.
            val fileArrays = File(path).listFiles() ?: return ArrayList()
            val files = Arrays.asList(*fileArrays)
            Collections.sort(files,FileComparator.INSTANCE)
            val ret = ArrayList<TreeListItem>()
            files.forEach forEach2@ { file ->
                if((hideFile && file.isFile) || file.isHidden){
                    return@forEach2
                }
                var item = TreeListItem()
                item.name = file.name
                item.path = file.path
                item.type = if(!file.isDirectory) 1 else 0
                // A null parent gives level 0, and each nesting step adds 1.
                item.level = (prt?.level ?: -1) + 1
                if((selectFile || selectDir) && item.path == curSelPath){
                    item.sel = true
                }
                ret.add(item)
            }
            return ret
        }

        fun getSelectFilePath():String{
            return curSelPath
        }

        fun expandItem(pos:Int) {
            val n = list.size
            try {
                lock.withLock {
                    val item = list[pos]
                    item.isOpen = true
                    val children = listChildren(item.path,item)
                    var p = pos + 1
                    children.forEach {
                        // Children keep their sorted order: the first one goes to pos+1, the next
                        // to pos+2, and so on.
                        list.add(p,it)
                        p++
                    }
                }
            } finally {
                // The children put in below pos are notified as inserted.
                notifyRange(pos, list.size - n)
            }
        }

        // startPos changed (its arrow); count rows were inserted after it, or -count removed.
        fun notifyRange(startPos:Int,count:Int){
            // The caller passes the size difference. Expanding row 3 with two children gives count
            // 2, which marks row 3 changed and rows 4 to 5 inserted.
            App.runOnUi {
                lock.withLock {
                    treeAdapter.notifyItemChanged(startPos)
                    if(count > 0) treeAdapter.notifyItemRangeInserted(startPos + 1,count)
                    else if(count < 0) treeAdapter.notifyItemRangeRemoved(startPos + 1,-count)
                }
            }
        }

        fun re(pos:Int){
            App.runOnUi {
                lock.withLock {
                    // The range check runs inside the posted block, so it uses the list size at
                    // the time the block runs.
                    if(pos <= -1 || pos >= list.size){
                        return@runOnUi
                    }
                    treeAdapter.notifyItemChanged(pos)
                }
            }
        }

        fun setSel(pos:Int){
            // Fast path: clear only the old row if it is still selected. Otherwise scan every row,
            // since expand or collapse may have moved the old selection.
            if(list.size>curSelPos && list[curSelPos].sel){
                list[curSelPos].sel = false
                re(curSelPos)
            }else{
                for(i in 0 until list.size){
                    if(list[i].sel){
                        list[i].sel = false
                        re(i)
                    }
                }
            }
            curSelPos = pos
            // The path is stored too, so the selection can be found again after a reload.
            curSelPath = list[pos].path
            list[pos].sel = true
            re(pos)
        }

        companion object {
            /**
             * Background used when file selection is turned off.
             */
            const val DEFAULT_VALUE = 0x00000000
        }
}
