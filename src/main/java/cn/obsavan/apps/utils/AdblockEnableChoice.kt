/*
 * Enables or declines ad blocking from a dialog choice. Choice 0 finds or creates the built-in
 * type-4 extension record, enables and saves it, sets both ad-block flags, resets PageMg, then
 * schedules the install task in the background and hands the callback to AdblockEnableDone. Any
 * other choice only clears adblockEnabled and reports false.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class AdblockEnableChoice(
    private val callback : ((Boolean) -> Unit)
): (Int) -> Unit {
    override fun invoke(choice: Int) {
        if(choice == 0) {
            var sql = LitePal.where("type=4 and author=? and sign=?", "admin","ADBLOCKZZIIOOADBLOCK")
                .findFirst(KuoZhanSql::class.java)
            // A miss happens on first enable; the new record gets the same type, author and sign
            // the query uses, so later lookups find it.
            if(sql==null){
                sql = KuoZhanSql()
                sql.name = App.getString2(R.string.广告过滤)
                sql.sign = "ADBLOCKZZIIOOADBLOCK"
                sql.author = "admin"
                sql.azTime = System.currentTimeMillis()
                sql.type = 4
                sql.img = "img:lanjieguanggao"
            }
            sql.enable = true
            sql.save()

            AppConfigUtils.adblockPluginEnabled = true
            AppConfigUtils.adblockEnabled = true
            PageMg.reset()
            App.runInBackground(AdblockPluginInstallTask(true))
            App.runWithTheme(AdblockEnableDone(callback))
        } else{
            // The plugin flag and the saved record are left as they are.
            AppConfigUtils.adblockEnabled = false
            callback.invoke(false)
        }
    }
}
