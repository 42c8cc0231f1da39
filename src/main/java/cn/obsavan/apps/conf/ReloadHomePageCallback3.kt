/*
 * Leaves every current page alone except one whose URL is m:home, which it reloads.
 */
package cn.obsavan.apps.conf

import cn.obsavan.theme.app.Fp

val reloadHomePageCallback3: (Fp) -> Unit = {
    if(it.getCurrentPage()?.PAGE_URL == "m:home")
    {
        it.getCurrentPage()?.onReload()
    }
}
