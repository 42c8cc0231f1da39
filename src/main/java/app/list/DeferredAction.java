/*
 * Runs one of several deferred steps picked by actionId, casting owner and arg to the types that
 * step expects. Unlike ClickHandler, it has a default branch. Any id other than 0 to 4, negatives
 * included, is treated as an error delivery: owner must be an EventSource.Dispatcher and arg an
 * Exception. Case 0 is where a ClickHandler with id 0 gets attached to a TextView.
 */
package app.list;

import android.widget.TextView;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.utils.CodeFormatTask;

import com.bumptech.glide.load.engine.n_2;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.m_2;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.x_2;

import events.EventSource;
import playback.HandlerLock;

// Runnable whose action is chosen by actionId.
public final class DeferredAction implements Runnable {
    public final int actionId;
    /**
     * Main receiver of the step; its type depends on actionId.
     */
    public final Object owner;
    /**
     * Second input for the step, e.g. the TextView for 0, the video URL for 1 and the Exception
     * for the default branch.
     */
    public final Object arg;

    public DeferredAction(Object owner, Object arg, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int action = actionId;
        switch (action) {
            case 0: {
                CodeFormatListView listView = (CodeFormatListView) owner;
                TextView textView = (TextView) arg;
                // Formatting starts on a new thread, using the list view's last x and y truncated
                // to int. The click listener is attached right away, without waiting for that
                // thread.
                new Thread(new CodeFormatTask((int) listView.lastX, (int) listView.lastY, true)).start();
                textView.setOnClickListener(new ClickHandler(textView, 0));
                break;
            }
            case 1: {
                SetupView setupView = (SetupView) owner;
                String videoUrl = (String) arg;
                n_2.i(setupView, "this$0");
                n_2.i(videoUrl, "$videoUrl");
                // Clears the status text, shows the URL, then refreshes both option views, on
                // whichever thread runs this Runnable.
                setupView.statusView.setText("");
                setupView.urlView.setText(videoUrl);
                setupView.primaryOptions.refresh();
                setupView.secondaryOptions.refresh();
                break;
            }
            case 2: {
                m_2 internal = (m_2) owner;
                x_2 message = (x_2) arg;
                // run() cannot throw checked exceptions, so an ExoPlaybackException is logged and
                // then rethrown wrapped in a RuntimeException.
                try {
                    internal.b(message);
                } catch (ExoPlaybackException e) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
                break;
            }
            case 3: {
                com.google.android.exoplayer2.audio.b_2.a_2 dispatcher = (com.google.android.exoplayer2.audio.b_2.a_2) owner;
                HandlerLock lock = (HandlerLock) arg;
                // acquire and release the lock before handing it on
                synchronized (lock) {}
                // The synchronized block is empty, so it only waits until no other thread holds
                // lock's monitor. It also makes writes done under that monitor visible here before
                // the lock is passed on.
                Util.castNonNull(dispatcher.b).i(lock);
                break;
            }
            case 4: {
                com.google.android.exoplayer2.drm.c_2.a_2 event = (com.google.android.exoplayer2.drm.c_2.a_2) owner;
                ((com.google.android.exoplayer2.drm.c_2) arg).E(event.a, event.b);
                break;
            }
            default: {
                // Reached by every id not matched above; the listener's onError is called directly
                // on this thread.
                EventSource.Dispatcher dispatcher = (EventSource.Dispatcher) owner;
                Exception error = (Exception) arg;
                Util.castNonNull(dispatcher.listener).onError(error);
            }
        }
    }
}
