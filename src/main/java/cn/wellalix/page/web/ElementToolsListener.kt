package cn.wellalix.page.web

/** Told which element the element tools picked on the page (slot i, the element's code). */
interface ElementToolsListener {
    fun selChange(i: Int, code: String)
}
