/*
 * Refreshes the AdFile matching the owner's ID: saves the edited list, reloads the file from disk
 * under the AdFile lock, and stores the new rule count in the AdSql row.
 */
package cn.obsavan.page.settings

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import org.litepal.LitePal

class UpdateAdFileAction(private val owner: FvSetADFile) : Function0<Unit> {
    override fun invoke() {
        // With no AdFile for this ID, it returns before saving the list.
        val adFile = AdManager.findFile(owner.ID)?:return

        // Saving first makes the reload read the current edits.
        owner.saveFile()

        // Reload the rules from disk and refresh the stored rule count
        try {
            adFile.lock.lock()
            when (adFile.id) {
                0 -> {
                    adFile.load(AppData.adBlockPath+"custom.txt")
                }
                else -> {
                    val sql = LitePal.find(AdSql::class.java, adFile.id.toLong())
                    if (sql != null) {
                        // The size is saved as -1 before loading and replaced by the real count
                        // afterwards.
                        sql.size = -1
                        sql.save()
                        adFile.load(AppData.adBlockPath + sql.name)
                        sql.size = adFile.size()
                        sql.save()
                    }
                }
            }
        }finally {
            adFile.lock.unlock()
        }

        val sql = LitePal.find(AdSql::class.java, owner.ID.toLong())
        if (sql != null) {
            sql.size = adFile.size()
            sql.save()
        }
    }
}
