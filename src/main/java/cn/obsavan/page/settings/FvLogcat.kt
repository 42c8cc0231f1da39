/*
 * Shows the web resources a page loaded as a list that can be narrowed by category tags and by a
 * keyword box. setItems reads key/value options: "tmp" supplies stored data directly, "type" picks
 * the starting tag, and an empty, "lp" or "page" key asks the current window for page content,
 * stores it through Mg.saveTmp and reloads. loadTag turns tempData back into a JSON list of
 * WebResItem, sorts each entry into a category by its fileType prefix, and adds the rows that
 * match the chosen tag. The keyword box then filters whatever rows loadTag left in listView.list.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.toInt
import com.google.gson.Gson
import com.tugoubutu.liulanqi.R

class FvLogcat(context: Context) : LocalVueFrame(context, null) {

    companion object {
        //全部
        const val TYPE_ALL = 0
    }

    lateinit var listView: ListView
    lateinit var tagListView: TagListView//标签

    //默认展示什么 0，全部，1，视频，2，图片，3，脚本，4，其它，5，被过滤
    var defDisplayPage = 0

    init {
        inflate(context, R.layout.fv_jiazairizi,this)

        findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val keyword = s.toString()
                // 首次筛选时保存完整列表，关键字清空时还原
                if (listView.searchTmpList == null) {
                    val all = ArrayList<ListRow>()
                    listView.searchTmpList = all
                    all.addAll(listView.list)
                }
                // The visible list is rebuilt from the snapshot on every keystroke. Matching is a
                // case-sensitive substring test on "name", which can hold the HTML added by
                // loadTag, so the keyword "font" matches every row that has a type label.
                listView.list.clear()
                if (isEmpty(keyword)) {
                    listView.list.addAll(listView.searchTmpList!!)
                    // The snapshot is dropped so that the next keyword takes a fresh one, which
                    // includes any rows loadTag added in the meantime.
                    listView.searchTmpList = null
                } else {
                    for (row in listView.searchTmpList!!) {
                        val name = row.get("name").toString()
                        if (!isEmpty(name) && name.contains(keyword)) {
                            listView.list.add(row)
                        }
                    }
                }
                listView.re()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        tagListView = findViewById(R.id.tagListView)
        tagListView.applyItemStyle(R.layout.o_tag_bold)
        tagListView.bk_dw_selected_resId = R.drawable.bg_tag_select
        tagListView.bk_dw_selected_resId = R.drawable.bg_tag
        tagListView.nColorNotSelected = App.getColor(R.color.name)
        tagListView.nColorSelected = App.getColor(R.color.select)
        arrayOf(
            App.getString2(R.string.所有),
            App.getString2(R.string.媒体),
            App.getString2(R.string.图片),
            App.getString2(R.string.脚本),
            App.getString2(R.string.其它),
            App.getString2(R.string.被过滤)).forEach {
            tagListView.addItem(ListItem(it))
        }
        tagListView.onItemClickListener = {v,position,_ ->
            loadTag(position )
        }

        listView = findViewById(R.id.listView)
        listView.reload(R.layout.o_it_mini)
        listView.nAdapter!!.onItemClickListener = ListActionListener(this,context,4)
        listView.nAdapter!!.useHtml = true
        listView.overScrollMode = View.OVER_SCROLL_NEVER
    }


    //数据缓存
    var tempData:String = ""

    /**
     * Tag 0 (or any negative index) shows every row, tags 1 to 4 match itemType, and tag 5 shows
     * only rows that carry an adReg.
     */
    fun loadTag(tagIndex:Int ){
        defDisplayPage = tagIndex
        listView.clearItems()

        // Tag selection is deferred through App.runWhenReady, while the rows are rebuilt right
        // away.
        App.runWhenReady {
            tagListView.setSelected(tagIndex)
        }

        try {
            val rs = Mg.resolveTmpSign(tempData)
            // If the JSON parses to null, loadTag returns with the list left empty.
            val res = Gson().fromJson<List<WebResItem>>(rs, LogcatItemListType().type)?:return

            for(it in res){
                val item = LogcatItem()
                // For example, "video/mp4" and "audio/aac" give type 1, "image/png" gives type 2
                // and uses its own URL as the thumbnail, "application/javascript" gives type 3,
                // and "text/css" falls through to type 4.
                if (it.fileType.startsWith("video") || it.fileType.startsWith("audio")) {
                    item.itemType = 1
                    item.setImage("img:shiping")
                }else if(it.fileType.startsWith("image")){
                    item.itemType = 2
                    item.setImage(it.url)
                }else if(it.fileType.startsWith("application")){
                    item.itemType = 3
                    item.setImage("img:wenjian_jiaoben")
                }else{
                    item.itemType = 4
                    item.setImage("img:browser")
                }

                item.adReg = it.adReg

                if(tagIndex <= TYPE_ALL || item.itemType == tagIndex ||
                    (tagIndex == 5 && item.adReg != null)
                ){

                    var fileType = ""


                    // rTab is true when fileType is null or only whitespace; then the name is just
                    // the URL, otherwise a green fileType label comes before it.
                    val rTab = it.fileType.isNullOrEmpty() || it.fileType.replace("\\s".toRegex(),"")
                        .replace(" ".toRegex(),"").isEmpty()

                    if( !rTab ){
                        fileType = "<font color=\"#008500\">${it.fileType}  </font> "
                    }

                    item.put("name",
                        fileType + it.url
                    )
                    item.put("url",it.url)

                    // Outside tab 5, filtered rows are struck through so they stand apart from the
                    // rest. In tab 5 every row is filtered, so none are marked.
                    if (tagIndex != 5 && item.adReg != null) {
                        item.put("name", "<del>" + item.getName() + "</del>")
                    }

                    listView.list.add(item)
                    // The list is refreshed after each row rather than once at the end.
                    listView.re()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * itemType stays 0 until loadTag assigns it a value from 1 to 4.
     */
    class LogcatItem: ListRow() {
        var itemType: Int = 0
        var adReg: AdReg? = null

        val url: String
            get() =
                if(this.get("url") is String){
                    this.get("url") as String
                }else ""

        fun setImage(path:String){
            put("img",path)
        }
    }

    class LogcatItemListType : com.google.gson.reflect.TypeToken<List<WebResItem>>()

    /**
     * Options are applied in list order, and the loadTag at the end uses whatever tempData and
     * defDisplayPage hold at that point. A page request answers later through its callback, which
     * stores the content and reloads. A null or empty list changes nothing.
     */
    override fun setItems(os: MutableList<OItem>?) {
        if (!os.isNullOrEmpty()) {
            os.forEach {
                when (it.a) {
                    "tmp" -> {
                        tempData = it.v
                    }
                    "type" -> {
                        //标签显示第几个
                        defDisplayPage = it.v.toInt()
                    }
                    "","lp","page"->{
                        App.runWithTheme { fp ->
                            fp.getCurrentWindow()?.requestPageContent(it.v,"logcat"){ str ->
                                tempData = Mg.saveTmp(str)
                                loadTag(defDisplayPage)
                            }
                        }

                    }
                }
            }
            loadTag(defDisplayPage)

        }
    }
}
