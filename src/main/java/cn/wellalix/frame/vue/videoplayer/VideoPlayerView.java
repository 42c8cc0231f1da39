/*
 * Plays a set of video sources, each a list of episodes, in a DkPlayer that is created on first
 * use inside frameDf. setPlayData fills the source list and starts episode 0 of source 0.
 * startPlay first stores the episode's sign "source-episode" in playItemSign, then gets the
 * episode's lines from one of four places: the parserResultList cache, the subclass through
 * onStartParserVideoUrl, the item address itself, or a media request sniffed from a hidden
 * WebView. playSources and playLine read parserResultList under playItemSign, so the sign must be
 * set before any line is played. A main-thread handler carries sniff results and a once-a-second
 * progress report, and kill clears both and destroys the parser web view.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.nr19.jian.utils.OItem;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.item.OItems;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.apps.utils.FloatPlayerUtils;
import cn.obsavan.dkplayer.DkPlayer;
import cn.obsavan.dkplayer.StateChangeAdapter;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.videoplayer.VideoPlayerSettings;
import cn.obsavan.toolutils.HandlerTimer;
import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.UrlUtils;
import cn.wellalix.widget.listview.ListItem;
// same-package helpers, imported so the core's import closure finds them beside this draft
import cn.wellalix.frame.vue.videoplayer.ParserTipsCounter;
import cn.wellalix.frame.vue.videoplayer.PlaySourceSelectListener;
import cn.wellalix.frame.vue.videoplayer.ScreenChangeFloatSwitch;
import cn.wellalix.frame.vue.videoplayer.SuppressionForwarder;
import com.tugoubutu.liulanqi.R;
import kotlin.Unit;

/**
 * The video player screen: a DkPlayer over the play data (sources, each a list of episodes), the
 * lines of the playing episode and the page details. An episode is named by its sign
 * "source-episode"; its real addresses are kept in parserResultList under that sign. A subclass
 * supplies the config, the base address of relative episode addresses, the saved progress and
 * may take over address parsing (onStartParserVideoUrl).
 */
public class VideoPlayerView extends FrameLayout implements View.OnClickListener {
    public FrameLayout frameDf;
    public ViewGroup frameInfo;
    public TextView ttTitle;
    public TextView ttName;
    public TextView ttInfo;
    public ImageView imgPic;
    public TextView ttLink;
    public TextView btnBackTask;
    public TextView btnSpeed;
    public TextView ttBookmark;
    public RadioGroup framePlayMode;
    public ListView listPlaySource;
    public ListView listPlayList;
    public ListView listItemCode;
    public TextView ttCurPlayUrl;
    public FrameLayout frameWebParser;

    @Nullable
    public DkPlayer dkPlayer;

    /** Real addresses found for each episode sign. */
    @NotNull
    public final HashMap<String, List<VideoSource>> parserResultList = new HashMap<>();

    /** The sign of the episode chosen last, "source-episode". */
    @NotNull
    public String playItemSign = "";

    /** Text shown after the counter while an episode's address is being parsed. */
    @Nullable
    public String parserTipsText;

    @NotNull
    public List<OItems> playData = new ArrayList<>();

    /** The source whose episodes listPlayList shows. */
    public int sourceIndex = 0;

