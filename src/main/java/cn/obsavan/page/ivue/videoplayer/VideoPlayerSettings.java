/*
 * Bridges player-control callbacks to a StateChangeAdapter. Layout, scale and speed changes go to
 * the player only when it is non-null, and the speed is also persisted. The auto-hide flag goes to
 * the floating window registered as "floatplayer". getMaxWidth reports mode, which starts as the
 * screen width read at construction, and orientation changes are accepted and ignored.
 */
package cn.obsavan.page.ivue.videoplayer;

import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.conf.SetupPreferences;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.dkplayer.ControlCallback;
import cn.obsavan.dkplayer.StateChangeAdapter;

import com.lzf.easyfloat.core.FloatingWindowHelper;
import com.lzf.easyfloat.core.FloatingWindowManager;
import com.lzf.easyfloat.data.FloatConfig;

public final class VideoPlayerSettings implements ControlCallback {

  public final StateChangeAdapter player;
  public int mode;

  public VideoPlayerSettings(StateChangeAdapter player) {
    this.player = player;
    // Snapshot taken once, so later changes to AppData.screenWidth do not reach getMaxWidth unless
    // mode is reassigned.
    mode = AppData.screenWidth;
  }

  @Override
  public int getMaxWidth(){
    return mode;
  }

  @Override
  public void onLayoutChanged(int layout) {
    StateChangeAdapter player = this.player;
    if (player != null) {
      player.changeLayout(layout);
    }
  }

  @Override
  public void onScaleTypeChanged(int scale) {
    StateChangeAdapter player = this.player;
    if (player != null) {
      player.onStateChange(scale);
    }
  }

  @Override
  public void setAutoHideSuspended(boolean b) {
    // If no floating window has this tag, or it has no config, the call does nothing.
    FloatingWindowHelper holder = FloatingWindowManager.INSTANCE.getHelper("floatplayer");
    FloatConfig config;
    if (holder != null) {
      config = holder.getConfig();
    } else {
      config = null;
    }
    if (config != null) {
      config.setAutoHideSuspended(b);
    }
  }

  @Override
  public void onSpeedChanged(float speed) {
    // Stored as text, so 1.25f becomes "1.25". Both stores are written before the player check, so
    // the speed is saved even when there is no player.
    String value = String.valueOf(speed);
    AppConfigUtils.INSTANCE.setVideoSpeed(value);
    SetupPreferences.putString("videoSpeed", value);
    StateChangeAdapter player = this.player;
    if (player != null) {
      player.changeSpeed(speed);
    }
  }

  @Override
  public void onOrientationChanged(int orientation) {
  }
}
