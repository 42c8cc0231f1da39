/*
 * Shows images as single-column rows or a three-column grid, lets the user tick them and downloads
 * the ticked ones. Entries arrive through setTmpSign, which appends parsed items to the shared
 * list and refreshes the adapter. initAdapter builds a fresh ImageAdapter over that same list
 * whenever the style changes, so ticks survive a switch. Selection lives in each ListItem's
 * isSelected flag plus the selectSize counter. Both checkbox paths update the counter, the label
 * and the select-all box together, and batchX decides which path acts.
 */
package cn.obsavan.page.settings

import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.editor.EditorToggleClick
import cn.obsavan.apps.extend.evlayout.SwitchClickListener
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.download.DownloadUtils
import cn.obsavan.utils.pw.Pw
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import cn.obsavan.toolutils.listview.ListViewHolder
import com.tugoubutu.liulanqi.R
import java.math.BigDecimal

@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
class FvImages(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LocalVueFrame(context, null) {

    lateinit var recycler: RecyclerView
    lateinit var bottomBar: View
    lateinit var selectAll: CheckBox
    var adapter: ImageAdapter? = null
    /**
     * Shared by every adapter that initAdapter creates; each entry's isSelected flag is the
     * selection that downloadSelected reads.
     */
    val list = ArrayList<ListItem>()
    var batchX = false
    var style = DEFAULT_STYLE
    /**
     * Count of selected entries, moved by one on each tick; it must match the isSelected flags for
     * the label and the select-all box to be right.
     */
    var selectSize = 0

    init {
        inflate(context, R.layout.fv_tupianguanli, this )
        recycler = findViewById(R.id.listView)
        bottomBar = findViewById(R.id.batchManagerDIV)
        initAdapter(DEFAULT_STYLE)
        findViewById<ImageView>(R.id.btnMode).setOnClickListener(SwitchClickListener(this, 8))
        findViewById<View>(R.id.btnDownload).setOnClickListener(EditorToggleClick(this, 11))
        selectAll = findViewById(R.id.checkSelectAll)
        selectAll.setOnCheckedChangeListener(SelectAllListener(this))
    }

    /**
     * Style 0 gives one column with 100dp rows; any other value gives three columns with rows as
     * tall as a third of the screen width.
     */
    fun initAdapter(style: Int) {
        this.style = style
        if(style == 0) {
            adapter = ImageAdapter(R.layout.o_it_sel_danlie, list)
            recycler.layoutManager = IGridLayoutManager(context, 1)
            adapter?.itemHeight = DimenUtils.dp2px(100)
        }else {
            adapter = ImageAdapter(R.layout.o_it_sel_duolie, list)
            recycler.layoutManager = IGridLayoutManager(context, 3)
            adapter?.itemHeight = AppData.screenWidth / 3
        }
        adapter!!.bindToRecyclerView(recycler)
        // Acts only while batchX is false; the holder's own checkbox listener in convert covers
        // the true case, so a tick is counted by one path only.
        adapter!!.checkListener = { check: Boolean, position: Int ->
            if(!batchX) {
                list[position].isSelected = check
                selectSize = if(check){
                    selectSize +1
                }else {
                    selectSize -1
                }
                updateSelectText()
                // Select-all is checked exactly when every entry is selected, e.g. 3 of 3, and is
                // only set when that state should change.
                if(selectAll.isChecked!= (selectSize == list.size)){
                    selectAll.isChecked = selectSize == list.size
                }
            }
        }
        adapter?.setOnItemClickListener(FvMultiListener(this, 2))
    }

    fun updateSelectText() {
        selectAll.text = "全选 （$selectSize / ${list.size}）"
    }

    /**
     * Appends rather than replaces, so calling twice shows each entry twice; a parse failure is
     * only printed and leaves the list as it was.
     */
    fun setTmpSign(tmpSign: String) {
        try {
            val obj = Mg.resolveTmpSign(tmpSign)
            val json = GsonUtils.fromJson<List<OItem>>(obj, GsonUtils.getListType(OItem::class.java))
            json as List<OItem>
            for(j in json) {
                list.add(ListItem().apply {
                    // Field a becomes the display name and v the image address used by Glide and
                    // by downloads.
                    name = j.a
                    img = j.v
                })
            }
            adapter?.notifyDataSetChanged()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class ImageAdapter(layout: Int, data: List<ListItem>): ListItemAdapter(layout, data) {
        var itemHeight = 0
        override fun convert(holder: ListViewHolder?, obj: Any?) {
            val helper = holder as MyItemBaseViewHolder?; val item = obj as ListItem?
            if(item == null || helper == null) return
            // List style shows the image address in the name slot, grid style shows the name.
            bindText(helper.getView(R.id.name), if(style == 0) item.img else item.name)
            bindText(helper.getView(R.id.msg), item.msg)
            if(itemHeight != 0) {
                helper.itemView?.layoutParams?.height = itemHeight
            }
            helper.getView<View>(R.id.check)?.apply {
                val check = helper.getView(R.id.check) as CheckBox
                check.isChecked = item.isSelected
                check.setOnCheckedChangeListener { _, b->
                    if(batchX) {
                        // Flips the stored flag and moves the counter by one to match.
                        item.isSelected = !item.isSelected
                        selectSize = if(item.isSelected){
                            selectSize +1
                        }else {
                            selectSize -1
                        }

                        updateSelectText()
                        if(selectAll.isChecked!= (selectSize == list.size)){
                            selectAll.isChecked = selectSize == list.size
                        }
                    }
                }

            }
            val imageView = helper.getView(R.id.img) as ImageView
            // Tagging the view with its current item lets the async callback below tell whether
            // the row still shows this item.
            imageView.setTag(R.id.img, item)
            // An empty msg means size and dimensions are not known yet, so the bitmap is decoded
            // once to measure it; later binds go straight to the resized load.
            if(item.msg.isEmpty()) {
                Glide.with(mContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.DATA).load(item.img)
                    .into( object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Steps of 1024 with integer division: e.g. 2,500,000 bytes gives
                            // 2441, not under 1024, then 2, so "2mb". It is the decoded bitmap's
                            // byte count, not the file size.
                            item.msg = if(resource.byteCount < 1024) {
                                "${resource.byteCount}b"
                            }else if(resource.byteCount / 1024 < 1024) {
                                "${resource.byteCount / 1024}kb"
                            }else if(resource.byteCount / 1024 / 1024 < 1024) {
                                "${resource.byteCount / 1024 / 1024}mb"
                            }else {
                                val bd1 = BigDecimal((resource.byteCount / 1024 / 1024)/1024.0)
                                "${bd1.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()}gb"
                            }
                            // The text is stored on the item even when the row has been rebound,
                            // so the next bind of this item takes the else branch.
                            item.msg = item.msg +"\n\n"+ "${resource.width}*${resource.height}"
                            // The row may have been rebound to another item while loading.
                            if(imageView.getTag(R.id.img) !== item) return
                            bindText(helper.getView(R.id.msg), item.msg)
                            // A bitmap no taller than the row is shown as is; a taller one is
                            // reloaded scaled to itemHeight on both sides.
                            if(resource.height <= itemHeight ) {
                                imageView.setImageBitmap(resource)
                            }else {
                                Glide.with(mContext).load(item.img).diskCacheStrategy(DiskCacheStrategy.DATA).override(itemHeight,itemHeight).into(imageView)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                    })
            }else {
                Glide.with(mContext).load(item.img).diskCacheStrategy(DiskCacheStrategy.DATA).override(itemHeight,itemHeight).into(imageView)
            }

        }
    }

    companion object {
        const val DEFAULT_STYLE = 0


        /**
         * Submits one Pw task per selected entry, passing its image address and name to
         * DownloadUtils.
         */
        @JvmStatic
        fun downloadSelected(viw: FvImages, view: View) {
            for(item in viw.list) {
                if(item.isSelected) {
                    Pw.execute {
                        DownloadUtils.downloadFile(item.img,item.name)
                    }
                }
            }
        }
    }

}
