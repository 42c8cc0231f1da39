/*
 * Stores and edits bookmarks and browsing history through LitePal, and opens them again. Bookmarks
 * form a tree: each row's catalog holds the id of its parent folder, 0 means the root, type 15
 * marks a folder and type 2 a plain web link. importHtml walks Jsoup-parsed dt/h3/dl markup into
 * rows through importElements, and buildHtml writes rows back in that same shape. The edit dialogs
 * open showFolderPicker, which builds its tree with buildBookmarkTree and hands the chosen folder
 * back through a callback. The same dialogs also add or remove the matching HomeItemSql rows.
 */
package cn.obsavan.apps.data

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.ev.EVPageDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.litepal.LitePal

object DataUtils {

    /**
     * Dispatches on the stored type: 2 loads the url as a page, 5 treats value as a JSON object
     * describing a QmPage, and any other type does nothing. For type 5, a parse failure or a
     * missing "pre" string is caught and reported with a toast.
     */
    fun openItem(type: Int, url: String, value: String, isNew: Boolean, isB: Boolean) {
        when(type) {
            2 -> {
                Mg.load(url, "", isNew, isB)
            }
            5 -> {
                try {
                    val json = JSONObject(value)
                    // The long under "id" falls back to 0 when absent, and "keyword" falls back to
                    // null rather than an empty string.
                    val keyword = json.optLong("id", 0)
                    val preStr = json.optString("keyword", null)
                    var pre: EVPageDataItem? = null
                    // isNull is true for both a missing key and a JSON null, so pre is only built
                    // when a real value is present.
                    if(!json.isNull("pre")) {
                        val preval = json.getString("pre")
                        pre = EVPageDataItem(preval)
                    }
                    // The page title is the url text after the first ":" (for example
                    // ":bookmark/12" gives "bookmark/12"), or the whole url when textAfter returns
                    // null.
                    Mg.showPage(QmPage.create(keyword, 0, StringUtils.textAfter(url,":")?:url, pre,preStr), isNew, isB)
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast("无法打开数据")
                }

            }
        }
    }

    /**
     * Recursively imports one level of bookmark markup into folder catalog. folderId starts as
     * catalog and is replaced by the id of each h3 folder met, so a later sibling dl is imported
     * into that folder. In <dt><h3>Work</h3><dl>…</dl></dt>, the dt branch recurses into the dt,
     * the h3 creates or finds "Work" (say id 7), and the dl then imports with catalog 7.
     */
    fun importElements(elements: Element, catalog: Int) {
        // 最近一个 h3 文件夹的 id，供其后的 dl 使用
        var folderId = catalog
        for(el in elements.children()) {
            val tag = el.tagName()
            if(tag == "dl") {
                importElements(el, folderId)
            } else if(tag == "dt"){
                // A dt with no child elements carries neither a link nor a folder.
                if(el.children().size<=0)continue
                val i = el.children()[0]
                val itag = i.tagName()
                if(itag == "a") {
                    val name = i.text()
                    val url = i.attr("href")
                    val img = i.attr("icon")

                    // A link with the same name and url already in this folder is skipped, so
                    // importing the same file twice adds no duplicates.
                    val bf = LitePal.where(
                        "catalog=? and url=? and name=?",
                        catalog.toString(),
                        url,
                        name
                    ).findFirst(Bookmark::class.java)
                    if (bf != null) continue
                    val b = Bookmark()
                    val type = i.attr("type")
                    // A missing or whitespace-only type attribute defaults to 2, a plain web link.
                    if (type.isNullOrEmpty() || type.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) {
                        b.type = 2
                    } else {
                        b.type = StringUtils.toInt(i.attr("type"))
                    }
                    b.name = name
                    b.url = url
                    b.img = img
                    b.value = i.attr("value") ?: ""
                    b.catalog = catalog
                    b.save()
                } else if(itag == "h3") {
                    // The dt itself is re-walked with the same catalog, so its h3 and following dl
                    // are handled by the h3 and dl branches of that call.
                    importElements(el, catalog)
                }
            } else if(tag == "h3") {
                // 跳过收藏栏文件夹
                if(el.attr("PERSONAL_TOOLBAR_FOLDER") == "true")continue
                // An existing folder with the same name in the same parent is reused, so repeated
                // imports merge into it.
                var bv = LitePal.where(
                    "catalog=? and type=? and name=?",
                    catalog.toString(),
                    "15",
                    el.text()
                ).findFirst(Bookmark::class.java)
                if (bv == null) {
                    val b = Bookmark()
                    b.catalog = catalog
                    b.name = el.text()
                    b.type = 15
                    b.save()
                    bv = b
                }
                // This relies on save() having filled in the new row's id for a newly created
                // folder.
                folderId = bv.id.toInt()
            }
        }
    }

