/*
 * Shows play-list entries in a vertical list, rebuilding its adapter over the view's own list
 * whenever the night flag changes. Replacing or appending items changes that list, then posts an
 * adapter update through App.Companion.runOnActivity.
 */
package cn.obsavan.page.ivue.videoplayer.playlist

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import g4.a_2
import g4.h_2

/**
 * 播放列表List
 */
class PlayListView(context: Context, attributes: AttributeSet) : RecyclerView(context, attributes) {
    lateinit var nAdapter : PlayListAdapter
    var list : MutableList<VideoPlayListItem> = arrayListOf()
    set(value) {
        // The contents are copied into the existing list instead of replacing it, so the list
        // object handed to the adapter stays the same one.
        field.clear()
        field.addAll(value)
        re()
    }

    var blackMode : Boolean = true
            set(value) {
                if (value == field) return
                field = value
                nAdapter = if (field) {
                    PlayListAdapter(R.layout.vplayer_playlist_item_night, list)
                } else {
                    PlayListAdapter(R.layout.vplayer_playlist_item, list)
                }
                adapter = nAdapter
                nAdapter.m(this)
            }

    var rowSize = 0
    init {
        overScrollMode = OVER_SCROLL_NEVER
        // Setting false here differs from the initial true, so the setter runs and creates
        // nAdapter; without it, the lateinit adapter would be unset when re or addItem run.
        blackMode = false
        rowSize = 1
    }

    fun addItem(item: VideoPlayListItem) {
        list.add(item)
        // The index is taken before the update is posted, so it is the appended item's position.
        val i = list.size - 1
        App.Companion.runOnActivity {
            nAdapter.e(i)
        }
    }

    fun re() {
        App.Companion.runOnActivity {
            nAdapter.notifyDataSetChanged()
        }
    }

    inner class PlayListAdapter(layout: Int, data: MutableList<VideoPlayListItem>) : a_2<VideoPlayListItem>(layout, data) {

        override fun n(helper: h_2, item: VideoPlayListItem) {
            val tv = helper.getView<TextView>(R.id.name)
            tv.text = item.name
            tv.isSelected = item.isSelect

            // Selected rows use kuanlv in either mode; other rows are white in night mode and use
            // the msg colour by day.
            helper.setTextColor(R.id.name, when  {
                item.isSelect -> App.Companion.getColor(R.color.kuanlv)
                blackMode -> App.Companion.getColor(android.R.color.white)
                else -> App.Companion.getColor(R.color.msg)
            })
        }
    }
}
