package cn.obsavan.page.web

import android.content.Intent

import f.d_2

class DownloadSystemIntent(val intent: Intent): (d_2) -> Unit {
    override fun invoke(activity: d_2) {
        activity.startActivity(intent)
    }
}
