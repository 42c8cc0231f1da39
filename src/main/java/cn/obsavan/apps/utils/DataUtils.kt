/*
 * Stores bookmarks, home-page shortcuts and browsing history through LitePal, and imports and
 * exports bookmarks as HTML. Bookmarks form a tree: type 15 rows are folders, and each row's
 * catalog holds the id of the folder it sits in, with 0 as the root. Adding and editing go through
 * DiaUtils.input_catalog, whose confirm listener saves the Bookmark and then adds or removes a
 * matching HomeItemSql; its folder button opens selBookmarkFolder to pick the catalog.
 * buildBookmarkHtml writes nested dt/h3/dl markup that importHtmlBookmarks reads back into the
 * same folder layout, and openBookmark hands a stored row to openByType.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.App.Companion.echo
import cn.obsavan.apps.App.Companion.getColor
import cn.obsavan.apps.App.Companion.getString2
import cn.obsavan.apps.extend.e3.ev.EVPageDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.isBlank
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBeforeFrom
import cn.obsavan.toolutils.takeLeft
import cn.obsavan.toolutils.toInt
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.textIconStyle
import com.tugoubutu.liulanqi.R
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.litepal.LitePal

object DataUtils {

/**
 * Opens the add-bookmark dialog filled with name, url and a guessed favicon address; the row is
 * saved only when the user confirms, and callback then receives it, or null if saving failed.
 */
fun addWebBookmark(title: String, name: String, url: String, callback: (Bookmark?) -> Unit, catalog: Int=0, defCatalogName: String=getString2(R.string.根目录)) {
    // 1 when the url is already on the home page, else -1
    val isAdd = if (LitePal.where("url=?", url).count(HomeItemSql::class.java) == 0) -1 else 1

    // The icon stays empty for an empty url; otherwise it is the prefix from substringBeforeFrom,
    // or the whole url when that yields null, followed by /favicon.ico.
    var imgUrl = ""
    if (!url.isEmpty()) {
        imgUrl = "${substringBeforeFrom(url, 9, "/") ?: url}/favicon.ico"
    }

    val nameLabel = getString2(R.string.名称)
    val addressLabel = getString2(R.string.地址)
    val iconLabel = getString2(R.string.图标)
    val addLabel = getString2(R.string.添加)
    val cancelLabel = getString2(R.string.取消)

    // Confirm listener: td0 is the name, td1 the address, td2 the icon, i the chosen folder id and
    // z whether the entry should be on the home page.
    val homeAddListener: (String, String, String, Int, String, Boolean) -> Unit =
            { td0, td1, td2, i, _, z ->
                var title = td0
                if (isBlank(title) || isBlank(td1)) {
                    echo(getString2(R.string.标题及地址不可空))
                } else {
                    val it = Bookmark()
                    it.name = title
                    // Type 2 marks a plain link, which openByType loads as a url.
                    it.type = 2
                    it.url = td1
                    it.catalog = i
                    it.img = td2

                    it.time = System.currentTimeMillis()
                    it.value = ""

                    if (it.save()) {
                        callback(it)
                    } else {
                        callback(null)
                    }
                    // Syncs the home page with z: a new HomeItemSql is added only when the url was
                    // not there before, and an existing one is deleted by url when z is cleared;
                    // in other cases the home page is left as it is.
                    if (z && isAdd != 1) {
                        // Home titles are cut with takeLeft(4), keeping the full title when that
                        // returns null.
                        title = title.takeLeft(4) ?: title

                        val item = HomeItemSql(title, td1, td2)
                        if (title.isEmpty()) item.name = "未命名"
                        if (td2.isEmpty()) item.img = "t:" + title.substring(0, 1) + textIconStyle()
                        item.save()
                    } else if (isAdd == 1 && !z) {
                        LitePal.deleteAll(HomeItemSql::class.java, "url=?", td1)
                    }
                }
            }

    // The lambda lets the dialog's folder button open selBookmarkFolder at the button's screen
    // position, with modifyListener receiving the chosen folder id and name.
    DiaUtils.input_catalog(
                title, nameLabel, name, addressLabel, url, iconLabel, imgUrl, catalog, defCatalogName, addLabel, cancelLabel, isAdd,
                    { buttonView, _, _, modifyListener ->
                        selBookmarkFolder(ViewUtils.getX(buttonView), ViewUtils.getY(buttonView), modifyListener)
                    }, homeAddListener)


}

/**
 * Routes a stored entry by its type; any url starting with "qm:" goes to Mg.postLoad whatever the
 * type, and types other than 2 and 5 do nothing.
 */
