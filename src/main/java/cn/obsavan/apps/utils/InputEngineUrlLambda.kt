package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda


/**
 * Adapts a five-value callback to a four-value listener by dropping the trailing Boolean.
 */
internal class InputEngineUrlLambda(val listener: Function4<String, String, String, String, Unit>
)
    : Lambda<Unit>(5), Function5<String, String, String, String, Boolean, Unit> {
    override fun invoke(p1: String, p2: String, p3: String, p4: String, p5: Boolean) {
        listener(p1, p2, p3, p4)
    }
}
