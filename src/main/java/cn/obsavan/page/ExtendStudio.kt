/*
 * Lets the user edit the files of one extension record (KuoZhanSql) inside a page with a file-tree
 * drawer and a content frame. onCreateView looks up the record from the "itemId" or "sign"
 * argument and binds the views. onStart then sets up the extension's folder and the tree's tap and
 * long-press menu, and opens the first file. Every file goes through loadFile, which puts one
 * viewer or editor into contentFrame as its only child; getCurrentKr and releaseKr read that
 * child, and the toolbar handler works on it. The state they share is extension, dir and
 * jianEditMode, and onStart must run after onCreateView has bound the views.
 */
package cn.obsavan.page

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.pages.FileEditorView
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.pages.KrJian
import cn.obsavan.apps.extend.pages.KrMain
import cn.obsavan.apps.extend.pages.KrMk
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBeforeLast
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File

/**
 * Editor page for one extension; its state is the loaded record, that record's folder in dir and
 * the Jian edit-mode flag, all set up before any file is loaded.
 */
class ExtendStudio : Page() {

    /**
     * These views are bound by ButterKnife.bind in onCreateView; being lateinit, reading any of
     * them before that bind, or after onCreateView returned the error view instead, throws.
     */
    @BindView(R.id.contentFrame)
    lateinit var contentFrame: FrameLayout
    @BindView(R.id.ttName)
    lateinit var ttName: TextView
    @BindView(R.id.ttPath)
    lateinit var ttPath: TextView
    @BindView(R.id.listFile)
    lateinit var listFile: TreeFileList
    @BindView(R.id.studioDrawer)
    lateinit var studioDrawer: DrawerLayout
    @BindView(R.id.headXian)
    lateinit var headXian: View
    @BindView(R.id.btnJianEditMode)
    lateinit var btnJianEditMode: ImageView

    /**
     * The record being edited; it stays null only when neither argument matched a row, and then
     * onCreateView shows an error view and onStart returns at once.
     */
    var extension: KuoZhanSql? = null


