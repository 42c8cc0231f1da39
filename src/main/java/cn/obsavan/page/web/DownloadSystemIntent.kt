/*
 * Wraps a prepared intent as a callback that starts it from the activity it is given.
 */
package cn.obsavan.page.web

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

class DownloadSystemIntent(val intent: Intent): (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        activity.startActivity(intent)
    }
}
