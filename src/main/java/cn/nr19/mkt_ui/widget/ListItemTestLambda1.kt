/*
 * Shows MoveListItem with the label "ts" over a modifier passed through BackgroundKt with z_2.d
 * and u0_2.a. Before drawing, a value built from "list" is either reused or created and then cast
 * to v0_2. On the skip branch nothing is emitted, and in either case a copy of the lambda holding
 * the updated changed value goes to the scope from composerImpl.X().
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.b_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.k2_2
import androidx.compose.runtime.t_2
import androidx.compose.runtime.v0_2
import androidx.compose.ui.e_2
import androidx.compose.ui.graphics.u0_2
import androidx.compose.ui.graphics.z_2
import kotlin.jvm.internal.Lambda

internal class ListItemTestLambda1(private val changed: Int) : Lambda<Unit>(2), (h_2?, Int) -> Unit {

    override fun invoke(composer: h_2?, force: Int) {
        val changed = b_2.b(changed or 0x01)
        val composerImpl = composer!!.o(-77014151)
        // With no parameters to track, the body runs whenever changed is non-zero, and otherwise
        // only if composerImpl.r() returns false.
        if (changed != 0 || !composerImpl.r()) {
            val composerMarker = ComposerKt.a
            composerImpl.e(-492369756)
            // When composerImpl.f0() returns the h_2.a_2.a marker, a new value is built from
            // "list" and k2_2.a and handed to K0. Any other returned value is used as it is.
            var remembered = composerImpl.f0()
            if (remembered === h_2.a_2.a) {
                remembered = t_2.f("list", k2_2.a)
                composerImpl.K0(remembered)
            }
            composerImpl.U(false)
            val listMode = remembered as v0_2
            MoveListItem(
                "ts",
                BackgroundKt.a(SizeKt.e(e_2.a_2.c), z_2.d, u0_2.a),
                null,
                composerImpl,
                6,
                4
            )
        } else {
            composerImpl.t()
        }
        val scope = composerImpl.X()
        if (scope == null) {
            return
        }
        scope.d = ListItemTestLambda1(changed)
    }
}