    /**
     * Records a visit on a background thread. If the newest entry with the same url and title is
     * less than 60 s old, that row is updated instead of adding one. For example, visits at t and
     * t+30 s leave one row, while a visit at t+90 s adds a second.
     */
    fun addHistory(title: String, url: String) {
        App.runBackground {
            val history = LitePal.where("url=? and name=?", url,title).order("time desc").findFirst(HistorySql::class.java)
            val h = if(history == null || System.currentTimeMillis() - 60*1000 > history.time) {
                HistorySql()
            } else {
                history
            }
            h.name = title
            h.type = 2
            h.url = url
            h.time = System.currentTimeMillis()
            h.save()
        }
    }

    /**
     * Shows the add-bookmark dialog pre-filled with the name, the url and a guessed icon (the url
     * prefix from StringUtils.textBefore, or the whole url, plus "/favicon.ico"). hState is 1 when
     * a home item already uses this url and -1 otherwise. It decides whether the confirm handler
     * adds or removes home items.
     */
    fun addWebBookmark(
        title: String, name: String, url: String,
        callback: (Bookmark?) -> Unit, catalog: Int = 0,
        defCatalogName: String = App.getString(R.string.根目录)
    ) {
        val hasHome = LitePal.where("url=?", url).count(HomeItemSql::class.java) != 0
        val hState = if(hasHome)1 else -1
        DiaUtils.showEditDialog(title, App.getString(R.string.名称), App.getString(R.string.地址), App.getString(R.string.图标),
            name, url, if(url.isEmpty())"" else "${StringUtils.textBefore(url, 9, "/")?:url}/favicon.ico",catalog, defCatalogName,
            App.getString(R.string.添加), App.getString(R.string.取消),hState,
            { v, vName, vId, saveJson->
                showFolderPicker(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), saveJson)
            }, { bname, burl, bimg, cat, json, isHome ->
                if(StringUtils.isEmpty(bname) || StringUtils.isEmpty(burl)) {
                    // A blank name or url is rejected with a toast and nothing is saved.
                    App.toast(App.getString(R.string.标题及地址不可空))
                } else {
                    val b = Bookmark()
                    b.name = bname
                    b.type = 2
                    b.url = burl
                    b.catalog = cat
                    b.img = bimg
                    b.time = System.currentTimeMillis()
                    b.value = ""
                    // callback receives the saved row, or null when LitePal reports the save
                    // failed.
                    val save = b.save()
                    if (save) {
                        callback.invoke(b)
                    } else {
                        callback.invoke(null)
                    }

                    // The home-screen toggle adds an entry only when none existed and deletes
                    // every entry with this url when it is switched off. The home label is
                    // StringUtils.left(name, 4), falling back to the whole name. With no icon, a
                    // text icon "t:" plus the label's first character and a suffix is used.
                    if (isHome && hState != 1) {
                        val bHome = StringUtils.left(bname, 4)?:bname
                        val homeItem = HomeItemSql(bHome, burl, bimg)
                        if (bHome.isEmpty()) {
                            homeItem.name = "未命名"
                        }
                        if (bimg.isEmpty()) {
                            homeItem.img = "t:" + bHome.substring(0, 1) + DimenUtils.textIconSuffix()
                        }
                        homeItem.save()
                    } else if (hState == 1 && !isHome) {
                        LitePal.deleteAll(HomeItemSql::class.java, "url=?", burl)
                    }
                }
            })
    }

    /**
     * Deletes a row, and for a folder first deletes, depth first, every row whose catalog is its
     * id. A null argument returns true, as does every other call.
     */
    fun deleteBookmark(bookmark: Bookmark?): Boolean {
        if(bookmark == null) return true
        if(bookmark.type == 15) {
            val list = LitePal.where("catalog=${bookmark.id}").find(Bookmark::class.java)
            for(b in list) {
                deleteBookmark(b)
            }
        }
        bookmark.delete()
        return true
    }
    /**
     * Builds TreeListItems for the folders (type 15) only, directly under catalog. Each one
     * recurses into its own id, so the whole folder subtree is loaded. level is one deeper than
     * parent, and a folder without subfolders keeps an empty child list.
     */
    fun buildBookmarkTree(catalog: Int, parent: TreeListItem): List<TreeListItem> {
        val items = mutableListOf<TreeListItem>()
        val bookmarks = LitePal.where("catalog=? and type=?", catalog.toString(), "15").find(Bookmark::class.java)
        for(b in bookmarks) {
            val item = TreeListItem()
            item.type = 0
            item.name = b.name
            item.id = b.id.toInt()
            item.child = mutableListOf()
            item.parent = parent
            item.level = parent.level+1
            item.child!!.addAll(buildBookmarkTree(item.id, item))
            items.add(item)
        }
        return items
    }

    /**
     * Serialises the rows of one folder, in position order, into the same markup importElements
     * reads. A folder becomes <dt><h3>name</h3>\n<dl>…children…</dl>\n</dt>. A link becomes <dt><a
     * href type icon value>name</a></dt>, with icon and value written only when they are
     * non-empty. Every text value is HTML-escaped. No outer wrapper is added.
     */
    fun buildHtml(catalog: Int):String {
        val sb = StringBuilder()
        val bookmarks = LitePal.order("position asc").where("catalog=$catalog").find(Bookmark::class.java)
        for(b in bookmarks) {
            val type = b.type
            sb.append("<dt>")
            if(type == 15) {
                sb.append("<h3>")
                sb.append(escapeHtml(b.name))
                sb.append("</h3>").append("\n")
                sb.append("<dl>")
                sb.append(buildHtml(b.id.toInt()))
                sb.append("</dl>").append("\n")
                sb.append("</dt>")
            } else {
                sb.append("<a href=\"")
                sb.append(escapeHtml(b.url))
                sb.append("\" ")
                sb.append(" type=\"").append(b.type).append("\" ")
                if(b.img != "") {
                    sb.append(" icon=\"").append(escapeHtml(b.img)).append("\" ")
                }
                if(b.value != "") {
                    sb.append(" value=\"").append(escapeHtml(b.value)).append("\" ")
                }
                sb.append(" >").append(escapeHtml(b.name))
                sb.append("</a>")
                sb.append("</dt>")
            }
        }
        return sb.toString()
    }
    /**
     * Treats null as empty, so a missing field writes an empty attribute instead of "null".
     */
    private fun escapeHtml(s: String?): String =
        android.text.TextUtils.htmlEncode(s ?: "")

    /**
     * Looks up the row by id and shows a message when it no longer exists. Otherwise it opens the
     * row using its stored type, url and value.
     */
    fun openBookmark(id: Int, isNew: Boolean = false, isB: Boolean = false) {
        val b = LitePal.find(Bookmark::class.java, id.toLong()) ?: run {
            DiaUtils.showMessage(App.getString(R.string.空数据))
            return
        }
        openItem(b.type, b.url, b.value, isNew, isB)
    }

    /**
     * The body is walked with catalog 0, so top-level entries land in the root.
     */
    fun importHtml(html: String) {
        val body = Jsoup.parse(html).body()
        importElements(body, 0)
    }

    /**
     * Shows a folder tree dialog near x, y. Its only top-level item is the root (id 0), which
     * holds every folder and starts expanded. A tap selects an item, a long press offers rename,
     * delete and new-folder actions that write to the database at once, and the state icon toggles
     * expansion. Confirming passes the selected folder's id and name to saveJson.
     */
    fun showFolderPicker(x: Float, y: Float, saveJson: (Int, String) -> Unit) {
        App.withActivity { ctx ->
            val v = View.inflate(ctx, R.layout.widget_dia_treelist, null)
            val listView = v.findViewById<TreeList>(R.id.listView)
            listView.initList()
            listView.treeAdapter.selectBackColor = App.getColor(R.color.selectBack)
            listView.treeAdapter.setOnItemClickListener { ct, view, i ->
                listView.setSel(i)
            }


            listView.treeAdapter.setOnItemLongClickListener { ct, view, i ->
                val item = listView.list[i] as TreeListItem
                val list = mutableListOf<ListItem>()
                // The root (id 0) has no database row, so it only offers "new folder".
                if (item.id != 0) {
                    list.add(ListItem(App.getString(R.string.修改)))
                    list.add(ListItem(App.getString(R.string.删除)))
                }
                list.add(ListItem(App.getString(R.string.新建文件夹)))
                DiaUtils.showListMenu(listView.downX, ViewUtils.getY(view).toFloat(), list) { index ->
                    val name = list[index].name
                    if (name == App.getString(R.string.修改)) {
                        DiaUtils.showInputDialog(App.getString(R.string.修改), App.getString(R.string.名称), item.name, { name_ ->
                            if (name_.isEmpty()) {
                                App.toast(App.getString(R.string.名称不可为空))
                            } else {
                                item.name = name_
                                listView.refreshItem(i)
                                // The tree is updated first, and the rename is saved only if the
                                // folder row still exists.
                                val b = LitePal.find(Bookmark::class.java, item.id.toLong())
                                if (b != null) {
                                    b.name = item.name
                                    b.save()
                                }
                            }
                        })
                    } else if (name == App.getString(R.string.删除)) {
                        // Counts only direct children (links and subfolders) for the warning text,
                        // although the delete removes the whole subtree.
                        val tCount = LitePal.where("catalog=?", item.id.toString()).count(Bookmark::class.java)
                        DiaUtils.showConfirmDialog(String.format("%s%s", if (tCount > 0) String.format(
                            "该文件夹包含%s个书签，", tCount.toString()
                        ) else "", "确定删除该文件夹吗？"), { tf ->
                            if (tf == 0) {
                                // The item is dropped from its parent's child list and from the
                                // visible list before the rows are deleted recursively.
                                item.parent?.child?.remove(item)
                                listView.removeItem(i)
                                deleteBookmark(LitePal.find(Bookmark::class.java, item.id.toLong()))
                            }
                        })
                    } else if (name == App.getString(R.string.新建文件夹)) {
                        DiaUtils.showInputDialog(App.getString(R.string.新建文件夹), App.getString(R.string.名称), "", { name_ ->
                            if (name_.isEmpty()) {
                                App.toast(App.getString(R.string.名称不可为空))
                            } else {
                                // The new folder is saved first so its generated id can be used
                                // for the tree item. The parent is then expanded so the new folder
                                // shows.
                                val bookmark = Bookmark()
                                bookmark.catalog = item.id
                                bookmark.type = 15
                                bookmark.name = name_
                                bookmark.save()
                                val treeListItem = TreeListItem()
                                treeListItem.name = bookmark.name
                                treeListItem.parent = item
                                treeListItem.id = bookmark.id.toInt()
                                treeListItem.level = item.level+1
                                if (item.child == null) {
                                    item.child = mutableListOf()
                                }
                                item.child!!.add(treeListItem)
                                listView.expand(i)
                            }
                        })
                    }
                }
                true
            }

            listView.treeAdapter.setOnItemChildClickListener { ct, view, i ->
                if (view.id != R.id.icState) {
                    return@setOnItemChildClickListener
                }
                val item = listView.list[i] as TreeListItem
                if (item.isOpen) {
                    listView.collapse(i)
                } else {
                    listView.expand(i)
                }
            }

            val item = TreeListItem()
            item.name = App.getString(R.string.根目录)
            item.id = 0
            item.child = mutableListOf()
            item.child!!.addAll(buildBookmarkTree(0, item))
            listView.list.add(item)
            listView.expand(0)
            val ttTitle = v.findViewById<TextView>(R.id.ttTitle)
            ttTitle.text = App.getString(R.string.选择文件夹)
            Widget.showUDialog(v, x, y, 0, 0) { dialog ->
                v.findViewById<View>(R.id.btn0).setOnClickListener { v: View? ->
                    dialog.dismiss()
                    val curSelItem = listView.curSelItem
                    // With nothing selected, confirming just closes the dialog.
                    if (curSelItem != null) {
                        saveJson(curSelItem.id, curSelItem.name)
                    }
                }
                v.findViewById<View>(R.id.btn1).setOnClickListener { v: View? -> dialog.dismiss() }
            }
        }
    }

    /**
     * Opens the edit dialog for one bookmark and does nothing if the id is not found. hState is 1
     * only when a home item matches both the url and the type. Folders get a name-only dialog, and
     * links get name, url and icon fields. Both can be moved to another folder through
     * showFolderPicker.
     */
    fun showBookmarkEdit(id: Int, callback: (Boolean) -> Unit) {
        val bookmark = LitePal.find(Bookmark::class.java, id.toLong()) ?: return
        var selectFolderId = bookmark.catalog
        // For catalog 0 no row exists, so the root label is shown as the folder name.
        val tParent = LitePal.where("id=${bookmark.catalog}").findFirst(Bookmark::class.java)
        val selectFolderName = tParent?.name ?: App.getString(R.string.根目录)

        val hasHome = LitePal.where("url=? and type=${bookmark.type}", bookmark.url).count(HomeItemSql::class.java) != 0
        val hState = if(hasHome)1 else -1
        if(bookmark.type == 15) {
            DiaUtils.showEditDialog(App.getString(R.string.修改), App.getString(R.string.名称), null, null, bookmark.name,
                null, null, selectFolderId, selectFolderName,
                App.getString(R.string.修改), App.getString(R.string.取消), hState,
                { v, vName, vId, saveJson ->
                    showFolderPicker(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), saveJson)
                }, { name, url, img, cat, json, isHome ->
                    if (name.isEmpty() || name.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) {
                        App.toast(App.getString(R.string.名称不可为空))
                    } else {
                        bookmark.catalog = cat
                        bookmark.name = name
                        // A folder's url is set to ":bookmark/<id>" (id 12 gives ":bookmark/12")
                        // so home items can point at the folder.
                        bookmark.url = ":bookmark/" + bookmark.id
                        callback.invoke(bookmark.save())

                        if (isHome && hState != 1) {
                            val homeName = StringUtils.left(name, 4) ?: name
                            val homeImg = ""
                            val homeItem = HomeItemSql(homeName, bookmark.url, homeImg)
                            homeItem.type = bookmark.type
                            if (homeName.isEmpty()) {
                                homeItem.name = "未命名"
                            }
                            if (homeImg.isEmpty()) {
                                homeItem.img = "t:" + homeName.substring(0, 1) + DimenUtils.textIconSuffix()
                            }
                            homeItem.save()
                        } else if (hState == 1 && !isHome) {
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", bookmark.url)
                        }
                    }
                })
        } else {
            DiaUtils.showEditDialog(
                App.getString(R.string.编辑),
                App.getString(R.string.名称),
                App.getString(R.string.地址),
                App.getString(R.string.图标), bookmark.name,
                bookmark.url, bookmark.img, selectFolderId, selectFolderName,
                App.getString(R.string.编辑),
                App.getString(R.string.取消),
                hState, { v, vName, vId, saveJson ->
                    showFolderPicker(ViewUtils.getX(v).toFloat(), ViewUtils.getY(v).toFloat(), saveJson)
                },
                { name, url, icon, catalog, courl, isHome ->
                    if(StringUtils.isEmpty(name)||StringUtils.isEmpty(url)){
                        App.toast(App.getString(R.string.标题及地址不可空))
                        return@showEditDialog
                    }
                    bookmark.catalog = catalog
                    bookmark.name = name
                    val oldUrl = bookmark.url
                    bookmark.url = url
                    bookmark.img = icon
                    val save = bookmark.save()
                    callback.invoke(save)

                    // hState is only ever 1 or -1, so this matches the "not yet on home" case in
                    // the other branches.
                    if (isHome && hState == -1) {
                        val homeItem = HomeItemSql(name, url, icon)
                        homeItem.type = bookmark.type
                        homeItem.value = bookmark.value
                        homeItem.save()
                    } else if (hState == 1 && !isHome) {
                        // Home items are matched by oldUrl because they were stored under the url
                        // from before the edit.
                        LitePal.deleteAll(HomeItemSql::class.java, "url=?", oldUrl)
                    }
                })
        }
    }
}
