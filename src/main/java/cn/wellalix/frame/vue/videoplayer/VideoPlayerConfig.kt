package cn.wellalix.frame.vue.videoplayer

/**
 * How a VideoPlayerView gets the real video address of a play item. With notWebParser the item's
 * address is played as it is; otherwise the item's page is loaded in a hidden web view and the
 * first media request it makes is played. sniffRule, a regular expression, replaces the built-in
 * test for media addresses when it is not empty.
 */
class VideoPlayerConfig {
    var notWebParser = true
    var sniffRule = ""
}
