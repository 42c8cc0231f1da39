/*
 * Browses the device file system in a bottom sheet and hands back the path of a file the user
 * confirms. The private constructor does all the work: it wires the list, shows the dialog at once
 * and loads the starting directory. After that, each tap on a parent or folder row calls
 * loadDirectory again to rebuild the list. Rows carry a type code in t2, set by addItem, and the
 * click handler uses it to choose between navigating and selecting.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.pw.Pw
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tugoubutu.liulanqi.R
import java.io.File

class FileSelector private constructor(private val ctx: Context,private val dialogCallBack:(path:String)-> Unit, suffix:Array<out String?>){
    /**
     * Null and empty entries are dropped, so show with a null suffix ends with no filter and every
     * file is listed.
     */
    private val suffixes= mutableListOf<String>().apply {
        for(i in suffix){
            if(!i.isNullOrEmpty()) add(i)
        }
    }
    private var dialog=BottomSheetDialog(ctx)
    private var listView: ListView
    private var parentPath: String?=null
    init {
        val view = View.inflate(ctx, R.layout.widget_fileselector,null)
        dialog.setContentView(view)
        fun close(){
            if(dialog.isShowing) dialog.dismiss()
        }

        view.findViewById<View>(R.id.complete).setOnClickListener { close() }
        listView=view.findViewById(R.id.list)
        listView.setupAdapter(R.layout.o_it_left)
        listView.nAdapter?.setOnItemClickListener { adapter, view, i ->
            val item= listView.getItem(i)
            if(item!=null){
                // Codes 0 and 1 are the parent row and folders; a null from listFiles, as for an
                // unreadable folder, keeps the current listing and shows a notice instead.
                if(item.t2==1||item.t2==0){
                    if( File(item.url).listFiles()!=null) {
                        loadDirectory(item.url ?: "")
                    }else{
                        App.echo(App.getString2(R.string.没有了))
                    }
                }else if(item.t2==2){
                    // A file row asks for confirmation first; only then is the callback given the
                    // path and the sheet closed.
                    DiaUtils.showConfirmDialog(App.getString2(R.string.选中) + " > " + item.name) {
                        dialogCallBack(item.url ?: "")
                        dialog.dismiss()
                    }
                }
            }
        }
        val bottomSheet: View = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)!!
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        // Stops the sheet from being hidden by dragging it down.
        behavior.isHideable = false
        try {
            (view.parent as ViewGroup).setBackgroundResource(R.color.touming)
        }catch (e: Exception){
            e.printStackTrace()
        }
        dialog.show()
        // Starts from the path stored under "fileSelector", falling back to
        // AppData.externalStoragePath.
        loadDirectory(SetupPreferences.getString("fileSelector",AppData.externalStoragePath))
    }


    private fun addItem(path: String,t2:Int){
        val ite= ListItem()
        val s =  try {
            // The label is the text after the last slash once any query part is cut off, e.g.
            // "/sdcard/a.mp4?x=1" gives "a.mp4".
            val noQuery = if (path.contains("?")) path.substring(0, path.indexOf("?")) else path
            val slashIndex = noQuery.lastIndexOf("/")
            if (slashIndex != -1 ) noQuery.substring(slashIndex + 1) else noQuery
        }catch (e:Exception){
           null
       }
        ite.name = s ?: ""
        ite.url = path
        when (t2) {
            1 -> {
                ite.imgId = R.mipmap.mulu
            }
            2 -> {
                ite.imgId = R.mipmap.wenjian
            }
            0 -> {
                // The parent row's name is replaced with a fixed label instead of the parent
                // folder's own name.
                ite.name = "上级"
                ite.imgId = R.mipmap.houtui
            }
        }

        ite.t2 = t2
        listView.addItem(ite)
    }

    private fun loadDirectory(path:String) {
        if(path.length == 0) return
        parentPath=null
        listView.clearItems()
        var dirPath = path
        // One trailing slash is trimmed first, so "/sdcard/Download/" becomes "/sdcard/Download"
        // and its parent row points to "/sdcard".
        if(dirPath.substring(dirPath.length-1)=="/") dirPath = dirPath.substring(0,dirPath.length-1)
        val i = dirPath.lastIndexOf("/")
        if(i!=-1){
            val s=dirPath.substring(0,i)
            parentPath=s
            if(!parentPath.isEmpty()){
                addItem(parentPath!!,0)
            }
        }


        val f=File(dirPath)
        val fs= mutableListOf<File>()
        f.listFiles()?.let {
            if(it.isNotEmpty()) fs.addAll(it)
        }
        // Plain String.compareTo, so ordering is by character code and uppercase names come before
        // lowercase ones.
        fs.sortWith(Comparator { f1, f2 -> f1.name.compareTo(f2.name) })

        val files= mutableListOf<String>()
        val dirs= mutableListOf<String>()

        fs.forEach {

            if(it.isFile){
                if(suffixes.size==0){
                    files.add(it.path)
                }else{
                    for(i in suffixes){
                        if (UrlUtils.getExtension(it.path)?.endsWith(i) == true) {
                            files.add(it.path)
                        }
                    }
                }
            }else if(it.isDirectory){
                // Folders whose path contains "/.", such as hidden ones, are left out.
                if (it.path.contains("/.")) return@forEach
                dirs.add(it.path)
            }
        }

        // Folders are added before files, both after the parent row, and each group keeps its name
        // order.
        dirs.forEach {
            addItem(it,1)
        }
        files.forEach {
            addItem(it,2)
        }
    }


    companion object {
        @JvmStatic
        fun show(context: Context,suffix:String?,event:(path:String)->Unit){
            Pw.requestStorage { FileSelector(context, event, arrayOf(suffix)) }
        }

        @JvmStatic
        fun showWithSuffixes(ctx: Context,dialogCallBack:(path:String)->Unit,vararg suffix: String){
            Pw.requestStorage { FileSelector(ctx,dialogCallBack,suffix) }
        }
    }
}
