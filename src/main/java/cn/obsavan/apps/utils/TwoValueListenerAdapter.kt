package cn.obsavan.apps.utils

internal class TwoValueListenerAdapter(
     val listener: (header: String, value: String) -> Unit,
) : (String, String, String, String) -> Unit {
    /**
     * Adapts to a two-value listener: header and value are forwarded, and thirdText and fourthText are
     * dropped.
     */
    override fun invoke(header: String, value: String, thirdText: String, fourthText: String) {
        listener.invoke(header,value)
    }
}