    private final VideoPlayerConfig defaultConfig = new VideoPlayerConfig();
    private final HandlerTimer parserTimer = new HandlerTimer();
    /**
     * Bound to the main thread. shouldInterceptRequest runs on a background thread, so sniffed
     * addresses are posted here before they touch the lists or the player; progressTask also runs
     * on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private WebView parserWeb;
    private boolean infoOpen = false;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            DkPlayer player = dkPlayer;
            // Reports progress only while playing, but the task is scheduled in every state.
            if (player != null && player.isPlaying()) {
                onProgressChange((int) player.getCurrentPosition());
            }
            // Re-posts itself whether or not anything plays, so the loop runs until kill removes
            // all callbacks. playLine removes the task before posting it again, so only one loop
            // is ever queued.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        View.inflate(context, R.layout.vue_videoplayer, this);
        frameDf = findViewById(R.id.frameDfPlayer);
        frameInfo = findViewById(R.id.frameInfo);
        ttTitle = findViewById(R.id.ttTitle);
        ttName = findViewById(R.id.ttName);
        ttInfo = findViewById(R.id.ttInfo);
        imgPic = findViewById(R.id.imgPic);
        ttLink = findViewById(R.id.ttLink);
        btnBackTask = findViewById(R.id.btnBackTask);
        btnSpeed = findViewById(R.id.btnSpeed);
        ttBookmark = findViewById(R.id.ttBookmark);
        framePlayMode = findViewById(R.id.framePlayMode);
        listPlaySource = findViewById(R.id.listPlaySource);
        listPlayList = findViewById(R.id.listPlayList);
        listItemCode = findViewById(R.id.listItemCode);
        ttCurPlayUrl = findViewById(R.id.ttPlayCodeUrl);
        frameWebParser = findViewById(R.id.frameWebParser);
        // Taps on these six views go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.ttInfo, R.id.btnBackTask, R.id.btnSpeed, R.id.ttPlayCodeUrl, R.id.imgPlayCodeIcon, R.id.btnInfo}) {
            findViewById(id).setOnClickListener(this);
        }

        listPlaySource.setupAdapter(R.layout.vplayer_playlist_item, 1, true);
        listPlaySource.getNAdapter().setOnItemClickListener(new CallbackAdapter(this, 0));
        listPlayList.setupAdapter(R.layout.vplayer_playlist_item, 4, false);
        listPlayList.getNAdapter().setOnItemClickListener(new ActionForwarder(this, 0));
        listItemCode.setupAdapter(R.layout.vplayer_playlist_item, 1, true);
        listItemCode.getNAdapter().setOnItemClickListener((adapter, view, position) -> playLine(position));

        // Checking modeFloat hands the player to ScreenChangeFloatSwitch, but only once a player
        // exists. Any other choice stores player mode 0 and puts the player back into frameDf.
        framePlayMode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.modeFloat) {
                if (dkPlayer != null) new ScreenChangeFloatSwitch(this).invoke();
            } else {
                AppConfigUtils.INSTANCE.setPlayerMode(0);
                takeBackPlayer();
            }
        });
    }

    // ---- what a subclass supplies ----

    @NotNull
    public VideoPlayerConfig getConfigs() {
        return defaultConfig;
    }

    /** The address relative episode addresses are resolved against. */
    @NotNull
    public String getSourceAbsUrl() {
        return "";
    }

    /** An episode was chosen: source index, episode index. */
    public void onPlayItemChange(int index, int parentIndex) {
    }

    /** Playback position in milliseconds, about once a second while playing. */
    public void onProgressChange(int time) {
    }

    /** Where playback of a newly chosen episode starts, in milliseconds. */
    public int getRecordProgress() {
        return 0;
    }

    /**
     * true when the subclass parses url itself; it then stores the result in parserResultList under
     * playItemSign and calls startPlay again.
     */
    public boolean onStartParserVideoUrl(@NotNull String url) {
        return false;
    }

    // ---- play data ----

    /** Shows the sources and the first source's episodes, and plays its first episode. */
    public void setPlayData(@NotNull List<OItems> list) {
        // Takes a copy, so later changes to the caller's list do not reach playData. Cached lines
        // are cleared because signs are only indices: a new "0-0" would otherwise replay the old
        // data's lines.
        playData = new ArrayList<>(list);
        parserResultList.clear();
        listPlaySource.clearItems();
        for (OItems items : playData) {
            listPlaySource.addItem(new ListItem(items.getName()));
        }
        // The source bar is shown only when there are two or more sources.
        listPlaySource.setVisibility(playData.size() > 1 ? VISIBLE : GONE);
        // With no sources, the method returns after clearing the lists. When the first source has
        // no episodes, it is listed but nothing plays.
        if (playData.isEmpty()) return;
        showSource(0);
        if (!playData.get(0).getList().isEmpty()) startPlay(0, 0);
    }

