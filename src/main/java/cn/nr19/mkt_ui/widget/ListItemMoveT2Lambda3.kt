/*
 * Draws one list row: a Row measured with RowKt's policy that holds the name as text, weighted to
 * take the leftover width, followed by a 17f icon. invoke first folds the caller's changed flags
 * into dirty, then either emits the row or takes the skip branch. In both cases it ends by storing
 * a new lambda with the same arguments in the scope that composerImpl.X() returns.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.material.TextKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.b_2
import androidx.compose.runtime.d_2
import androidx.compose.runtime.f_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.s1_2
import androidx.compose.ui.a_2
import androidx.compose.ui.e_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.s_2
import androidx.compose.ui.text.style.g_2
import kotlin.jvm.internal.Lambda

/**
 * The arity 2 given to Lambda matches the (composer, Int) signature. The three values and the
 * changed bitmask are captured so that a later copy can rebuild the same row.
 */
internal class ListItemMoveT2Lambda3(
    private val name: String,
    private val msg: String,
    private val modifier: e_2,
    private val changed: Int
) : Lambda<Unit>(2), (h_2?, Int) -> Unit {

    override fun invoke(composer: h_2?, force: Int) {
        val name = name
        val msg = msg
        val modifier = modifier
        val changed = b_2.b(changed or 0x01)
        val composerImpl = composer!!.o(2059750946)
        // The bits under mask 14 describe name. When the caller left them zero, 4 or 2 is merged
        // in depending on composerImpl.I(name). The bits under mask 896 do the same for modifier,
        // using 256 or 128.
        var dirty = if ((changed and 14) == 0) (if (composerImpl.I(name)) 4 else 2) or changed else changed
        if ((changed and 896) == 0) {
            dirty = dirty or if (composerImpl.I(modifier)) 256 else 128
        }
        // Mask 651 keeps bits 0, 1, 3, 7 and 9, and 130 means exactly bits 1 and 7 are set. For
        // example, with dirty masked to 130, the body is skipped only if composerImpl.r() is true.
        // Getting 4 instead of 2, or 256 instead of 128, clears bit 1 or bit 7, and then the body
        // runs.
        if ((dirty and 651) != 130 || !composerImpl.r()) {
            val composerMarker = ComposerKt.a
            SizeKt.e(modifier)
            composerImpl.e(693286680)
            val measurePolicy = RowKt.a(androidx.compose.foundation.layout.e_2.a, a_2.a_3.i, composerImpl)
            composerImpl.e(-1323940314)
            val keyHash = composerImpl.N
            val localMap = composerImpl.P()
            val factory = ComposeUiNode.Companion.b
            val content = androidx.compose.ui.layout.q_2.a(modifier)
            if (composerImpl.a !is d_2) {
                f_2.a()
                throw NullPointerException()
            }
            composerImpl.q()
            if (composerImpl.M) {
                composerImpl.G(factory)
            } else {
                composerImpl.y()
            }
            Updater.b(composerImpl, measurePolicy, ComposeUiNode.Companion.f)
            Updater.b(composerImpl, localMap, ComposeUiNode.Companion.e)
            val setKeyHash = ComposeUiNode.Companion.g
            if (composerImpl.M || composerImpl.f0() != keyHash) {
                a1.b_2.u(keyHash, composerImpl, keyHash, setKeyHash)
            }
            a6.a_2.s(0, content, s1_2(composerImpl), composerImpl, 2058660585)

            // The text cell is sized from modifier with 45f and then weighted. With a weight of
            // 1.0, which the check below accepts, it takes whatever row width the icon leaves
            // over.
            val rowItem = SizeKt.t(SizeKt.f(modifier, 45f))
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            val weighted = rowItem.f(LayoutWeightElement(true))
            val padding = 10f
            // dirty and 14 passes only name's change bits on to the text call, combined with the
            // fixed flags 196608.
            TextKt.b(
                name, PaddingKt.i(weighted, padding, 0.0f, padding, 0.0f, 10), 0L, 0L, null, s_2.f, null, 0L, null, g_2(4), 0L, 2,
                false, 1, 0, null, null, composerImpl, dirty and 14 or 196608, 3120, 120284
            )

            val painter = j0.b_2.a(composerImpl)
            // The same 10f padding value is reused for the icon's padding, and 17f is passed to
            // both size calls.
            val iconPadding = PaddingKt.i(e_2.a_2.c, 0.0f, 0.0f, padding, 0.0f, 11)
            val iconSize = 17f
            val iconModifier = SizeKt.f(SizeKt.r(iconPadding, iconSize), iconSize)
            ImageKt.a(
                painter,
                "",
                iconModifier.f(VerticalAlignElement()),
                null,
                null,
                0.0f,
                null,
                composerImpl,
                56,
                120
            )
            androidx.compose.animation.a_2.q(composerImpl, false, true, false, false)
        } else {
            composerImpl.t()
        }
        val scope = composerImpl.X()
        if (scope == null) {
            return
        }
        // The copy receives the local changed, which is the value after b_2.b, not the field as it
        // was passed in.
        scope.d = ListItemMoveT2Lambda3(name, msg, modifier, changed)
    }
}
