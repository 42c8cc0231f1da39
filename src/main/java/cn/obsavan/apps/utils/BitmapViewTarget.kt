package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.obsavan.apps.App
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
        // The whole PNG is held in memory; quality 100 has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream)
        val isBm = ByteArrayInputStream(byteArrayOutputStream.toByteArray())

        FileIOUtils.writeFileFromIS(
            url,
            isBm
        )
        // The view is updated through App.post with the loaded bitmap, not the encoded bytes.
        App.post(SetImageViewBitmap(imageView, bitmap))
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
