package cn.obsavan.apps.luyou.ad

/** The page a request is made from: its address and host (the first/third-party options compare hosts). */
class AdRequestWebsiteItem {
    var url = ""
    var host = ""
}
