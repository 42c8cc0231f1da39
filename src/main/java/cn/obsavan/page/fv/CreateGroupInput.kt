/*
 * Creates a new extension from a typed title, filed under the current page's group when one is
 * set. It saves the row, fires the open-page listener if there is one, opens the new extension and
 * refreshes all pages.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

class CreateGroupInput(val item:PageItem, val extend: FvExtend):(String) -> Unit {

    override fun invoke(it: String) {
        if(it.trim().isEmpty()){
            DiaUtils.showMessage(App.getString2(R.string.标题不可为空))
            return
        }
        val ex=KuoZhanSql()
        // A pageId of zero or below leaves groupId at its default.
        if(item.pageId >0){
            ex.groupId=item.pageId
        }
        ex.name = it
        ex.sign = DimenUtils.getMD5(" q"+ex.name + System.currentTimeMillis())
        ex.img = "t:" + ex.name.substring(0, 1) + DimenUtils.getTextIconSuffix()
        ex.azTime = System.currentTimeMillis()
        ex.save()
        extend.onOpenPageListener?.invoke()
        // ex.id is known only after save(), so a row saved with id 12 opens "qr:12".
        extend.openPage("qr:"+ex.id)
        extend.refreshAllPages()
    }

}
