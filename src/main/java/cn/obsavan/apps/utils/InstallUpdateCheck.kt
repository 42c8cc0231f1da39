/*
 * Ignores the choice, forces an update check and passes the app_url string to Mg.postLoad.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import com.tugoubutu.liulanqi.R

object InstallUpdateCheck : (Int) -> Unit {
    override fun invoke(choice: Int) {
        VersionFactory().checkUpdate(true)
        Mg.postLoad(App.getString2(R.string.app_url))
    }
}
