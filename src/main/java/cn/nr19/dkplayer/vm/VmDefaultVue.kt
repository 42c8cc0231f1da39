/*
 * Drives a control bar with a play button, seek bar and time labels through callbacks from a
 * controller wrapper. attach must run before any visibility or play-state callback, because they
 * read the lateinit wrapper field. Player-state codes switch between two header frames. Play-state
 * codes reset the bar and refresh the play button's selected state. Progress updates move the
 * thumb, the buffer bar and the time labels. setTuodong sets a flag that makes progress updates
 * return early, so the thumb does not jump while it is being dragged.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.y
import butterknife.BindView
import butterknife.OnClick
import controller.ControlComponent
import controller.LockComponent
import cn.obsavan.utils.ViewUtils

/** 默认控制栏：播放按钮、进度条与时间 */
class VmDefaultVue:FrameLayout,ControlComponent {
    var clickListener:((View) -> Unit)?=null

    constructor(context: Context):super(context)
    private var dragging = false

    private lateinit var controlWrapper:y
    @BindView lateinit var btnPlay:ImageView


    @BindView lateinit var frameHeadDefaultDisplay:View
    @BindView  lateinit var frameHeadFullDisplay:View


    @BindView lateinit var seekProgress:SeekBar
    @BindView lateinit var ttCurTime:TextView
    @BindView lateinit var ttTotalTime:TextView

    override fun attach(controlWrapper: y) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    /** 锁定时不显示 */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        visibility = if (isVisible){
            // The wrapper's a must be a LockComponent, or the cast throws; while it reports
            // locked, the bar stays hidden even when asked to show.
            val lockComponent = controlWrapper.a as LockComponent
            if (!lockComponent.isLocked) VISIBLE else GONE
        }else{
            GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        when (playerState) {
            10 -> {
                frameHeadFullDisplay.visibility = GONE
                frameHeadDefaultDisplay.visibility = VISIBLE
            }
            11 -> {
                frameHeadFullDisplay.visibility = VISIBLE
                frameHeadDefaultDisplay.visibility = GONE
            }
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        if (playState == 5 || playState == 0) {
            seekProgress.progress = 0
            seekProgress.secondaryProgress = 0
        }
        // The selected state mirrors whatever the wrapper's j() returns, so the button's drawable
        // state follows the player on every play-state change.
        btnPlay.isSelected = controlWrapper.j()
    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }

    override fun onProgressUpdate(duration: Int, position: Int) {
        if (dragging){
            return
        }

        // 滑动进度条
        if (duration > 0) {
            seekProgress.isEnabled = true
            // Maps the position onto the bar's range: position 30000 of duration 120000 with max
            // 1000 gives 0.25 and progress 250. The duration check above keeps this from dividing
            // by zero.
            val p = position * 1.0 / duration
            val progress = (p * seekProgress.max).toInt()
            seekProgress.progress = progress
        } else {
            seekProgress.isEnabled = false
        }
        val percent = controlWrapper.bufferedPercentage
        if (percent >= 95) { //解决缓冲进度不能100%问题
            seekProgress.secondaryProgress = seekProgress.max
        } else {
            // The percent is multiplied by 10, so 50 gives 500; this fills the bar at 100 only if
            // max is 1000.
            seekProgress.secondaryProgress = percent * 10
        }

        // 设置时间
        ttTotalTime.text = ViewUtils.formatTime(duration)
        ttCurTime.text = ViewUtils.formatTime(position)
    }

    @OnClick
    fun click(view: View){
        clickListener?.invoke(view)
    }

    fun setSpeed(d:String) {
        throw NullPointerException()
    }

    fun setTuodong(tuodong: Boolean) {
        dragging = tuodong
    }
}