    @SuppressLint("RtlHardcoded")
    @OnClick(R.id.btnMenu,
        R.id.btnMore,
        R.id.btnRun,
        R.id.btnSave,
        R.id.btnJianEditMode
        )
    /**
     * One handler for all five toolbar buttons, dispatched on the clicked view's id.
     */
    fun click(v: View){
        when(v.id){
            R.id.btnJianEditMode -> {
                // The flag is flipped and persisted first, and then the current editor's own file
                // is reloaded so loadFile can rebuild it in the other mode; only .jian files look
                // different between the two modes.
                setJianEditMode(!jianEditMode)

                getCurrentKr()?.getDefaultPath()?.let{ loadFile(it) }
            }

            R.id.btnMenu -> {
                // Gravity.LEFT is used directly, which is why the RtlHardcoded lint check is
                // suppressed on this method.
                if(studioDrawer.isDrawerOpen(Gravity.LEFT)){
                    studioDrawer.closeDrawer(Gravity.LEFT)
                }else{
                    studioDrawer.openDrawer(Gravity.LEFT)
                }
            }
            R.id.btnMore -> {
                // Without a loaded record there is nothing to list, so the button does nothing.
                val ext = extension ?: return
                val view = EdListView(ctx)
                view.setBackgroundColor(App.getColor(R.color.back))
                // Only types 2 and 4 add entries: 2 gets the two theme items, 4 gets the 启用 switch
                // and the reload item; any other type leaves the list empty and ends in the 没有操作哦
                // toast below.
                when(ext.type) {
                    2 -> {
                        view.addItem(EdListItem().apply {
                            img =  "img:zhuti"
                            name = App.getString2(R.string.设为默认主题)
                            type = 16
                        })
                        view.addItem(EdListItem().apply {
                            img = "img:shuaxin"
                            name = App.getString2(R.string.重载应用主题)
                            type = 16
                        })
                    }
                    4 -> {
                        view.addItem(EdListItem().apply {
                            img =  ""
                            name = App.getString2(R.string.启用)
                            // A type 17 item keeps its switch state as the string "true" or
                            // "false" in value, seeded here from ext.enable and rewritten by
                            // checkListener below.
                            type = 17
                            value = ext.enable.toString()
                        })
                        view.addItem(EdListItem().apply {
                            img = "img:shuaxin"
                            name = App.getString2(R.string.重载该插件)
                            type = 16
                        })
                    }
                }
                // Only the id is captured, so the listeners reload the row from LitePal each time
                // instead of saving the ext object held by this page.
                val id = ext.id
                if (view.list.size > 0){
                    val a = UDialog(ctx)
                    // The list pops up 150 dp wide, anchored at the clicked button's screen
                    // coordinates.
                    a.showAtPosition(view,DimenUtils.dpToPx(150),-2,ViewUtils.getX(v),ViewUtils.getY(v))
                    // Items are matched by display name, so each branch compares against the same
                    // localized string that was used to build the item.
                    view.nAdapter?.setOnItemClickListener { _, _, i ->
                        val l = view.list[i]
                        if (l.name == App.getString2(R.string.重载该插件)){
                            a.dismissDialog()
                            // When the row still exists it is disabled, saved and applied, then
                            // set back to enabled; the save and apply after the if write that
                            // enabled state, so the extension is switched off and on again.
                            val c = LitePal.find(KuoZhanSql::class.java, id)
                            if (LitePal.isExist(KuoZhanSql::class.java,"id=?",id.toString())){
                                c.enable = false
                                c.save()
                                ExtendUtils.applyExtensionState(c)
                                c.enable = true
                            }
                            c.save()
                            ExtendUtils.applyExtensionState(c)
                        }
                        if (l.name == App.getString2(R.string.设为默认主题)){
                            a.dismissDialog()
                            DiaUtils.showConfirmWithTitle(App.getString2(R.string.设为默认主题), ext.name, listener = { which ->
                                if (which == 0) {
                                    // which == 0 is the confirm choice; the theme id is then set
                                    // from the record id converted to Int.
                                    AppConfigUtils.setThemeId(extension!!.id.toInt())
                                }
                            })
                        }
                        if (l.name == App.getString2(R.string.重载应用主题)){
                            // The extension's sign is stored under "apps_theme" before the theme
                            // is re-assigned, so the re-applied theme is this extension's.
                            SetupPreferences.putString("apps_theme", ext.sign)
                            // Setting the theme again re-applies it (MainActivity.applyTheme), as the
                            // studio's other menu does.
                            AppConfigUtils.theme = AppConfigUtils.theme
                            a.dismissDialog()
                        }
                    }
                    // A switch toggle first writes the new state back into the item's value
                    // string; for the 启用 item the row is reloaded, its enable flag saved and
                    // ExtendUtils.applyExtensionState run.
                    view.nAdapter?.checkListener = { enable, i->
                        val l = view.list[i]
                        l.value = "$enable"
                        if (l.name == App.getString2(R.string.启用)){
                            val c = LitePal.find(KuoZhanSql::class.java, id)
                            c.enable = enable
                            c.save()
                            ExtendUtils.applyExtensionState(c)
                        }
                    }

                } else {
                    App.echo("没有操作哦")
                }
            }

            R.id.btnRun -> {
                // The current editor is reset before running; reset does not detach it from
                // contentFrame, so getCurrentKr below still returns it for the type check.
                releaseKr()
                val kr = getCurrentKr()
                // For a file editor, a QmPage gets the extension id, the editor's default path and
                // task id 0 as arguments and is passed to Mg.showPage; nothing happens when the
                // editor has no default path.
                if (kr is KrMk || kr is FileEditorView || kr is KrJian){
                    val id = extension!!.id
                    val path = getCurrentKr()?.getDefaultPath() ?: return
                    val page = QmPage()
                    page.upProgress(10)
                    page.arguments = Bundle().apply {
                        putLong("id", id)
                        putString("filePath", path)
                        putInt("taskId", 0)
                    }
                    Mg.showPage(page)
                }
                // For main.eon, the 类型 field decides: 轻站 posts "qm:<id>" to Mg.postLoad, 搜索引擎 asks
                // for a keyword and calls MsoPage.search with it, and any other value only shows a
                // toast.
                if (kr is KrMain){
                    // Like every path in this page, this is dir with the relative name appended
                    // directly.
                    val s = FileIOUtils.readFile2String(dir + "main.eon")
                    val eonObj = EONObject(s)

                    val type = eonObj.getStr("类型")
                    if (type == "轻站"){
                        Mg.postLoad("qm:${extension!!.id}")
                    } else if (type == "搜索引擎") {
                        DiaUtils.showInputWithText(App.getString2(R.string.搜索关键词),"","我的", listener = {
                            releaseKr()
                            MsoPage.search(extension!!.id,it)
                        })
                    } else {
                        App.echo("唔 这个配置文件无视图展示")
                    }
                }
            }
            R.id.btnSave -> {
                // Saving is only releaseKr, so what reset() does on the current editor is all that
                // Save does.
                releaseKr()
            }
            else -> {}
        }
    }

