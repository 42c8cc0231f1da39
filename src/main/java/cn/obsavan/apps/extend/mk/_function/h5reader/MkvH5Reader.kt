/*
 * Shows an H5ReaderView inside a FrameLayout as an MKV component. onInitView attaches the reader
 * and seeds it from the configuration's "属性" object. onLoad then runs the inherited load and
 * writes the result's "标题" and "正文" fields into the reader. Reader callbacks pass the page title
 * and head colour on to mkv.listener. Most other overrides defer to the MKV defaults or do
 * nothing.
 */
package cn.obsavan.apps.extend.mk._function.h5reader

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.script.app.ScriptCall
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.read.H5ReaderView

import okhttp3.Headers

class MkvH5Reader(
        context: Context,
        override val mkv: MKDataHolder,
        ) : FrameLayout(context), MKV {

    /**
     * The listener is created with the view, so mkv.listener is read again at each callback, and
     * events are dropped while it is null.
     */
    private val reader = H5ReaderView(context, object : H5ReaderView.ReaderListener {
        override fun getPageSign(): String = "h5reader"
        override fun onProgressChanged2(new: Int) {}
        override fun onTitleReceived(title: String) {
            mkv.listener?.onTextChanged(title)
        }

        override fun onHeadColorChanged(color: Int) {
            mkv.listener?.onIndexChanged(color)
        }

        override fun onLoadComplete() {}
    })



    override fun setItemInfo(itemId: Long, parserFilePath: String) {
    }

    override fun setEditer2Sel(isSel: Boolean) {
        super.setEditer2Sel(isSel)
    }

    override fun onInitView(par: EONObject?) {
        addView(reader)

        // Without a "属性" object nothing is loaded here. Missing keys fall back to a fixed referer
        // and an empty head and body.
        val par2 = mkv.config.getEONObj("属性")
        if(par2 != null) {
            reader.loadContent(
                par2.getStr("referer") ?: "http://www.google.com",
                par2.getStr("head") ?: "",
                par2.getStr("body") ?: ""
            )
        }
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun onLoad(onProgress: ((progress: Int) -> Unit)?) {
        // onProgress gets 50 before parsing starts and 100 only inside onResult, after the content
        // has been set.
        onProgress?.invoke(50)
        load(object : MKV.ParseCallback{
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                reader.setContentHtml(
                    result.getStr("标题") ?: "",
                    result.getStr("正文") ?: ""
                )

                onProgress?.invoke(100)
            }
        })

    }

    /**
     * record is always null and ininRecord ignores its argument, so this view keeps no record
     * state.
     */
    override val record: EONObject?
        get() = null

    override fun onAddView(view: View) {
    }

    override fun gFun(scope: LocalScope, c: ScriptCall): Any? {
        return super.gFun(scope, c)

    }

    override var ev: EvConfig = EvConfig()

    override val typeName: String
        get() = "H5阅读框"

    override fun upViewData(isSave: Boolean) {
        super.upViewData(isSave)
    }

    override fun repar() {
        super.repar()
    }

    override fun ininRecord(record: EONObject?) {
    }

    override fun setPar(key: String, value: Any): Any? {
        return super.setPar(key, value)
    }

    override fun onKill() {
        super.onKill()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBack(): Boolean {
        return false
    }

    /**
     * Returns the FrameLayout itself, which holds the reader only after onInitView has added it.
     */
    override fun v(): View {
        return this
    }


}
