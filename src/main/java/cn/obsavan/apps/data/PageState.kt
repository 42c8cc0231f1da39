package cn.obsavan.apps.data

/** A web page's load state, in the order a load goes through them. */
enum class PageState {
    ready, start, body, complete, fail, kill
}
