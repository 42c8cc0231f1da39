/*
 * Shows a bottom sheet that lists the open windows, with one row for each content fragment that
 * has a current page, and lets the user open, pick or close windows. onResume rebuilds the rows on
 * a background thread and then marks the current window as selected on the activity thread. A tap
 * dismisses the sheet and selects that window. A long press or a horizontal swipe goes through
 * removeItem, which removes both the row and the window at the same position.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SheetDialog
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.substringBeforeFrom
import com.tugoubutu.liulanqi.R

class BottomChuangKou:SheetDialog() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dv_chuangkou,null)


        root.findViewById<View>(R.id.btnAdd)
            .setOnClickListener {
                App.runWithTheme {
                    it.createNewWindow()
                    dismiss()
                }
            }

        mList = root.findViewById(R.id.list)
        mList.setupAdapter(R.layout.dv_chuangkou_item)
        mList.nAdapter?.hideEmpty=false
        mList.nAdapter!!.unselectedColor = App.getColor(R.color.msg)
        mList.nAdapter!!.selectedColor = App.getColor(R.color.select)
        mList.nAdapter?.msgUnselectedColor = App.getColor(R.color.msg)
        // Dismisses first, then passes the row position to selectWp as the window index.
        mList.nAdapter!!.setOnItemClickListener { _, _, position ->
            dismiss()
            App.runWithTheme{
                it.contentFragment?.selectWp(position)
            }
        }
        mList.nAdapter!!.setOnItemLongClickListener { _, _, position ->
            removeItem(position)
            true
        }
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER)

        // swiping an item left or right closes that window
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Drag flags are 0, so only horizontal swipes are recognized and rows cannot be
            // reordered.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return makeMovementFlags(0,ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }
            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if(direction== ItemTouchHelper.LEFT ||direction==ItemTouchHelper.RIGHT) removeItem(viewHolder.adapterPosition)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }
        }).attachToRecyclerView(mList)
        return root
    }

    private fun createListItem(p: Page):ListItem{
        val i = ListItem()
        // The title prefers PAGE_KEYWORD when it is non-empty and otherwise uses PAGE_NAME.
        i.name = if(p.PAGE_KEYWORD.isNotEmpty())p.PAGE_KEYWORD else p.PAGE_NAME
        i.msg = p.PAGE_URL
        // Home pages get a fixed icon. Web pages load "/favicon.ico" appended to the result of
        // substringBeforeFrom, or to the full URL when that returns null. Any other page gets the
        // launcher icon.
        if(p.PAGE_URL == "m:home") i.imgId = R.mipmap.chuangkouico_zhuye
        else if(p is WebPage) i.img = (p.PAGE_URL.substringBeforeFrom(9,"/") ?: p.PAGE_URL)+"/favicon.ico"
        else i.imgId = R.drawable.ic_launcher_round
        return i
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    lateinit var mList:ListView
    
    companion object {
        private const val DEFAULT_POSITION = 0
    }

    /**
     * Drops the row, asks the content fragment to remove the window at the same position, and then
     * re-marks the selection from the fragment's updated currentIndex.
     */
    fun removeItem(position:Int)
    {
        mList.list.removeAt(position)
        mList.re()
        // The sheet closes once the last row is gone, but the window removal below still runs.
        if(mList.size() == 0) dismiss()
        App.runWithTheme {
            it.contentFragment?.removeWp(position)
            val index = it.contentFragment?.currentIndex!!
            App.runOnActivity {
                mList.list.forEach { it.isSelected = false }
                // An index of -1 or one past the end of the list leaves every row unselected.
                if(index != -1)
                    if(index < mList.size()){
                        mList.getItem(index)!!.isSelected = true
                    }
                mList.re()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on App's fixed thread after a 50 ms pause, and the rows are rebuilt from scratch on
        // every resume.
        App.runOnFixedThread {
            Thread.sleep(50)
            App.runWithTheme {
                mList.clearItems()
                try {
                    // The write lock stays held for the whole iteration and is released in finally
                    // even if adding a row throws.
                    it.contentFragment?.writeLock?.lock()
                    it.contentFragment?.fragments!!.forEach {
                        val page = it.getCurrentPage()
                        if (page != null) {
                            mList.addItem(createListItem(page))
                        }
                    }
                }finally {
                    it.contentFragment?.writeLock?.unlock()
                }
                // When there is no content fragment, the index falls back to DEFAULT_POSITION (0),
                // so the first row is selected.
                val index = it.contentFragment?.currentIndex ?: DEFAULT_POSITION

                App.runOnActivity {
                    mList.list.forEach { it.isSelected = false }
                    if(index != -1)
                        if(index < mList.size()){
                            mList.getItem(index)!!.isSelected = true
                        }
                    mList.re()
                }
            }
        }
    }

}
