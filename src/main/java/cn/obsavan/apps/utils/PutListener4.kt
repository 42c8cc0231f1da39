package cn.obsavan.apps.utils

internal class PutListener4(
     val listener: (header: String, value: String) -> Unit,
) : (String, String, String, String) -> Unit {
    /**
     * Adapts to a two-value listener: p1 and p2 are forwarded, and p3 and p4 are dropped.
     */
    override fun invoke(p1: String, p2: String, p3: String, p4: String) {
        listener.invoke(p1,p2)
    }
}
