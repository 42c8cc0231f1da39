/*
 * Drives the on-screen controls of a video player. It binds the controller layout's views in the
 * init block, then reacts to play-state and player-state changes from the GestureVideoController
 * base class by showing or hiding buttons, the loading overlay and the progress area. It keeps
 * three layouts: inline, full screen, and a tiny window whose drag handle resizes the window
 * through windowSizeChangeListener. User actions go out through mControlWrapper (play, seek,
 * speed, full screen) and through ControlCallback, while speed and orientation settings are kept
 * in the "conf_player" shared preferences. A broadcast receiver registered while the view is
 * attached keeps the battery icon and clock current.
 */
package cn.obsavan.dkplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.BatteryManager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import cn.obsavan.dkplayer.view.ErrorView
import cn.obsavan.dkplayer.view.GestureControlView
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.dkplayer.view.SetupView
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.listview.ListRow
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView
import com.tugoubutu.liulanqi.R
import cn.nr19.dkplayer.vm.VmCompleteVue
import com.google.android.exoplayer2.text.CueGroup
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.GestureVideoController
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.util.PlayerUtils

/**
 * Controller view bound to one DkPlayer. ControlCallback receives state, speed, scale-type and
 * layout notifications.
 */
@SuppressLint("ViewConstructor")
class DkController(val dkplayer: DkPlayer, val callbackListener: ControlCallback, context: Context)
    : GestureVideoController(context) {

    /**
     * When true, setLiveTV has hidden the progress area, and onLongPress does not raise the speed.
     * setProgress recomputes it on every tick from the duration.
     */
    var isLiveTv: Boolean = false

    // 1 横屏，2 竖屏，0 按当前方向切换
    private var screenDirection: Int = 0

    /**
     * Non-null only while registered. onAttachedToWindow checks it for null so it never creates a
     * second receiver, and onDetachedFromWindow resets it so the next attach registers again.
     */
    private var batteryReceiver: BatteryReceiver? = null

    /**
     * Handles both broadcasts registered in onAttachedToWindow. Battery changes set the icon's
     * drawable level, and time ticks refresh ttTime.
     */
    inner class BatteryReceiver(val batteryIcon: ImageView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.getAction()) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val extras = intent.extras
                    if (extras == null) {
                        return
                    }
                    val level = extras.getInt(BatteryManager.EXTRA_LEVEL)
                    val scale = extras.getInt(BatteryManager.EXTRA_SCALE)
                    // Converts the raw level to a percentage of scale. For example, level 45 with
                    // scale 50 gives 45 * 100 / 50 = 90.
                    batteryIcon.drawable.level = level * 100 / scale
                }
                // The system sends this tick every minute, so the clock label stays within a
                // minute of real time without a timer of its own.
                Intent.ACTION_TIME_TICK -> ttTime.text = TimeUtils.millis2String(System.currentTimeMillis(), "hh:mm")
            }
        }
    }

    lateinit var divHead: ViewGroup
    lateinit var btnExit: ImageView
    lateinit var ttName: TextView
    lateinit var divHeadRight: ViewGroup
    lateinit var btnSetup: ImageView
    lateinit var btnTiny: ImageView
    lateinit var btnNext: ImageView
    lateinit var btnPlayList: TextView
    lateinit var divTime: ViewGroup
    lateinit var ttTime: TextView
    lateinit var imgBattery: ImageView
    lateinit var btnLaShen: ImageView

    lateinit var divBottom: ViewGroup
    lateinit var btnPlay: ImageView
    lateinit var ttCurPlayProgressTime: TextView
    lateinit var seekProgress: SeekBar
    lateinit var ttTotalProgressTime: TextView
    lateinit var btnFullScreen: ImageView
    lateinit var divProgress: ViewGroup

    lateinit var setupView: SetupView
    lateinit var listPlayList: PlayList

    lateinit var divLoading: ViewGroup
    lateinit var ttLoading: TextView
    lateinit var ttSpeedIng: TextView
    lateinit var btnLock: ImageView
    lateinit var btnDirection: ImageView

    lateinit var progressBar: ProgressBar
    lateinit var exo_subtitles: SubtitleView

    /**
     * Set by setSingTiny. While true, btnTiny stays hidden in both full-screen and tiny layouts,
     * so the user cannot leave tiny mode from that button.
     */
    private var isSingTiny = false

    /**
     * Last raw pointer position seen by the stretch handle. Each move measures from here, not from
     * where the drag started.
     */
    var dX = 0f
    var dY = 0f
    /**
     * Resize callback for the tiny window, invoked with a new width and height in pixels.
     * Assigning it (re)installs the touch listener on btnLaShen, so it must only be set after the
     * init block has bound that view. While dragging, each move adds the pointer delta to the
     * current size: width 400 with a 20 px rightward move requests 420. dX and dY are then reset
     * so deltas don't accumulate.
     */
    var windowSizeChangeListener: ((Int, Int) -> Unit)? = null

        @SuppressLint("ClickableViewAccessibility")
        set(value) {
            field = value
            btnLaShen.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dX = event.rawX
                        dY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val deltaY = event.rawY - dY
                        windowSizeChangeListener?.invoke((width + event.rawX - dX).toInt(), (deltaY + height.toFloat()).toInt())
                        dX = event.rawX
                        dY = event.rawY
                    }
                }
                true
            }
        }

    /**
     * Tiny-window mode flag. onPlayerStateChanged, onSizeChanged and onBackPressed branch on it,
     * together with the player's reported state.
     */
    private var isTinyScreen: Boolean = false

    val controlWrapper: ControlWrapper
        get() = mControlWrapper

    val activity: Activity?
        get() = mActivity

    /**
     * Set to 160dp at the end of the init block.
     */
    var minWidth = 0

    /**
     * While true, setProgress returns at once, so neither the seek bar nor
     * callbackListener.onLayoutChanged is updated during a stretch.
     */
    private var isStretching = false

    /**
     * Stores the flag right away, but posts the view changes to the UI thread so callers on other
     * threads can use it. Entering tiny mode lays out the controls for the current width and shows
     * the stretch handle.
     */
    fun setTinyScreen(tiny: Boolean) {
        isTinyScreen = tiny
        ThreadUtils.runOnUiThread {
            if (tiny) {
                setTinyScreenView(width)
                btnLaShen.visibility = View.VISIBLE
            } else {
                btnLaShen.visibility = View.GONE
            }
        }
    }

    fun setStretching(stretching: Boolean) {
        isStretching = stretching
    }

    /**
     * After any setScreenDirection call this is 1 or 2, because a requested 0 is resolved to a
     * concrete direction before being stored.
     */
    fun getScreenDirection(): Int = screenDirection

    override fun getLayoutId(): Int {
        return R.layout.controller
    }

    /**
     * Forwards the play state to the callback, syncs the play button with isPlaying, then updates
     * the layout and the loading overlay in two separate `when` passes.
     */
    override fun onPlayStateChanged(playState: Int) {
        super.onPlayStateChanged(playState)
        callbackListener.onOrientationChanged(playState)
        btnPlay.isSelected = mControlWrapper.isPlaying
        when (playState) {
            BaseVideoView.STATE_PLAYING -> {
                // v is posted only while q is false, and setting q stops repeat posts when
                // STATE_PLAYING arrives again.
                startProgress()
                // Once the video size is known, asks for a window whose height keeps the video's
                // aspect ratio at the chosen width. For example, a width of 720 with a 1920x1080
                // video requests 720x405. A zero width falls back to
                // callbackListener.getMaxWidth().
                if (mControlWrapper.videoSize[0] != 0) {
                    var width = width
                    if (width == 0) width = callbackListener.getMaxWidth()
                    // A landscape video inside a view taller than it is wide, and narrower than
                    // 200dp, is widened to 260dp before the height is computed.
                    if (height > this.width &&
                            mControlWrapper.videoSize[0] > mControlWrapper.videoSize[1] && width < ViewUtils.dpToPx(200)) width = ViewUtils.dpToPx(260)
                    val d = width.toDouble()
                    val videoSize = mControlWrapper.videoSize
                    val height = (videoSize[1].toDouble() / videoSize[0].toDouble() * d).toInt()
                    windowSizeChangeListener?.invoke(width, height)
                }
            }
            // Completion and error unlock first, set f, and fade in every component in r over 300 ms.
            BaseVideoView.STATE_PLAYBACK_COMPLETED, BaseVideoView.STATE_ERROR -> {
                if (mIsLocked) {
                    setLocked(false)
                }
                mShowing = true
                mControlComponents.forEach {
                    val animation = AlphaAnimation(0.0f, 1.0f)
                    animation.duration = 300
                    it.key.onVisibilityChanged(true, animation)
                }
            }
        }

        // The loading overlay follows the state. IDLE shows it with text, PREPARING and BUFFERING
        // show it without text, completion hides it and also resets the lock button, and every
        // other state hides it.
        when (playState) {
            BaseVideoView.STATE_IDLE -> showLoading("读取中..")
            BaseVideoView.STATE_PREPARING -> showLoading(null)
            BaseVideoView.STATE_PLAYBACK_COMPLETED -> {
                hideLoading()
                btnLock.visibility = View.GONE
                btnLock.isSelected = false
            }
            BaseVideoView.STATE_BUFFERING -> showLoading(null)
            else -> hideLoading()
        }

        // Both the player and this controller must agree on tiny mode before the compact layout is
        // reapplied after a state change.
        if (dkplayer.isTinyScreen && isTinyScreen) {
            setTinyScreenView(width)
        }
    }

    /**
     * Chooses which buttons exist for the inline, tiny and full-screen layouts, then offsets the
     * lock button around a display cutout.
     */
    override fun onPlayerStateChanged(playerState: Int) {
        super.onPlayerStateChanged(playerState)
        when (playerState) {
            BaseVideoView.PLAYER_NORMAL -> {
                // In tiny mode, PLAYER_NORMAL is reported to the callback as PLAYER_TINY_SCREEN.
                callbackListener.onScaleTypeChanged(if (isTinyScreen) BaseVideoView.PLAYER_TINY_SCREEN else playerState)
                // Inline mode keeps only the title, play, full-screen and progress controls. Tiny
                // mode defers to setTinyScreenView instead.
                if (!isTinyScreen) {
                    btnLaShen.visibility = View.GONE
                    listOf(
                            btnLock,
                            btnDirection,
                            divTime,
                            btnNext,
                            btnPlayList,
                            btnSetup,
                            btnTiny,
                            btnExit
                    ).forEach {
                        it.visibility = View.GONE
                    }

                    listOf(
                            ttName,
                            btnPlay,
                            btnFullScreen,
                            divProgress
                    ).forEach {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    setTinyScreenView(width)
                    btnLaShen.visibility = View.VISIBLE
                }
            }
            BaseVideoView.PLAYER_FULL_SCREEN -> {
                callbackListener.onScaleTypeChanged(playerState)
                btnLaShen.visibility = View.GONE
                listOf(
                        divTime,
                        btnExit,
                        ttName,
                        btnPlay,
                        btnFullScreen,
                        divProgress,
                        btnTiny,
                        btnSetup,
                        btnPlayList,
                        btnNext
                ).forEach {
                    it.visibility = View.VISIBLE
                }

                listOf(
                        btnLock,
                        btnDirection
                ).forEach {
                    // The lock and direction buttons only appear now if the controls are already
                    // showing. Otherwise onVisibilityChanged and showControls reveal them later.
                    it.visibility = if (mShowing) View.VISIBLE else View.GONE
                }

                if (isSingTiny) {
                    btnTiny.visibility = View.GONE
                }
                // The play-list button needs at least one entry. The next button needs an entry
                // after the current one: with 5 entries and current index 4, 5 > 5 is false, so it
                // is hidden.
                if (listPlayList.list.size > 0) {
                    btnPlayList.visibility = View.VISIBLE
                } else {
                    btnPlayList.visibility = View.GONE
                }
                if (listPlayList.list.size > listPlayList.cutPlayItemPositoin + 1) {
                    btnNext.visibility = View.VISIBLE
                } else {
                    btnNext.visibility = View.GONE
                }
            }
        }

        // With a cutout, the lock button gets 24dp horizontal margins in portrait and reverse
        // landscape. In landscape the cutout height is added to that. Any other requested
        // orientation returns before margins are set.
        val activity = mActivity
        if (activity != null && hasCutout()) {
            val requestedOrientation = activity.requestedOrientation
            var statusBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
            val cutoutHeight = cutoutHeight
            val params: RelativeLayout.LayoutParams
            when (requestedOrientation) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                    params = btnLock.layoutParams as RelativeLayout.LayoutParams
                }
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    params = btnLock.layoutParams as RelativeLayout.LayoutParams
                    statusBarHeight += cutoutHeight
                }
                else -> {
                    return
                }
            }
            params.setMargins(statusBarHeight, 0, statusBarHeight, 0)
        }
    }

    /**
     * Long press during non-live playback switches to the saved long-press speed (default "3.0").
     * An unreadable preference is removed, and the default is used.
     */
    override fun onLongPress(e: MotionEvent) {
        if (mControlWrapper.isPlaying && !isLiveTv) {
            var s: String? = "3.0"
            try {
                s = Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("长按倍速","3.0")
            } catch (ex: java.lang.Exception) {
                Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("长按倍速").apply()
            }
            // Speeds below 1 are raised to 1.0, so a long press never slows playback.
            var de = s!!.toFloat()
            if (de < 1) {
                de = 1.0f
            }
            mControlWrapper.setSpeed(de)
            ttSpeedIng.text = String.format(">> %s 倍加速中 >>", de.toString())
            ttSpeedIng.visibility = View.VISIBLE
            // Cancels the pending fade-out so the controls stay while the fast-forward label is
            // shown.
            removeCallbacks(mFadeOut)
        }
    }

    /**
     * A tap first ends a long-press speed-up, otherwise it closes whichever panel is open, setup
     * panel first.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (ttSpeedIng.visibility == View.VISIBLE) {
            ttSpeedIng.visibility = View.GONE
            var sd: String?
            try {
                sd = Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("倍速","1.0")
            } catch (ex: java.lang.Exception) {
                Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("倍速").apply()
                sd = "1.0"
            }
            // Restores the normal speed saved by setSpeed under "倍速", falling back to 1.0 if it is
            // missing or unreadable.
            mControlWrapper.setSpeed((sd ?: "1.0").toFloat())
            startFadeOut()
        } else if (setupView.visibility == View.VISIBLE) {
            setupView.visibility = View.GONE
        } else if (listPlayList.visibility == View.VISIBLE) {
            listPlayList.visibility = View.GONE
        }

        // Returning false leaves the event unconsumed, so onSingleTapConfirmed can still toggle
        // the controls.
        return false
    }

    /**
     * Called by the base class with the duration and position in milliseconds. It updates the seek
     * bar, the thin progress bar, the buffer marks and both time labels.
     */
    override fun setProgress(duration: Int, position: Int) {
        if (isStretching) {
            return
        }
        // Any media shorter than 15000 ms (15 seconds) is treated as a live stream, and the
        // progress area is hidden.
        setLiveTV(mControlWrapper.duration < 15000L)
        callbackListener.onLayoutChanged(position)
        if (duration > 0) {
            seekProgress.isEnabled = true
            // Position is mapped onto the seek bar's range. For example, 30000 of 120000 ms with a
            // max of 1000 gives 250. A zero duration disables seeking instead.
            val pos = (position * 1.0 / duration * seekProgress.max).toInt()
            seekProgress.progress = pos
            progressBar.progress = pos
        } else {
            seekProgress.isEnabled = false
        }
        val bufferedPercentage: Int = mControlWrapper.bufferedPercentage
        if (bufferedPercentage >= 95) { //解决缓冲进度不能100%问题
            seekProgress.secondaryProgress = seekProgress.max
            progressBar.secondaryProgress = seekProgress.max
        } else {
            // The buffered percentage is multiplied by 10 for both bars, so 40% becomes a
            // secondary progress of 400.
            seekProgress.secondaryProgress = bufferedPercentage * 10
            progressBar.secondaryProgress = bufferedPercentage * 10
        }
        ttTotalProgressTime.text = PlayerUtils.stringForTime(duration)
        ttCurPlayProgressTime.text = PlayerUtils.stringForTime(position)
    }

    /**
     * Persists the chosen speed under "倍速", so onSingleTapUp can restore it after a long press. It
     * then applies the speed to the player and notifies the callback and the setup panel. A failed
     * write removes the key.
     */
    fun setSpeed(speed: Float) {
        try {
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().apply {
                putString("倍速",speed.toString())
                apply()
            }
        } catch (e: java.lang.Exception) {
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("倍速").apply()
        }
        mControlWrapper.setSpeed(speed)
        callbackListener.onSpeedChanged(speed)
        setupView.setSpeed(speed)
    }

    /**
     * Registers one receiver for both battery and time-tick broadcasts. Registration happens at
     * most once per attach, because of the null check.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (batteryReceiver == null) {
            batteryReceiver = BatteryReceiver(imgBattery)
            context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        }
    }

    /**
     * Unregisters and clears the receiver, so a later attach starts fresh.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    /**
     * Returns early when nothing changed, so the per-tick call from setProgress posts UI work only
     * on a real switch.
     */
    fun setLiveTV(liveTv: Boolean) {
        if (isLiveTv == liveTv)
            return
        isLiveTv = liveTv
        ThreadUtils.runOnUiThread {
            if (liveTv) {
                divProgress.visibility = View.GONE
            } else {
                divProgress.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A true value also forces tiny mode. A false value only clears the flag and leaves the
     * current mode as it is.
     */
    fun setSingTiny(singTiny: Boolean) {
        isSingTiny = singTiny
        if (singTiny) {
            setTinyScreen(true)
        }
    }

    /**
     * Locking hides every control. Unlocking restarts the fade-out timer before showing them, so
     * they hide again on their own.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) {
            btnLock.isSelected = true
            hideControls()
            Toast.makeText(context, R.string.dkplayer_locked, Toast.LENGTH_SHORT).show()

        } else {
            startFadeOut()
            showControls()
            btnLock.isSelected = false
            Toast.makeText(context, R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onVisibilityChanged(visible: Boolean, animation: Animation?) {
        // Controls show only when visible and either mControlWrapper.isFullScreen is false or g is false. The lock button
        // follows visibility whenever mControlWrapper.isFullScreen holds.
        if (visible && (!mControlWrapper.isFullScreen || !mIsLocked)) {
            showControls()
        } else {
            hideControls()
        }
        if (mControlWrapper.isFullScreen) {
            if (visible) {
                // Already visible means it was already shown, so the method returns without
                // restarting the animation.
                if (btnLock.visibility != View.GONE) {
                    return
                }
                btnLock.visibility = View.VISIBLE
            } else {
                btnLock.visibility = View.GONE
            }
            if (animation != null) {
                btnLock.startAnimation(animation)
            }
        }
    }

    /**
     * In inline tiny mode, a resize relays out the compact controls. Otherwise the setup and
     * play-list panels take 60% of the new width, for example 600 px for a 1000 px view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (dkplayer.currentPlayerState == BaseVideoView.PLAYER_NORMAL && isTinyScreen) {
            setTinyScreenView(w)
        } else {
            val width: Int = (w * 0.6).toInt()
            setupView.layoutParams.width = width
            listPlayList.layoutParams.width = width
        }
    }

    /**
     * Direction 1 requests sensor landscape and any other value requests portrait. A 0 toggles:
     * from portrait it becomes 1, from anything else 2.
     */
    fun setScreenDirection(direction: Int) {
        screenDirection = direction
        val activity = context as Activity
        var dir = direction
        if (dir == 0) {
            dir = if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 1 else 2
        }
        activity.requestedOrientation = if (dir == 1) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Stores the resolved direction, not the requested 0, so exitFullScreen reuses it the next
        // time full screen is entered.
        screenDirection = dir
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        mControlWrapper.toggleShowState()
        return true
    }

    /**
     * A null message shows only the overlay, without the text label.
     */
    fun showLoading(msg: String?) {
        divLoading.visibility = VISIBLE
        if (msg == null) {
            ttLoading.visibility = GONE
        } else {
            ttLoading.text = msg
            ttLoading.visibility = VISIBLE
        }
    }

    /**
     * Replaces the play-list rows and marks the row at cutPosition as selected. The same listener
     * then serves both row clicks and btnNext.
     */
    fun setPlayList(urls: List<String>, cutPosition: Int, listener: (Int) -> Unit) {
        listPlayList.run {
            cutPlayItemPositoin = cutPosition
            cutListener = listener
            list.clear()
            for (i in urls.indices) {
                val row = ListRow(urls[i])
                row.selected = i == cutPosition
                list.add(row)
            }
            updateLayout(width)
            re()
        }
        // An empty list hides both play-list buttons right away. Otherwise their visibility is
        // decided when full screen is entered.
        if (urls.size == 0) {
            btnPlayList.visibility = View.GONE
            btnNext.visibility = View.GONE
        }

    }

    fun hideLoading() {
        divLoading.visibility = View.GONE
    }

    /**
     * Returns true when the press was consumed. Full screen exits to portrait, tiny mode asks the
     * callback to leave with scale type -1, and otherwise the caller handles back.
     */
    override fun onBackPressed(): Boolean {
        if (mControlWrapper.isFullScreen) {
            val activity = PlayerUtils.scanForActivity(context)
            exitFullScreen(activity)
        } else if (isTinyScreen) {
            callbackListener.onScaleTypeChanged(-1)
        } else return false
        return true
    }

    /** Closes the setup and play list panels. */
    fun hidePanels() {
        setupView.visibility = GONE
        listPlayList.visibility = GONE
    }

    /**
     * Toggles full screen, despite its name. In full screen it forces portrait and stops full
     * screen. Otherwise it starts full screen and picks an orientation. A finishing activity is
     * left untouched.
     */
    fun exitFullScreen(activity: Activity) {
        if (activity.isFinishing) return
         if (mControlWrapper.isFullScreen) {
             activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
             val current = mActivity
             // mControlWrapper.c() runs only when d is present and not finishing.
             if (current != null && !current.isFinishing) {
                 current.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                 mControlWrapper.stopFullScreen()
             }
         } else  {
                     mControlWrapper.startFullScreen()
                     // When the "自动方向" preference is true, landscape is always requested. When it
                     // is false (the default) or unreadable, the saved direction or the video's
                     // shape decides.
                     var orientation = false
                     try {
                         orientation = Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getBoolean("自动方向",false)
                     } catch (e:java.lang.Exception) {
                         Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("自动方向").apply()
                     }
                     if (!orientation) {
                         // 优先自己设置的方向
                         if (screenDirection != 0) {
                             setScreenDirection(screenDirection)
                         } else {
                             // 没有自己设置过，就以视频方向为准判断
                             val videoSize = mControlWrapper.videoSize
                             // A video taller than it is wide gets portrait, otherwise landscape.
                             // For example, 1080x1920 gives direction 2.
                             if (videoSize.size == 2) {
                                 if (videoSize[1] > videoSize[0]) {
                                     setScreenDirection(2)
                                 } else {
                                     setScreenDirection(1)
                                 }
                             }
                         }
                     } else {
                         setScreenDirection(1)
                     }
         }
        // The padding is chosen after the branches above, from whatever mControlWrapper.isFullScreen returns by then:
        // 38dp if true, otherwise 1dp.
        val padding = if (mControlWrapper.isFullScreen) 38 else 1
        val dp = ViewUtils.dpToPx(padding)
        divBottom.setPadding(dp, 0, dp, 0)
        divHead.setPadding(dp, 0, dp, 0)
    }

    /**
     * Converts the pixel width to rounded dp. For example, 480 px at density 3 gives 160dp, which
     * is under 200, so only exit, play and full-screen remain. Wider windows also keep the title,
     * progress and tiny buttons.
     */
    fun setTinyScreenView(width: Int) {
        val dip2px = ((width / Resources.getSystem().displayMetrics.density) + 0.5f).toInt()
        if (dip2px < 200) {
            listOf(
                    btnLock,
                    ttName,
                    btnDirection,
                    btnNext,
                    btnPlayList,
                    btnSetup,
                    btnTiny,
                    divTime,
                    divProgress
            ).forEach {
                it.visibility = View.GONE
            }
            listOf(
                    btnExit,
                    btnPlay,
                    btnFullScreen
            ).forEach {
                it.visibility = View.VISIBLE
            }
        } else {
            listOf(
                    btnLock,
                    btnDirection,
                    btnNext,
                    btnPlayList,
                    btnSetup,
                    divTime
            ).forEach {
                it.visibility = View.GONE
            }
            listOf(
                    btnExit,
                    ttName,
                    btnPlay,
                    btnFullScreen,
                    divProgress,
                    btnTiny
            ).forEach {
                it.visibility = View.VISIBLE
            }
        }

        // Applied after both branches, so the tiny button stays hidden whatever the width.
        if (isSingTiny) {
            btnTiny.visibility = View.GONE
        }
    }

    /**
     * Passes the group's cues to the subtitle view, which draws them with the style set in the
     * init block.
     */
    fun setCues(cues: CueGroup) {
        exo_subtitles.setCues(cues.cues)
    }

    /**
     * Also closes both side panels, so a hide never leaves a panel floating without controls.
     */
    fun hideControls() {
        divHead.visibility = GONE
        divBottom.visibility = GONE
        btnLock.visibility = View.GONE
        btnDirection.visibility = View.GONE
        setupView.visibility = GONE
        listPlayList.visibility = GONE
    }

    /**
     * Shows the head and bottom bars. Lock and direction follow the player state, and the thin
     * progress bar is hidden.
     */
    fun showControls() {
        listOf(divHead, divBottom).forEach {
            it.visibility = View.VISIBLE
        }

        // The lock and direction buttons appear only in full screen.
        if (dkplayer.currentPlayerState == BaseVideoView.PLAYER_FULL_SCREEN) {
            listOf(
                    btnLock,
                    btnDirection
            ).forEach {
                it.visibility = View.VISIBLE
            }
        } else {
            listOf(
                    btnLock,
                    btnDirection
            ).forEach {
                it.visibility = View.GONE
            }
        }
        progressBar.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_VALUE = 0 //默认值
    }

    /**
     * Binds every view before any callback can reach the lateinit fields, wires the click
     * handlers, styles the subtitles and registers the completion, error and gesture components.
     */
    init {
        divHead = findViewById(R.id.divHead)
        btnExit = findViewById(R.id.btnExit2)
        btnExit.setOnClickListener { onBackPressed() }
        ttName = findViewById(R.id.ttName)

        divHeadRight = findViewById(R.id.divHeadRight)
        btnSetup = findViewById(R.id.btnSetup)
        // Opening setup hides the regular controls, so only the panel is shown.
        btnSetup.setOnClickListener {
            setupView.visibility = View.VISIBLE
            hideControls()
        }
        btnTiny = findViewById(R.id.btnTint)
        btnTiny.setOnClickListener { setTinyScreen(!isTinyScreen) }
        divTime = findViewById(R.id.divTime)
        ttTime = findViewById(R.id.ttTime)
        ttTime.text = TimeUtils.millis2String(System.currentTimeMillis(), "hh:mm")
        imgBattery = findViewById(R.id.imgBattery)
        btnLaShen = findViewById(R.id.btnLashen)

        divBottom = findViewById(R.id.divBottom)
        btnPlay = findViewById(R.id.btnPlay)
        btnPlay.setOnClickListener {
            val player = mControlWrapper
            if (mControlWrapper.isPlaying) {
                player.pause()
            } else {
                player.start()
            }
        }
        btnNext = findViewById(R.id.btnNext)
        // Advances only when an entry exists after the current index, through the same listener
        // that setPlayList installed for row clicks.
        btnNext.setOnClickListener {
            val next = listPlayList.cutPlayItemPositoin + 1
            if (next < listPlayList.list.size) {
                listPlayList.cutListener?.invoke(next)
            }
        }
        btnNext.visibility = View.GONE
        btnPlayList = findViewById(R.id.btnSelPlayList)
        btnPlayList.visibility = View.GONE
        btnPlayList.setOnClickListener { listPlayList.visibility = View.VISIBLE }
        btnFullScreen = findViewById(R.id.btnFullScreen)
        btnFullScreen.setOnClickListener {
            PlayerUtils.scanForActivity(context)?.let { activity -> exitFullScreen(activity) }
        }

        divProgress = findViewById(R.id.divProgress)
        ttCurPlayProgressTime = findViewById(R.id.ttCurPlayTime)
        seekProgress = findViewById(R.id.seekProgress)
        ttTotalProgressTime = findViewById(R.id.ttTotalPlayTime)
        // Dragging only updates the time label. The seek itself happens on release. Progress
        // updates and fade-out are paused during the drag so neither moves the thumb or hides the
        // bar.
        seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    return
                }
                val duration = mControlWrapper.duration
                val newPosition = (duration * progress / seekProgress.max).toInt()
                ttCurPlayProgressTime.text = PlayerUtils.stringForTime(newPosition)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mControlWrapper.stopProgress()
                mControlWrapper.stopFadeOut()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val duration = mControlWrapper.duration
                // For example, a 120000 ms duration at progress 250 of 1000 seeks to 30000 ms.
                val newPosition = duration * seekProgress.progress / seekProgress.max
                mControlWrapper.seekTo(newPosition)
                mControlWrapper.startProgress()
                mControlWrapper.startFadeOut()
            }
        })
        divLoading = findViewById(R.id.divLoading)
        divLoading.visibility = View.GONE
        ttLoading = findViewById(R.id.ttLoading)
        ttLoading.text = ""
        ttLoading.visibility = View.GONE
        ttSpeedIng = findViewById(R.id.ttSpeedIng)
        ttSpeedIng.visibility = View.GONE

        progressBar = findViewById(R.id.progress)
        progressBar.visibility = View.GONE
        btnLock = findViewById(R.id.btnLock)
        btnLock.setOnClickListener { setLocked(!mIsLocked) }

        btnDirection = findViewById(R.id.btnDirection)
        // Passing 0 makes setScreenDirection flip between portrait and landscape.
        btnDirection.setOnClickListener { setScreenDirection(0) }

        setupView = findViewById(R.id.setupView)
        setupView.visibility = View.GONE
        listPlayList = findViewById(R.id.listPlayList)
        listPlayList.visibility = View.GONE

        exo_subtitles = findViewById(R.id.exo_subtitles)
        val textSize = 18f
        // -0x1 is opaque white in ARGB, and a background of 0 is fully transparent.
        val color = -0x1
        val bgColor = 0
        exo_subtitles.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        val captionStyle = CaptionStyleCompat(color, bgColor, 0, 0, 0, null)

        // Embedded styles are ignored, so every subtitle uses the fixed 18sp white style.
        exo_subtitles.setApplyEmbeddedStyles(false)
        exo_subtitles.setBackgroundColor(0)
        exo_subtitles.setStyle(captionStyle)

        val completeView = VmCompleteVue(context)
        completeView.clickListener = { view: View ->
            when (view.id) {
                R.id.btnCompleteReplay -> {
                    // Replay on the completion view restarts the current URL from position 0,
                    // without headers.
                    dkplayer.playUrl(dkplayer.nUrl, 0L, null)
                }
                R.id.btnCompleteExit -> {
                    this@DkController.onBackPressed()
                }
            }
        }
        val replayView = ErrorView(context, null, 0)
        replayView.setClickListener { view: View ->
            when (view.id) {
                R.id.btnReplay -> {
                    // Each retry after an error resumes one second further than the last. Starting
                    // from 0, the first retry plays from 1000 ms and the next from 2000 ms.
                    dkplayer.playErrorPosition += 1000L
                    dkplayer.playUrl(dkplayer.nUrl, dkplayer.playErrorPosition, dkplayer.headers)
                }
                R.id.btnExit -> {
                    this@DkController.onBackPressed()
                }
            }
        }
        val gestureView = GestureControlView(context)
        // Each component is registered in mControlComponents with false, and attached to the
        // wrapper when one exists. Its view goes in at index 0, behind the controller's own views.
        val components: Array<IControlComponent> = arrayOf(completeView, replayView, gestureView)
        for (component in components) {
            mControlComponents[component] = false
            val control = mControlWrapper
            if (control != null) {
                component.attach(control)
            }
            val view = component.view
            if (view != null) {
                addView(view, 0)
            }
        }
        // Starts with every control hidden until the first visibility change shows them.
        hideControls()
        minWidth = ViewUtils.dpToPx(160)
    }
}
