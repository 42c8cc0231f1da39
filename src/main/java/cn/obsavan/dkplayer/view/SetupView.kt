/*
 * Builds its whole layout in code inside one vertical body. Speed, scale, audio and subtitles each
 * get a label and a horizontally scrolling row, followed by two grey text lines. Every choice is a
 * tappable text chip, coloured by whether it is selected. The speed and track rows are rebuilt
 * each time their values are set, while the scale row is built once. Speed and scale taps go to
 * the listener, and track taps go to the select callback passed with each list.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tugoubutu.liulanqi.R

/**
 * The player's settings panel: speed, picture scale, audio and subtitle tracks, and the address and
 * video info of what plays. Choices go to the OnSetupListener.
 */
class SetupView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    interface OnSetupListener {
        fun onDismiss()
        fun onSpeedSelected(speed: Float)
        fun onScaleTypeSelected(type: Int)
    }

    companion object {
        const val FLAG = 0
        /**
         * Chip labels come from these values plus "x", so 1.25f shows as "1.25x" and 1.0f as
         * "1.0x".
         */
        private val SPEEDS = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f)
        // Indexes are DKPlayer's SCREEN_SCALE_* values.
        private val SCALES = arrayOf("默认", "16:9", "4:3", "填充", "原始", "裁剪")
    }

    private var listener: OnSetupListener? = null
    private val body = LinearLayout(context)
    private val speedRow = LinearLayout(context)
    private val audioRow = LinearLayout(context)
    private val subtitleRow = LinearLayout(context)
    private val videoInfoText = TextView(context)

    @JvmField
    val infoText = TextView(context)

    init {
        setBackgroundColor(0xCC000000.toInt())
        body.orientation = LinearLayout.VERTICAL
        val pad = dp(12)
        body.setPadding(pad, pad, pad, pad)
        addView(body)
        addRow("倍速", speedRow)
        // 1.0 starts out marked, before any speed is set from outside.
        setSpeed(1.0f)
        val scaleRow = LinearLayout(context)
        addRow("画面", scaleRow)
        // No scale chip is ever marked as selected, and this row is never rebuilt.
        SCALES.forEachIndexed { i, name -> scaleRow.addView(chip(name, false) { listener?.onScaleTypeSelected(i) }) }
        addRow("音轨", audioRow)
        addRow("字幕", subtitleRow)
        listOf(infoText, videoInfoText).forEach {
            it.setTextColor(Color.LTGRAY)
            body.addView(it)
        }
    }

    fun setOnSetupListener(listener: OnSetupListener?) {
        this.listener = listener
    }

    /** Marks the speed in the speed row; an unlisted speed marks none. */
    fun setSpeed(speed: Float) {
        speedRow.removeAllViews()
        // Matching uses exact Float equality, so only a value identical to an entry marks its
        // chip.
        SPEEDS.forEach { s -> speedRow.addView(chip("${s}x", s == speed) { listener?.onSpeedSelected(s) }) }
    }

    fun showAudioTracks(list: List<String>, index: Int, select: (Int) -> Unit) = showTracks(audioRow, list, index, select)

    fun showSubtitleTracks(list: List<String>, index: Int, select: (Int) -> Unit) = showTracks(subtitleRow, list, index, select)

    fun setVideoInfo(info: String) {
        videoInfoText.text = info
    }

    private fun showTracks(row: LinearLayout, list: List<String>, index: Int, select: (Int) -> Unit) {
        // The rebuild is posted to the view's queue, so track lists can be handed in from a player
        // callback off the UI thread.
        post {
            row.removeAllViews()
            list.forEachIndexed { i, name ->
                row.addView(chip(name, i == index) {
                    // The chosen track is applied before onDismiss is called on the listener.
                    select(i)
                    listener?.onDismiss()
                })
            }
            (row.parent as HorizontalScrollView).visibility = if (list.isEmpty()) GONE else VISIBLE
        }
    }

    private fun addRow(title: String, row: LinearLayout) {
        val label = TextView(context)
        label.text = title
        label.setTextColor(Color.WHITE)
        body.addView(label)
        val scroll = HorizontalScrollView(context)
        scroll.addView(row)
        body.addView(scroll)
    }

    private fun chip(text: String, selected: Boolean, click: () -> Unit): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.setPadding(dp(10), dp(6), dp(10), dp(6))
        tv.setTextColor(if (selected) context.getColor(R.color.select) else Color.WHITE)
        tv.setOnClickListener { click() }
        return tv
    }

    /**
     * Converts dp to pixels by truncation. For example, 12dp at density 2.75 gives 33px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
