package cn.obsavan.apps.extend.mk.data.LiuBiaoQian

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.MkvContext
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPosition

import cn.obsavan.apps.extend.widgets.EvConfig
import event.EventItem

import com.tugoubutu.liulanqi.R

import okhttp3.u_2

@SuppressLint("ViewConstructor")
class QvLiuBiaoQian(context: Context, override val mkv: MkvContext) : FrameLayout(context), MKV {
    var dataView: TagListView? = null
    val dataList = ArrayList<QmDataItem>()

    override var ev = EvConfig()

    override fun load(callback: ((progress: Int) -> Unit)?) {
        dataView?.clear()
        dataList.clear()
        callback?.invoke(60)
        loadData(object : MKV.ResultCallback {
            override fun onResult(result: EONObject, u: u_2?, item: NetItem?) {
                callback?.invoke(100)
                App.runWithActivity {
                    val arrayObj = result.getArrayObj("表项")
                    if(arrayObj != null){
                        fillList(dataList, false,arrayObj,0)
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

    override fun setup(isFirst: Boolean) {
        mkv.data.getEONObj("属性")?.let {
            mkv.run.putObj("界面", it)
        }
        mkv.data.getArrayObj("界面操作")?.let {
            runArray(mkv.run, it, object : MKV.ResultCallback {
                override fun onResult(result: EONObject, u: u_2?, item: NetItem?) {}
            })
        }
        mkv.run.enter("界面")

        val padding = DpUtils.dp(5)
        setPadding(padding, padding, padding, padding)
        dataView = TagListView(context)
        dataView?.setItemLayout(R.layout.o_tag)
        addView(dataView)

        // set when a script event with no or two arguments replaces the default listener
        var clickEvent = false
        var longEvent = false

        mkv.data.getArrayObj("事件")?.datas?.forEach {
            val o = it as? EONObject ?: return@forEach
            val eventItem = EventItem(o)
            if(eventItem.action == null) return@forEach

            when(eventItem.type){
                "点击表项" -> {
                    clickEvent = eventItem.args.isEmpty() || eventItem.args.size == 2
                    dataView?.setOnItemClickListener { view, position, _ ->
                        runItemEvent(eventItem,dataList[position], position,ViewPosition.getX(view).toFloat(),ViewPosition.getY(view).toFloat())
                    }
                }
                "长按表项" -> {
                    longEvent = eventItem.args.isEmpty() || eventItem.args.size == 2
                    dataView?.setOnItemLongClickListener { view, position, _ ->
                        runItemEvent(eventItem, dataList[position], position,ViewPosition.getX(view).toFloat(),ViewPosition.getY(view).toFloat())
                    }
                }
            }
        }

        if(!clickEvent){
            dataView?.setOnItemClickListener { view, position, _ ->
                val datas = (dataList[position] ?: return@setOnItemClickListener)

                var url = datas["地址"] ?: datas["url"] ?: ""

                if (url.length > 0) {
                    if (url.startsWith("q:") && (!url.endsWith(".mk")) && (!url.endsWith(".e3v"))) {
                        url += ".mk"
                    }
                    openUrl(EonE3("打开(\"$url\")"), datas.datas)
                }
            }
        }

        if(!longEvent){
            dataView?.setOnItemLongClickListener { view, position, _ ->
                val datas = dataList.get(position)
                val obj = EONObject()
                obj.put("项目被点击", mkv.data.getEONObj("属性")?.get("项目被点击"))
                showItemMenu(ViewPosition.getX(view).toFloat(),ViewPosition.getY(view).toFloat(),datas.datas,obj)
            }
        }
    }

    override fun restoreRecord(record: EONObject?) {}
}
