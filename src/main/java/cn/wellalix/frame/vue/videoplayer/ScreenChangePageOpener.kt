package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.page.VideoPage
import cn.obsavan.theme.app.Fp

/**
 * 屏幕切换
 */
internal object ScreenChangePageOpener : (Fp) -> Unit {
    /**
     * Each call opens a new VideoPage page on the given host.
     */
    override fun invoke(host: Fp) {
        host.openPage(VideoPage())
    }
}
