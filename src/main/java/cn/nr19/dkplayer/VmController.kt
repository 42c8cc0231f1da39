/*
 * Builds the video player's on-screen controls, used both in a floating window and full screen.
 * They include play, seek, speed, decoding, scaling, orientation, lock and battery display. The
 * init block binds the views, attaches the speed, top bar, completion and side bar components, and
 * wires the lock, resize and seek listeners. Playback callbacks from the base controller (play
 * state, screen mode, progress, lock) then drive which views are visible. Speed, decode mode and
 * scale mode are written back to AppConfigImpl and ConfigUtils, so later players start from the
 * same choices. The battery receiver is registered while the view is attached to a window and
 * unregistered when it is detached.
 */
package cn.nr19.dkplayer

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.conf.ConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.dkplayer.vm.VmCompleteVue
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import com.tugoubutu.liulanqi.R

import controller.BaseVideoController
import controller.ControlComponent
import controller.ControllerActions
import controller.MediaControl

import controlview.VideoSideBar
import controlview.VideoTopBar

import floatwindow.FloatWindowManager

import kotlinx.android.synthetic.main.vm_default.view.*

import player.VideoPlayer

import cn.obsavan.utils.ViewUtils

import speedcontrol.SpeedControl

/**
 * Controller layered over vmPlayer; it reads and drives playback through the base class's host and
 * also calls vmPlayer directly for replay, download, share and scale type.
 */
@SuppressLint("ViewConstructor")
class VmController(val vmPlayer:VideoPlayer,context: Context): BaseVideoController(context) {

    var dX:Float = 0f
    var dY:Float = 0f
    /**
     * Last state passed to onPlayStateChanged; the play button uses it to choose between replay
     * (states 5 and -1) and a plain toggle.
     */
    var curPlayState: Int = 0
    /**
     * Hides time labels, seek bar, bottom progress, download and speed buttons for short streams;
     * updateProgress sets it on every tick, so the early return keeps the views from being reset
     * each time.
     */
    var live:Boolean = false
    set(value) {
        if (field == value) return
        field = value
        if (value) {
            ttCurTime.visibility = GONE
            ttTotalTime.visibility = GONE
            mProgress.visibility = GONE
            seekProgress.visibility = GONE
            btnDownload.visibility = GONE
            btnSpeed.visibility = GONE
        } else {
            ttCurTime.visibility = VISIBLE
            ttTotalTime.visibility = VISIBLE
            seekProgress.visibility = VISIBLE
            btnDownload.visibility = VISIBLE
            btnSpeed.visibility = VISIBLE
        }
    }
    var curSpeed:Float = 1f
    /**
     * Parsed from the saved speed setting; zero or negative values fall back to 1x, so a setting
     * of "0" yields 1.0.
     */
    val defaultSpeed:Float get() {
        val iSpeed = AppConfigImpl.videoSpeed.toFloat()
        return if(iSpeed <= 0f) 1f
        else iSpeed
    }

    @BindView(R.id.btn画面) lateinit var btn画面: TextView
    @BindView(R.id.seekBar) lateinit var seekProgress: SeekBar
    @BindView(R.id.total) lateinit var ttTotalTime: TextView
    @BindView(R.id.curr) lateinit var ttCurTime: TextView
    @BindView(R.id.btnLock) lateinit var mLockButton: ImageView
    @BindView(R.id.loading) lateinit var mLoadingProgress: ProgressBar
    @BindView(R.id.mProgressBottom) lateinit var mProgress: ProgressBar
    @BindView(R.id.long_speed_display) lateinit var mLongSpeed: TextView
    @BindView(R.id.btnPlay) lateinit var btnPlay: ImageView
    @BindView(R.id.frameHead_default_display) lateinit var frameHeadDefaultDisplay: View
    @BindView(R.id.frameHead_full_display) lateinit var frameHeadFullDisplay: View
    @BindView(R.id.btnExit) lateinit var btnExit: View
    lateinit var vmSpeed: SpeedControl
    /**
     * Width limits in pixels; maxWidth stands in for the view width in onPlayStateChanged when the
     * view has not been laid out yet.
     */
    var minWidth = DimenUtils.dp2px(160)
    var maxWidth = AppData.screenWidth
    /**
     * While true, updateProgress returns at once, so progress ticks leave the bars and labels
     * alone.
     */
    var lashening = false

