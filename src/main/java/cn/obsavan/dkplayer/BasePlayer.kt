package cn.obsavan.dkplayer

import android.content.Context
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.text.CueGroup
import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.PlayerFactory

/**
 * DKPlayer video view on ExoVideoPlayer. It plays the MediaSource given to setMediaSource (or built
 * by setUrl), hands playback errors to reloadOnSeek, and passes tracks, video info and cues to
 * subclasses.
 */
open class BasePlayer(context: Context) : BaseVideoView<ExoVideoPlayer>(context) {
    /** Whether setUrl builds a cached source. */
    var cacheEnabled = false

    var headers: Map<String, String>?
        get() = mHeaders
        set(value) {
            mHeaders = value
        }

    /** Position playback seeks to once prepared; release() resets it to 0. */
    var startPosition: Long
        get() = mCurrentPosition
        set(value) {
            mCurrentPosition = value
        }

    val mediaPlayer: ExoVideoPlayer?
        get() = mMediaPlayer

    private var mediaSource: MediaSource? = null

    init {
        setPlayerFactory(object : PlayerFactory<ExoVideoPlayer>() {
            override fun createPlayer(context: Context): ExoVideoPlayer = ExoVideoPlayer(context, this@BasePlayer)
        })
    }

    open fun setMediaSource(source: MediaSource) {
        mediaSource = source
    }

    override fun setUrl(url: String, headers: Map<String, String>?) {
        super.setUrl(url, headers)
        mediaSource = ExoMediaSourceHelper.getInstance(context).getMediaSource(url, headers, cacheEnabled)
    }

    override fun prepareDataSource(): Boolean {
        val source = mediaSource ?: return false
        mMediaPlayer.setDataSource(source)
        return true
    }

    override fun onError() {
        reloadOnSeek()
    }

    /** Called on a playback error; by default the view goes to the error state. */
    open fun reloadOnSeek() {
        super.onError()
    }

    open fun onAudioTracks(list: List<String>, index: Int) {}

    open fun onSubtitleTracks(list: List<String>, index: Int) {}

    open fun onVideoInfo(info: String?) {}

    open fun onCues(cueGroup: CueGroup) {}

    open fun isLiveStream(): Boolean = false
}
