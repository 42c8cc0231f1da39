/*
 * Base fragment that casts its host to ActivityContext on attach and runs a one-shot init listener
 * once the view is usable. onActivityCreated runs it unless canRunInitCallback returns false,
 * which it does for TFpContent subclasses. onResume runs any listener still pending, and each run
 * clears it.
 */
package cn.obsavan.theme.app

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.obsavan.theme.fpcontent.TFpContent
import cn.obsavan.ativitity.ActivityContext

open class BaseFragment : Fragment() {

    lateinit var ctx: ActivityContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not an ActivityContext.
        ctx = context as ActivityContext
    }

    var initViewCompleteListener: (() -> Unit)? = null

    open fun canRunInitCallback(): Boolean{
        return this !is TFpContent
    }

    fun runInitViewCallback(){
        initViewCompleteListener?.invoke()
        initViewCompleteListener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(!canRunInitCallback()) return
        if (isAdded) {
            runInitViewCallback()
        }
    }

    override fun onResume() {
        super.onResume()

        if (initViewCompleteListener != null && isAdded) {
            runInitViewCallback()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
