/*
 * Base for fragments whose view is built in code: onCreateView ignores the container and saved
 * state and returns createView built with the inflater's context.
 */
package cn.obsavan.theme.app.fp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.obsavan.theme.app.BaseFragment
import cn.obsavan.theme.app.Page

abstract class FpBaseFragment : BaseFragment() {

    abstract fun initData()
    abstract fun onPageSet(page: Page?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater.context)
    }

    abstract fun createView(context: Context): View

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
