package cn.obsavan.dkplayer

/**
 * What the player's settings report to its host: layout changes, window states (-1 and 10 exit, 11
 * hides, 12 shows the float window) and speed changes. Every method does nothing by default.
 */
open class StateChangeAdapter {
    open fun onStateChange(state: Int) {}

    open fun changeLayout(layout: Int) {}

    open fun changeSpeed(speed: Float) {}
}
