/*
 * Reads the card from the shared reference only when called, then stores the flag as "true" or
 * "false" in editable item i.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ListCard
import kotlin.jvm.internal.Ref

internal class KrMainSetType7Lambda(private val view: Ref.ObjectRef<View>) : (Boolean, Int) -> Unit {

    override fun invoke(z: Boolean, i: Int) {
        (view.element as ListCard).listView.getEdItem(i).setValue(z.toString())
    }
}
