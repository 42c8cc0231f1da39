/*
 * Glide target that writes a loaded bitmap as PNG to a file named image in the app's external tmp
 * directory, then opens a share chooser for that file. Every share overwrites that same file. If
 * the file is missing after writing, an error toast is shown instead. Any exception on the way is
 * printed and its text is shown through DiaUtils.showMessage.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.obsavan.apps.App
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

class ShareBitmapTarget(
    private val ctx:ActivityContext
):CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap= resource

        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream)
            val isBm = ByteArrayInputStream(byteArrayOutputStream.toByteArray())

            // getExternalFilesDir may return null when external storage is unavailable; the !!
            // then throws and the catch below reports it.
            val dir= ctx.getExternalFilesDir("tmp")!!
            // A dir of <dir> gives <dir>/image, with no file extension.
            val path = dir.path + "/" + "image"
            FileIOUtils.writeFileFromIS(
                path,
                isBm
            )
            if (FileUtils.isFileExists(FileUtils.getFileByPath(path))) {
                val file = File(path)
                val mIntent = Intent(Intent.ACTION_SEND)
                mIntent.type = "image/*"
                mIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    DimenUtils.getUri(ctx,file)
                )
                ctx.startActivity(
                    Intent.createChooser(
                        mIntent,
                        ""
                    )
                )
            } else App.showToast(R.string.错误)

        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showMessage(e.toString())
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

}
