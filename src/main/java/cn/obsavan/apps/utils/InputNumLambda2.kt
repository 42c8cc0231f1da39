package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda

import functions.BinaryAction
import functions.OneArgFunction

/**
 * Passes only the first string to listener; the second is discarded.
 */
internal class InputNumLambda2(val listener: OneArgFunction<String, Unit>)
    :Lambda<Unit>(2), BinaryAction<String, String, Unit> {

    override fun invoke(text5: String, text6: String) {
        listener.invoke(text5)
    }
}
