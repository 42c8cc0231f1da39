package cn.wellalix.frame.vue.videoplayer

import android.widget.RadioButton
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import com.tugoubutu.liulanqi.R

/**
 * 屏幕切换到悬浮的过程中
 */
class ScreenChangeFloatSwitch(private val playerView: VideoPlayerView) : () -> Unit {
    override fun invoke() {
        AppConfigUtils.setPlayerMode(3)
        playerView.findViewById<RadioButton>(R.id.modeFloat).isChecked = true
        // If a float player is already showing, the player is left where it is. Otherwise it is
        // detached from frameDf first. dkPlayer must be non-null here.
        if (!FloatPlayerUtils.isShowing()) {
            playerView.frameDf.removeAllViews()
            FloatPlayerUtils.start(playerView.dkPlayer!!)
            // set after start, whose new player clears it, so VideoPage can take the view back
            FloatPlayerUtils.videoView = playerView
        }
    }
}
