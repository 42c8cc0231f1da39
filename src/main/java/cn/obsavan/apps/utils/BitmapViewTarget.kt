/*
 * Glide target that writes a loaded bitmap to the file path given as url as PNG bytes, then shows
 * the bitmap in imageView.
 */
package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.blankj.utilcode.util.FileIOUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class BitmapViewTarget(
    private  val url: String,
    private  val imageView: ImageView
):CustomTarget<Bitmap>( ) {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap=resource

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Bitmap.compress ignores the quality value for lossless PNG; the whole encoded image is
        // held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream)
        val isBm = ByteArrayInputStream(byteArrayOutputStream.toByteArray())

        // Runs on the thread that delivers the resource, before the view update is posted; the
        // view is updated whatever the write's outcome.
        FileIOUtils.writeFileFromIS(
            url,
            isBm
        )
        // The view is updated on its own thread with the loaded bitmap, not the encoded bytes.
        imageView.post { imageView.setImageBitmap(bitmap) }
    }

    /**
     * Clearing the load leaves the ImageView as it is.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
