/*
 * Opens a download address in another app through an ACTION_VIEW intent when invoked with an
 * activity.
 */
package cn.obsavan.page.web

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

class DownloadSystemUrl(val downUrl:String?): (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        try {
            // Null addresses and addresses under five characters do nothing; failures to start the
            // activity are only logged.
            if (downUrl  != null && downUrl.length >= 5 ) {
                val intent =  Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(downUrl)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
