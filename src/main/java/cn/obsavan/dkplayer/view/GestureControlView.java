/*
 * Gesture feedback overlay for the video player that, while the user slides, shows a centre box
 * holding an icon, a text and, for level changes, a progress bar. Play-state callbacks decide
 * whether the whole view may show. onStartSlide hides the player's controls and shows the centre
 * box at full opacity, each change callback fills the box in, and onStopSlide fades it out and
 * hides it. attach must run before onStartSlide, because that call uses the stored ControlWrapper.
 */
package cn.obsavan.dkplayer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tugoubutu.liulanqi.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class GestureControlView extends FrameLayout implements IGestureComponent {
    public ImageView iconView;
    public LinearLayout centerContainer;
    public TextView percentText;
    /**
     * Set by attach and null until then; onStartSlide uses it without a null check.
     */
    public ControlWrapper controlWrapper;
    public ProgressBar progressBar;

    public GestureControlView(Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_gesture_control_view, this, true);
        iconView = findViewById(R.id.iv_icon);
        progressBar = findViewById(R.id.pro_percent);
        percentText = findViewById(R.id.tv_percent);
        centerContainer = findViewById(R.id.center_container);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Error, idle, preparing, prepared, completed and aborted hide the overlay. Every other
        // state shows it.
        switch (playState) {
            case BaseVideoView.STATE_ERROR:
            case BaseVideoView.STATE_IDLE:
            case BaseVideoView.STATE_PREPARING:
            case BaseVideoView.STATE_PREPARED:
            case BaseVideoView.STATE_PLAYBACK_COMPLETED:
            case BaseVideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            default:
                setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void onPositionChange(int totalPos, int currTotalPos, int duration) {
        // Seeking shows a time text, so the level bar used for brightness and volume is hidden.
        progressBar.setVisibility(GONE);
        // The first argument being larger shows fast-forward, so 5000 against 3000 shows
        // fast-forward, and equal or smaller values show rewind.
        if (totalPos > currTotalPos) {
            iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_forward);
        } else {
            iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind);
        }
        // Reads as position over duration, both formatted by PlayerUtils.stringForTime.
        percentText.setText(String.format("%s/%s", PlayerUtils.stringForTime(totalPos), PlayerUtils.stringForTime(duration)));
    }

    @Override
    public void onStopSlide() {
        // Fades the box to alpha 0 over 300 ms and only then sets it GONE.
        centerContainer.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                centerContainer.setVisibility(GONE);
            }
        }).start();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onBrightnessChange(int percent) {
        // Brightness and volume show the bar again, since a seek may have hidden it.
        progressBar.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness);
        percentText.setText(percent + "%");
        // The same percent drives both the text and the bar, so a value of 40 shows "40%" and sets
        // progress 40.
        progressBar.setProgress(percent);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public void onVolumeChange(int percent) {
        progressBar.setVisibility(VISIBLE);
        // Zero or less shows the muted icon, and any positive value shows volume-up.
        iconView.setImageResource(percent <= 0 ? R.drawable.dkplayer_ic_action_volume_off : R.drawable.dkplayer_ic_action_volume_up);
        percentText.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    @Override
    public void onStartSlide() {
        // Hides the player's controls so only this feedback is on screen during the slide.
        this.controlWrapper.hide();
        // The fade is cancelled before the box is shown, because a cancelled animation still calls
        // onAnimationEnd, which sets the box GONE.
        centerContainer.animate().cancel();
        centerContainer.setVisibility(VISIBLE);
        // Alpha is reset because a cancelled fade can leave the box partly transparent.
        centerContainer.setAlpha(1f);
    }
}
