/*
 * Shows a ticking status line on the player while this key's address is still unparsed, and after
 * tick 6 replaces the tip with longer advice.
 */
package cn.wellalix.frame.vue.videoplayer

import android.annotation.SuppressLint
import cn.obsavan.toolutils.HandlerTimer

/**
 * 播放解析提示文字计时器
 */
internal class ParserTipsCounter(private val key: String, private val playerView: VideoPlayerView) : HandlerTimer.TickListener {
    @SuppressLint("SetTextI18n")
    override fun count(index: Int) {
        // Writes only while this key is still the playing item, has no parse result yet and a tip
        // text exists.
        if (key == playerView.playItemSign && playerView.parserResultList[key] == null && playerView.parserTipsText != null) {
            playerView.ttCurPlayUrl.text = " $index ${playerView.parserTipsText}"
        }
        if (index > 6) {
            playerView.parserTipsText = "若长时间无法取到真实地址，建议长按播放项目选择网页打开查看详细情况，若网站含视频但这里并没解析到，请修改轻站真实地址匹配配置。"
        }
    }

    override fun finish() {}
}