    /**
     * True when the player sits in the floating window: the exit button and default head are shown
     * there, while btn画面 is only offered outside it.
     */
    var floatMode:Boolean = true
    set(value) {
        field = value
        if(value) {
            btn画面.visibility = GONE
            frameHeadDefaultDisplay.visibility = View.VISIBLE
            btnExit.visibility = View.VISIBLE
        } else {
            btn画面.visibility = View.VISIBLE
            frameHeadDefaultDisplay.visibility = View.GONE
            btnExit.visibility = View.GONE
        }
    }

    /**
     * Created at the end of init once imgBattery is bound; registered and unregistered by the
     * attach and detach callbacks.
     */
    private lateinit var mBatteryReceiver: BatteryReceiver

    init {
        // Must run before any @BindView field is touched; every later line in init reads those
        // lateinit views.
        ButterKnife.bind(this,this)

        vmSpeed = SpeedControl(context)
        // Picking a speed in the speed panel keeps the controls shown and routes through setSpeed,
        // so the choice is applied, labelled and persisted in one place.
        vmSpeed.setOnClickSpeedListener { speed: Float ->
            show()
            setSpeed(speed)
        }

        // Starts at the saved speed, so the label and the panel selection match before playback
        // begins.
        curSpeed = defaultSpeed
        btnSpeed.text = curSpeed.toString()
        vmSpeed.setSpeed(curSpeed)

        val vmComplete = VmCompleteVue(context).apply {
            clickListener = { view: View ->
                when(view.id) {
                    R.id.btnExit -> {
                        if(this@VmController.host.isFullScreen()) {
                            this@VmController.host.toggleFullScreen(ViewUtils.scanForActivity(this@VmController.context))
                        }
                        FloatPlayerUtils.close()
                    }
                    R.id.btnReplay -> {
                        // Replay from the completion view restarts nUrl from position 0 with a
                        // null decode mode.
                        vmPlayer.play(vmPlayer.nUrl,0L,null)
                    }
                }
            }
        }

        val mVideoTopBar = VideoTopBar(context).apply {
            clickListener = { view: View ->
                when(view.id) {
                    R.id.btnExit -> {
                        if(this@VmController.host.isFullScreen()) {
                            this@VmController.host.toggleFullScreen(ViewUtils.scanForActivity(this@VmController.context))
                        }
                        FloatPlayerUtils.close()
                    }
                    R.id.btnReplay -> {
                        // Replay from the top bar resumes one second past the stored position,
                        // using the current url and decode mode.
                        vmPlayer.cPos += 1000
                        vmPlayer.play(vmPlayer.url,vmPlayer.cPos,vmPlayer.decodeMode)
                    }
                }
            }
        }
        val mVideoSideBar = VideoSideBar(context)

        run {
            // Each component is registered as not yet shown, attached to host only if host already
            // exists, and added at index 0. That puts it beneath the views inflated from the
            // layout, so the inflated controls stay on top.
            for (component in arrayOf<ControlComponent>(vmSpeed,mVideoTopBar,vmComplete,mVideoSideBar)) {
                controlComponents.put(component,false)
                val wrapper = host
                if (wrapper != null) {
                    component.attach(wrapper)
                }
                val componentView = component.view
                if (componentView != null) {
                    addView(componentView,0)
                }
            }
        }

        mLoadingProgress = findViewById(R.id.loading)
        // Lock toggling is ignored while the controls are hidden, so a tap on an invisible lock
        // button does nothing.
        mLockButton.setOnClickListener {
            if (!controlsShown) {
                return@setOnClickListener
            }
            setLocked(!locked)
        }

        btnLashen.setOnTouchListener(LashenTouchListener(this))

        seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // Only user drags update the time label, showing the target time without seeking;
            // programmatic updates from updateProgress are skipped.
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    return
                }
                val newPosition = host.duration * progress / seekProgress.max
                ttCurTime.text = ViewUtils.stringForTime(newPosition.toInt())
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                // Fade-out and progress updates are paused while dragging so the ticker does not
                // move the thumb away from the finger.
                setSeekProgressing(true)
                (host.videoController as ControllerActions).stopFadeOut()
                (host.videoController as ControllerActions).stopProgress()
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                setSeekProgressing(false)
                // The target is duration * progress / max; for example a 200000 ms video with
                // progress 500 of 1000 seeks to 100000 ms. Progress updates and fade-out then
                // resume.
                val newPosition = host.duration * seekBar.progress / seekProgress.max
                host.seekTo(newPosition)
                (host.videoController as ControllerActions).startProgress()
                (host.videoController as ControllerActions).startFadeOut()
            }
        })

        mLongSpeed.visibility = View.GONE
        // Controls start hidden; the decode label and scale button are set from the saved config.
        hideControls()
        btn解码.text = App.getString(if (AppConfigImpl.videoDecodeMode == 0) R.string.硬解 else R.string.软解)
        updateScaleButton()
        mBatteryReceiver = BatteryReceiver(imgBattery)
    }

    @SuppressLint("SetTextI18n")
    @OnClick(
        R.id.btnDirection,
        R.id.btn解码,
        R.id.btn画面,
        R.id.btnDownload,
        R.id.btnSpeed,
        R.id.btnShare,
        R.id.btnExit,
        R.id.btnPlay,
        R.id.btnFullScreen,
    )
    /**
     * Single handler for the bound buttons. Each tap first calls show() so the controls stay
     * visible, then acts by view id.
     */
    public fun click(view: View) {
        show()
        when(view.id) {
            R.id.btnDirection -> {
                // Assigning 0 runs the screenDirection setter, which resolves it from the
                // activity's current orientation and switches to the other one.
                screenDirection = 0
            }
            R.id.btnDownload -> {
                WebUtils.download(vmPlayer.nTitle,vmPlayer.nUrl)
            }
            R.id.btnPlay -> {
                // In states 5 or -1, playback is restarted through MediaControl rather than
                // toggled.
                val state = curPlayState == 5 || curPlayState == -1
                if (state) {
                    (host.playerControl as MediaControl).replay(true)
                } else {
                    host.togglePlay()
                }
            }
            R.id.btnSpeed -> {
                show()
                vmSpeed.setVisibility(View.VISIBLE)
            }
            R.id.btnShare -> {
                App.withActivity { activity ->
                    val url = vmPlayer.nUrl

                    if (url != null) {
                        try {
                            // Urls shorter than five characters are not opened; parse or launch
                            // failures are caught and only logged.
                            if(url.length >= 5) {
                                val webpage = Uri.parse(url)
								val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = webpage
                                activity.startActivity(intent)
                            }
                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            R.id.btnExit -> {
                // Leaving full screen returns to the floating window when floatMode is set;
                // outside full screen, exit closes the floating player.
                if(host.isFullScreen()) {
                    host.toggleFullScreen(ViewUtils.scanForActivity(context))
                    if(floatMode) FloatPlayerUtils.restore()
                } else {
                    FloatPlayerUtils.close()
                }
            }
            R.id.btnFullScreen -> {
                val current = ViewUtils.scanForActivity(context)
                // Orientation and padding are only touched while the activity is not finishing.
                if(!current.isFinishing) {
                    if(host.isFullScreen()) {
                        current.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        val hostActivity = activity
                        if (hostActivity != null && !hostActivity.isFinishing) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            host.stopFullScreen()
                        }
                    } else {
                        host.startFullScreen()

                        // With landscape recognition on and no direction chosen yet, the video
                        // size picks it: a 1080x1920 clip (height greater than width) gives 2
                        // (portrait), a 1920x1080 clip gives 1 (sensor landscape). A direction
                        // already set is reassigned so its setter re-applies the orientation.
                        if (AppConfigImpl.videoLandscapeRecognition) {
                            if (screenDirection != 0) {
                                screenDirection = screenDirection
                            } else {
                                val currentVideoSize = host.videoSize
                                if (currentVideoSize.size == 2) {
                                    if (currentVideoSize[1] > currentVideoSize[0]) {
                                        screenDirection = 2
                                    } else {
                                        screenDirection = 1
                                    }

                                }
                            }
                        } else {
                            screenDirection = 1
                        }
                    }

                    // Head and bottom bars get 38dp side padding in full screen and 1dp otherwise;
                    // this runs after the full-screen switch, so it reflects the new mode.
                    val paddingSize = DimenUtils.dp2px( if(host.isFullScreen()) 38 else 1)
                    frameBottom.setPadding(
                        paddingSize,0,
                        paddingSize,0
                    )
                    frameHead.setPadding(
                        paddingSize,0,
                        paddingSize,0
                    )
                }

                if(host.isFullScreen()) {
                    // In full screen the floating window's dragging is disabled; otherwise the
                    // floating window is restored when floatMode is set.
                    FloatWindowManager.setDragEnabled(false,"floatplayer",false)
                } else if(floatMode) {
                    FloatPlayerUtils.restore()
                }
            }
            R.id.btn解码 -> {
                // Toggles between 0 (hardware label) and any other value mapped to 1, saves it and
                // updates the label; the new mode is only read by later playback.
                AppConfigImpl.videoDecodeMode = if (AppConfigImpl.videoDecodeMode != 0) 0 else 1
                ConfigUtils.putInt("视频解码方式",AppConfigImpl.videoDecodeMode)
                btn解码.text = App.getString(if (AppConfigImpl.videoDecodeMode == 0) R.string.硬解 else R.string.软解)
            }
            R.id.btn画面 -> {
                // Cycles the scale setting 0→1→2→3→0, with unknown values reset to 0, then saves
                // it and applies it through updateScaleButton.
                AppConfigImpl.videoScreenMode = when(AppConfigImpl.videoScreenMode) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> 0
                    else -> 0
                }
                ConfigUtils.putInt("视频画面",AppConfigImpl.videoScreenMode)
                updateScaleButton()
            }
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        // The state is stored before super runs, so later click handling sees the newest state.
        curPlayState = playState
        super.onPlayStateChanged(playState)
        btnPlay.isSelected = host.isPlaying()
        if (playState == 3) {
            // State 3 starts the progress ticker once; runnablePosted prevents a second post.
            if (!runnablePosted) {
                post(progressRunnable)
                runnablePosted = true
            }

            // Reports a window size that keeps the video's aspect ratio. A zero view width falls
            // back to maxWidth, and a tall view showing a wide video narrower than 200dp is
            // widened to 260dp. For a 1920x1080 video at w = 780 the height is 1080/1920*780 =
            // 438.
            if(host.videoSize[0] != 0) {
                var w = width
                if(width == 0) w = maxWidth
                if(height>width && host.videoSize[0] > host.videoSize[1] && w < DimenUtils.dp2px(200)) {
                    w = DimenUtils.dp2px(260)
                }
                windowSizeChangeListener?.invoke(w, (host.videoSize[1].toDouble() / host.videoSize[0] * w).toInt())
            }
        } else if (playState == 5 || playState == -1) {
            // In states 5 and -1 the lock is released and every component is faded in over 300 ms,
            // so the end-of-play and error views can be reached.
            if (locked) {
                setLocked(false)
            }
            controlsShown = true
            for (it in controlComponents) {
                val component = it.key
                val anim = AlphaAnimation(0f, 1f)
                anim.duration = 300
                component.onVisibilityChanged(true, anim)
            }
        }
        when (playState) {
            // Loading spinner is shown only for states 1 and 6; state 0 also clears the lock
            // selection, and state 5 hides the lock button.
            0 -> {
                mLockButton.isSelected = false
                mLoadingProgress.visibility = View.GONE
            }
            -1, 2, 3, 4, 7 -> mLoadingProgress.visibility = GONE
            1, 6 -> {
                mLoadingProgress.visibility = View.VISIBLE
            }
            5 -> {
                mLoadingProgress.visibility = GONE
                mLockButton.visibility = GONE
                mLockButton.isSelected = false
            }
        }
    }

    override fun onScreenModeChanged(screenMode: Int) {
        super.onScreenModeChanged(screenMode)
        when (screenMode) {
            // 正常模式
            10 -> {
                // Fills the parent again and hides the full-screen-only views; the exit button and
                // default head follow floatMode, as in its setter.
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                mLockButton.visibility = GONE
                frameHeadFullDisplay.visibility = View.GONE
                btnDirection.visibility = View.GONE
                if(floatMode) {
                    btnExit.visibility = View.VISIBLE
                    frameHeadDefaultDisplay.visibility = View.VISIBLE
                    btn画面.visibility = View.GONE
                }else {
                    btnExit.visibility = View.GONE
                    frameHeadDefaultDisplay.visibility = View.GONE
                    btn画面.visibility = View.VISIBLE
                }
            }
            // 全屏模式
            11 -> {
                // Full screen shows the lock button only if the controls are currently shown, so
                // it does not pop up on its own.
                btnExit.visibility = View.VISIBLE
                if (controlsShown) {
                    mLockButton.visibility = VISIBLE
                } else {
                    mLockButton.visibility = GONE
                }
                btnDirection.visibility = View.VISIBLE
                frameHeadFullDisplay.visibility = View.VISIBLE
                frameHeadDefaultDisplay.visibility = View.GONE
                btn画面.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        //横屏适配刘海屏
        if (activity != null && hasCutout()) {
            // On screens with a cutout, normal landscape adds the cutout height to the 24dp
            // lock-button margins; reverse landscape and portrait use 24dp only.
            val orientation = activity!!.requestedOrientation
            val dp24 = context.resources.displayMetrics.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f, it
                ).toInt()
            }
            val cutoutWidth = cutoutHeight
            when (orientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    (mLockButton.layoutParams as RelativeLayout.LayoutParams).setMargins(dp24 + cutoutWidth, 0, dp24 + cutoutWidth, 0)
                }
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    (mLockButton.layoutParams as RelativeLayout.LayoutParams).setMargins(dp24, 0, dp24, 0)
                }
            }
        }
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        // Locking hides the controls; unlocking shows them again and restarts the hide timer
        // through show(). Each change is announced with a toast.
        if (isLocked) {
            mLockButton.isSelected = true
            hideControls()
            Toast.makeText(context, R.string.dkplayer_locked, Toast.LENGTH_SHORT).show()
        } else {
            show()
            showControls()
            mLockButton.isSelected = false
            Toast.makeText(context, R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.vm_default
    }

    /**
     * Holding on a playing, non-live video plays at the saved long-press speed, raised to at least
     * 1x, and shows its label. The pending hide runnable is removed so the controls stay as they
     * are during the hold.
     */
    override fun onLongPress(e: MotionEvent?) {
        if (host.isPlaying()) {
            if (!live) {
                var speed = AppConfigImpl.videoLongSpeed.toFloat()
                if (speed < 1f) speed = 1f
                host.setSpeed(speed)
                val str = StringBuilder()
                    .append(">> ")
                    .append(speed)
                    .append(" 倍加速中 >>")
                    .toString()
                mLongSpeed.text = str
                mLongSpeed.visibility = VISIBLE
                removeCallbacks(hideRunnable)
            }
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        host.toggleShowState()
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        // Releasing after a long press restores curSpeed, which the long press never changed.
        // Returns false so the tap still goes on to single-tap handling.
        if (mLongSpeed.visibility == VISIBLE) {
            mLongSpeed.visibility = GONE
            host.setSpeed(curSpeed)
            show()
        }
        return false
    }

    /**
     * Applies the speed to the player, the label and the speed panel, saves it as the new default,
     * then notifies onSpeedChangeListener.
     */
    fun setSpeed(speed: Float) {
        curSpeed = speed
        (host.playerControl as MediaControl).setSpeed(speed)
        btnSpeed.text = speed.toString()
        vmSpeed.setSpeed(speed)
        AppConfigImpl.videoSpeed = speed.toString()
        ConfigUtils.putString("videoSpeed",speed.toString())
        onSpeedChangeListener?.invoke(speed)
    }

    var onSpeedChangeListener:((Float) -> Unit)?=null
    fun updateScaleButton() {
        // Maps the saved setting to a label and a player scale type: 0→0, 1→4, 2→3, 3→5. Any other
        // value returns without changing the player.
        val scaleMode: Int
        when (AppConfigImpl.videoScreenMode) {
            0 -> {
                btn画面.text = App.getString(R.string.默认)
                scaleMode = 0
            }
            1 -> {
                btn画面.text = App.getString(R.string.适应)
                scaleMode = 4
            }
            2 -> {
                btn画面.text = App.getString(R.string.拉伸)
                scaleMode = 3
            }
            3 -> {
                btn画面.text = App.getString(R.string.裁剪)
                scaleMode = 5
            }
            else -> return
        }
        vmPlayer.setScreenScaleType(scaleMode)
    }

    var windowSizeChangeListener:((Int, Int) -> Unit)?=null
    var progressCallbackListener:((Int) -> Unit)?=null

    override fun setControlsVisibility(visible: Boolean, anim: Animation?) {
        // Controls are shown unless hiding was asked for or the player is locked in full screen.
        // The lock button is only managed in full screen, and it only animates when its visibility
        // actually changes.
        if (visible && (!host.isFullScreen() || !locked)) {
            showControls()
        } else {
            hideControls()
        }

        if (host.isFullScreen()) {
            if (visible) {
                if(mLockButton.visibility == GONE) {
                    mLockButton.visibility = VISIBLE
                    if (anim != null) {
                        mLockButton.startAnimation(anim)
                    }
                }
            } else {
                mLockButton.visibility = GONE
                if (anim != null) {
                    mLockButton.startAnimation(anim)
                }
            }
        }
    }

    fun hideControls() {
        frameHead.visibility = GONE
        frameBottom.visibility = GONE
        vmSpeed.visibility = GONE
        // The thin bottom progress bar replaces the hidden controls only in the floating,
        // non-full-screen, non-live case; host may still be null during init, hence the safe call.
        if(host?.isFullScreen() == false && live == false && floatMode) {
            mProgress.visibility = VISIBLE
        }
    }

    fun setSeekProgressing(seekProgressing:Boolean) {
    }

    fun showControls() {
        frameHead.visibility = VISIBLE
        frameBottom.visibility = VISIBLE
        mProgress.visibility = GONE
    }

    override fun updateProgress(duration:Int,position:Int) {
        // Durations under 15000 ms count as live. The seek position is scaled to the bar: 30000 of
        // 120000 ms with max 1000 gives 250.
        if(lashening) return
        live = host.duration < 15000

        progressCallbackListener?.invoke(position)

        if (duration > 0) {
            seekProgress.isEnabled = true
            val pos = (position * 1.0 / duration * seekProgress.max).toInt()
            seekProgress.progress = pos
            mProgress.progress = pos
        } else {
            seekProgress.isEnabled = false
        }
        val percent = host.bufferedPercentage
        // At 95% buffered or more, the secondary bar is filled to max; below that it is percent *
        // 10, e.g. 40% gives 400.
        if (percent >= 95) { //解决缓冲进度不能100%问题
            seekProgress.secondaryProgress = seekProgress.max
            mProgress.secondaryProgress = seekProgress.max
        } else {
            val p = percent * 10
            seekProgress.secondaryProgress = p
            mProgress.secondaryProgress = p
        }
        ttTotalTime.text = ViewUtils.stringForTime(duration)
        ttCurTime.text = ViewUtils.stringForTime(position)
    }

    var screenDirection:Int = 0
    set(value) {
        field = value
        var direction = value
        App.withActivity { activity ->
            // 0: follow the activity's current orientation
            if(direction == 0) {
                direction = if(activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 1
                else 2
            }

            if(direction == 1) {
                btnDirection.text = App.getString(R.string.竖屏)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                btnDirection.text = App.getString(R.string.横屏)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            field = direction
        }
    }

    private var receiverRegistered:Boolean = false

    class BatteryReceiver(val batteryIcon: ImageView) : BroadcastReceiver() {
        /**
         * Scales the broadcast level to 0–100 for the icon's drawable level; level 45 of scale 50
         * gives 90.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras ?: return
            val max = 100
            val current = extras.getInt("level")
            val total = extras.getInt("scale")
            val progress = current * max / total
            batteryIcon.drawable.level = progress
        }
    }
    // 注册监听事件
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag keeps the receiver from being registered twice or unregistered when it never
        // was; unregistering an unknown receiver throws.
        if (!receiverRegistered) {
            context.registerReceiver(
                mBatteryReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            receiverRegistered = true
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (receiverRegistered) {
            context.unregisterReceiver(mBatteryReceiver)
            receiverRegistered = false
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Below 260dp of width the title, buttons, times and seek bar are hidden. Above it they
        // return, except the speed button, times and seek bar for live streams; the music button
        // stays hidden in both cases.
        val ww = DimenUtils.px2dp(w)
        DimenUtils.px2dp(h)

        if(ww <260) {
            ttName.visibility = GONE
            btnSpeed.visibility = GONE
            btnShare.visibility = GONE
            btnDownload.visibility = GONE
            ttTotalTime.visibility = GONE
            ttCurTime.visibility = GONE
            btnMusic.visibility = GONE
            seekProgress.visibility = GONE
        } else {
            ttName.visibility = VISIBLE
            if(!live) btnSpeed.visibility = VISIBLE
            btnShare.visibility = VISIBLE
            btnDownload.visibility = VISIBLE
            if(!live) {
                ttCurTime.visibility = VISIBLE
                ttTotalTime.visibility = VISIBLE
                seekProgress.visibility = VISIBLE
            }
            btnMusic.visibility = GONE
        }
    }
}
