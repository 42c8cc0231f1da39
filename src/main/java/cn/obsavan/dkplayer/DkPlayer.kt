/*
 * Builds a video player on BasePlayer that is wired to a DkController, which supplies the setup
 * panel, the fullscreen wrapper and subtitle display. playUrl resets the player and stores the
 * URL, copies the headers, chooses a media source and starts from a given position. reloadOnSeek
 * reuses the stored URL and headers to restart playback at an advancing position. Track lists
 * reported by the engine are shown in the setup panel, and a pick there calls selectTrack, which
 * forces that track group on the engine's track selector. Cues go to the controller for display.
 */
package cn.obsavan.dkplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import cn.obsavan.dkplayer.view.DeferredActionRunnable
import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper

@SuppressLint("ClickableViewAccessibility")
class DkPlayer(context: Context, val listener:ControlCallback) : BasePlayer(context) {
    var controller: DkController = DkController(this, listener, context)

    /**
     * Holds the position that the next reload restarts from. It grows by 1000 on each retry and is
     * never reset in this class.
     */
    var playErrorPosition: Long = 0
    var parserIng: Boolean=false

    var nUrl=""
    var nTitle=""

    init {
        setVideoController(controller)
        setPlayState(0)
        controller.setupView.setOnSetupListener(SpeedAndScaleListener(controller))
        cacheEnabled=true
    }
    fun playUrl(url:String, position: Long,head:Map<String,String>?){
        // The previous source is released before a new one is prepared, so calling this on a
        // playing instance restarts it cleanly.
        release()
        val setupView = controller.setupView
        ThreadUtils.runOnUiThread(DeferredActionRunnable(setupView,url,0))
        nUrl=url
        val helper = ExoMediaSourceHelper.getInstance(context)
        // A new map replaces headers before the copy, so passing the current headers back in, as
        // reloadOnSeek does, still works because head keeps pointing at the old map.
        val headerMap = HashMap<String,String>()
        headers = headerMap
        if (head != null) {
            headerMap.putAll(head)
        }
        // Remote non-m3u8 streams are cached
        super.setMediaSource(
            if (url.startsWith("http") && !url.contains("m3u8")) helper.getMediaSource(url, headers, true)
            else helper.getMediaSource(url, headers, false)
        )
        this.startPosition=position
        start()
    }

    override fun reloadOnSeek() {
        // A retry happens only for non-live content with a known URL, when the playhead has moved
        // past 0, differs from playErrorPosition, and sits more than 1000 before the end;
        // otherwise only the base handling runs.
        if (!controller.isLiveTv && nUrl != "" && currentPosition > 0) {
            if (playErrorPosition != currentPosition) {
                if (currentPosition+1000 < duration){
                    super.reloadOnSeek()
                    playErrorPosition += 1000
                    playUrl(nUrl,playErrorPosition,headers)
                    return
                }
            }
        }
        super.reloadOnSeek()
    }
    fun toggleFullScreen(): Boolean {
        val wrapper = controller.controlWrapper
        // Returns true only when the wrapper was already fullscreen, so the caller can tell
        // whether the toggle consumed the action.
        if (wrapper.isFullScreen()) {
            val activity = controller.activity
            if (activity != null && !activity.isFinishing) {
                if (wrapper.isFullScreen()) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    wrapper.stopFullScreen()
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    wrapper.startFullScreen()
                }
            }
            return true
        }
        return false
    }
    fun selectTrack(type: Int, index: Int) {
        val player = mediaPlayer
        if (player != null && player is ExoVideoPlayer) {
            val exoPlayer = player.internalPlayer ?: return
            val mappedTrackInfo = player.trackSelector?.currentMappedTrackInfo ?: return
            val trackSelector = exoPlayer.trackSelector as DefaultTrackSelector
            // Every renderer of the requested type gets the same override, with index chosen as
            // the group and track 0 inside it.
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == type) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    if (trackGroups.length > 0) {
                        val parameters = trackSelector.parameters.buildUpon()
                        parameters.setRendererDisabled(rendererIndex, false)
                        parameters.setSelectionOverride(
                            rendererIndex,
                            trackGroups,
                            DefaultTrackSelector.SelectionOverride(index, 0)
                        )
                        // The built parameters are written both to the engine and to the wrapper's
                        // own trackSelector, so the two stay in agreement.
                        exoPlayer.trackSelectionParameters = parameters.build()
                        player.trackSelector!!.setParameters(parameters.build())
                    }
                }
            }
        }
    }
    override fun onAudioTracks(list: List<String>, index: Int) {
        // A selection in the panel passes the chosen position straight to selectTrack as the group
        // index.
        controller.setupView.showAudioTracks(list, index) { selectTrack(C.TRACK_TYPE_AUDIO,it) }
    }

    override fun onSubtitleTracks(list: List<String>, index: Int) {
        controller.setupView.showSubtitleTracks(list, index) { selectTrack(C.TRACK_TYPE_TEXT,it) }
    }

    override fun onVideoInfo(info: String?) {
        controller.setupView.setVideoInfo(info ?: "")
    }

    override fun onCues(cueGroup: CueGroup) {
        controller.setCues(cueGroup)
    }

    override fun isLiveStream(): Boolean {
        return false
    }
}
