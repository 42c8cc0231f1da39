/*
 * Wraps an optional address as a callable that, given an activity, opens the address with an
 * ACTION_VIEW intent and prints, rather than rethrows, any failure.
 */
package cn.obsavan.page.ivue.videoplayer

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

/**
 * 以 ACTION_VIEW 打开视频地址
 */
internal class ShareVideo(private val url: String?) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        try {
            // A null url, or one shorter than 5 characters, returns without starting anything.
            url?.let { url ->
                if (url.length < 5) return
                it.startActivity(Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(url)
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
