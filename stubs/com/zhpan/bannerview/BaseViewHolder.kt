/*
 * Stand-in for BannerViewPager's com.zhpan.bannerview.BaseViewHolder (the library is not served by
 * Maven Central): a page's holder that finds the views of its layout.
 */
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> findViewById(id: Int): V = itemView.findViewById(id)
}
