/*
 * Passes only progress-change events to the player view and ignores every other info type.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.page.ivue.videoplayer.VideoInfoType

class X5ProgressListener(private val playerView: VideoPlayerView) : (VideoInfoType, Int) -> Unit {
    override fun invoke(type: VideoInfoType, num: Int) {
        if (type == VideoInfoType.info_progress_change) {
            playerView.onProgressChange(num)
        }
    }
}