fun openByType(type: Int, url: String, value: String, newPage: Boolean, newWindow: Boolean) {
    if (url.startsWith("qm:")) {
        Mg.postLoad(url)
        return
    }
    when (type) {
        2 -> Mg.load(url, "", newPage, newWindow)
        // Type 5 keeps a JSON object in value: id (default 0), an optional keyword and an optional
        // pre block that becomes EVPageDataItem, and the page name is the part of url after ":".
        5 -> {
            try {
                val json = JSONObject(value)
                val id = json.optLong("id", 0L)
                val keyword = if (json.has("keyword")) json.optString("keyword", null) else ""
                val data = if (!json.isNull("pre")) EVPageDataItem(json.getString("pre")) else null
                val niName = url.substringAfter(":") ?: url
                val page = QmPage.create(id, 0, niName, data, keyword)
                Mg.showPage(page, newPage, newWindow)
            } catch (e: Exception) {
                e.printStackTrace()
                echo("无法打开数据")
            }
        }
    }
}

/**
 * Walks the children of em and saves folders and links under catalog, skipping any folder or link
 * that already exists there with the same name (and, for links, the same url), so importing the
 * same file twice adds no duplicates.
 */
fun importHtmlBookmarks(em: Element, catalog: Int) {
    // parent is set by an h3 and used by the dl after it, which matches the
    // <dt><h3>name</h3><dl>…</dl></dt> layout that buildBookmarkHtml writes.
    var parent = catalog
    em.children().forEach {
        when (it.tagName()) {
            "dl" -> {
                importHtmlBookmarks(it, parent)
            }
            "h3" -> {
                // A folder marked PERSONAL_TOOLBAR_FOLDER gets no row of its own; parent stays at
                // catalog, so the following dl puts its contents straight into the current folder.
                if (it.attr("PERSONAL_TOOLBAR_FOLDER") == "true") return@forEach
                // Reuses an existing folder of the same name in this catalog, otherwise creates
                // one; save assigns the id that the following dl then uses as its catalog.
                var b = LitePal.where("catalog=? and type=? and name=?", catalog.toString(), "15", it.text()).findFirst(Bookmark::class.java)
                if (b == null) {
                    b = Bookmark()
                    b.catalog = catalog
                    b.name = it.text()
                    b.type = 15
                    b.save()
                }
                parent = b.id.toInt()
            }
            "dt" -> {
                // Only the first child of a dt is looked at: an a becomes a link, while an h3
                // means the dt wraps a folder, so the dt itself is walked to reach its h3 and dl.
                if (it.children().size > 0) {
                    val m = it.children().first()
                    val tagname = m.tagName()
                    if (tagname == "a") {
                        val name = m.text()
                        val url = m.attr("href")
                        val img = m.attr("icon")
                        val b = LitePal.where("catalog=? and url=? and name=?", catalog.toString(), url, name).findFirst(Bookmark::class.java)
                        if (b == null) {
                            var newIt = Bookmark()
                            val type = m.attr("type")
                            // A missing or whitespace-only type attribute falls back to 2, a plain
                            // link; otherwise the attribute is turned into a number with toInt.
                            if (type.isNullOrEmpty() || "\\s".toRegex().replace(type, "").replace(" ", "").isEmpty()) {
                                newIt.type = 2
                            } else {
                                newIt.type = toInt(m.attr("type"))
                            }


                            newIt.name = name
                            newIt.url = url
                            newIt.img = img
                            newIt.value = m.attr("value") ?: ""
                            newIt.catalog = catalog
                            newIt.save()
                        }
                    } else if (tagname == "h3") {
                        importHtmlBookmarks(it, catalog)
                    }
                }
            }
        }
    }

}

/**
 * Opens the edit dialog for one bookmark, or does nothing if no row has that id; callback gets the
 * result of save.
 */
