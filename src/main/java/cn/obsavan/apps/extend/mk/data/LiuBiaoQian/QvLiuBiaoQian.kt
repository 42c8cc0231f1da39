/*
 * Shows a list of tags in a padded frame, filled from a loaded result and wired to script events
 * from the config. dataView stays null until onInit builds it, so onLoad adds no rows before that.
 * onInit also runs the config's interface actions and sets click and long-press listeners, either
 * script functions or default ones. onLoad clears the view and dataList, loads, and turns each
 * "表项" entry that has a "标题" into a row. dataList is shared with the listeners, which read it by
 * the tapped position.
 */
package cn.obsavan.apps.extend.mk.data.LiuBiaoQian

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPosition

import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.extend.studio.mk.MKFun

import com.tugoubutu.liulanqi.R

import okhttp3.Headers

/**
 * There is no (Context, AttributeSet) constructor, so this view is built only in code, and the
 * lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class QvLiuBiaoQian(context: Context, override val mkv: MKDataHolder) : FrameLayout(context), MKV {
    var dataView: TagListView? = null
    /**
     * Indexes here match the rows in dataView, because the listeners look items up by the tapped
     * position.
     */
    val dataList = ArrayList<QmDataItem>()

    override var ev = EvConfig()

    override fun onLoad(callback: ((progress: Int) -> Unit)?) {
        // MKView runs this off the main thread: the views and the list are cleared there, before the rows come
        App.runOnUi {
            dataView?.clear()
            dataList.clear()
        }
        // Progress reports 60 before the load and 100 once a result arrives.
        callback?.invoke(60)
        load(object : MKV.ParseCallback {
            override fun onResult(result: EONObject, u: Headers?, item: NetItem?) {
                callback?.invoke(100)
                App.runWithActivity {
                    val arrayObj = result.getArrayObj("表项")
                    if(arrayObj != null){
                        toDataList(dataList, false,arrayObj,0)
                        // Untitled entries are dropped before any row is added, which keeps each
                        // row's position equal to its index in dataList.
                        dataList.removeAll { it.datas["标题"] == null }
                        dataList.forEach {
                            val datas = it.datas
                            val item = ListItem()
                            item.name = datas["标题"] ?: return@forEach
                            item.url = datas["地址"] ?: ""
                            dataView?.addItem(item)
                        }
                    }
                }
            }
        })
    }

    override fun onInit(isFirst: Boolean) {
        // The config's "属性" is exposed to scripts as the variable "界面".
        mkv.config.getEONObj("属性")?.let {
            mkv.data.putVariable("界面", it)
        }
        mkv.config.getArrayObj("界面操作")?.let {
            // Interface actions run only for their side effects; the callback ignores the result.
            startParser2(mkv.data, it, object : MKV.ParseCallback {
                override fun onResult(result: EONObject, u: Headers?, item: NetItem?) {}
            })
        }

        val padding = DpUtils.dp(5)
        setPadding(padding, padding, padding, padding)
        dataView = TagListView(context)
        dataView?.applyItemStyle(R.layout.o_tag)
        addView(dataView)

        // set when a script event with no or two arguments replaces the default listener
        var clickEvent = false
        var longEvent = false

        mkv.config.getArrayObj("事件")?.datas?.forEach {
            val o = it as? EONObject ?: return@forEach
            val eventItem = MKFun.parse(o, false)
            if(eventItem.operation == null) return@forEach
            // The event as the scope's function; one that fails to parse goes to the listener.
            EvalVisitor(mkv.data).evalScript(eventItem.toCode("事件"))
            // The parsed function is taken out of the shared function map and captured by the
            // listener; if the script defined none, the event is skipped.
            val fn = mkv.data.functionMap.remove(eventItem.name) ?: return@forEach

            when(eventItem.name){
                "点击表项" -> {
                    // Example: a "点击表项" with one parameter leaves clickEvent false, so the default
                    // listener set below replaces this one.
                    clickEvent = (eventItem.params?.datas?.size ?: 0) == 0 || eventItem.params?.datas?.size == 2
                    dataView?.setOnItemClickListener { view, position, _ ->
                        runListItemEvent(position, dataList[position], ViewPosition.getX(view).toFloat(), ViewPosition.getY(view).toFloat(), mkv.data, fn)
                    }
                }
                "长按表项" -> {
                    longEvent = (eventItem.params?.datas?.size ?: 0) == 0 || eventItem.params?.datas?.size == 2
                    dataView?.setOnItemLongClickListener { view, position, _ ->
                        runListItemEvent(position, dataList[position], ViewPosition.getX(view).toFloat(), ViewPosition.getY(view).toFloat(), mkv.data, fn)
                    }
                }
            }
        }

        if(!clickEvent){
            dataView?.setOnItemClickListener { view, position, _ ->
                val datas = (dataList[position] ?: return@setOnItemClickListener)

                // "地址" wins over "url"; with neither, nothing opens.
                var url = datas.gStr("地址") ?: datas.gStr("url") ?: ""

                if (url.length > 0) {
                    // For example, "q:home" becomes "q:home.mk", while "q:home.e3v" is left as it
                    // is.
                    if (url.startsWith("q:") && (!url.endsWith(".mk")) && (!url.endsWith(".e3v"))) {
                        url += ".mk"
                    }
                    // Backslashes are escaped before quotes so that the backslashes added for
                    // quotes are not doubled; the URL then goes into a 打开(...) script that runs
                    // with the item's data.
                    runTask(EonE3("打开(\"${url.replace("\\", "\\\\").replace("\"", "\\\"")}\")"), datas.datas)
                }
            }
        }

        if(!longEvent){
            dataView?.setOnItemLongClickListener { view, position, _ ->
                val datas = dataList.get(position)
                val obj = EONObject()
                // Only the config's "项目被点击" setting is passed along with the long-pressed item and
                // its screen position.
                obj.put("项目被点击", mkv.config.getEONObj("属性")?.get("项目被点击"))
                longItem(ViewPosition.getX(view).toFloat(),ViewPosition.getY(view).toFloat(),datas.datas,obj)
            }
        }
    }

    /**
     * No record is kept: nothing is restored and record is always null.
     */
    override fun ininRecord(obj: EONObject?) {}
    override val record: EONObject? get() = null
    override fun onAddView(v: View) {}
    override fun onInitView(obj: EONObject?) {}
    override val typeName: String get() = "流标签"
    override fun v(): View = this
}
