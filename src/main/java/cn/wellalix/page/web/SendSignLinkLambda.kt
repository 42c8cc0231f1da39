/*
 * Records a found link in the shared list under its type label, skipping any url already in the
 * list.
 */
package cn.wellalix.page.web

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore

class SendSignLinkLambda(val list: ArrayList<ListItem>, val webPage: WebPage): (String, String) -> Unit {

    override fun invoke(link: String, type: String) {
        var ishas = false
        for (existing in list){
            if(existing.url == link){
                ishas = true
                break
            }
        }

        if(!ishas){
            val item = ListItem()
            item.url = link
            item.name = type
            // When type is empty, the name is taken from the url by way of substringBefore("?")
            // and substringAfterLast("/"). If the latter gives null, the page's PAGE_NAME is used
            // instead.
            if(item.name==""){
                var url: String = item.url
                if(url.contains("?")){
                    url = url.substringBefore("?")!!
                }

                item.name = url.substringAfterLast("/") ?: webPage.PAGE_NAME
            }
            list.add(item)
        }


    }
}
