/*
 * Error overlay inflated from vm_error that starts hidden and is driven by the player's play-state
 * callbacks. Its replay and exit buttons share one click handler, so the host tells them apart by
 * the view passed to clickListener. onPlayStateChanged is the only callback that reacts: the other
 * IControlComponent methods are empty, attach keeps no ControlWrapper, and getView returns the
 * layout itself.
 */
package cn.obsavan.dkplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;


import com.tugoubutu.liulanqi.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.BaseVideoView;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/**
 * Error overlay. STATE_ERROR brings it to the front and shows it, and STATE_IDLE hides it. Any
 * other state leaves the visibility unchanged.
 */
public final class ErrorView extends LinearLayout implements IControlComponent {
    /**
     * Not read anywhere in this class.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Kotlin function given the clicked button; it may be null, and then a click only hides the
     * overlay.
     */
    @Nullable
    public Function1<? super View, Unit> clickListener;

    public ErrorView(Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, null);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.vm_error, this, true);
        // Either button hides the overlay, then passes the clicked view to clickListener.
        View.OnClickListener click = v -> { setVisibility(View.GONE); if (clickListener != null) clickListener.invoke(v); };
        findViewById(R.id.btnReplay).setOnClickListener(click);
        findViewById(R.id.btnExit).setOnClickListener(click);
        // As a clickable view the overlay takes touches that land on it, so while it is shown they
        // do not pass to the views beneath it.
        setClickable(true);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState != BaseVideoView.STATE_ERROR) {
            if (playState == BaseVideoView.STATE_IDLE) {
                setVisibility(View.GONE);
                return;
            }
            return;
        }
        // Raising it among its siblings before showing it keeps the overlay drawn above them.
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, @org.jetbrains.annotations.NotNull Animation anim) {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public View getView() {
        return this;
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void attach(@org.jetbrains.annotations.NotNull ControlWrapper controlWrapper) {
    }

    @Nullable
    public final Function1<View, Unit> getClickListener() {
        // Unchecked cast: the stored function takes any View, so it can be returned typed as
        // taking View.
        return (Function1<View, Unit>) clickListener;
    }

    public final void setClickListener(@Nullable Function1<? super View, Unit> oneArgFunction) {
        clickListener = oneArgFunction;
    }
}
