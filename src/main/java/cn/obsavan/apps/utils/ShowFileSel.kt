/*
 * Opens a file picker on the current activity and passes the chosen path to callback. With a
 * nonzero x, it shows a FileSelectorView in a Widget.showUDialog popup, filtered by the given
 * suffixes and starting at defDir. With x exactly 0F, it calls FileSelector.show instead, and
 * defDir and the suffixes go unused.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.page.ivue.FileSelector
import cn.obsavan.page.ivue.FileSelectorView

class ShowFileSel(
    private val x:Float,
    private val y:Float,
    private val callback: (String) -> Unit
,private val defDir:String,vararg private val hzs:String):() -> Unit {
    override fun invoke() {
        App.runOnActivity {
            // Only x is checked, so any y with x equal to 0F takes the FileSelector.show branch.
            if(x!=0F){
                val root = FileSelectorView(it)
                Widget.showUDialog(root,x,y,0,0){
                    var initPath = defDir

                    val onSelected: (String) -> Unit = {
                        pathName ->
                        it.dismiss()
                        if(pathName.isNotEmpty()) {
                            callback.invoke(pathName)
                        }
                    };
                    // Empty suffixes are skipped so they never enter the filter.
                    for(a in hzs.clone()){
                        if(a.isNotEmpty())
                            root.suffixes.add(a)
                    }
                    root.onSelectListener = onSelected
                    // Falls back to the "fileSelector" setting, with AppData.externalStoragePath passed as its
                    // fallback.
                    if(initPath.isEmpty()){
                        initPath = SetupPreferences.getString("fileSelector",AppData.externalStoragePath)
                    }
                    root.loadDir(/* 路径 = */ initPath);
                }
            }else {
                FileSelector.show(it, null, callback)
            }
        }
    }
}
