/*
 * Draws a list row holding only the name as text, using the same 45f sizing and 10f padding as the
 * moving row but with no Row, weight or icon. invoke builds dirty from the changed flags and
 * either emits the text or takes the skip branch. It then stores a copy of itself with the same
 * arguments in the scope returned by composerImpl.X().
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.b_2
import androidx.compose.runtime.h_2
import androidx.compose.ui.e_2
import androidx.compose.ui.text.font.s_2
import androidx.compose.ui.text.style.g_2
import kotlin.jvm.internal.Lambda

internal class ListItemT1Lambda1(
    private val name: String,
    private val modifier: e_2,
    private val changed: Int
) : Lambda<Unit>(2), (h_2?, Int) -> Unit {

    override fun invoke(composer: h_2?, force: Int) {
        val name = name
        val modifier = modifier
        val changed = b_2.b(changed or 0x01)
        val composerImpl = composer!!.o(-688112521)
        var dirty = if ((changed and 14) == 0) (if (composerImpl.I(name)) 4 else 2) or changed else changed
        if ((changed and 112) == 0) {
            dirty = dirty or if (composerImpl.I(modifier)) 32 else 16
        }
        // Here modifier sits under mask 112, contributing 16 or 32. Mask 91 keeps bits 0, 1, 3, 4
        // and 6, and the body is skipped only when the masked value equals 18 (bits 1 and 4) and
        // composerImpl.r() is true.
        if ((dirty and 91) != 18 || !composerImpl.r()) {
            val composerMarker = ComposerKt.a
            val rowItem = SizeKt.t(SizeKt.f(modifier, 45f))
            val padding = 10f
            TextKt.b(
                name, PaddingKt.i(rowItem, padding, 0.0f, padding, 0.0f, 10), 0L, 0L, null, s_2.f, null, 0L, null, g_2(4), 0L, 2,
                false, 1, 0, null, null, composerImpl, dirty and 14 or 196608, 3120, 120284
            )
        } else {
            composerImpl.t()
        }
        val scope = composerImpl.X()
        if (scope == null) {
            return
        }
        // As in the other row lambdas, the copy gets the changed value produced by b_2.b rather
        // than the field as it was passed in.
        scope.d = ListItemT1Lambda1(name, modifier, changed)
    }
}
