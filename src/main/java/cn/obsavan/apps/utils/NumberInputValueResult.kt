package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda


/**
 * Passes only the first string to listener; the second is discarded.
 */
internal class NumberInputValueResult(val listener: Function1<String, Unit>)
    :Lambda<Unit>(2), Function2<String, String, Unit> {

    override fun invoke(firstText: String, secondText: String) {
        listener.invoke(firstText)
    }
}
