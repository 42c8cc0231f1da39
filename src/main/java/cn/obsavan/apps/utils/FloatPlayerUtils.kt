/*
 * Keeps one shared floating video player: its DkPlayer, the FrameLayout that hosts it, the window
 * manager and the saved float size. Both start overloads check container first. When it is null
 * they hand a FloatStartAction to App.withActivity, which builds the player if needed and the
 * "floatplayer" window, then plays and shows from its listener. Otherwise they reuse the container
 * and show the window directly. applySize clamps the stored size and pushes it to the player, the
 * container and the window. exit and exitFiny both drop the player and dismiss the window, but
 * only exit calls release on it.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import android.view.WindowManager
import android.widget.FrameLayout
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.dkplayer.DkPlayer
import cn.obsavan.utils.DimenUtils
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.lzf.easyfloat.core.FloatingWindowManager

/**
 * The object holds views and a player in static fields for as long as the process lives.
 */
@SuppressLint("StaticFieldLeak")
object FloatPlayerUtils {

    var windowManager: WindowManager? = null
    /**
     * Cleared whenever the player changes and at every start or exit, but nothing in this object
     * reads it.
     */
    var videoView: VideoPlayerView? = null

    /**
     * Set by FloatStartAction.onViewReady to the inflated float layout. Null means the window
     * still has to be built, which is the branch both start methods take.
     */
    var container: FrameLayout? = null

    //更换播放器时同时清空 videoView
    var player: DkPlayer? = null
        set(value) {
            field = value
            videoView = null
        }

    /**
     * Read once when the object is first used, with defaults of 300 by 190 dp. setWidth saves the
     * width, but callers must save floatHeight themselves.
     */
    var floatWidth = SetupPreferences.getInt("floatWidth", DimenUtils.dp(300))
    var floatHeight = SetupPreferences.getInt("floatHeight", DimenUtils.dp(190))

    fun setWidth(w:Int){
        floatWidth = w
        SetupPreferences.putInt("floatWidth", w)
    }

    //加载后应用
    fun applySize(video: FloatPlayerUtils){
        // Example: a stored width of 1200 on a 1080 px screen becomes 1080, and the height is
        // reset to 220 dp and saved.
        if (floatWidth==0 || floatWidth > AppData.screenWidth){
            video.setWidth(AppData.screenWidth)
            floatHeight = DimenUtils.dp(220)
            SetupPreferences.putInt("floatHeight", floatHeight)
        }
        // This lower bound runs after the screen clamp, so on a screen narrower than 160 dp the
        // width still ends at 160 dp.
        if (floatWidth < DimenUtils.dp(160)) video.setWidth(DimenUtils.dp(160))

        // The player and container params are changed in place. updateViewLayout then re-applies
        // the window's own params so the new sizes are laid out.
        player?.layoutParams?.width = floatWidth
        player?.layoutParams?.height = floatHeight

        container?.layoutParams?.width = floatWidth
        container?.layoutParams?.height = floatHeight
        val holder = FloatingWindowManager.getHelper("floatplayer") ?: return
        holder.windowManager().updateViewLayout(
            holder.view,
            holder.layoutParams()
        )
    }

    //移除容器并关闭浮窗
    fun dismissFloat() {
        // Dropping the container makes the next start rebuild the window through FloatStartAction.
        container?.removeAllViews()
        container = null
        val holder = FloatingWindowManager.windowMap["floatplayer"] ?: return
        val view = holder.view ?: return
        // A dismiss already animating is left alone, so a second call does not dismiss twice.
        if (holder.config.animating) return
        val lp = holder.layoutParams()
        val wm = holder.windowManager()
        val config = holder.config
        val animator = config.animatorProvider?.createDismissAnimator(view, lp, wm,
            config.animationParam)
        // FloatStartAction sets animatorProvider to null, so windows it builds are dismissed at
        // once.
        if (animator == null) {
            holder.dismiss()
        } else {
            // Replaces all flags rather than adding to them. During the exit animation the window
            // takes no focus, lets touches outside it pass through, and may extend past the
            // screen.
            holder.layoutParams().flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = holder.dismiss()
            })
            animator.start()
        }
    }

    /**
     * The title is set before the container check. On the first start the player may not exist
     * yet, so the title, playback and show are repeated in the listener, which runs after
     * FloatStartAction has created the player.
     */
    fun start(title: String, url: String, headers: Map<String, String>? = null, startPosition: Long = 0) {
        videoView = null
        App.withActivity {
            player?.nTitle = title
            if(container == null) {
                App.withActivity(FloatStartAction(){
                    player?.nTitle = title
                    player?.controller?.setSingTiny(true)
                    player?.playUrl(url,  startPosition, headers)
                    show()
                })
            } else {
                player?.controller?.setSingTiny(true)
                player?.playUrl(url,  startPosition, headers)
                show()
            }
        }
    }
    //是否正在显示
    fun isShowing() : Boolean {
        // Returns false when no "floatplayer" helper or config exists.
        return FloatingWindowManager.getHelper("floatplayer")?.config?.showing ?: return false
    }

    fun show() {
        FloatingWindowManager.setVisible(visible = true, tag = "floatplayer", remove = true)
    }

    /**
     * Called for player states -1 and 10. Assigning null through the setter also clears videoView
     * before the views are detached.
     */
    fun exit() {
        videoView = null
        player?.release()
        player = null
        App.withActivity {
            container?.removeAllViews()
            container = null
            dismissFloat()
        }
    }

    /**
     * Unlike exit, this does not release the player. It removes the resize listener so the player
     * no longer writes the float size, and it runs through App.runWhenReady instead of
     * withActivity.
     */
    fun exitFiny() {
        videoView = null
        App.runWhenReady {
            player?.controller?.windowSizeChangeListener = null
            container?.removeAllViews()
            player = null
            dismissFloat()
        }
    }

    /**
     * Assigning the player first means FloatStartAction skips creating its own, and onViewReady
     * puts this player into the new container.
     */
    fun start(play: DkPlayer) {
        player = play

        App.withActivity {
            // A local copy lets the mutable property be smart-cast to non-null below.
            val container = container
            if(container == null) {
                App.withActivity(FloatStartAction(){
                    show()
                })
                // In the new-window branch, tiny mode and playback start at once, and only show
                // waits for the listener. Playback starts only when parserIng is false.
                player?.controller?.setTinyScreen(true)
                if(player?.parserIng == false) player?.start()
            } else {
                // Existing children are cleared so that the container holds only this player.
                container.removeAllViews()
                container.addView(player)
                player?.controller?.setTinyScreen(true)
                if(player?.parserIng == false) player?.start()

                show()
            }
        }
    }

}
