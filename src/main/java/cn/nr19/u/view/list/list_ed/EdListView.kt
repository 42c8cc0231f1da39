/*
 * A RecyclerView that owns its list of EdListItem rows and an EdAdapterBase built over that same
 * list, so methods change list and then notify the adapter. Both constructors turn off overscroll,
 * bind the adapter and use ILinearLayoutManager. They also store the raw coordinates of each
 * intercepted touch in downX and downY without consuming it. Full and single-row refreshes are
 * posted through App.runWithActivity.
 */
package cn.nr19.u.view.list.list_ed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import com.tugoubutu.liulanqi.R

open class EdListView : RecyclerView {
    val list = mutableListOf<EdListItem>()
    var downX =0f
    var downY =0f
    /**
     * The adapter wraps this list instance, so setList clears and refills it instead of replacing
     * it.
     */
    var nAdapter: EdAdapterBase? = EdAdapterBase(list)
    constructor(context: Context) : super(context){
        this.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        setAdapter(nAdapter)
        getAdapter()!!.bindToRecyclerView(this)
        layoutManager = ILinearLayoutManager(getContext())
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Returning false lets the gesture reach the rows; this only records where it began.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        })
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context,attributeSet) {
        this.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        setAdapter(nAdapter)
        getAdapter()!!.bindToRecyclerView(this)
        layoutManager = ILinearLayoutManager(getContext())
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        })
    }

    /**
     * 是否启用滚动
     */
    fun setScrollEnabled(scrollEnabled: Boolean){
        // Only these two manager types have scrollEnabled; with any other manager only nested
        // scrolling changes.
        val layoutManager1 = layoutManager
        if(layoutManager1 is IGridLayoutManager){
            layoutManager1.scrollEnabled=scrollEnabled
        }else if(layoutManager1 is ILinearLayoutManager){
            layoutManager1.scrollEnabled=scrollEnabled
        }
        isNestedScrollingEnabled=scrollEnabled
    }

    fun setItemValue(pos: Int, `val`:String?) {
        // Null is stored as an empty string, and pos must be a valid index or the list access
        // throws.
        list[pos].value = `val` ?: ""
        nAdapter?.notifyItemRangeChanged(pos, 1)
    }

    fun setValueByName(name: String, `val`: String){
        val size = list.size
        for (i in 0 until size) {
            // Only the first row with a matching name is updated.
            if (list[i].name == name) {
                list[i].value = `val`
                refreshItem(i)
                break
            }
        }
    }

    fun size(): Int {
        return list.size
    }


    fun addItem(item: EdListItem) {
        list.add(item)
        // Passes the new last index, e.g. after adding to a two-row list it refreshes index 2.
        refreshItem(list.size-1)
    }

    fun clear(){
        list.clear()
        App.runWithActivity {
            nAdapter?.notifyDataSetChanged()
        }
    }

    fun removeItem(i:Int){
        if (i in 0 until list.size) {
            list.removeAt(i)
            refresh()
        }
    }

    fun getItem(i: Int): EdListItem {
        return list[i]
    }

    /**
     * 设置列表新数据,并刷新显示
     */
    fun setList(ls: MutableList<EdListItem>) {
        list.clear()
        list.addAll(ls)
        refresh()
    }

    /**
     * 聚焦于某个输入框
     */
    fun focusItemEdit(pos: Int) {
        // If no EditText with id value is found at that position, nothing happens.
        val view = nAdapter?.getViewByPosition(pos, R.id.value)
        if (view is EditText) {
            view.requestFocus(); KeyboardUtils.showSoftInput(view)
        }
    }

    /**
     * Rebuilds the adapter over the same list if nAdapter was set to null, so a fresh adapter is
     * returned.
     */
    override fun getAdapter(): EdAdapterBase? {
        if (nAdapter == null) {
            nAdapter = EdAdapterBase(list)
        }
        return nAdapter
    }

    /**
     * 全部刷新
     */
    fun refresh(){
        App.runWithActivity {
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 刷新某一项
     * -1 表示刷新最后一项
     */
    fun refreshItem(p:Int){
        // -1 or any index past the end maps to the last row, e.g. p=7 with 3 rows refreshes 2; an
        // empty list gives -1 and nothing is posted.
        val index = if(p==-1||p>=list.size){ list.size-1 }else p
        if(index == -1){
            return
        }

        App.runWithActivity {
            nAdapter?.notifyItemChanged(index)
        }
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
