/*
 * Edits a network request configuration in a dialog. The init block sets an initView lambda that
 * inflates the form and fills a seven-row list (mode, url, code, ua, post, cookie, header) from
 * the passed item. It also sends row clicks to a choice menu or a text editor. On confirm it
 * builds a new NetItem from the rows, passes it to onConfirm and dismisses. The filling, editing
 * and reading-back code all address rows by position, so the rows must stay in this order.
 */
package cn.obsavan.page.ivue

import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetModes
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.toInt
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog

class NetItemEditer(
    _item: NetItem,
    private val onConfirm: (NetItem) -> Unit
) : BaseDialog() {

    private val item = _item

    @BindView(R.id.listView)
    lateinit var listView: EdListView

    @BindView(R.id.framePn)
    lateinit var framePn  : View
    @BindView(R.id.tdPnStart)
    lateinit var tdPnStart   : EditText
    @BindView(R.id.tdPnraise)
    lateinit var tdPnraise   : EditText

    /**
     * The getter always returns R.layout.f_lp_b, so assigning this property never changes the
     * value that is read.
     */
    override var layoutId: Int = R.layout.f_lp_b
        get() = R.layout.f_lp_b

    init {
        initView = {
            val view = View.inflate(ctx, R.layout.dialog_netediter, null)
            ButterKnife.bind(this,view)
            rootLayout.findViewById<View>(R.id.btnComplete).visibility = View.VISIBLE
            rootLayout.findViewById<View>(R.id.btnComplete).setOnClickListener {
                // A fresh NetItem is built, so the item passed in is never changed here, and any
                // field not set below keeps NetItem's default.
                val item = NetItem()
                // 0 = JSOUP, 1 = OKHTTP, 2 = WEB
                item.mode = when(listView.getItem(0).value.uppercase()){
                    "WEB"->2
                    "OKHTTP"->1
                    else->0
                }

                item.url = listView.getItem(1).value
                item.code = listView.getItem(2).value
                item.ua = listView.getItem(3).value
                item.post = listView.getItem(4).value
                item.cookie = listView.getItem(5).value
                item.header = listView.getItem(6).value

                // The page fields are read only while framePn is visible; otherwise dizheng and
                // qishi keep NetItem's defaults.
                if(framePn.visibility == View.VISIBLE){
                    item.dizheng = tdPnraise.text.toString().toInt()
                    item.qishi = tdPnStart.text.toString().toInt()
                }

                onConfirm.invoke(item)
                dismiss()
            }
            listView.nAdapter?.let {
                it.onItemClickListener = ListAdapter.ItemClickListener { adapter, view, i ->
                    when (i) {
                        0 -> {
                            // The mode row opens a choice list at the touch x and the row's y, and
                            // stores NetModes.modes()[which] as the row's value.
                            DiaUtils.showChoiceStrings(listView.downX, view.y,
                                { which ->
                                    listView.getItem(i).value = NetModes.modes()[which]
                                    listView.refreshItem(i)
                                }, *NetModes.modes()
                            )
                            // Returning here keeps the mode row from also reaching the text editor
                            // below.
                            return@ItemClickListener
                        }
                    }
                    // Rows 1 to 6 each get a title; any other index gives null, so no editor
                    // opens.
                    val title:String? = when(i){
                        1->App.getString(R.string.地址)
                        2->"编码（若提交和解析不一，逗号隔开）"
                        3->"ua"
                        4->"post"
                        5->"cookie"
                        6->App.getString(R.string.协议头)
                        else->null
                    }
                    if(title != null){
                        // The editor starts from the row's current value, and its result is
                        // written back to that same row, which is then redrawn.
                        TextEditDialog.show(ctx,1,title,listView.list[i].value){
                            listView.getItem(i).value = it
                            listView.refreshItem(i)
                        }
                    }
                }
            }
            setContentView(view)
            setTitle(App.getString(R.string.读源码配置项))
            listView.addItem(EdListItem("mode",App.getString(R.string.模式),NetModes.modes()[1]))
            listView.addItem(EdListItem("url",App.getString(R.string.地址)))
            listView.addItem(EdListItem("code",App.getString(R.string.编码),"","若提交解析编码不一，逗号隔开"))
            listView.addItem(EdListItem("ua","ua","","内置可用 #PC #IOS"))
            listView.addItem(EdListItem("post","post","","a=1&b=2 或者 @JSON"))
            listView.addItem(EdListItem("cookie","cookie"))
            listView.addItem(EdListItem("header",App.getString(R.string.协议头),"","名称:值 多条按换行隔开"))

            listView.getItem(0).value = when(item.mode){
                // This is the reverse of the mapping on confirm: any mode other than 1 or 2 shows
                // JSOUP, so confirming then saves 0.
                1->"OKHTTP"
                2->"WEB"
                else->"JSOUP"
            }
            listView.getItem(1).value = item.url ?: ""
            listView.getItem(2).value = item.code ?: ""
            listView.getItem(3).value = item.ua ?: ""
            listView.getItem(4).value = item.post ?: ""
            listView.getItem(5).value = item.cookie ?: ""
            listView.getItem(6).value = item.header ?: ""

            App.runOnActivity {
                // Null values become empty text, and the list is refreshed after all rows have
                // been filled.
                tdPnraise.setText(item.dizheng?.toString()?:"")
                tdPnStart.setText(item.qishi?.toString()?:"")
                listView.refresh()
            }
        }
    }


}
