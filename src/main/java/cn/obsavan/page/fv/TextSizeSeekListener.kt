package cn.obsavan.page.fv

import android.widget.SeekBar
import android.widget.TextView

/**
 * The slider of the web text-size dialog: shows the size that progress p stands for, (p + 5) * 10, so
 * 0 gives 50 and 5 gives 100 (WebSettingsClickHandler sets progress = size / 10 - 5). The confirm
 * button reads the number back from td.
 */
class TextSizeSeekListener(private val td: TextView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        td.text = ((progress + 5) * 10).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
