/*
 * KR is mixed into editors tied to one file, giving them path conversion and pickers, while
 * implementers supply fileData, reset and getDefaultPath. FileData anchors the file under a
 * storage's base directory and derives its folder, and toRelativePath uses both as prefixes. The
 * pickers open a chooser rooted at basePath and pass the chosen path, absolute or relative, to a
 * callback. chooseSource shows a menu of value sources and sends the pick to the matching dialog.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBeforeLast
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

interface KR {
    /**
     * 文件数据
     */
    val fileData: FileData

    /**
     * 转为绝对路径
     */
    fun toAbsolutePath(path:String):String {
        // Resolution is done by ExtendUtils2, with the current file's full path as the reference
        // point.
        return ExtendUtils2.INSTANCE.resolvePath(path,fileData.fullPath)
    }

    /**
     * 转为相对路径
     */
    fun toRelativePath(filePath:String):String {
        // dirPath is tried first because it is the longer prefix: with base "/s/" and dir
        // "/s/img/", "/s/img/a.png" gives "a.png", not "img/a.png". Paths under neither prefix
        // come back unchanged.
        val path =
            if(filePath.startsWith(fileData.dirPath)) {
                fileData.dirPath
            }else if(filePath.startsWith(fileData.basePath)){
                fileData.basePath
            }else {
                 return filePath
            }
        return filePath.substring(path.length)
    }

    fun reset()

    // Same body as pickAnyFile (FileEditorView's override calls it directly)
    fun pickFile(x:Float,y:Float,callback:(String)->Unit) = pickAnyFile(x,y,callback)
    /**
     * The relative form cuts basePath's length off the chosen path, so it is relative to the
     * storage root rather than to the file's folder as toRelativePath would be.
     */
    fun pickFile(x:Float,y:Float,ext:String,relativePath:Boolean,callback:(String)->Unit) {
        Widget.showFileChooser(fileData.basePath,{path ->
            callback.invoke(
                if(!relativePath) {
                    toAbsolutePath(path)
                }else {
                    path.substring(fileData.basePath.length)
                }
            )
        },x,y,ext)
    }
    fun pickAnyFile(x:Float,y:Float,callback:(String)->Unit) {
        Widget.showFileChooser(fileData.basePath,{path ->
            callback.invoke(toAbsolutePath(path))
        },x,y,"")
    }
    fun chooseSource(x:Float,y:Float,withNetwork:Boolean,defaultValue:String,callback: (String) -> Unit) {
        val array = arrayOf(
            App.getString(R.string.选择文件),
            App.getString(R.string.应用图库),
            App.getString(R.string.文字图标),
            "BASE64",
            "不设定")
        // A mutable copy lets the network entry be inserted at index 2, after the gallery entry.
        val list = arrayListOf(*array)
        if(withNetwork) list.add(2,App.getString(R.string.网络文件))
        DiaUtils.showChoiceList(x,y,list){
            // The pick is matched by label text, not index, because the optional network entry
            // shifts the positions.
            val name = list[it]
            when (name) {
                App.getString(R.string.选择文件) -> pickFile(x,y) {
                    callback.invoke(toAbsolutePath(it))
                }
                App.getString(R.string.应用图库) -> Widget.showPathSelector({
                    callback.invoke(it)
                },x,y)
                App.getString(R.string.网络文件) -> {
                    DiaUtils.showInputWithText(App.getString(R.string.网络文件),App.getString(R.string.地址),defaultValue) {
                        callback.invoke(it)
                    }
                }
                App.getString(R.string.文字图标) -> {
                    var def = defaultValue
                    // A non-empty default without exactly six characters after its last '#' keeps
                    // only its first character, followed by a colour code.
                    if(def.substringAfterLast("#")?.length != 6 && def.isNotEmpty()) {
                        def = def.substring(0,1) + DimenUtils.getColorCode()
                    }
                    Widget.showTextImageEditor(def) {
                        callback.invoke(it)
                    }
                }
                "BASE64" -> {
                    DiaUtils.showInputWithText("BASE64","BASE64",defaultValue) {
                        callback.invoke(it)
                    }
                }
                else -> callback.invoke("")
            }


        }
    }

    /**
     * 默认选择的路径
     */
    fun getDefaultPath():String



    /**
     * 文件数据
     * @property storageId Long
     * @property fullPath String
     * @property dirPath String
     * @property basePath String
     */
    class FileData(var storageId:Long,path:String) {
        var fullPath: String = ""
        var dirPath: String = ""
        var basePath: String = ""
        init {
            basePath = AppData.getExtendPath2(storageId)
            // basePath is prepended only when missing. For example, base "/s/" and path
            // "img/a.png" give "/s/img/a.png".
            fullPath = if(path.startsWith(basePath)) {
                path
            }else {
                basePath + path
            }
            // Everything before the last '/' is kept, falling back to basePath when the helper
            // returns null, and a trailing slash is ensured so it works as a prefix:
            // "/s/img/a.png" gives "/s/img/".
            dirPath = fullPath.substringBeforeLast("/") ?: basePath
            if(!dirPath.endsWith("/")) {
                dirPath = "$dirPath/"
            }

        }
    }
}
