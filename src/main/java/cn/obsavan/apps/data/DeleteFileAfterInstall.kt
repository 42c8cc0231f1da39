/*
 * Deletes its file when invoked with a KuoZhanSql, which it ignores.
 */
package cn.obsavan.apps.data

import cn.obsavan.apps.sql.KuoZhanSql

import java.io.File

private class DeleteFileAfterInstall(private val file: File) : (KuoZhanSql) -> Unit {
    override fun invoke(ql: KuoZhanSql) {
        file.delete()
    }
}