    /** Lists the episodes of a source. */
    public void showSource(int position) {
        if (position < 0 || position >= playData.size()) return;
        sourceIndex = position;
        listPlaySource.setSelected(position);
        listPlayList.clearItems();
        for (OItem item : playData.get(position).getList()) {
            ListItem li = new ListItem(item.getA());
            li.setUrl(item.getV());
            listPlayList.addItem(li);
        }
        // The long-press listener is rebuilt for each shown source so that it carries this
        // source's index.
        listPlayList.getNAdapter().setOnItemLongClickListener(new SuppressionForwarder(this, position));
        // The dash keeps source 1 from matching sign "12-0". For sign "2-5", showing source 2
        // selects row 5, while showing source 1 selects nothing.
        String prefix = position + "-";
        if (playItemSign.startsWith(prefix)) {
            listPlayList.setSelected(Integer.parseInt(playItemSign.substring(prefix.length())));
        }
        listPlayList.re();
    }

    /** Plays episode itemPosition of source position, parsing its real address first if needed. */
    public void startPlay(int position, int itemPosition) {
        if (position < 0 || position >= playData.size()) return;
        List<OItem> items = playData.get(position).getList();
        if (itemPosition < 0 || itemPosition >= items.size()) return;
        // The sign is set before any parsing starts, so results that arrive later (onSniffed) can
        // tell whether their episode is still the current one.
        String sign = position + "-" + itemPosition;
        playItemSign = sign;
        onPlayItemChange(position, itemPosition);
        // The episode list is rebuilt only when the episode belongs to another source.
        if (sourceIndex != position) showSource(position);
        listPlayList.setSelected(itemPosition);

        OItem item = items.get(itemPosition);
        ttTitle.setText(item.getA());
        // Relative episode addresses are resolved against the subclass's base address.
        String url = UrlUtils.INSTANCE.resolveUrl(item.getV(), getSourceAbsUrl());
        ttCurPlayUrl.setText(url);

        // Lookup order: cached lines, then the subclass, then the plain address when notWebParser
        // is set, and otherwise the web sniffer. A cached entry plays without parsing again.
        List<VideoSource> found = parserResultList.get(sign);
        if (found != null) {
            playSources(sign, found);
            return;
        }
        // When this returns true, the subclass owns the parsing; this view only starts the counter
        // tips.
        if (onStartParserVideoUrl(url)) {
            startParserTips(sign);
            return;
        }
        // The item address becomes the only line, named after the episode and sent with no
        // headers. It is cached, so the next pick of this episode takes the first branch.
        if (getConfigs().getNotWebParser()) {
            List<VideoSource> one = new ArrayList<>();
            one.add(new VideoSource(item.getA(), url, null));
            parserResultList.put(sign, one);
            playSources(sign, one);
        } else {
            parseByWeb(sign, url);
        }
    }

