/*
 * Shows a panel over the player only when playback has completed. The constructor inflates the
 * layout, sends taps on the replay and exit buttons to one shared callback, and starts the panel
 * hidden. onPlayStateChanged is the only callback that changes anything; the others are empty.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.tugoubutu.liulanqi.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.BaseVideoView

class VmCompleteVue : FrameLayout, IControlComponent {
    /**
     * Receives the tapped button, so the listener can tell replay from exit by its id; while it is
     * null, taps do nothing.
     */
    var clickListener: ((View) -> Unit)? = null

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.vm_complete, this)
        listOf(R.id.btnCompleteReplay, R.id.btnCompleteExit).forEach { findViewById<View>(it).setOnClickListener(::click) }
        visibility = GONE
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View {
        return this
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun onPlayStateChanged(playState: Int) {
        // 仅在播放结束状态时显示
        visibility = when (playState) {
            BaseVideoView.STATE_PLAYBACK_COMPLETED -> VISIBLE
            else -> GONE
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
    fun setTuodong(tuodong: Boolean) {}

    override fun setProgress(duration: Int, position: Int) {}


    fun click(view: View){
        clickListener?.invoke(view)
    }
}
