/*
 * Builds the backup settings page as a scrolling column of cards: a local backup card, a WebDAV
 * backup card, any number of bookmark sync cards, and an add button placed last. List edits on
 * each card change an in-memory BookmarkRule. The WebDAV settings reach AppConfig only through
 * saveWebDavConfig. A sync card's edits are deep-copied into its own rule and written by
 * saveBookmarkRules, which rebuilds the JSON file from every sync card in view order. Server
 * actions call checkLogin with a continuation such as PullBackupTask or PushBookmarkTask, which
 * does the transfer.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import cloner.ObjectCloner
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfig
import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.WebDAVFactory
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.tugoubutu.liulanqi.R
import listener.AddRuleClickListener
import java.io.File
import java.util.ArrayList

class FvBackups(context: Context) : BasePage(context, null) {
    val scrollView = NestedScrollView(context)
    /**
     * Vertical column holding every card. Its child order is the order in which rules are saved,
     * and addBookmarkRule relies on the add button being its last child.
     */
    val root = LinearLayout(context)

    init {
        name = App.getString(R.string.数据备份)
        root.orientation = LinearLayout.VERTICAL
        scrollView.setBackgroundColor(App.getColor(R.color.back2))

        scrollView.addView(root)
        // The page shows the scroll view, and every section goes into root.
        view = scrollView

        // 本地备份
        val local = createCard("本地备份", null)

        // An index of -1 appends to the end of root.
        addSection(-1,local)
        val localView = View.inflate(context, R.layout.fv_backups_local,null)
        attachCardContent(local, localView)
        localView.findViewById<View>(R.id.btnCreateBackups).setOnClickListener(TagItem(NONE))
        localView.findViewById<View>(R.id.btnRestore).setOnClickListener(RestoreClickListener())


        // Holds the WebDAV backup settings in memory, seeded from AppConfig. The list edits below
        // update it, and only saveWebDavConfig writes it back.
        val webdata = BookmarkRule()
        webdata.url = AppConfig.get("webdav_url", "https://dav.jianguoyun.com/dav/")
        webdata.userName = AppConfig.get("webdav_user_name", "")
        webdata.userPass = AppConfig.get("webdav_user_pass", "")
        webdata.backupPath = AppConfig.get("webdav_backup_path", "mbrowser/beifen.mbak")

        val webCard = createCard("云端备份", null)
        addSection(-1, webCard)

        val webView = View.inflate(context, R.layout.fv_backups_web, null)
        attachCardContent(webCard, webView)

        val listView = webView.findViewById<EdListView>(R.id.listView)
        listView.add(EdListItem(6, App.getString(R.string.服务器协议), "WebDAV"))
        listView.add(EdListItem(20, App.getString(R.string.服务器地址), webdata.url))
        listView.add(EdListItem(20, App.getString(R.string.用户名),webdata.userName))
        listView.add(EdListItem(20, App.getString(R.string.密码), webdata.userPass))
        listView.add(EdListItem(20, App.getString(R.string.备份文件路径), webdata.backupPath))
        // Finds the edited row by its label text, so a row with an unlisted label, such as the
        // protocol row, changes only its shown value. For example, editing the username row sets
        // webdata.userName.
        listView.adapter?.onValueChange = {text, i: Int ->
            val v = listView.list[i] as EdListItem
            v.value = text

            when (v.name) {
                App.getString(R.string.服务器地址) -> webdata.url = text
                App.getString(R.string.用户名) -> webdata.userName = text
                App.getString(R.string.密码) -> webdata.userPass = text
                App.getString(R.string.备份文件路径) -> webdata.backupPath = text
            }
        }

        webView.findViewById<View>(R.id.btnSaveConf).setOnClickListener(CardClickListener(this, webdata, 1))
        // After confirmation, packs the local backup and uploads it, replacing the remote file.
        webView.findViewById<View>(R.id.btnCreateBackups).setOnClickListener { confirmWebRestore(this, webdata) }
        // Downloads the remote backup and imports it, replacing local data. The settings are saved
        // before the dialog opens.
        webView.findViewById<View>(R.id.btnRestore).setOnClickListener { confirmLocalRestore(this, webdata) }

        // 书签映射规则

        // 创建按钮
        val add1 = AppCompatButton(context)
        var p = DpUtils.dp2px(5)
        add1.setPadding(p,p,p,p)

        // Added last in init, so it stays the final child of root, and addBookmarkRule inserts new
        // cards just before it.
        addSection(-1, add1)

        // addSection has already set 10dp margins. These lines override them with 9dp sides, 15dp
        // top and bottom, and an 80dp height, changing the params object the button already holds.
        var params = add1.layoutParams as LinearLayout.LayoutParams
        params.rightMargin = DpUtils.dp2px(9)
        params.leftMargin = DpUtils.dp2px(9)
        params.topMargin = DpUtils.dp2px(15)
        params.bottomMargin = DpUtils.dp2px(15)
        params.height = DpUtils.dp2px(80)

        add1.text = "添加书签同步规则"

        add1.setOnClickListener(AddRuleClickListener(this, 7))


        // 读取缓存
        val bmpath = AppData.bookmarkRulePath
        val f = File(bmpath)
        if (f.exists()) {
            val txt = FileIOUtils.readFile2String(f,null)
            try {
                val list: List<BookmarkRule> = GsonUtils.fromJson(txt, GsonUtils.getListType(BookmarkRule::class.java))
                list.forEach {
                    addBookmarkRule(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                App.log("书签同步，读取映射规则失败", e.toString())
            }
        }



    }

    fun createCard(name: String, delFun: ((card: CardView2) -> Unit)?): CardView2 {

        val card = CardView2(context)
        // Gives every card a rule, so the lateinit field is set even on the two fixed cards.
        // saveBookmarkRules skips those because their bookmarkSync stays false.
        card.rule = BookmarkRule()
        View.inflate(context,R.layout.fv_backups_cardview, card)
        card.findViewById<TextView>(R.id.ttName).text = name
        val delButton = card.findViewById<ImageView>(R.id.btnDelete)

        // A null delFun hides the delete button; otherwise a tap goes to CardClickListener
        // together with this card.
        if (delFun == null) {
            delButton.visibility = View.GONE
        } else {
            delButton.visibility = View.VISIBLE
            delButton.setImageResource(R.mipmap.qingli)
            delButton.setOnClickListener(CardClickListener(delFun,card,2))
        }

        card.findViewById<View>(R.id.btnHide).setOnClickListener(HideClickListener(card, 1))

        return card

    }




    /**
     * 添加 书签映射规则
     */
    fun addBookmarkRule(bookmarkRule: BookmarkRule) {
        val app = App.Companion
        val card = createCard("书签云映射(同步)", { f ->
            DiaUtils.showDeleteConfirm {
                // Only a dialog result equal to NONE (0) deletes anything.
                if (it == NONE) {
                    // The card is removed before saveBookmarkRules runs, which keeps its rule out
                    // of the rewritten file.
                    root.removeView(f)


                    // Also deletes the local file at this rule's path when it exists.
                    val bmpath = bookmarkRule.path()
                    val file = File(bmpath)
                    if (file.exists()) {
                        FileUtils.delete(bmpath)
                    }

                    saveBookmarkRules()
                }
            }
        })

        // Marks this card as one whose rule saveBookmarkRules collects.
        card.bookmarkSync = true
        // Inserts before the last child, which is the add button. Example: with the local card,
        // the WebDAV card and the button present, childCount is 3, so the card goes to index 2 and
        // the button moves to index 3.
        addSection(root.childCount - 1,card)
        // The card keeps a deep copy. Edits below change only bookmarkRule, and they reach the
        // saved file only when push or save copies them in again.
        card.rule = ObjectCloner.deepClone(bookmarkRule)
        val cardView = View.inflate(context,R.layout.fv_backups_web, null)
        attachCardContent(card, cardView)

        val listView = cardView.findViewById<EdListView>(R.id.listView)
        listView.add(EdListItem(6, app.getString(R.string.文件格式),"XBEL"))
        listView.add(EdListItem(6, app.getString(R.string.映射文件夹), app.getString(R.string.根目录)))
        listView.add(EdListItem(14, app.getString(R.string.自动同步映射), bookmarkRule.autoSync.toString()))
        listView.add(EdListItem(14, "支持轻站书签(慎重~不建议！)", bookmarkRule.lightSite.toString()))

        listView.add(EdListItem(8,app.getString(R.string.服务器)))

        listView.add(EdListItem(6, app.getString(R.string.服务器协议), "WebDAV"))
        listView.add(EdListItem(20, app.getString(R.string.服务器), bookmarkRule.url))
        listView.add(EdListItem(20, app.getString(R.string.用户名), bookmarkRule.userName))
        listView.add(EdListItem(20, app.getString(R.string.密码), bookmarkRule.userPass))
        listView.add(EdListItem(20, app.getString(R.string.备份文件路径), bookmarkRule.backupPath))

        // Uses the same label matching as the WebDAV card; here the server row fills url.
        listView.nAdapter?.onValueChange = {text, i: Int ->
            val v = listView.list[i] as EdListItem
            v.value = text

            when (v.name) {
                app.getString(R.string.服务器) -> bookmarkRule.url = text
                app.getString(R.string.用户名) -> bookmarkRule.userName = text
                app.getString(R.string.密码) -> bookmarkRule.userPass = text
                app.getString(R.string.备份文件路径) -> bookmarkRule.backupPath = text

            }
        }
        listView.nAdapter?.i = ItemClickListener(NONE, listView)
        // The auto-sync row sets autoSync. Any other row is treated as the light-site switch,
        // which shows a warning toast only when turned on.
        listView.nAdapter?.onSwitchChange = { a, i ->
            val v = listView.list[i] as EdListItem
            v.value = a.toString()

            val name = listView.getItem(i).name
            if (name == app.getString(R.string.自动同步映射)) {
                bookmarkRule.autoSync = a
            } else {
                if (a) {
                    DiaUtils.toast("注意：\n\n1.仅只有安装了相同版本软件和扩展才可使用此类书签，非不要不选中本选项。\n\n2. 与其他浏览器同步，请勿选择本选项，有一定概率导致数据丢失。")
                }
                bookmarkRule.lightSite = a
            }
        }

        // Relabelled as push: after confirmation it uploads the bookmarks to this card's server.
        cardView.findViewById<TextView>(R.id.btnCreateBackups).let {
            it.text = "推送"
            it.setOnClickListener { confirmPullBookmark(card, bookmarkRule, this) }
        }

        cardView.findViewById<TextView>(R.id.btnRestore).let {
            it.text = "拉取"
            it.setOnClickListener(DialogCancelListener(card, bookmarkRule,this, 0))
        }
        // Save button: copies the edits into the card, rewrites the rule file, then checks login
        // and shows success, with no confirmation dialog.
        cardView.findViewById<View>(R.id.btnSaveConf).setOnClickListener {
            pushBookmarkRule(card, bookmarkRule, this)
        }
    }

    /**
     * Card container. rule is what saveBookmarkRules writes, and bookmarkSync marks the cards that
     * belong in that file.
     */
    @SuppressLint("ViewConstructor")
    class CardView2(context: Context) : LinearLayout(context) {
        lateinit var rule: BookmarkRule
        var bookmarkSync = false
    }


    /**
     * 便捷向root添加页面
     */
    fun addSection(i: Int, view: View) {
        // The views added here carry no params of their own, so LinearLayout gives them its
        // default type and the cast below holds.
        root.addView(view, i)
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        val m = DpUtils.dp2px(10)
        layoutParams.leftMargin = m
        layoutParams.rightMargin = m
        layoutParams.topMargin = m
        layoutParams.bottomMargin = m

    }

    /**
     * Collects the rule of each sync card in on-screen order and overwrites the rule file with
     * that JSON list. With no sync cards it writes an empty list.
     */
    fun saveBookmarkRules() {
        val list = ArrayList<BookmarkRule>()
        root.children.forEach {
            if (it is FvBackups.CardView2 && it.bookmarkSync) {
                list.add(it.rule)
            }
        }
        // 将规则写入文件
        FileIOUtils.writeFileFromString(AppData.bookmarkRulePath, GsonUtils.toJson(list))
    }

    companion object {
        /**
         * Value compared against dialog results; an action runs only when the result equals it.
         */
        const val NONE = 0
        fun attachCardContent(card: FvBackups.CardView2, view: View) {
            // Puts the content into the frameView container of the inflated card layout.
            card.findViewById<ViewGroup>(R.id.frameView).addView(view)
        }

        private fun confirmLocalRestore(owner: FvBackups, webdata: BookmarkRule) {
            // The settings are stored even if the user then declines.
            saveWebDavConfig(webdata)
            DiaUtils.confirm("将替换本地数据，是否继续") { i: Int ->
                if (i == NONE) {
                    val factory = WebDAVFactory(webdata)
                    // Login is checked first. PullBackupTask then downloads the backup and imports
                    // it.
                    factory.checkLogin(PullBackupTask(webdata, factory))
                }
            }
        }

        fun saveWebDavConfig(rule: BookmarkRule) {
            AppConfig.put("webdav_url", rule.url)
            AppConfig.put("webdav_user_name", rule.userName)
            AppConfig.put("webdav_user_pass", rule.userPass)
            AppConfig.put("webdav_backup_path", rule.backupPath)
        }

        private fun confirmWebRestore(owner: FvBackups, webdata: BookmarkRule) {
            DiaUtils.confirm("将替换云端的数据，是否继续") { i: Int ->
                if (i == NONE) {
                    // Here the settings are stored only when the upload is confirmed.
                    saveWebDavConfig(webdata)
                    val factory = WebDAVFactory(webdata)
                    factory.checkLogin(PushBackupTask(factory))
                }
            }
        }

        private fun pushBookmarkRule(cardView: FvBackups.CardView2, rule: BookmarkRule, owner: FvBackups) {
            // Copies the edits into the card so saveBookmarkRules persists them.
            cardView.rule = ObjectCloner.deepClone(rule)
            owner.saveBookmarkRules()
            val factory = WebDAVFactory(rule)
            factory.checkLogin { DiaUtils.showResult(null, true) }
        }

        private fun confirmPullBookmark(cardView: FvBackups.CardView2, rule: BookmarkRule, owner: FvBackups) {
            DiaUtils.confirm("将替换云端的数据，是否继续") { i: Int ->
                if (i == NONE) {
                    cardView.rule = ObjectCloner.deepClone(rule)
                    owner.saveBookmarkRules()
                    val factory = WebDAVFactory(rule)
                    // Once login succeeds, the local bookmarks are uploaded to this rule's server
                    // on a background task.
                    factory.checkLogin(PushBookmarkTask(factory))
                }
            }
        }

    }

}
