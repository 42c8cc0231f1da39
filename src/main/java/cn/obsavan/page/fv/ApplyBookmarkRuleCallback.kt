/*
 * Dialog-choice handler: on choice 0 it stores the card's edited bookmark rule, then downloads the
 * remote bookmark file to a temp path and imports it in the background.
 */
package cn.obsavan.page.fv

import cloner.ObjectCloner
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.BookmarkRule
import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.WebDAVFactory

internal class ApplyBookmarkRuleCallback(
    private val cardView: FvBackups.CardView2,
    private val rule: BookmarkRule,
    private val owner: FvBackups
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == 0) {
            // Copies the edits into the card so saveBookmarkRules writes them.
            cardView.rule = ObjectCloner.deepClone(rule)
            owner.saveBookmarkRules()

            val factory = WebDAVFactory(rule)
            val savePath = AppData.getTempPath(null)
            App.runAsync(LoadBookmarkTask(factory, savePath))
        }
    }
}
