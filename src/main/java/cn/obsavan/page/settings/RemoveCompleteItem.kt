/*
 * Callback that removes one fixed position from FvDownload's finished list.
 */
package cn.obsavan.page.settings

internal class RemoveCompleteItem(private val download: FvDownload, private val position: Int): () -> Unit{
    override fun invoke() {
        download.listDownloadComplete.removeItem(position)
    }

}