    /**
     * When the Jian or Mk editor has its mCoder panel visible, back hides that panel and returns
     * true; in every other case it returns false. The isInitialized check covers the error-view
     * case, where no views were ever bound.
     */
    override fun goBack(): Boolean {
        when(val kr = if (::mRoot.isInitialized) getCurrentKr() else null){
            is KrJian -> {
                (kr as KrJian).apply {
                    return if (mCoder.visibility == View.VISIBLE) {
                        mCoder.visibility = View.GONE
                        true
                    } else {
                        false
                    }
                }
            }
            is KrMk -> {
                (kr as KrMk).apply {
                    return if (mCoder.visibility == View.VISIBLE) {
                        mCoder.visibility = View.GONE
                        true
                    } else {
                        false
                    }
                }
            }
        }
        return false
    }

    /**
     * Empty until onStart fills in the extension's folder; a non-empty value tells onStart that
     * the folder and tree are already set up.
     */
    var dir=""
    /**
     * s is relative to dir, for example "view/a.jian", and may carry a "?" suffix. The method sets
     * PAGE_URL to "qr:<id>?file=<s>", shows the path and name, closes the drawer, resets and
     * removes the old editor, and then adds one view chosen by the file name.
     */
    fun loadFile(s: String){
        PAGE_URL ="qr:${extension!!.id}?file=$s"
        ttPath.text = s
        // Example: "view/a.jian?x=1" becomes pt "view/a.jian" and the title "a.jian"; the ?: s
        // fallback shows the whole string if substringAfterLast yields null.
        var pt = if(s.contains("?")) s.substringBefore("?")!! else s
        ttName.text = pt.substringAfterLast("/") ?: s

        studioDrawer.closeDrawer(Gravity.LEFT)

        // The old editor is reset before it is removed, so it is released while it is still in the
        // frame.
        releaseKr()
        contentFrame.removeAllViews()

        // One FileData is built per load and shared by whichever view is created, including the
        // text editor that replaces a KrJian after a parse error.
        val view
                = KR.FileData(extension!!.id,s )

        headXian.visibility = View.VISIBLE
        // The mode button is hidden by default and is shown again only for .jian files.
        btnJianEditMode.visibility = View.GONE

        // Only the exact root name matches, so a main.eon inside a subfolder falls through to the
        // text editor.
        if(s == "main.eon") {
            contentFrame.addView(KrMain(ctx, view, extension?.id ?: -1))
        } else if(s.endsWith(".jian")){
            btnJianEditMode.visibility = View.VISIBLE
            // In graphic mode, a parse error shows an alert; confirming it turns the mode off
            // (persisted) and swaps the KrJian for a FileEditorView on the same data.
            if (jianEditMode) {
                // The -1, -1 arguments make the KrJian fill the frame in both width and height
                // (MATCH_PARENT).
                contentFrame.addView(KrJian(ctx, view, parserErrorCallback = {
                    DiaUtils.showAlert("代码出错，无法解析成图示操作模式，请手动排除错误后重试。\n\n$it", listener = {
                        setJianEditMode(false)

                        contentFrame.removeAllViews()
                        contentFrame.addView(FileEditorView(ctx, view))
                    })
                }),-1,-1)
            } else {
                contentFrame.addView(FileEditorView(ctx, view))
            }
        } else if(s.endsWith(".mk")){
            contentFrame.addView(KrMk(ctx, view))
        } else {
            //检查是否是图片
            val ext = UrlUtils.getExtension(s) ?: ""
            var i = false
            arrayOf("png","jpg","gif","ico","jpeg").forEach {
                if(it.lowercase() == ext.lowercase()){
                    i = true
                    return@forEach
                }
            }
            if ( i ){
                // An image is shown in a plain ImageView read from dir + s; it is not a KR, so
                // getCurrentKr returns null while it is open, and Run, Save and back then take no
                // editor action.
                contentFrame.addView(
                    ImageView(
                        context
                    ).also {
                        it.setImageURI(  Uri.fromFile(File(dir+s)))
                    }
                )

                // The return keeps the fallback text editor below from being added on top of the
                // image.
                return
            }

            contentFrame.addView(FileEditorView(ctx, view))
        }
    }

