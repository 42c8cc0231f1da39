/*
 * Runs one of two UI updates chosen by type, with untyped arguments cast at run time, so a
 * mismatch throws ClassCastException.
 */
package cn.obsavan.apps.extend.evlayout

import android.annotation.SuppressLint
import android.widget.TextView
import cn.obsavan.apps.extend.ev.E3V
import kotlin.jvm.internal.Ref

class EvUpdateRunnable(val first: Any,val second:Any,val third:Any,val type:Int): Runnable {
    @SuppressLint("SetTextI18n")
    override fun run() {
        when(type){
            0->{
                val v=first as AttrPanel
                val s=second as CharSequence
                val e3v=third as E3V
                // Example: an empty name with typeName X shows "未命名(X)".
                val n=if(s.isEmpty()) "未命名" else s.toString()

                v.ttEvName.text="$n(${e3v.typeName})"
            }
            else->{
                val listener=first as (Int, TextView) -> Unit
                // The Ref's element is read when run, so the callback gets its value at that
                // moment.
                val i=second as Ref.IntRef
                val t=third as TextView
                listener.invoke(i.element,t)
            }
        }
    }

}
