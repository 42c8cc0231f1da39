/*
 * Starts the Matisse picker for a single image from the main activity. First it stores a
 * SelImageViewCallback on the activity, so the result the activity later receives is routed to the
 * callback. Next it resets and then configures the shared SelectionSpec singleton for this pick.
 * Finally it launches the picker for a result with request code 1. Any exception is caught and
 * ignored, so a failure shows nothing.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.obsavan.ativitity.MainActivity
import com.tugoubutu.liulanqi.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.ui.MatisseActivity
import java.lang.ref.WeakReference
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.SelectionSpec

/**
 * 选择图片视图动作
 *
 * 使用Matisse库启动图片选择器
 */
internal class SelImageViewAction(
    private val activity: MainActivity,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            // 设置Activity结果回调
            activity.activityResultCallback = SelImageViewCallback(callback, activity)

            val activityRef = WeakReference<Activity>(activity)
            // The fragment reference always holds null, so the activity branch below is the one
            // taken.
            val fragmentRef = WeakReference<Fragment>(null)
            val mimeTypes = MimeType.ofImage()

            // 配置Matisse选择器：先恢复默认值，再写入本次的选项
            val spec = SelectionSpec.getInstance()
            spec.mimeTypes = null
            spec.mediaTypeExclusive = true
            spec.themeId = R.style.Matisse_Zhihu
            spec.orientation = 0
            spec.countable = false
            spec.maxSelectable = 1
            spec.spanCount = 3
            spec.gridExpectedSize = 0
            spec.thumbnailScale = 0.5f
            spec.imageEngine = GlideEngine()
            spec.hasInited = true
            spec.originalMaxSize = Int.MAX_VALUE
            spec.showPreview = true
            // From here this pick's values replace the defaults above: images only, a single
            // selection, orientation -1 (unspecified), grid size 300, thumbnail scale 0.85 and no
            // preview.
            spec.mimeTypes = mimeTypes
            spec.mediaTypeExclusive = true
            spec.orientation = -1
            spec.countable = false
            spec.maxSelectable = 1
            spec.gridExpectedSize = 300
            spec.orientation = -1
            spec.thumbnailScale = 0.85f
            spec.imageEngine = GlideEngine()
            spec.showPreview = false

            // 启动选择器
            val host = activityRef.get()
            if (host != null) {
                val intent = Intent(host, MatisseActivity::class.java)
                val fragment = fragmentRef.get()
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 1)
                } else {
                    host.startActivityForResult(intent, 1)
                }
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }
}
