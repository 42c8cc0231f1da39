/*
 * Stand-in for BannerViewPager's com.zhpan.bannerview.BaseBannerAdapter (the library is not served
 * by Maven Central): pages inflated from getLayoutId and filled by bindData; a tap on a page goes to
 * the BannerViewPager's page click listener.
 */
package com.zhpan.bannerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBannerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    val data = ArrayList<T>()
    internal var pageClickListener: ((View, Int) -> Unit)? = null

    abstract fun bindData(holder: BaseViewHolder<T>, data: T?, position: Int, pageSize: Int)

    abstract fun getLayoutId(viewType: Int): Int

    fun setData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.itemView.setOnClickListener { pageClickListener?.invoke(it, position) }
        bindData(holder, data[position], position, data.size)
    }
}
