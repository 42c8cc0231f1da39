package cn.wellalix.page.web.c

import cn.obsavan.apps.data.PageState
import cn.obsavan.toolutils.TimerCounter

/**
 * What a web engine (XWebKt, MWebKt) knows of its current page: address, load state, the resources
 * it loaded (resList) and the ad rules that hit, and the flags of its script injection.
 */
class WebData {
    var url = ""
    var baseUrl = ""
    var mx: WebMx? = null
    var pageState = PageState.ready
    var startTime = 0L
    var loadTime = 0L
    var progress = 0
    var content = ""
    var startSent = false
    var isShow = false
    var paused = false
    var ready = false
    var jsReady = false
    var namesInjected = false
    var navAllowed = false
    var pendingNav = false
    var timerCounter: TimerCounter? = null
    var adRuleText = ""
    var adCount = 0
    val resList = mutableListOf<WebResItem>()
    var resListener: ((WebResItem) -> Unit)? = null
    var logListener: ((String) -> Unit)? = null

    fun updateUrl(url: String) {
        this.url = url
    }

    fun updateState(state: PageState) {
        pageState = state
        if (state == PageState.complete) loadTime = System.currentTimeMillis()
    }

    /** A new load: the page is not shown yet and no start was reported. */
    fun onPageStart() {
        startSent = false
        isShow = false
        progress = 0
    }

    fun resume() {
        paused = false
    }
}
