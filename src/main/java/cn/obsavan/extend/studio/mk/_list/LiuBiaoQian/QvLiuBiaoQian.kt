/*
 * A FrameLayout module that shows a tappable list of tags built from loaded data. onInitView must
 * run first, on the main thread, because it creates the TagListView that everything else reaches
 * through a null-safe reference. onInit then installs the default tap handler, which opens an
 * item's address, and the default long-press handler. addListener can set script handlers on the
 * same list. onLoad fills dataList and the view together, so a position reported by the list is an
 * index into dataList. Most other overrides only pass through to MKV.
 */
package cn.obsavan.extend.studio.mk._list.LiuBiaoQian

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkvInfo
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node

import com.tugoubutu.liulanqi.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.s_2

import java.util.ArrayList

@SuppressLint("ViewConstructor")
class QvLiuBiaoQian(
    context: Context,
    override val mkv: MkvInfo
): FrameLayout(context), MKV {

    override var ev: JianViewObjectData = JianViewObjectData()

    /**
     * This stays null until onInitView runs, so listener and load calls made earlier change
     * nothing.
     */
    var dataView : TagListView? = null

    /**
     * No record is kept: the getter returns null, and ininRecord ignores the EON it is given.
     */
    override val record: EON?
        get() = null

    override fun ininRecord(eon: EON?) {

    }

    /**
     * Each event has two accepted names. A handler builds a JianLei2 from the node, the position
     * and that item's EON, then runs the node. Any other name goes to super.
     */
    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when(name){
            "项目被点击","点击表项" -> dataView?.setOnItemClickListener { v, p,item ->
                val lei = JianLei2(data,j2,p, dataList[p].toEon())
                // The item's own data map is copied into the script variables, so the node can
                // read its fields by name.
                lei.getVars().putAll(dataList[p].getDatas())
                // When the listener gives no view, the x and y conf entries are simply left unset.
                if(v != null) {
                    lei.setConf("x", ViewUtils.getX(v))
                    lei.setConf("y",ViewUtils.getY(v))
                }
                Jian.runNode(j2 , lei)
            }
            "项目被长按","长按表项" -> dataView?.setOnItemLongClickListener{ v,p,item ->
                val lei = JianLei2(data,j2,p, dataList[p].toEon())
                lei.getVars().putAll(dataList[p].getDatas())
                if(v != null) {
                    lei.setConf("x", ViewUtils.getX(v))
                    lei.setConf("y",ViewUtils.getY(v))
                }
                Jian.runNode(j2 , lei)
            }
            else -> super.addListener(name,j2,data)
        }
    }

    override val typeName: String
        get() = "流标签模块"


    /**
     * These bodies are empty or return true. In the shown code the handlers are run through
     * addListener, not through these methods.
     */
    @JianEvent
    fun 项目被点击(){}

    @JianEvent
    fun 项目被点击(
        @JianParName(name = "索引")
        index:Int,
        @JianParName(name = "表项数据")
        itemdata:EON
    ){}

    @JianEvent
    fun 项目被长按():Boolean{
        return true
    }

    @JianEvent
    fun 项目被长按(
        @JianParName(name = "索引")
        索引:Int,
        @JianParName(name = "表项数据")
        itemdata:EON
    ):Boolean{
        return true
    }


    /**
     * This override and the ones that follow forward to MKV unchanged.
     */
    override fun pFun(api: JianLeiApi, funcNmae: String, pars: List<Any?>): Any? {
        return super.pFun(api,funcNmae,pars)
    }

    override fun getPar(name: String, api: JianLeiApi?): Any {
        return super.getPar(name, api)
    }

    override fun ul(callback: () -> Unit) {
        super.ul(callback)
    }

    override fun setPar(name: String, data: Any): Any? {
        return super.setPar(name, data)
    }

    @JianFun
    override fun 可视(
        bool:Boolean
    ): Any {
        return super.可视(bool)
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianFun
    override fun 宽度(
        @JianParName(name = "宽度")
        int: Int
    ) {
        super.宽度(int)
    }

    @JianFun
    override fun 高度(
        @JianParName(name = "高度")
        int: Int
    ) {
        super.高度(int)
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 标识(
        @JianParName(name = "标识")
        id: String
    ) {
        super.标识(id)
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(gra:String) {
        super.对齐(gra)
    }

    override fun 取子视图(viewGroup: ViewGroup, name: String): JianViewObject? {
       return super.取子视图(viewGroup, name)
    }

    @JianFun
    override fun 重力(
        @JianParName(name = "重力")
        string: String
    ) {
        super.重力(string)
    }

    override fun 添加视图(jianViewObject: JianViewObject) {
        super.添加视图(jianViewObject)
    }

    @JianFun
    override fun 刷新视图(
        @JianParName(name = "是否刷新子视图")
        bool: Boolean
    ) {
       super.刷新视图(bool)
    }

    /**
     * The no-argument form also refreshes child views and reports true.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    @JianFun
    override fun 取子视图(name: String): JianViewObject? {
        return super.取子视图(name)
    }

    /**
     * Entries are in the same order as the TagListView items, so a listener position p selects
     * dataList[p].
     */
    val dataList = ArrayList<QmDataItem>()

    /**
     * View creation is switched to Dispatchers.Main. For example, dp2px(5) gives the padding on
     * all four sides, and each item uses the o_tag layout.
     */
    override suspend fun onInitView(viewAttr: EON?, superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {
            val d = DimenUtils.dp2px(5)
            setPadding(d, d, d, d)
            dataView = TagListView(context)
            dataView?.applyItemStyle(R.layout.o_tag)
            addView(dataView)
        }
    }

    override fun onInitView(eon: EON?) {

    }

    /**
     * Backslashes are escaped first; escaping them later would double the backslashes added for
     * quotes. For example, a"b\c becomes a\"b\\c, which is safe inside the quoted 打开 argument.
     */
    private fun quoteStr(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     *  项目点击
     */
    override suspend fun onInit(superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {
            // These defaults are set on the main thread before super.onInit runs.
            dataView?.setOnItemClickListener { v, p, _ ->
                val item = dataList[p] ?: return@setOnItemClickListener

                // The 地址 field is used first, then url. If both are missing the value is empty,
                // and the tap does nothing.
                var mVal = item.gStr("地址") ?: item.gStr("url") ?: ""
                if (mVal.isNotEmpty()) {

                    // "q:" addresses without an extension are opened as .mk modules
                    if(mVal.startsWith("q:") && !mVal.endsWith(".mk") && !mVal.endsWith(".e3v")) {
                        // For example, q:home becomes q:home.mk, while q:home.e3v is left
                        // unchanged.
                        mVal += ".mk"
                    }

                    // v!! throws if the list reports no view. Otherwise the tap position and the
                    // item's string map go along with the 打开 call.
                    runEvent(
                        E3Node("打开(\"${quoteStr(mVal)}\")"),
                        v!!.x,
                        v.y,
                        item.getStringMap()
                    )
                }
            }
            // Only the 项目被点击 entry from the module's 属性 node is copied into a new EON, which is
            // passed to longItem with the press position.
            dataView?.setOnItemLongClickListener { v, p, _ ->
                val item = dataList[p]

                val eon = EON()
                mkv.node.getEONObj("属性")?.let {
                    it["项目被点击"]?.let {
                        eon["项目被点击"] = it
                    }
                }
                longItem(v!!.x,
                    v.y,
                    item.getStringMap(),
                    eon
                )
            }
        }
        super.onInit(superIsScroll)
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        // Both the view items and dataList are cleared before loading, so old entries cannot shift
        // indexes. Progress goes to 60 when loading starts and to 100 when it completes.
        App.Companion.post {
            dataView?.clearItems()
            dataList.clear()

            progressCallback?.invoke(60)
            load(object : MKV.LoadCallback{
                override fun complete(result: EON, res: s_2?, data: NetItem?) {
                    progressCallback?.invoke(100)
                    App.Companion.postActivity {
                        // If the result has no 表项 array, the list stays empty.
                        val arr = result.getArr("表项") ?: return@postActivity
                        toDataList(dataList, false, arr, 0)
                        // Entries without 标题 are removed before any view item is added. This keeps
                        // the view positions equal to the dataList indexes.
                        dataList.removeAll { it.gStr("标题") == null }

                        dataList.forEach {
                            val pi = ListItem2()
                            val name = it.gStr("标题") ?: return@forEach
                            pi.setTitle(name)

                            val href = it.gStr("地址") ?: it.gStr("url")
                            // The url entry can be null when the item has neither 地址 nor url.
                            pi["url"] = href

                            dataView?.addItem(pi)
                        }
                    }
                }
            })
        }

    }

    /**
     * These lifecycle overrides only call MKV's versions.
     */
    override fun repar() {
        super.repar()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun getLoadErrorView(msg: String?): View {
        return super.getLoadErrorView(msg)
    }

    /**
     * Views passed here are ignored.
     */
    override fun onAddView(view: View) {
    }
}
