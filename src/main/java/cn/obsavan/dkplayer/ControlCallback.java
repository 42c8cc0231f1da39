/*
 * Callback through which the player controller reports layout, orientation, scale, speed and
 * auto-hide changes and asks for the maximum width.
 */
package cn.obsavan.dkplayer;

public interface ControlCallback {
    int getMaxWidth();

    void onLayoutChanged(int layoutInt);

    void onOrientationChanged(int screenDirection);

    void onScaleTypeChanged(int scaleType);

    void onSpeedChanged(float cs);

    void setAutoHideSuspended(boolean isSuspended);
}
