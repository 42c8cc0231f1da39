/*
 * A no-argument callback that puts the stored bitmap into the stored ImageView when run.
 */
package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.widget.ImageView

internal class ImageViewReadyAction(
    private val imageView: ImageView,
    private val resource: Bitmap
) : () -> Unit {
    override fun invoke() {
        imageView.setImageBitmap(resource)
    }
}
