package cn.wellalix.page.web.c

import cn.obsavan.apps.luyou.ad.AdReg

/** One resource a page loaded: its address, its MIME type, and the ad rule that blocked it, if any. */
class WebResItem {
    var url = ""
    var fileType = ""
    var adReg: AdReg? = null
}