    /** Lists the lines found for an episode and plays the first. */
    private void playSources(String sign, List<VideoSource> list) {
        // Lines are ready, so the parsing counter stops.
        parserTimer.Stop();
        listItemCode.clearItems();
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).name;
            // A line without a name gets the label plus its 1-based number, so the second unnamed
            // line reads 线路2.
            listItemCode.addItem(new ListItem(name.isEmpty() ? "线路" + (i + 1) : name));
        }
        // The line list is shown only when there is a choice between two or more lines.
        listItemCode.setVisibility(list.size() > 1 ? VISIBLE : GONE);
        if (!list.isEmpty()) playLine(0);
    }

    /** Plays line position of the playing episode. */
    private void playLine(int position) {
        // Reads the lines of playItemSign, not of a passed sign, so a tap on listItemCode always
        // picks a line of the current episode.
        List<VideoSource> list = parserResultList.get(playItemSign);
        if (list == null || position < 0 || position >= list.size()) return;
        listItemCode.setSelected(position);
        VideoSource source = list.get(position);
        ttCurPlayUrl.setText(source.url);
        DkPlayer player = getPlayer();
        player.setNTitle(ttTitle.getText().toString());
        // Each line starts at getRecordProgress. Its headers are null for a plain address and are
        // the sniffed request's headers otherwise.
        player.playUrl(source.url, getRecordProgress(), source.headers);
        handler.removeCallbacks(progressTask);
        // Remove-then-post restarts the progress loop one second after each new line.
        handler.postDelayed(progressTask, 1000);
    }

    private DkPlayer getPlayer() {
        // The player is made lazily and added to frameDf on the first play.
        if (dkPlayer == null) {
            dkPlayer = new DkPlayer(getContext(), new VideoPlayerSettings(new StateChangeAdapter()));
            frameDf.addView(dkPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return dkPlayer;
    }

    /** Brings the player back from the float window into this view. */
    private void takeBackPlayer() {
        DkPlayer player = dkPlayer;
        // There is nothing to do when no player exists or it already sits in frameDf.
        if (player == null || player.getParent() == frameDf) return;
        // When the float helper holds this player, exitFiny runs before the player is detached
        // from its current parent.
        if (FloatPlayerUtils.INSTANCE.getPlayer() == player) FloatPlayerUtils.INSTANCE.exitFiny();
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) parent.removeView(player);
        // Leaves tiny-screen mode before the player fills frameDf again.
        player.getController().setTinyScreen(false);
        frameDf.addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- parsing ----

    private void startParserTips(String sign) {
        parserTipsText = "正在解析播放地址";
        // Each parse gets a fresh counter for its sign, counting 60 steps of 1000 ms. playSources
        // and kill stop it.
        parserTimer.listener = new ParserTipsCounter(sign, this);
        parserTimer.startCounting(60, 1000);
    }

    /** Loads url in a hidden web view and takes its first media request as the episode's address. */
    protected void parseByWeb(final String sign, String url) {
        startParserTips(sign);
        // One parser web view is kept and reused for every episode. It gets JavaScript, DOM
        // storage and autoplay without a tap, so a page's player can request media on its own.
        if (parserWeb == null) {
            parserWeb = new WebView(getContext());
            parserWeb.getSettings().setJavaScriptEnabled(true);
            parserWeb.getSettings().setDomStorageEnabled(true);
            parserWeb.getSettings().setMediaPlaybackRequiresUserGesture(false);
            frameWebParser.addView(parserWeb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        final String rule = getConfigs().getSniffRule();
        // A new client per parse captures this parse's sign and rule, so hits are filed under the
        // episode that started the parse.
        parserWeb.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String u = request.getUrl().toString();
                if (isMediaUrl(u, rule)) {
                    // The headers are copied on the background thread and the result is handed to
                    // the main thread. The request itself is left to load normally.
                    final Map<String, String> headers = new HashMap<>(request.getRequestHeaders());
                    handler.post(() -> onSniffed(sign, u, headers));
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        parserWeb.loadUrl(url);
    }

    private void onSniffed(String sign, String url, Map<String, String> headers) {
        // The first hit wins: later media requests for the same sign, or a sign already cached,
        // are ignored.
        if (parserResultList.get(sign) != null) return;
        List<VideoSource> list = new ArrayList<>();
        list.add(new VideoSource("", url, headers));
        parserResultList.put(sign, list);
        if (parserWeb != null) parserWeb.stopLoading();
        // The lines play only if the user is still on this episode; otherwise they stay cached
        // until it is picked again.
        if (sign.equals(playItemSign)) playSources(sign, list);
    }

    static boolean isMediaUrl(String url, String rule) {
        // A non-empty rule must match the whole address (String.matches). An invalid pattern
        // counts as no match.
        if (rule != null && !rule.isEmpty()) {
            try {
                return url.matches(rule);
            } catch (Exception e) {
                return false;
            }
        }
        String path = url.toLowerCase(Locale.ROOT);
        int q = path.indexOf('?');
        if (q != -1) path = path.substring(0, q);
        return path.endsWith(".m3u8") || path.endsWith(".mp4") || path.endsWith(".flv") || path.endsWith(".m4v")
                || path.endsWith(".mkv") || path.endsWith(".webm") || path.endsWith(".mov") || path.endsWith(".ts");
    }

    // ---- life ----

    public void pause() {
        // A player in the float window keeps playing when this view pauses.
        if (dkPlayer != null && !inFloat()) dkPlayer.pause();
    }

    public void resume() {
        if (dkPlayer != null && !inFloat()) dkPlayer.resume();
    }

    /** Stops parsing and releases the player, unless it plays on in the float window. */
    public void kill() {
        parserTimer.Stop();
        // Drops the queued progress task and any sniff results not yet delivered.
        handler.removeCallbacksAndMessages(null);
        if (parserWeb != null) {
            parserWeb.destroy();
            parserWeb = null;
        }
        // The player is released only if it is not playing on in the float window.
        if (dkPlayer != null && !inFloat()) dkPlayer.release();
    }

    private boolean inFloat() {
        // True only when the float helper holds this exact player and reports itself as showing.
        return dkPlayer != null && FloatPlayerUtils.INSTANCE.getPlayer() == dkPlayer && FloatPlayerUtils.INSTANCE.isShowing();
    }

    // ---- clicks ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ttInfo) {
            infoOpen = !infoOpen;
            // Toggles the details text between 3 lines and unlimited.
            ttInfo.setMaxLines(infoOpen ? Integer.MAX_VALUE : 3);
        } else if (id == R.id.btnInfo) {
            DiaUtils.INSTANCE.showMessage(ttInfo.getText().toString());
        } else if (id == R.id.btnBackTask) {
            // plays on in the float window
            framePlayMode.check(R.id.modeFloat);
        } else if (id == R.id.btnSpeed) {
            final String[] speeds = {"0.5", "0.75", "1.0", "1.25", "1.5", "2.0", "3.0"};
            // The chosen index picks both the rate and the label, so choice 4 sets 1.5 and shows
            // "1.5X".
            DiaUtils.INSTANCE.showChoiceStrings(v.getX(), v.getY(), which -> {
                if (dkPlayer != null) dkPlayer.setSpeed(Float.parseFloat(speeds[which]));
                btnSpeed.setText(speeds[which] + "X");
                return Unit.INSTANCE;
            }, speeds);
        } else if (id == R.id.ttPlayCodeUrl || id == R.id.imgPlayCodeIcon) {
            // The address is taken when the menu opens, not when a choice is made.
            final String url = ttCurPlayUrl.getText().toString();
            DiaUtils.INSTANCE.showChoiceStrings(v.getX(), v.getY(), which -> {
                // Choice 0 shows the address; any other choice copies it.
                if (which == 0) DiaUtils.INSTANCE.showMessage(url);
                else DimenUtils.copyText(url);
                return Unit.INSTANCE;
            }, "查看地址", "复制地址");
        }
    }

    /** A source was clicked. */
    public static void onItemClick(VideoPlayerView view, ListAdapter adapter, View v, int position) {
        view.showSource(position);
    }

    /** An episode of the shown source was clicked. */
    public static void handleItemClick(VideoPlayerView view, ListAdapter adapter, View v, int position) {
        // Uses the source shown in listPlayList, which may differ from the one playing.
        view.startPlay(view.sourceIndex, position);
    }

    /** An episode of source position was long-pressed: its address menu (PlaySourceSelectListener). */
    public static boolean onItemLongClick(VideoPlayerView view, int position, ListAdapter adapter, View v, int itemPosition) {
        // The menu opens at the touch point. The listener receives the episode index first, then
        // the source index.
        DiaUtils.INSTANCE.showChoiceStrings(view.listPlayList.getDownX(), view.listPlayList.getDownY(),
                new PlaySourceSelectListener(view, itemPosition, position),
                "查看地址", "网页打开", "复制地址", "播放");
        // Returning true consumes the long-press, so no plain click follows it.
        return true;
    }
}
