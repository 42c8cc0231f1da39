package cn.obsavan.toolutils.listview

/** Refreshes the row at position of the list view (posted to the UI thread by ListView.re(position)). */
class PositionRunnable(private val listView: ListView, private val position: Int) : Runnable {
    override fun run() {
        listView.nAdapter?.notifyItemChanged(position)
    }
}
