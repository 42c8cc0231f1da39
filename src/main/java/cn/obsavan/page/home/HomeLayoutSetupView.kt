/*
 * Builds a scrollable settings screen for the home page and keeps its choices in one EONObject
 * tree. The tree's top-level keys are 背景, 搜索框, LOGO, 项目 and 扫码按钮. inin stores the tree in data and
 * redraws each section container. Every control then edits its section's sub-object and passes it
 * to updateItem, which writes it back into data (or drops the key) and hands the whole tree plus
 * the changed key to onUpDataListener. upLogo and upScan redraw their own section whenever its
 * mode tag changes, and both use selimagePath to pick icon paths.
 */
package cn.obsavan.page.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.view.setup.SetupScrollView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.ColorUtils
import com.tugoubutu.liulanqi.R
import java.io.File

@SuppressLint("SetTextI18n")
class HomeLayoutSetupView(context: Context, attrs: AttributeSet?) : SetupScrollView(context, attrs) {
    /**
     * {
     *  背景:{},
     *  搜索框:{},
     *  LOGO:{},
     *  项目:{}
     * }
     */
    var data: EONObject?=null
    /**
     * Each section gets one vertical container. inin, upLogo and upScan clear and refill them, so
     * the order in which init adds them is the on-screen order.
     */
    val set_back: LinearLayout
    val set_logo: LinearLayout
    val set_search: LinearLayout
    val set_bookmark: LinearLayout
    val set_scan: LinearLayout

    /**
     * Called after every edit with the whole tree and the top-level key that changed. The reset
     * button passes an empty key.
     */
    var onUpDataListener: (((n: EONObject,key: String)->Unit))?=null

