/*
 * Lets a four-text listener serve where the callback also receives a checked flag.
 */
package cn.obsavan.apps.utils



internal class FourTextListenerAdapter(val listener: Function4<String, String, String, String, Unit>
)
    : Function5<String, String, String, String, Boolean, Unit> {
    override fun invoke(firstText: String, secondText: String, thirdText: String, fourthText: String, checked: Boolean) {
        // The checked flag is dropped, and the four texts pass through in their order.
        listener(firstText, secondText, thirdText, fourthText)
    }
}
