package cn.obsavan.apps.luyou.net

import okhttp3.Response

/** Result of a NetUtils request; it is called on the network thread. */
interface NetCallback {
    /** code is the response body as text, time the milliseconds the request took. */
    fun onSuccess(code: String, time: Long, response: Response?)

    /** errmsg tells why the request failed (no answer, or an HTTP error status). */
    fun onFailure(errmsg: String)
}
