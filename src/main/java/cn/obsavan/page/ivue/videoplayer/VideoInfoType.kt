package cn.obsavan.page.ivue.videoplayer

/**
 * What a player's info callback reports: a progress tick (the number is the position) or a switch
 * into or out of full screen (the number is the new state).
 */
enum class VideoInfoType {
    info_progress_change,
    info_fullscreen_change
}
