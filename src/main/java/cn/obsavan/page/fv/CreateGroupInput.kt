package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

/**
 * Input-dialog callback that creates an extension, placing it in the group of item.pageId when
 * that id is positive.
 */
class CreateGroupInput(val item:PageItem, val extend: FvExtend):(String) -> Unit {

    override fun invoke(it: String) {
        if(it.trim().isEmpty()){
            DiaUtils.showMessage(App.getString2(R.string.标题不可为空))
            return
        }
        val ex=KuoZhanSql()
        if(item.pageId >0){
            ex.groupId=item.pageId
        }
        ex.setName(it)
        ex.setSign(DimenUtils.getMD5(" q"+ex.getName() + System.currentTimeMillis()))
        // The blank check above means the name has a first character for substring(0, 1).
        ex.setImg("t:" + ex.getName().substring(0, 1) + DimenUtils.getTextIconSuffix())
        ex.setAzTime(System.currentTimeMillis())
        ex.save()
        extend.onOpenPageListener?.invoke()
        // Uses ex.id, which is only set by save() above.
        extend.openPage("qr:"+ex.id)
        extend.refreshAllPages()
    }

}
