package cn.obsavan.page.web

import android.content.Intent
import android.net.Uri

import f.d_2

class DownloadSystemUrl(val downUrl:String?): (d_2) -> Unit {
    override fun invoke(activity: d_2) {
        try {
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
