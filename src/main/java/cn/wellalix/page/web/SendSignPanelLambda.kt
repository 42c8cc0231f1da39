/*
 * Opens a WpShiPingLieBiaoChuangKou fragment on the activity's fragment manager. It hands over the
 * page's name, sign, current url as referer and the collected link list through its arguments
 * Bundle.
 */
package cn.wellalix.page.web

import android.os.Bundle
import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou

class SendSignPanelLambda(val webPage: WebPage, val list: ArrayList<ListItem>): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        val name: String = webPage.PAGE_NAME
        val sign: String = webPage.PAGE_SIGN
        val referer: String = webPage.url
        WpShiPingLieBiaoChuangKou().also { kou ->
            kou.arguments = Bundle()
            kou.requireArguments().putString("name",name)
            kou.requireArguments().putString("sign",sign)
            kou.requireArguments().putString("referer",referer)
            // The list is passed as a Serializable, which ArrayList is.
            kou.requireArguments().putSerializable("listObj",list)
        }.show(it.supportFragmentManager,null)
    }
}
