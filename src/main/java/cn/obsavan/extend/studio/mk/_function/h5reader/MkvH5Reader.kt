/*
 * Hosts an H5ReaderView inside a FrameLayout as an MKV view. The suspend onInitView builds the
 * reader on the main thread, routes its title, value lookups and end events to mkv, and starts a
 * load if the node has a 属性 object. onLoad later fetches a result and puts its 标题 and 正文 into the
 * same reader. The record methods store nothing.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.page.read.H5ReaderView
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.s_2

class MkvH5Reader(context: Context, override val mkv: MkContext) : FrameLayout(context), MKV {

    /**
     * Null until the suspend onInitView has run; until then onLoad's setContent call does nothing.
     */
    var reader: H5ReaderView? = null

    override var ev = JianViewObjectData()

    override fun getTypeName(): String = "H5阅读框"

    override fun getRecord(): EON? = null

    override fun ininRecord(eon: EON?) {}

    override fun onAddView(view: View) {}

    override fun onInitView(viewAttr: EON?) {}

    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean): Unit? {
        onInitView(viewAttr)
        // Creating and adding the view runs on the main dispatcher, and the result is null when
        // the node has no 属性 object.
        return withContext(Dispatchers.Main) {
            reader = H5ReaderView(context, object : H5ReaderView.ReaderListener {
                override fun onTitle(title: String) {
                    mkv.listener?.setTitle(title)
                }

                override fun getPageSign(): String = "h5reader"

                override fun getValue(key: String): String {
                    // Turns the system function's result into a string: node types give their
                    // value, other Nodes give toString, and anything else gives an empty string.
                    return when (val value = mkv.jianApi.pJianSystemFun("读源码2JSON2", key)) {
                        is String -> value
                        is Number -> value.toString()
                        is E3Node -> value.value
                        is JsNode -> value.value
                        is E2Node -> value.value
                        is Node -> value.toString()
                        else -> ""
                    }
                }

                override fun onEnd(errorCount: Int) {
                    mkv.listener?.onEnd()
                }

                override fun onLoadComplete() {}

                override fun onProgress(progress: Int) {}

            })
            addView(reader)
            mkv.node.getEONObj("属性")?.let {
                // A missing referer falls back to a fixed URL; a missing head or body becomes an
                // empty string.
                val referer = it.getStr("referer") ?: "http://www.google.com"
                val head = it.getStr("head") ?: ""
                val body = it.getStr("body") ?: ""
                reader!!.load(referer, head, body)
            }
        }
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        // Reports 50 before the request and 100 once the result arrives; missing fields become an
        // empty title or content.
        progressCallback?.invoke(50)
        load(object : MKV.LoadCallback {
            override fun onResult(result: EON, response: s_2?, item: NetItem?) {
                val title = result.getStr("标题") ?: ""
                val content = result.getStr("正文") ?: ""
                reader?.setContent(title, content)
                progressCallback?.invoke(100)
            }
        })
    }
}