    init {
        addTextItem(getRoot(),"首页定制").setPadding(0,DimenUtils.dp(20),0,DimenUtils.dp(10))
        addDivider()
        set_back = LinearLayout(context,attrs).apply {
            orientation = LinearLayout.VERTICAL
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The later three containers are
        // added with default layout params instead.
        getRoot().addView(set_back,-1,-2)

        addDivider()
        set_logo = LinearLayout(context,attrs).apply {
            orientation = LinearLayout.VERTICAL
        }
        getRoot().addView(set_logo,-1,-2)

        addDivider()
        set_search = LinearLayout(context,attrs).apply {
            orientation = LinearLayout.VERTICAL
        }
        getRoot().addView(set_search)

        addDivider()
        set_bookmark = LinearLayout(context,attrs).apply {
            orientation = LinearLayout.VERTICAL
        }
        getRoot().addView(set_bookmark)

        addDivider()
        set_scan = LinearLayout(context,attrs).apply {
            orientation = LinearLayout.VERTICAL
        }
        getRoot().addView(set_scan)

        addDivider()
        addTextItem(getRoot(),"恢复默认配置").apply {
            setPadding(0,DimenUtils.dp(20),0,DimenUtils.dp(20))
            // 载入默认配置并通知监听者
            setOnClickListener {
                // The default tree has empty sections except an 80 by 80 LOGO. inin rebuilds every
                // section from it before the listener is told.
                inin(EONObject("{背景:{},搜索框:{},LOGO:{宽度:80,高度:80},项目:{}}"))
                updateItem("",null)
            }
        }
    }

    /**
     * A null obj removes the key so the section falls back to its defaults; otherwise obj replaces
     * whatever was stored under key. With data still null nothing is stored, but the listener is
     * still called.
     */
    fun updateItem(key: String,obj: EONObject?) {
        val n = data
        if(n != null) {
            if(obj == null) {
                n.getDatas().remove(key)
            } else {
                n.put(key,obj)
            }
        }
        // If inin was never called, the listener gets a new empty EONObject, so it is never handed
        // null.
        onUpDataListener?.invoke(data?: EONObject(),key)
    }

    /**
     * data is assigned before the UI block, so every callback built inside it writes into this
     * same tree.
     */
    fun inin(eon: EONObject) {
        data = eon
        App.runOnUi {
            // A missing section becomes a fresh empty object here. It only enters data once a
            // control under it calls updateItem.
            var eon2 = eon.getEONObj("背景")
            if (eon2 == null) eon2 = EONObject()
            val background = eon2
            set_back.removeAllViews()
            addSectionTitle(set_back,"背景")
            addTagGroup(set_back, { view, i ->
                val bg = (data?:EONObject()).getEONObj("背景")?:EONObject()
                when(i) {
                    1->{
                        Widget.showImageSelector {
                            bg.put("图片",it)
                            // The inner 背景 field records the chosen mode: 1 for image, 2 for
                            // colour. It is read back when the tag group is built.
                            bg.put("背景",i)
                            updateItem("背景",bg)
                            updateTagSelection(view.parent as ViewGroup,i)
                        }
                    }
                    2->{
                        var d = 0
                        try {
                            // A missing or unparsable 底色 leaves d at 0 as the colour tool's
                            // starting value.
                            d = Color.parseColor(bg.getStr("底色")?:"")
                        } catch (e: Exception) {
                        }
                        Widget.showColorTools(d, false) { color ->
                            bg.put("底色", ColorUtils.int2RgbString(color))
                            bg.put("背景", i)
                            updateItem("背景", bg)
                            updateTagSelection(view.parent as ViewGroup, i)
                        }
                    }
                    else->{
                        // Choosing 无 empties the object and removes the whole 背景 key from data.
                        bg.getDatas().clear()
                        updateItem("背景",null)
                        updateTagSelection(view.parent as ViewGroup,i)
                    }
                }
            },"无","图片","颜色").apply {
                val n = background.getInt("背景")?:0
                // A stored mode outside 0..2, for example 5, selects tag 0.
                updateTagSelection(this,if(n < 0 || n > 2) 0 else n)
            }
            upLogo(eon.getEONObj("LOGO")?:EONObject())

            var eon3 = eon.getEONObj("搜索框")
            if (eon3 == null) {
                eon3 = EONObject()
            }
            val search = eon3
            set_search.removeAllViews()
            addSectionTitle(set_search,"搜索框")
            addColorItem(set_search,"底色",search.str("底色",""),{ d->
                search.put("底色",d)
                updateItem("搜索框",search)
            })
            addColorItem(set_search,"边框颜色",search.str("边框颜色",""),{ d->
                search.put("边框颜色",d)
                updateItem("搜索框",search)
            })
            // Border width runs 0 to 6dp, default 1. Unlike the 项目 bars, the bar value is shown
            // and stored directly.
            addSeekItem(set_search,"边框粗细","${search.int("边框粗细",1)}dp",search.int("边框粗细",1),6,{ i,_tv->
                _tv.text = "${i}dp"
                search.put("边框粗细",i)
                updateItem("搜索框",search)
            });
            addSeekItem(set_search,"透明度","${search.int("透明度",0)}%",search.int("透明度",0),100,{ i,_tv->
                _tv.text = "${i}%"
                search.put("透明度",i)
                updateItem("搜索框",search)
            });
            addSeekItem(set_search,"圆角","${search.int("圆角",50)}%",search.int("圆角",50),100,{ i,_tv->
                _tv.text = "${i}%"
                search.put("圆角",i)
                updateItem("搜索框",search)
            });
            addSeekItem(set_search,"高度","${search.int("高度",45)}dp",search.int("高度",45),90,{ i,_tv->
                _tv.text = "${i}dp"
                search.put("高度",i)
                updateItem("搜索框",search)
            });

            var eon4 = eon.getEONObj("项目")
            if (eon4 == null) {
                eon4 = EONObject()
            }
            val bookmark = eon4
            set_bookmark.removeAllViews()
            addSectionTitle(set_bookmark,"项目")
            run {
                val i = bookmark.int("图标大小", 39)
                // Icon size is stored in dp, but the bar holds size minus 10. The default 39
                // starts the bar at 29, and a max of 50 gives sizes from 10 to 60dp.
                addSeekItem(set_bookmark, "图标大小", "${i}dp", i - 10, 50, { vi, _tv ->
                    val a = vi + 10
                    _tv.text = "${a}dp"
                    bookmark.put("图标大小", a)
                    updateItem("项目", bookmark)
                })
            }
            run {
                val i = bookmark.int("圆角", 100)
                addSeekItem(set_bookmark, "圆角", "${i}%", i, 100, { vi, _tv ->
                    _tv.text = "${vi}%"
                    bookmark.put("圆角", vi)
                    updateItem("项目", bookmark)
                })
            }
            run {
                val i = bookmark.int("名称大小", 11)
                // Uses the same offset scheme with 8: the default 11 starts the bar at 3, giving 8
                // to 18dp.
                addSeekItem(set_bookmark, "名称大小", "${i}dp", i - 8, 10, { vi, _tv ->
                    val a = vi + 8
                    _tv.text = "${a}dp"
                    bookmark.put("名称大小", a)
                    updateItem("项目", bookmark)
                })
            }
            // The 扫码按钮 section is not in the default tree written by the reset button, so after a
            // reset it starts from an empty object.
            upScan(eon.getEONObj("扫码按钮")?: EONObject())
        }
    }

    /**
     * Shows a four-entry menu at the given screen point and reports one path string. The first
     * entry reports "default", and the next two report the picked path or image. For a web icon it
     * reports the resolved URL, but only after the download into m_logo.jpg under the files
     * directory succeeds. An invalid URL or a failed download shows a message and never calls
     * back.
     */
    fun selimagePath(downX: Float,downY: Float,callback: ((s: String)->Unit)) {
        DiaUtils.showChoiceStrings(downX,downY,{
            when(it) {
                0->{
                    callback("default")
                }
                1->{
                    Widget.showPathSelector({
                        callback(it)
                    },downX,downY)
                }
                2->{
                    Widget.showImageSelector {
                        callback(it)
                    }
                }
                3->{
                    DiaUtils.inputDialog("输入图标地址") {
                        var url = it

                        url = UrlUtils.resolveUrl(url,null)
                        if (!UrlUtils.isValidUrl(url)) {
                            DiaUtils.showMessage("地址无效")
                        } else {
                            val f = File("${AppData.filesDirPath}m_logo.jpg")
                            NetUtils.download(url, f) {
                                if (!it) {
                                    DiaUtils.showMessage("加载图标失败")
                                } else {
                                    callback(url)
                                }
                            }
                        }
                    }
                }
            }
        }, "默认图标", "系统图标", "外部文件", "网络图标")
    }

    /**
     * Rebuilds the LOGO section from eon, whose LOGO field holds the mode: 0 image, 1 text, 2
     * none. Each tag tap stores the mode and redraws, so the rows below match the selected tag.
     * eon is the same object handed to updateItem, so edits build up in it.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun upLogo(eon: EONObject) {
        set_logo.removeAllViews()
        addSectionTitle(set_logo,"LOGO")
        addTagGroup(set_logo, { _, i ->
            if(i == 1) {
                // Text mode is stored only inside the input callback, after the entered 文字 is
                // saved.
                DiaUtils.showInputWithText(App.resString(R.string.文字),"",eon.str("文字","")) {
                    eon.put("文字",it)
                    eon.put("LOGO",i)
                    upLogo(eon)
                    updateItem("LOGO",eon)
                }
            } else {
                eon.put("LOGO",i)
                updateItem("LOGO",eon)
                upLogo(eon)
            }
        },"图片","文字","无").apply {
            updateTagSelection(this,eon.int("LOGO",0))
        }
        // 0.图片 1.文字 2.无
        when(eon.int("LOGO",0)) {
            0-> {
                // Writing the mode back turns a missing LOGO key into an explicit 0.
                eon.put("LOGO",0)
                val a1 = addClickValueItem(set_logo,"图标",eon.str("路径","img:logo"))
                val tvalue = a1.findViewById<TextView>(R.id.value)
                a1.setOnClickListener {
                    selimagePath(ViewUtils.getX(tvalue).toFloat(), ViewUtils.getY(tvalue).toFloat()) { path ->
                        var s = path
                        // The picker's "default" becomes the built-in img:logo path.
                        if (s == "default") {
                            s = "img:logo"
                        }
                        eon.put("LOGO",0)
                        eon.put("路径",s)
                        tvalue.text = s
                        updateItem("LOGO",eon)
                    }
                }
                run {
                    // The defaults of 80 start both bars at 70. Width max 300 allows 10 to 310dp,
                    // and height max 150 allows 10 to 160dp.
                    val w = eon.int("宽度", 80)
                    val h = eon.int("高度", 80)
                    // The bar starts at the stored width minus 10. A move to progress i shows and
                    // stores i + 10dp.
                    addSeekItem(set_logo, "宽度", "${w}dp", w - 10, 300, { i, _tv ->
                        _tv.text = "${i + 10}dp"
                        eon.put("宽度", i + 10)
                        updateItem("LOGO", eon)
                    })
                    addSeekItem(set_logo, "高度", "${h}dp", h - 10, 150, { i, _tv ->
                        _tv.text = "${i + 10}dp"
                        eon.put("高度", i + 10)
                        updateItem("LOGO", eon)
                    })
                }
            }
            1-> {
                run {
                    // Font size uses the same minus-10 offset. The default 10 starts the bar at 0,
                    // giving a range of 10 to 110dp.
                    val s = eon.int("字体大小", 10)
                    addSeekItem(set_logo, "字体大小", "${s}dp", s - 10, 100, { i, _tv ->
                        _tv.text = "${i + 10}dp"
                        eon.put("字体大小", i + 10)
                        updateItem("LOGO", eon)
                    })
                }
                run {
                    val s = eon.boolear("粗体",false)
                    addSwitchItem(set_logo,"粗体",s).setOnCheckedChangeListener { _, isChecked ->
                        eon.put("粗体",isChecked)
                        updateItem("LOGO",eon)
                    }
                }
                run {
                    val s = eon.boolear("斜体",false)
                    addSwitchItem(set_logo,"斜体",s).setOnCheckedChangeListener { _, isChecked ->
                        eon.put("斜体",isChecked)
                        updateItem("LOGO",eon)
                    }
                }
            }
            else->{
                // Any other mode, such as 2 or a negative value, is saved as 2 and reported, so
                // every redraw in this mode also calls the listener.
                eon.put("LOGO",2)
                updateItem("LOGO",eon)
            }
        }
    }

    /**
     * Follows the same pattern as upLogo for the 扫码按钮 section. 图标 is 0 for a custom icon and 1 for
     * none, and each tag tap stores it, notifies the listener and redraws. Only mode 0 shows a
     * path row; its displayed 默认 is not written into eon until a path is picked.
     */
    fun upScan(eon: EONObject) {
        set_scan.removeAllViews()
        addSectionTitle(set_scan,"扫码按钮")
        addTagGroup(set_scan, { _, i ->
            eon.put("图标",i)
            updateItem("扫码按钮",eon)
            upScan(eon)
        },"图标","无").apply {
            updateTagSelection(this,eon.int("图标",0))
        }

        when(eon.int("图标",0)) {
            0-> {
                val a1 = addClickValueItem(set_scan,"路径",eon.str("路径","默认"))
                val tvalue = a1.findViewById<TextView>(R.id.value)
                a1.setOnClickListener {
                    selimagePath(ViewUtils.getX(tvalue).toFloat(), ViewUtils.getY(tvalue).toFloat()) { path ->
                        var s = path
                        if (s == "default") {
                            // Here the default choice maps to the built-in img:saoma path rather
                            // than img:logo.
                            s = "img:saoma"
                        }
                        eon.put("路径",s)
                        tvalue.text = s
                        updateItem("扫码按钮",eon)
                    }
                }
            }
        }
    }

}
