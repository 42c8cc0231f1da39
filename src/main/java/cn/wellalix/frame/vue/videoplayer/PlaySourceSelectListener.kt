/*
 * Handles a menu choice for one play-list entry. The entry's URL is first resolved against the
 * source page's address, then shown, loaded, copied or replayed according to the type. Any other
 * type resolves the URL and does nothing.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils

/**
 * 播放源选项菜单的选择回调
 */
class PlaySourceSelectListener(private val playerView: VideoPlayerView, private val itemPosition: Int, private val position: Int) : (Int) -> Unit {
    override fun invoke(type: Int) {
        val url = playerView.listPlayList.list[itemPosition].url
        val uri = UrlUtils.resolveUrl(url, playerView.sourceAbsUrl)
        when (type) {
            0 -> DiaUtils.showMessage(uri)
            1 -> {
                Mg.postLoad(uri)
            }
            2 -> {
                DimenUtils.copyText(App.appContext, uri)
            }
            3 -> {
                // 播放当前集
                playerView.parserResultList.remove("$position-$itemPosition")
                playerView.startPlay(position, itemPosition)
            }
        }
    }
}