fun showBookmarkEdit(id: Int, callback: (boolean: Boolean) -> Unit) {
    val it = LitePal.find(Bookmark::class.java, id.toLong()) ?: return
    // 1 when the bookmark is already on the home page, else -1
    val isAdd = if (LitePal.where("url=? and type=${it.type}", it.url).count(HomeItemSql::class.java) == 0) -1 else 1


    // Folders (type 15) get a name-only dialog with null address and icon fields; every other type
    // can also change its address and icon.
    if (it.type == 15) {
        val title = getString2(R.string.修改)
        val nameLabel = getString2(R.string.名称)
        val nameTip = it.name
        val catalog = it.catalog
        // The dialog shows the current parent folder's name, falling back to the root label when
        // catalog points to no row, as for 0.
        val defCatalogName = LitePal.where("id=${it.catalog}").findFirst(Bookmark::class.java)?.name
                ?: getString2(R.string.根目录)
        val addLabel = getString2(R.string.修改)
        val cancelLabel = getString2(R.string.取消)

        val homeAddListener: (String, String, String, Int, String, Boolean) -> Unit =
                { td0, td1, td2, i, _, z ->
                    var title = td0
                    if (title.isEmpty() || "\\s".toRegex().replace(title, "").replace(" ", "").isEmpty()) {
                        echo(getString2(R.string.名称不可为空))
                    } else {
                        it.catalog = i
                        it.name = title
                        // A folder's url is set to ":bookmark/" plus its id, and this is the value
                        // its home-page shortcut stores and matches on.
                        it.url = ":bookmark/" + it.id

                        callback(it.save())
                        // Same home-page sync as when adding; a folder shortcut gets a text icon
                        // built from the first character of its shortened name.
                        if (z && isAdd != 1) {
                            title = title.takeLeft(4) ?: title

                            val item = HomeItemSql(title, it.url, "")
                            item.type = it.type
                            if (title.isEmpty()) item.name = "未命名"
                            if ("".isEmpty()) item.img = "t:" + title.substring(0, 1) + textIconStyle()
                            item.save()
                        } else if (isAdd == 1 && !z) {
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", it.url)
                        }
                    }
                }

        DiaUtils.input_catalog(title,
                nameLabel, nameTip, null, null, null, null, catalog, defCatalogName,
                addLabel, cancelLabel, isAdd,
                { buttonView, _, _, modifyListener ->
                    selBookmarkFolder(ViewUtils.getX(buttonView), ViewUtils.getY(buttonView), modifyListener)
                },
                homeAddListener)
    } else {
        val title = getString2(R.string.编辑)

        val nameLabel = getString2(R.string.名称)
        val address = getString2(R.string.地址)
        val icon = getString2(R.string.图标)

        val nameTip = it.name
        val urlTip = it.url
        val imgTip = it.img

        val catalog = it.catalog
        val defCatalogName = LitePal.where("id=${it.catalog}").findFirst(Bookmark::class.java)?.name
                ?: getString2(R.string.根目录)

        val addLabel = getString2(R.string.编辑)
        val cancelLabel = getString2(R.string.取消)

        val homeAddListener: (String, String, String, Int, String, Boolean) -> Unit =
                { td0, td1, td2, i, _, z ->
                    if (isBlank(td0) || isBlank(td1)) {
                        echo(getString2(R.string.标题及地址不可空))
                    } else {
                        // The url from before the edit is kept, because a home entry that is being
                        // removed was stored under that url, not the new one.
                        val oldUrl = it.url
                        it.catalog = i
                        it.name = td0
                        it.url = td1
                        it.img = td2
                        callback(it.save())


                        if (z && isAdd == -1) {
                            val item = HomeItemSql(td0, td1, td2)
                            item.type = it.type
                            item.value = it.value
                            item.save()
                        } else if (isAdd == 1 && !z) {
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", oldUrl)
                        }
                    }
                }

        DiaUtils.input_catalog(title,
                nameLabel, nameTip, address, urlTip, icon, imgTip, catalog, defCatalogName,
                addLabel, cancelLabel, isAdd,
                { buttonView, _, _, modifyListener ->
                    selBookmarkFolder(ViewUtils.getX(buttonView), ViewUtils.getY(buttonView), modifyListener)
                },
                homeAddListener)
    }
}

// Saves a bookmark of the given type (2 a link, 5 an extension page) into folder catalog; callback gets
// the saved row, or null when it could not be saved.
fun saveBookmark(type: Int, catalog: Int, name: String, url: String, img: String, callback: (Bookmark?) -> Unit) {
    val it = Bookmark()
    it.name = name
    it.type = type
    it.url = url
    it.catalog = catalog
    it.img = img
    it.time = System.currentTimeMillis()
    it.value = ""
    callback(if (it.save()) it else null)
}

/**
 * Records a visit in the background; a visit to the same url and title within 60 seconds of the
 * newest matching row updates that row's time instead of adding one, e.g. 30 s later refreshes it
 * and 90 s later creates a new row.
 */
fun addHistory(title: String, url: String) {
    App.runOnFixedThread {
        var hs = LitePal.where("url=? and name=?", url, title).order("time desc").findFirst(HistorySql::class.java)
        hs = if (hs == null) HistorySql() else {
            if (System.currentTimeMillis() - 60000 > hs.time) {
                HistorySql()
            } else hs
        }
        hs.name = title
        hs.type = 2
        hs.url = url
        hs.time = System.currentTimeMillis()
        hs.save()
    }
}



