/*
 * Looks up views in a VideoPlayerView layout by id, stores each one in the matching field of the
 * target, and routes six of them to the target's onClick. The constructor does all the work in one
 * pass. A missing id or a view of the wrong class makes Butter Knife throw an
 * IllegalStateException whose message names the field or method from the description string.
 * unbind does nothing, so the fields and listeners stay set for the target's life.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView;

import com.tugoubutu.liulanqi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoPlayerView_ViewBinding implements Unbinder {
  /**
   * source must be the root that contains every listed id, since each lookup here is a required
   * one.
   */
  public VideoPlayerView_ViewBinding(final VideoPlayerView target, View source) {
    target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    // Reused for each view that is both stored and clicked, so the listener goes onto the same
    // view that was just cast into the field.
    View view;
    view = Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
    target.ttInfo = Utils.castView(view, R.id.ttInfo, "field 'ttInfo'", TextView.class);
    // Butter Knife's debouncing listener drops clicks that arrive before it re-enables clicking on
    // the next main-thread message, so fast repeat taps call onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound button calls the same onClick, which has to tell them apart by v's id.
        target.onClick(v);
      }
    });
    target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBackTask, "field 'btnBackTask' and method 'onClick'");
    target.btnBackTask = Utils.castView(view, R.id.btnBackTask, "field 'btnBackTask'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
    target.btnSpeed = Utils.castView(view, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ttBookmark = Utils.castView(Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    target.listPlaySource = Utils.castView(Utils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", ListView.class);
    // The field name differs from the id, so errors from this lookup mention ttCurPlayUrl, not
    // ttPlayCodeUrl.
    view = Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl' and method 'onClick'");
    target.ttCurPlayUrl = Utils.castView(view, R.id.ttPlayCodeUrl, "field 'ttCurPlayUrl'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
    // Found only to attach a listener; no field keeps this view or btnInfo.
    view = Utils.findRequiredView(source, R.id.imgPlayCodeIcon, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInfo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
