/*
 * Turns touches on the layer into player calls. A GestureDetector recognises the gesture and sets
 * the seeking and speeding flags; onTouchEvent, on the lift or cancel, applies the seek once and
 * resets the speed. During a drag only the centred label changes, and the video moves only when
 * the finger leaves.
 */
package cn.wellalix.frame.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.abs

/**
 * Transparent layer laid over a web page's full-screen video (WebwebVideoView). A horizontal drag
 * seeks (the whole width spans up to two minutes), a double tap toggles playback and a long press
 * plays at triple speed until the finger lifts. The subclass reaches the page's video; positions
 * are in milliseconds.
 */
abstract class WebviewVideoGesture(context: Context) : FrameLayout(context) {
    /**
     * Read at each touch-down and on each drag step; getDuration also bounds the seek target.
     */
    abstract fun getCurrentPosition(): Int
    abstract fun getDuration(): Int
    /**
     * Given "3.0" on a long press and "1.0" when that press ends.
     */
    abstract fun setSpeed(speed: String)
    abstract fun seekTo(position: Long)
    abstract fun toggleState()

    private val ttSeek = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x88000000.toInt())
        textSize = 16f
        setPadding(24, 12, 24, 12)
        visibility = GONE
    }

    private var seeking = false
    private var speeding = false
    /**
     * Playback position at touch-down; every drag step measures from it, not from the last step.
     */
    private var startPosition = 0
    private var seekPosition = 0

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            seeking = false
            startPosition = getCurrentPosition()
            seekPosition = startPosition
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            toggleState()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            speeding = true
            setSpeed("3.0")
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            // Only a mainly horizontal drag on a video with a known length seeks.
            if (!seeking && (abs(dx) < abs(e2.y - start.y) || getDuration() <= 0)) return false
            seeking = true
            val w = if (width > 0) width else 1
            // Example: width 1080 and dx 270 give 270/1080*120000 = 30000, so from 60000 the
            // target is 90000 ms, clamped to 0..duration.
            seekPosition = (startPosition + dx / w * 120000).toInt().coerceIn(0, getDuration())
            ttSeek.text = "${time(seekPosition)} / ${time(getDuration())}"
            ttSeek.visibility = VISIBLE
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return if (e1 == null) false else this@WebviewVideoGesture.onFling(e1, e2, velocityX, velocityY)
        }
    })

    init {
        addView(ttSeek, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Receives each fling that has a first event; the default does nothing and returns false.
     */
    open fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val r = detector.onTouchEvent(event)
        // The seek is applied here, not in onScroll, so the video jumps once when the finger
        // lifts; a cancel applies it as well.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (seeking) {
                seeking = false
                ttSeek.visibility = GONE
                seekTo(seekPosition.toLong())
            }
            if (speeding) {
                speeding = false
                setSpeed("1.0")
            }
        }
        return r
    }

    private fun time(ms: Int): String {
        val s = ms / 1000
        // Minutes are not wrapped into hours: 3725000 ms gives 3725 s, shown as 62:05.
        return String.format("%02d:%02d", s / 60, s % 60)
    }
}
