/*
 * Runs after an install finishes: it refreshes all pages and deletes the temporary package file,
 * ignoring the installed row.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.obsavan.apps.sql.KuoZhanSql
import java.io.File

class RenameDone(val extend: FvExtend,
                 val file: File): (KuoZhanSql) -> Unit {

    override fun invoke(ql: KuoZhanSql) {
        extend.refreshAllPages()
        file.delete()
    }
}
