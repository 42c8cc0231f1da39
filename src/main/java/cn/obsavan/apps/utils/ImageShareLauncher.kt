/*
 * Loads picUrl as a bitmap through Glide, tied to the activity, and hands it to ShareBitmapTarget
 * for sharing.
 */
package cn.obsavan.apps.utils

import com.bumptech.glide.Glide
import cn.obsavan.ativitity.ActivityContext

class ImageShareLauncher(
    private val picUrl:String
):(ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        Glide.with(it).asBitmap().load(picUrl).into(ShareBitmapTarget(it))
    }
}
