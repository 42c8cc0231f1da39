/*
 * Drops the second text and passes only the first to the listener.
 */
package cn.obsavan.apps.utils



internal class NumberInputValueResult(val listener: Function1<String, Unit>)
    :Function2<String, String, Unit> {

    override fun invoke(firstText: String, secondText: String) {
        listener.invoke(firstText)
    }
}
