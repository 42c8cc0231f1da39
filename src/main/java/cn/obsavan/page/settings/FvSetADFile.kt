/*
 * Shows one ad-filter rule file as an editable list, one rule per non-blank line. setItems picks
 * the file from an id: 0 is the custom rule file, and any other id is an AdSql row whose name is
 * the file's name. Adding, editing or deleting a rule rewrites the whole file from the list with
 * saveFile, and also updates the matching in-memory AdFile when AdManager has one. The top-right
 * menu adds a rule, exports the list as a .txt file, or clears everything.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.ad.AdFile
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File

class FvSetADFile(context: Context, attrs: AttributeSet?, i: Int) : TitleFrame(context, null) {
    companion object{
        /**
         * Id 0 is the one setItems treats as the custom rule file rather than a stored AdSql row.
         */
        const val DEFAULT_ID=0
    }

    var sql:AdSql?=null
    var adFile : AdFile?=null

    val listView = ListView(context, null).apply {
        setupAdapter(R.layout.fv_set_ad_file_item)
        nAdapter?.onItemClickListener = FvMultiListener(this@FvSetADFile, 3)
    }

    init {
        setName(App.getString2(R.string.广告过滤))
        setView(listView)

        setBtnFrameVisible(true)
        val view = btn1 as ImageView
        view.visibility = View.VISIBLE
        view.setOnClickListener { showMenu(it) }
    }


    private fun showMenu(view: View) {
        val x = view.x
        val y = view.y

        val ss = arrayOf(
            App.getString2(R.string.添加规则),
            App.getString2(R.string.导出文件),
            App.getString2(R.string.删除所有)
        )
        // The choice index p follows the order of ss: 0 adds a rule, 1 exports, 2 deletes all.
        DiaUtils.showChoiceStrings(x, y, { p ->
            if (p == 0){
                DiaUtils.inputDialog(App.getString2(R.string.添加规则)) { name ->
                    if (name.isNotEmpty()){
                        listView.addItem(ListItem(name))
                        saveFile()
                        // The list and file change even when adFile is null; only the in-memory
                        // rule set is then left alone.
                        adFile?.addRule(name)
                    }
                }
            }else if (p == 1){
                // An empty list has nothing to export, so no dialog opens.
                if (listView.size() == 0)return@showChoiceStrings
                // Default export name: last path segment, or the stored rule set name
                var filename = filePath
                if (filename.contains("?")){
                    filename = filename.substringBefore("?")!!
                }
                // For example, ".../rules/easy.txt?x=1" becomes "easy.txt" after dropping the
                // query and keeping the last path segment.
                filename = filename.substringAfterLast("/")!!
                val savePath = AppData.downloadPath
                if (ID > 0){
                    val sql = LitePal.find(AdSql::class.java,ID.toLong())
                    if (sql != null){
                        filename = sql.name
                    }
                }
                DiaUtils.showInputDefault(App.getString2(R.string.导出文件),App.getString2(R.string.文件名),App.getString2(R.string.导出目录),filename,savePath,App.getString2(R.string.确定),App.getString2(R.string.取消)) { fn: String, fp: String ->
                    if (fn.isEmpty() || fp.isEmpty()) {
                        App.echoResId(R.string.值不可为空)
                    }else{
                        Pw.runWithPermission {
                            val file = File(fn)
                            if (!file.exists()){
                                file.mkdirs()
                            }else if (file.isDirectory){

                            }

                            var fpStr = fp
                            // Directory and name are joined as given, e.g. directory "dir" and
                            // name "ads" give "dir/ads.txt"; a name already ending in ".txt" keeps
                            // it.
                            if (!fpStr.endsWith("/"))fpStr += "/"
                            var filenameStr = fn
                            if (!filenameStr.endsWith(".txt"))filenameStr += ".txt"
                            val diaMsg = if (FileIOUtils.writeFileFromString(fpStr+filenameStr,listStr)) App.getString2(R.string.写出文件完毕)+"  $fpStr $filenameStr" else App.getString2(R.string.写出文件失败)
                            DiaUtils.showMessage(diaMsg)
                        }
                    }

                }
            }else if (p == 2){
                DiaUtils.showConfirmDialog(App.getString2(R.string.清空数据确认)) {
                    if (it == 0){
                        // The list is emptied and saved first, so the file at filePath holds no
                        // rules before the in-memory set is cleared.
                        listView.clearItems()
                        saveFile()
                        adFile?.let {
                            // The AdFile lock is held while its file is deleted and its rules
                            // cleared, and finally releases it even if either step throws.
                            try {
                                it.lock.lock()
                                FileUtils.delete(it.filePath)
                                it.clear()
                            }finally {
                                it.lock.unlock()
                            }
                        }
                    }
                }
            }
        }, *ss)
    }

    override fun setItems(items: MutableList<OItem>?) {
        // Only a list of exactly one item is used; its value is the id. ID is set before the
        // lookup, so a missing AdSql row returns with ID changed but the list and title unchanged.
        if (items?.size == 1){
            val id = items[0].v.toInt()
            ID = id
            val name:String
            if (id == 0) {
                loadFile(AdManager.customRulePath)
                name = App.getString2(R.string.自定义标记规则)
            }else{
                val sql = LitePal.find(AdSql::class.java,id.toLong())?: return
                loadFile(AppData.adBlockPath+sql.name)
                name = sql.name
            }
            setName(name)
            adFile = AdManager.findFile(id)

        }
    }

    override fun onReset() {

    }

    val listStr:String
        get(){
            val sb = StringBuilder()
            // Each name is followed by a newline, e.g. ["a", "b"] gives "a\nb\n"; saveFile writes
            // the same text.
            for (item in listView.list){
                sb.append(item.name).append("\n")
            }
            return sb.toString()
        }

    /**
     * Guards loadFile so only one read runs at a time.
     */
    var loading = false
    /**
     * -1 until setItems runs, so the export menu falls back to the path-derived name; positive
     * values are AdSql row ids.
     */
    var ID : Int = -1
    var filePath = ""

    fun loadFile(path: String){
        filePath = path
        // A call made while a read is running only updates filePath; its lines are not read.
        if (loading)return
        loading=true
        // Read the non-blank lines of the rule file off the main thread
        App.runOnFixedThread {
            val arr = ArrayList<ListItem>()
            AssetUtils.readLines(File(path)) {
                if (it.trim().isNotEmpty()){
                    arr.add(ListItem(it))
                }
                false
            }
            // The list's contents are replaced in one step after the whole file is read, then the
            // view is refreshed.
            listView.list.clear()
            listView.list.addAll(arr)
            listView.re()
            loading = false
        }
    }

    fun saveFile(){
        val sb = StringBuilder()
        for (l in listView.list){
            sb.append(l.name).append("\n")
        }
        // Rewrites the whole file from the list; blank lines dropped by loadFile are not restored.
        AssetUtils.writeText(filePath,sb.toString())
    }
}
