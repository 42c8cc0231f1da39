package cn.obsavan.ativitity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tugoubutu.liulanqi.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.ui.MatisseActivity

/**
 * The app's activity base: pages, dialogs and fragments cast their host context to it, and
 * App hands it to the (ActivityContext) -> Unit callbacks.
 */
open class ActivityContext : AppCompatActivity() {

    /**
     * Opens the image picker for one picture; the chosen path comes back to onActivityResult with
     * requestCode, under "extra_result_selection_path" (of fragment when one is given).
     */
    fun pickBtnCallback(fragment: Fragment?, requestCode: Int) {
        val spec = SelectionSpec.getInstance()
        spec.mimeTypes = MimeType.ofImage()
        spec.mediaTypeExclusive = true
        spec.themeId = R.style.Matisse_Zhihu
        spec.orientation = -1
        spec.countable = false
        spec.maxSelectable = 1
        spec.spanCount = 3
        spec.gridExpectedSize = 300
        spec.thumbnailScale = 0.85f
        spec.imageEngine = GlideEngine()
        spec.showPreview = false
        spec.hasInited = true
        val intent = Intent(this, MatisseActivity::class.java)
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else startActivityForResult(intent, requestCode)
    }
}
