/*
 * Subclasses the DKPlayer Exo player so that its owning BasePlayer controls both the media source
 * and the track selector. initPlayer installs a new DefaultTrackSelector before the base player is
 * built. setDataSource only stores the source for the base class to prepare. Each track change
 * becomes name lists for audio and text, plus a size and MIME summary for the playing video.
 */
package cn.obsavan.dkplayer

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import xyz.doikki.videoplayer.exo.ExoMediaPlayer

/**
 * ExoMediaPlayer that plays the MediaSource its BasePlayer hands over, keeps its DefaultTrackSelector
 * reachable for track switching, and reports tracks, video info and subtitle cues to the owner.
 */
class ExoVideoPlayer(context: Context, private val owner: BasePlayer) : ExoMediaPlayer(context) {
    var trackSelector: DefaultTrackSelector? = null

    val internalPlayer: ExoPlayer?
        get() = mInternalPlayer

    override fun initPlayer() {
        // The selector is stored in trackSelector and also handed to the base class before
        // super.initPlayer. The player built there then uses this same selector, and
        // onTracksChanged can read its mapped track info.
        val selector = DefaultTrackSelector(mAppContext)
        trackSelector = selector
        setTrackSelector(selector)
        super.initPlayer()
    }

    fun setDataSource(source: MediaSource) {
        mMediaSource = source
    }

    override fun onTracksChanged(tracks: Tracks) {
        // If there is no selector or no mapped track info yet, nothing is reported.
        val info = trackSelector?.currentMappedTrackInfo ?: return
        reportTracks(info, tracks, C.TRACK_TYPE_AUDIO) { list, index -> owner.onAudioTracks(list, index) }
        reportTracks(info, tracks, C.TRACK_TYPE_TEXT) { list, index -> owner.onSubtitleTracks(list, index) }
        // Only the first selected video group and its first format are used. For example, 1920,
        // 1080 and video/avc give "1920x1080 video/avc", and a null MIME type leaves "1920x1080"
        // after trim.
        val video = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO && it.isSelected }
        if (video != null) {
            val format = video.getTrackFormat(0)
            owner.onVideoInfo("${format.width}x${format.height} ${format.sampleMimeType ?: ""}".trim())
        }
    }

    /** Names the track groups of the first renderer of type; index is the selected group, -1 if none. */
    private fun reportTracks(info: MappingTrackSelector.MappedTrackInfo, tracks: Tracks, type: Int,
                             report: (List<String>, Int) -> Unit) {
        // The loop returns after the first renderer of the type, so later renderers of that type
        // are never reported. If no renderer matches, report is not called.
        for (renderer in 0 until info.rendererCount) {
            if (info.getRendererType(renderer) != type) continue
            val groups = info.getTrackGroups(renderer)
            val names = (0 until groups.length).map { i ->
                val format = groups[i].getFormat(0)
                // A group is named by its label, else its language, else its 1-based position. For
                // example, a third group with neither becomes "3".
                format.label ?: format.language ?: (i + 1).toString()
            }
            // If no group of this type is selected, selected is null and matches none of the
            // groups, so -1 is reported. If the second group is playing, 1 is reported.
            val selected = tracks.groups.firstOrNull { it.type == type && it.isSelected }?.mediaTrackGroup
            report(names, (0 until groups.length).firstOrNull { groups[it] == selected } ?: -1)
            return
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        owner.onCues(cueGroup)
    }
}
