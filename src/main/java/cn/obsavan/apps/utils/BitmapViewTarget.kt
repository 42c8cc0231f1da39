package cn.obsavan.apps.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import b4.c_2
import c4.b_2
import cn.obsavan.apps.App
import com.blankj.utilcode.util.i_2
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class BitmapViewTarget(
    private  val url: String,
    private  val imageView: ImageView
):c_2<Bitmap>( ) {
    override fun onResourceReady(resource: Bitmap, transition: b_2<in Bitmap>?) {
        val bitmap=resource

        val byteArrayOutputStream = ByteArrayOutputStream()
        // The whole PNG is held in memory; quality 100 has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream)
        val isBm = ByteArrayInputStream(byteArrayOutputStream.toByteArray())

        i_2.h(
            url,
            isBm
        )
        // The view is updated through App.post with the loaded bitmap, not the encoded bytes.
        App.post(SetImageViewBitmap(imageView, bitmap))
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