/**
 * Deletes a bookmark, and for a folder first every row whose catalog is its id, going down through
 * subfolders depth first; a null argument does nothing, and true is returned on every path.
 */
fun deleteBookmark(bookmark: Bookmark?): Boolean {
    if (bookmark == null) return true
    if (bookmark.type == 15) {
        LitePal.where("catalog=${bookmark.id}").find(Bookmark::class.java).forEach {
            deleteBookmark(it)
        }
    }
    bookmark.delete()
    return true
}

/**
 * Builds tree nodes for the folders (type 15 only) directly inside folder i, each with its
 * subfolders already attached and a level one deeper than item's, so links never show in the
 * picker.
 */
fun buildFolderTree(i: Int, item: TreeListItem): MutableList<TreeListItem> {
    val list = ArrayList<TreeListItem>()
    LitePal.where("catalog=? and type=?", i.toString(), "15").find(Bookmark::class.java).forEach {
        val ii = TreeListItem()
        ii.type = 0
        ii.name = it.name
        ii.id = it.id.toInt()
        ii.child = ArrayList()
        ii.parent = item
        ii.level = item.level + 1
        ii.child!!.addAll(
            buildFolderTree(
                ii.id,
                ii
            )
        )
        list.add(ii)
    }
    return list

}

/**
 * Serialises the contents of folder i, ordered by position, as dt entries; subfolders recurse into
 * a nested dl, so the output is what importHtmlBookmarks reads back.
 */
fun buildBookmarkHtml(i: Int): String {
    val builder =StringBuilder()
    LitePal.order("position asc").where("catalog=$i").find(Bookmark::class.java).forEach {
        when (it.type) {
            15 -> {
                builder.append("<dt>")
                builder.append("<h3>")
                builder.append(escapeHtml(it.name))
                builder.append("</h3>")
                builder.append("\n")
                builder.append("<dl>")
                builder.append(
                    buildBookmarkHtml(
                        it.id.toInt()
                    )
                )
                builder.append("</dl>")
                builder.append("\n")
                builder.append("</dt>")
            }
            // Only type 2 links are written; the type, icon and value attributes let the importer
            // restore them, and icon and value are left out when empty.
            2 -> {
                builder.append("<dt>")
                builder.append("<a href=\"")
                builder.append(escapeHtml(it.url))
                builder.append("\" ")

                builder.append(" type=\"")
                builder.append(it.type)
                builder.append("\" ")
                if (it.img!="") {
                    builder.append(" icon=\"")
                    builder.append(escapeHtml(it.img))
                    builder.append("\" ")
                }
                if (it.value!="") {
                    builder.append(" value=\"")
                    builder.append(escapeHtml(it.value))
                    builder.append("\" ")
                }
                builder.append(" >")
                builder.append(escapeHtml(it.name))
                builder.append("</a></dt>")
            }
            else -> {
                App.logArgs("无法备份", it.name, it.type)
            }
        }
    }
    return builder.toString()
}

/**
 * Looks up the row by id and opens it with openByType, showing a message instead if the row does
 * not exist.
 */
fun openBookmark(id: Int, newPage: Boolean=false, newWindow: Boolean=false) {
    val item = LitePal.find(Bookmark::class.java, id.toLong())
    if (item == null) {
        DiaUtils.showMessage(getString2(R.string.空数据))
        return
    }
    openByType(item.type, item.url, item.value, newPage, newWindow)
}

/**
 * Null becomes an empty string; TextUtils.htmlEncode escapes <, >, &, and both quote marks so
 * names and urls cannot break the markup.
 */
private fun escapeHtml(s: String?): String =
    android.text.TextUtils.htmlEncode(s ?: "")

/**
 * Parses the whole document with Jsoup and starts the walk at body, importing into the root folder
 * (catalog 0).
 */
fun importHtml(s: String) {
    importHtmlBookmarks(Jsoup.parse(s).body(),0)
}

/**
 * Shows a folder picker near (x, y) and reports the chosen folder's id and name to callback;
 * folders can also be renamed, deleted or created from here, and those changes are written to the
 * database at once.
 */
