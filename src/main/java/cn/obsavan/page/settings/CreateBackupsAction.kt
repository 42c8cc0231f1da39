/*
 * Starts a bookmark export by naming the file from the current time as bookmark_ plus
 * yyyyMMddHHmmss plus .html. It then shows a confirm dialog whose choice goes to
 * CreateBackupsConfirmFunction along with that name.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.utils.DiaUtils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 创建书签备份
 *
 * **/
internal object CreateBackupsAction: () -> Unit {
    override fun invoke() {
        val time = System.currentTimeMillis()
        val formatter = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date(time)
        val name = "bookmark_${formatter.format(date)}.html"
        DiaUtils.showFullDialog("创建书签备份",
             "\n文件名：" + name + " \n\n注意：这里备份导出仅备份网页地址（生成规范的书签备份文件，轻站书签只能本软件可用，因此这里不同时导出），如需备份数据，建议使用设置中的备份进行数据备份。\n"
        ,"确定","取消", CreateBackupsConfirmFunction(name))
    }
}