    /**
     * Read once from preferences when the page is built, defaulting to true; the setter is
     * private, so every change goes through setJianEditMode, which also persists it.
     */
    var jianEditMode = SetupPreferences.getBoolean("extendStudioJianEditMode2Click", true)
        private set
    /**
     * Besides saving the flag, this hides the keyboard and swaps the button icon, so it needs
     * btnJianEditMode bound; onCreateView calls it right after binding to match the icon to the
     * stored value.
     */
    fun setJianEditMode(b: Boolean){
        jianEditMode = b
        SetupPreferences.putBoolean("extendStudioJianEditMode2Click", b)
        DimenUtils.hideKeyboard(btnJianEditMode.context,btnJianEditMode,true)
        btnJianEditMode.setImageResource(if(b) R.mipmap.e3dianxuan else R.mipmap.e3shouxie)
    }

    lateinit var mRoot: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On recreation, when the view already exists it is returned as is, without reading the
        // record again.
        if(savedInstanceState != null && ::mRoot.isInitialized){
            return mRoot
        }

        // A non-zero itemId loads the row by id; a non-empty sign argument is checked second and
        // replaces that result when both are given.
        if(arguments?.getLong("itemId") != 0L){
            extension = LitePal.find(KuoZhanSql::class.java, requireArguments().getLong("itemId"))
        }
        if(!arguments?.getString("sign").isNullOrEmpty()){
            extension = LitePal.where("sign=?", requireArguments().getString( "sign")).findFirst(KuoZhanSql::class.java)
        }
        // When neither lookup found a row, the page returns a TextView with the 扩展不存在 text instead
        // of the studio layout, and mRoot stays unset.
        if (extension == null){
            val text = App.getString2(R.string.扩展不存在)
            val errorView = View.inflate(inflater.context, R.layout.f_error, null) as TextView
            errorView.text = text
            return errorView
        }
        mRoot = inflater.inflate(R.layout.page_kz_studio,null)
        ButterKnife.bind(this, mRoot)


        PAGE_TOUCHBACK=false
        setJianEditMode(jianEditMode)

        // upUi runs once the views are bound and runs again on each onStart.
        upUi()

