/*
 * Builds the privacy settings page as an EdListView inside a TitleFrame. The page holds four
 * switch rows, a heading row, a package-name row and a user-agent row. Switch changes go to the
 * adapter's checkListener, which matches rows by label and saves a value only when it changed.
 * Clicks go to the companion onItemClick, which opens choice or input dialogs. Package-name
 * changes end in showReAppTips, which asks whether to end the process.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.isEmpty
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.utils.ViewUtils
import org.litepal.LitePal

class FvSetPrivacy(context: Context, set: AttributeSet?,i: Int): TitleFrame(context,null) {
    /**
     * Recomputed on every read. It takes the first UaSql row whose value equals AppData.webViewUa
     * and falls back to the 默认 string when no row matches.
     */
    val curUaName: String
        get() {
            val sql = LitePal.where("value=?",AppData.webViewUa).findFirst(UaSql::class.java)
            return sql?.name?: App.getString2(R.string.默认)
        }

    init {
        val listView = EdListView(context)

        // If nAdapter is null, no listeners are attached, but the rows are still added and shown.
        listView.nAdapter?.apply {
            // u is the new switch state and i is the row index. Labels must match exactly those
            // passed to addItem below. Rows with no matching branch are ignored.
            checkListener = { u, i ->
                when(listView.list[i].name){
                    App.getString2(R.string.无痕模式) ->{
                        AppConfigUtils.updateIncognitoMode(u)
                    }
                    App.getString2(R.string.启用) + "JavaScript" ->{
                        if(AppConfigUtils.enableJavascript != u)
                        {
                            AppConfigUtils.enableJavascript = u
                            SetupPreferences.putBoolean("enableJavascript",u)
                        }
                    }
                    App.getString2(R.string.支持第三方Cookie) ->{
                        if(AppConfigUtils.enableThirdCookie != u)
                        {
                            AppConfigUtils.enableThirdCookie = u
                            SetupPreferences.putBoolean("enableThirdCookie",u)
                        }
                    }
                    App.getString2(R.string.强制SSL安全检测) ->{
                        if(AppConfigUtils.enableSslSafeCheck != u)
                        {
                            AppConfigUtils.enableSslSafeCheck = u
                            SetupPreferences.putBoolean("enableSSLSafeCheup",u)
                        }
                    }
                }
            }
        }

        // Clicks are handed to the companion function with this page as owner, so the dialogs can
        // update rows and show the restart prompt.
        listView.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { adapter, view, i -> onItemClick(listView, this@FvSetPrivacy,adapter, view, i) }

        // Each switch row's value is the current flag as "true" or "false".
        listView.addItem(EdListItem(14, App.getString2(R.string.无痕模式),AppConfigUtils.incognitoMode.toString()))

        listView.addItem(EdListItem(14, App.getString2(R.string.启用) + "JavaScript",AppConfigUtils.enableJavascript.toString()))
        listView.addItem(EdListItem(14, App.getString2(R.string.支持第三方Cookie),AppConfigUtils.enableThirdCookie.toString()))
        listView.addItem(EdListItem(14, App.getString2(R.string.强制SSL安全检测),AppConfigUtils.enableSslSafeCheck.toString()))
        // This type 8 row has no value, and onItemClick ignores clicks on type 8 rows.
        listView.addItem(EdListItem(8, App.getString2(R.string.手机信息伪装)))

        // Below Android 10 the row always shows the app's own package name. From Android 10 on, a
        // stored "" shows 随机, "default" shows app_name, and any other stored name is shown as is.
        var ap = SetupPreferences.getString("伪装包名","")
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            ap = App.getContext().packageName
        }else{
            when(ap){
                "" -> ap = App.getString2(R.string.随机)
                "default" -> ap = App.getString2(R.string.app_name)
            }
        }

        listView.addItem(EdListItem(6, App.getString2(R.string.包名),ap))

        // The value of this row is set only after a choice in the user-agent dialog.
        listView.addItem(EdListItem(5, App.getString2(R.string.浏览器标识)))

        setView(listView)
        setName(App.getString2(R.string.隐私设置))
    }

    /**
     * Answer 0 kills the current process. Any other answer leaves it running.
     */
    fun showReAppTips(){
        DiaUtils.showConfirmDialog(App.getString2(R.string.伪装包名更改)){
            if (it == 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }



    companion object{
        /**
         * Chooses by row type first, then by label.
         */
        fun onItemClick(listView: EdListView, owner: FvSetPrivacy, adapter: ListAdapter, view: View, i: Int){
            when(listView.list[i].type){
                // title rows do nothing on click
                8 ->{

                }
                else -> {
                    listView.list[i]?.run {
                        when(this.name){
                            App.getString2(R.string.包名) -> {
                                // Below Android 10 the package-name choice only shows a message,
                                // and nothing is stored.
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                                    DiaUtils.showMessage("该功能仅支持 Android 10 及以上设备 ")
                                }else{
                                    // The popup opens at the last touch X of the list and the
                                    // clicked row's Y. Choices 默认, 随机 and 自设 arrive as 0, 1 and 2.
                                    DiaUtils.showChoiceStrings(
                                        listView.downX,
                                        ViewUtils.getY(view),
                                        {
                                            when (it) {
                                                0 -> {
                                                    // The row shows whatever getFakePackageName returns
                                                    // after the update.
                                                    AppConfigUtils.updateFakePackageName("example.browser")
                                                    listView.setItemValue(i,AppConfigUtils.getFakePackageName())
                                                }
                                                1 -> {
                                                    listView.setItemValue(i,App.getString2(R.string.随机))
                                                    // An empty stored name is what init later shows as
                                                    // 随机.
                                                    AppConfigUtils.updateFakePackageName("")
                                                }
                                                2 -> {
                                                    // This branch returns at once, so the restart prompt
                                                    // appears inside the input callback rather than when
                                                    // the dialog opens.
                                                    DiaUtils.showInputWithText(
                                                        App.getString2(R.string.包名),"",AppConfigUtils.getFakePackageName()
                                                    ){
                                                        // Empty input is shown as 随机. The name is trimmed
                                                        // before it is stored.
                                                        val s = if(it.isEmpty()){
                                                            App.getString2(R.string.随机)
                                                        }else it.trim();
                                                        listView.setItemValue(i,s)
                                                        AppConfigUtils.updateFakePackageName(it.trim())
                                                        owner.showReAppTips()
                                                    }
                                                    return@showChoiceStrings
                                                }
                                                else -> return@showChoiceStrings
                                            }
                                            // Reached only after choice 0 or 1.
                                            owner.showReAppTips()
                                        },
                                        "默认",
                                        "随机",
                                        "自设"
                                    )
                                }

                            }
                            App.getString2(R.string.浏览器标识) -> {
                                // The callback saves the chosen UA, then re-reads curUaName so the
                                // row shows the matching database name or 默认. Only that row is
                                // redrawn.
                                Widget.showUaSetupDialog(owner.x, owner.y) {
                                    AppData.setWebViewUa(it)
                                    this.value = owner.curUaName
                                    listView.refreshItem(i)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