fun selBookmarkFolder(x: Float, y: Float, callback: (Int, String) -> Unit) {
    App.runOnActivity { ctx ->
    val view = View.inflate(ctx, R.layout.widget_dia_treelist, null)

    val list = view.findViewById<TreeList>(R.id.listView)
    list.reloadAll()
    (list.listAdapter).also { adapter ->
        adapter.selectBackColor = getColor(R.color.selectBack)
        // A tap only selects a row; the callback fires later, from the confirm button.
        adapter.itemClickListener = { _, _, position -> list.setSel(position) }
        // Long press opens a menu; the root node (id 0) has no row, so it offers only creating a
        // folder, while real folders can also be renamed or deleted.
        adapter.itemLongClickListener = { _, itemView, position ->
            val posItem = list.list[position] as TreeListItem
            val mList = ArrayList<ListItem>()

            if (posItem.id != 0) {
                mList.add(ListItem(getString2(R.string.修改)))
                mList.add(ListItem(getString2(R.string.删除)))
            }
            mList.add(ListItem(getString2(R.string.新建文件夹)))

            DiaUtils.showSingleChoice(list.downX, ViewUtils.getY(itemView), mList) {
                when (mList[it].name) {
                    getString2(R.string.修改) -> {
                        DiaUtils.showInputWithText(getString2(R.string.修改), getString2(R.string.名称), posItem.name) {
                            if (it.isEmpty()) {
                                echo(getString2(R.string.名称不可为空))
                            } else {
                                posItem.name = it
                                list.re(position)
                                LitePal.find(Bookmark::class.java, posItem.id.toLong())?.also { item ->
                                    item.name = posItem.name
                                    item.save()
                                }
                            }
                        }
                    }
                    getString2(R.string.删除) -> {
                        // The count covers only rows directly inside the folder, not those in its
                        // subfolders, although deleteBookmark removes those too.
                        val bookmarkCount = LitePal.where("catalog=?", posItem.id.toString()).count(
                                Bookmark::class.java)
                        var message = ""
                        if (bookmarkCount > 0)
                            message += String.format("该文件夹包含%s个书签，", bookmarkCount.toString())
                        message += "确定删除该文件夹吗？"


                        // Choice 0 is the confirm button; the node is removed from its parent's
                        // child list and from the visible list before the rows are deleted.
                        DiaUtils.text(null, message, getString2(R.string.确定), getString2(R.string.取消)) { it ->
                            if (it == 0) {
                                posItem.parent?.child?.remove(posItem)

                                list.removeItem(position)
                                deleteBookmark(LitePal.find(Bookmark::class.java, posItem.id.toLong()))
                            }
                        }
                    }
                    getString2(R.string.新建文件夹) -> {
                        DiaUtils.showInputWithText(getString2(R.string.新建文件夹), getString2(R.string.名称), "") {
                            if (it.isEmpty()) {
                                echo(getString2(R.string.名称不可为空))
                            } else {
                                // The new folder is saved first so that its id exists for the tree
                                // node, which is then attached under the long-pressed folder and
                                // shown by expanding it.
                                val item = Bookmark()
                                item.catalog = posItem.id
                                item.type = 15
                                item.name = it
                                item.save()
                                val newItem = TreeListItem()
                                newItem.name = item.name
                                newItem.parent = posItem
                                newItem.id = item.id.toInt()
                                newItem.level = posItem.level + 1

                                if (posItem.child == null) posItem.child = ArrayList()
                                posItem.child!!.add(newItem)

                                list.expand(position)
                            }
                        }
                    }
                }


            }

            true
        }
        adapter.iconClickListener = { _, view, position ->
            when (view.id) {
                R.id.icState -> {
                    val posItem = list.list[position] as TreeListItem
                    if (posItem.isOpen)
                        list.collapse(position)
                    else
                        list.expand(position)
                }
            }
        }
    }


    // The root is an in-memory node with id 0, matching the catalog value that top-level bookmarks
    // use, and it starts expanded.
    val rootItem = TreeListItem()
    rootItem.name = getString2(R.string.根目录)
    rootItem.id = 0
    rootItem.child = ArrayList()
    rootItem.child!!.addAll(buildFolderTree(0, rootItem))
    list.list.add(rootItem)
    list.expand(0)

    (view.findViewById<TextView>(R.id.ttTitle)).text = getString2(R.string.选择文件夹)

    // The confirm button closes the dialog and calls callback only when a row is selected; cancel
    // just closes it.
    Widget.showUDialog(view, x, y, 0, 0) { dia ->
        (view.findViewById<View>(R.id.btn0)).setOnClickListener {
            dia.dismiss()
            list.curSelItem?.also {
                callback(it.id, it.name)
            }
        }
        (view.findViewById<View>(R.id.btn1)).setOnClickListener { dia.dismiss() }
    }
    }
}
}