        return mRoot

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Runs on every start: the page name, URL and progress are refreshed each time, but the folder
     * setup, tree listener and first file load happen only once, because dir is non-empty
     * afterwards.
     */
    override fun onStart() {
        super.onStart()

        val e = extension ?: return

        // 设置PageName
        PAGE_PROGRESS = 100
        PAGE_NAME="${App.getString2(R.string.编辑)} ${e.name}"
        PAGE_URL="qr:${e.id}"
        upUi()
        if(dir != "") return

        if(e.sign.isEmpty()){
            // A record with no sign gets the MD5 of " q" plus the current time in milliseconds,
            // saved before its folder is created.
            e.sign=DimenUtils.getMD5(" q${System.currentTimeMillis()}")
            e.save()
        }

        // The folder, its res and view subfolders, and an empty main.eon when there is none are
        // all created, so the final loadFile("main.eon") always finds a file.
        dir= AppData.getExtendPath2(e.id)
        AssetUtils.createDir(dir)
        AssetUtils.createDir("${dir}res")
        AssetUtils.createDir("${dir}view")
        if(!AssetUtils.exists("${dir}main.eon")){
            AssetUtils.writeText("${dir}main.eon", "")
        }

        listFile.loadFolder(dir)
        // The tree callback gets the tapped item and its position, with the Boolean receiver
        // telling tap from long press; both branches return false.
        listFile.clickListener = { data,position ->
            // TreeFileList passes true for a tap: a tap opens the file or folder, a long press shows the menu.
            val long = !this
            val downX = listFile.downX
            val downY = listFile.downY
            if(!long){
                // Type 0 items are folders, and a tap toggles them open or shut; any other item is
                // opened by its path with the dir prefix cut off, so dir + "view/a.js" opens
                // "view/a.js".
                if(data.type != 0){
                    var s = data.path.substring(dir.length)

                    loadFile(s)

                } else if(data.isOpen) listFile.collapseItem(position) else listFile.expandItem(position)
                false
            } else {
                // Folders get this base menu; files also get 克隆副本 at index 1 and, for .jian, .mk,
                // .e3, .js and .e3v files, 复制文件 at index 2. The choice is matched by text later,
                // so the order only affects display.
                val list = arrayListOf(App.getString2(R.string.重命名),App.getString2(R.string.新建文件),App.getString2(R.string.新建文件夹),App.getString2(R.string.粘贴文件),App.getString2(R.string.导入文件),"刷新目录", App.getString2(R.string.删除))
                var mulu=""
                if(data.type == 0){
                    mulu = if(data.path=="/") data.path else "${data.path}/"
                }  else {
                    list.add(1,App.getString2(R.string.克隆副本))
                    for (it in arrayOf(".jian",".mk",".e3",".js",".e3v")){
                        if(data.path.endsWith(it)){
                            list.add(2, App.getString2(R.string.复制文件))
                            break
                        }
                    }
                    mulu =data.path.substringBeforeLast("/")+"/"
                }
                mulu =mulu.substring(dir.length)

                DiaUtils.showChoiceList(downX,downY, dataList = list, listener = {

                    val sel = list[it]

                    if (sel==App.getString2(R.string.复制文件)){
                        // 复制文件 puts a header line "$m_m_m_m-<ext>$" followed by the file's text on
                        // the clipboard; 粘贴文件 below parses the same format.
                        val name=data.path.substringAfterLast(".") ?: ""

                        val content=FileIOUtils.readFile2String(data.path)

                        DimenUtils.SetClipboardText("\$m_m_m_m-$name\$\n$content")

                    } else if (sel==App.getString2(R.string.粘贴文件)){
                        try {
                            // Paste needs a newline and a header line in that format; for example
                            // "$m_m_m_m-js$\nabc" gives ext "js" and content "abc". Any mismatch
                            // or exception falls through to the 粘贴板未复制文件 toast.
                            val s = DimenUtils.取复制内容().trim()
                            if (s.contains("\n")){
                                val c = s.substringBefore("\n") ?: ""
                                val content = s.substringAfter("\n")
                                if (c.startsWith("\$m_m_m_m-")&&c.endsWith("\$")){
                                    val ext = c.substringBetween("m_m_m_m-","\$")
                                    DiaUtils.showInputDefault("粘贴文件","文件名","文件夹","",mulu,"确定","取消") { name, folder ->
                                        val folder0 = folder.trim().let { if(it.length>1&&!it.endsWith("/")) "$it/" else it }
                                        val mb = dir+"$folder0"
                                        File(mb).also {
                                            if(it.exists().not()){
                                                it.mkdirs()
                                            }else{
                                                if(!it.isDirectory){
                                                    //todo 弹出错误信息
                                                }
                                            }
                                        }
                                        // The pasted file goes to dir + folder + name + "." + ext;
                                        // an existing file only shows a toast, otherwise the file
                                        // is written, opened and added to the tree under the
                                        // pressed item.
                                        val mPath = "$mb$name.$ext"
                                        val exists = try { File(mPath).exists() } catch (e: Exception) { false }
                                        if (exists) {
                                            App.echoResId(R.string.文件已存在)
                                        } else {
                                            //创建
                                            FileIOUtils.writeFileFromString(mPath, content)

                                            // 打开文件
                                            loadFile("$folder0$name.$ext")

                                            listFile.createFile(mPath,position,data)
                                        }

                                    }
                                    // Returning here skips the not-copied toast after a valid
                                    // header was found.
                                    return@showChoiceList
                                }
                            }
                        }catch (e: Exception){}
                        App.echo("粘贴板未复制文件")

                    }else if (sel==App.getString2(R.string.克隆副本)){
                        // Numbering starts at 2 and counts up until the name is free in mulu:
                        // "a.js" tries "a2.js", then "a3.js"; a name without a dot gets the number
                        // appended. The free name is only the dialog's default, and the entered
                        // name is checked again.
                        var name=data.name
                        var newname=""
                        var isRep=true//false为不重复
                        var count=1
                        while (isRep){

                            count+=1

                            newname=if (name.contains(".")){
                                "${name.substringBeforeLast(".")}" +
                                        "$count.${name.substringAfterLast(".")}"
                            }else{"$name$count"}

                            isRep = File("$dir${mulu}$newname").exists()

                        }

                        DiaUtils.showInputWithText(App.getString2(R.string.文件名),"", newname, listener = {
                            val na= "$dir$mulu$it"

                            val exists = try { File(na).exists() } catch (e: Exception) { false }
                            if(exists){
                                //重复
                                DiaUtils.showMessage(App.getString2(R.string.文件已存在))


                            }else{

                                // The copy goes into the same folder as the source, and the new
                                // entry is inserted into the tree next to the pressed item.
                                FileUtils.copy(data.path,"$dir$mulu$it")
                                listFile.createFile("$dir$mulu$it",position,data)
                            }

                        })

                    } else if(sel == App.getString2(R.string.重命名)) {
                        // Empty or unchanged names are ignored; the new name stays in the same
                        // parent folder, and a name already taken there only shows an error.
                        DiaUtils.showInputWithText(App.getString2(R.string.重命名),App.getString2(R.string.名称), data.name, listener = {
                            if(it.trim().isEmpty()) return@showInputWithText

                            if(it == data.name) return@showInputWithText

                            // 重命名文件
                            val file = data.path.substringBeforeLast("/") + "/" + it
                            val exists = try { File(file).exists() } catch (e: Exception) { false }
                            if(exists){
                                DiaUtils.showMessage("${App.getString2(R.string.错误)}: ${App.getString2(R.string.文件名重复)}")
                            } else {
                                // A file that is open in the current editor is reset and removed
                                // from the frame before it is moved on disk.
                                if(data.type != 0){
                                    // 释放 KrObj
                                    val kr = getCurrentKr()

                                    if(kr?.getDefaultPath() == data.path){
                                        kr?.reset()
                                        contentFrame.removeAllViews()
                                    }
                                }
                                // FileUtils.rename takes only the new name; the tree item's path
                                // and name are then updated in place and redrawn with
                                // re(position), and a renamed file is reopened at its new relative
                                // path.
                                FileUtils.rename(data.path, it)
                                data.path = file
                                data.name = it

                                listFile.re(position)
                                if(data.type != 0){
                                    // 打开文件
                                    var s = file.substring(dir.length)
                                    loadFile(s)
                                }
                            }
                        })
                    } else if (sel==App.getString2(R.string.新建文件)){

                        // The chosen index picks the extension to append, and the last entry, 其它,
                        // adds none: choosing "js" with the name "a" gives "a.js", while the name
                        // "js" stays "js".
                        val list = listOf("mk","jian","e3v","js","txt","其它")

                        DiaUtils.showChoiceList(downX,downY,list, listener = {

                            DiaUtils.showInputDefault(App.getString2(R.string.文件名),App.getString2(R.string.文件名),App.getString2(R.string.文件夹),"",mulu,App.getString2(R.string.创建),App.getString2(R.string.取消)) { name, folder ->
                                    if(name.trim().isEmpty()) return@showInputDefault

                                    val folder0 = folder.trim().let { if(it.length>1&&!it.endsWith("/")) "$it/" else it }
                                    var fileName = name.trim()
                                    if(it<list.size-1){
                                        if(fileName != list[it])
                                            fileName = "$fileName.${list[it]}"

                                    }

                                    // An existing path only shows a toast; otherwise an empty file
                                    // is written, the whole tree is reloaded, the new path is
                                    // opened in the tree and the file is loaded.
                                    val mPath ="$dir$folder0$fileName"

                                    if (AssetUtils.exists(mPath)) {
                                        App.echo(App.getString2(R.string.文件已存在))
                                    } else {
                                        //创建
                                        AssetUtils.writeText(mPath, "" )

                                        //刷新树
                                        listFile.loadFolder(dir)
                                        listFile.openPath(mPath)

                                        loadFile("$folder0$fileName")


                                    }

                                }
                        })

                    }  else if (sel==App.getString2(R.string.导入文件)){

                        // Import picks a path starting from external storage; the default name is
                        // its last segment without any "?" suffix, so "/sdcard/x/b.png?1" gives
                        // "b.png". The copy lands in mulu under the trimmed name and is added to
                        // the tree as a folder or a file, matching the source.
                        Widget.showFileDialog(AppData.externalStoragePath, true, {   a->

                            var f = try {

                                a.let {
                                    val k = if (it.contains("?")) it.substring(0, it.indexOf("?")) else it
                                    val i=k.lastIndexOf("/")
                                    if(i==-1) k
                                        else{k.substring(i+1)}
                                }

                            }catch (e:Exception){
                                null
                            }

                            // 输入文件名称
                            DiaUtils.showInputWithText(App.getString2(R.string.名称),App.getString2(R.string.名称),f?:"") { n ->
                                val dPath = dir+mulu + n.trim()
                                FileUtils.copy(a,dPath)
                                if (File(a).isDirectory){
                                    listFile.createDirectory(dPath,position,data)
                                }else{
                                    listFile.createFile(dPath,position,data)
                                }

                            }

                        },downX,downY,ext = "")

                    } else if(sel == App.getString2(R.string.新建文件夹)) {
                        // The folder is made only when nothing exists at the path, and then
                        // inserted into the tree; an existing path leaves everything unchanged.
                        DiaUtils.showInputSimple(App.getString2(R.string.名称),App.getString2(R.string.名称)) {
                            val p = dir+ mulu+it.trim()
                            val exists = try { File(p).exists() } catch (e: Exception) { false }
                        if (!exists){
                            File(p).also {
                                if(it.exists().not()){
                                    it.mkdirs()
                                }else{
                                    if(!it.isDirectory){
                                        //todo 弹出错误信息
                                    }
                                }
                            }


                                listFile.createDirectory(p,position,data)

                            }
                        }
                    }else if(sel == "刷新目录") {
                        // Refresh rebuilds the whole tree from dir, dropping any items that were
                        // inserted by hand.
                        listFile.loadFolder(dir)
                    }else if(sel == "删除"){
                        // After confirmation (which == 0), the item is removed from the tree first
                        // and then deleted on disk through AssetUtils.deleteFile.
                        DiaUtils.showConfirmWithTitle(App.getString2(R.string.删除确认),"${App.getString2(R.string.删除)}: ${data.name}", listener = { i ->
                            if(i == 0){
                                listFile.deleteItem(position)
                                // 删除文件
                                AssetUtils.deleteFile(data.path)
                            }
                        })
                    }

                })
                // false: the long press is consumed, so no tap follows it
                false
            }
        }

        // The first file opened is the "editFile" argument when it names an existing file under
        // dir, otherwise main.eon; this runs only on the first start.
        val openedEditor = requireArguments().getString("editFile")
        if (!openedEditor.isNullOrEmpty() && AssetUtils.exists(dir+openedEditor)){
            loadFile(openedEditor)
        } else {
            loadFile("main.eon")
        }


    }

    // 获取当前编辑器的对象
    fun getCurrentKr(): KR? {
        // Both helpers look only at the first child of contentFrame, which loadFile keeps as the
        // single view; a non-KR child such as an image counts as no editor.
        if(contentFrame.childCount > 0 && contentFrame.getChildAt(0) is KR){
            return contentFrame.getChildAt(0) as KR
        }
        return null
    }

    // 释放当前编辑器对象
    fun releaseKr(){
        // reset() leaves the view attached to the frame; callers that replace it remove the views
        // themselves.
        if(contentFrame.childCount != 0 && contentFrame.getChildAt(0) is KR){
            (contentFrame.getChildAt(0) as KR).reset()
        }
    }


    companion object{
        const val ZERO = 0
    }
}
