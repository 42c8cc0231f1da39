/*
 * Fills list rows from an extension's item data. For every key/value entry of a QmDataItem,
 * bindData finds the view whose resource id name equals the key, hides it when the value is blank
 * or "0", and otherwise shows the value as an image or as HTML text. Image sources can be
 * extension schemes, base64 data URIs, file paths or remote URLs with per-image headers, and Glide
 * loads them in one of several sizing modes picked by the adapter's public fields. In auto-height
 * mode an ImageHeightTarget measures the first bitmap and stores the scaled height on the item, so
 * later binds of that item reuse it.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.MultiItemAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBeforeLast
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl as RequestUrl
import com.bumptech.glide.request.target.CustomTarget as ResourceTarget
import com.bumptech.glide.request.transition.Transition as ResourceTransition
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import java.util.WeakHashMap

/**
 * Binds each entry of a QmDataItem to the view in the row whose resource id name equals the entry
 * key. Image entries are loaded through Glide, and all other entries are rendered as HTML
 * text.
 */
class MkListAdapter(list: List<*>) : MultiItemAdapter(list) {
    public var imageMaxWidth:Int = 0
    public var imageWidth:Int = 0
    public var imageHeight:Int = 0
    public var cornerRadius:Int = 0
    public var autoHeight:Boolean = false
    public var headers:MutableMap<String,String>? = null
    public var projectId:Long = 0
    public var baseUrl:String = ""
    public var itemWidth:Int = 0
    public var staggered:Boolean = false
    /**
     * Holds the pending auto-height target for each image view, so that a recycled view's earlier
     * load can be cleared before a new one starts. Weak keys let views that are dropped be
     * collected.
     */
    private val heightTargets = WeakHashMap<View, ImageHeightTarget>()

    /**
     * Registers one item type per entry of QvPuTongLieBiao.layoutIds, using the index as the type,
     * so type z inflates layoutIds[z].
     */
    init {
        var z = 0
        while (z < QvPuTongLieBiao.layoutIds.size) {
            addItemType(z, QvPuTongLieBiao.layoutIds[z])
            ++z
        }
    }

    /**
     * Entries whose key names no view in this row are skipped, so one item can carry more fields
     * than a given layout shows.
     */
    fun bindData(holder: ListViewHolder, item:QmDataItem) {
        for (entry in item.datas.entries) {
            var value = Mg.resolveTmpSign(entry.value)
            val view = holder.getViewOrNull(DimenUtils.getIdentifier(mContext, entry.key, "id")) ?: continue

            // The "0" test runs on the raw entry value, while the blank test runs on the resolved
            // value. Either one hides the view and moves on to the next entry.
            if (!value.trim().isEmpty() && entry.value != "0") {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
                continue
            }
            if (isEmpty(value)) {
                continue
            }

            // Text rows keep this leading space. Image rows remove it again with trimStart below.
            if (!value.contains("<font color")) {
                value = " $value"
            }
            if(value.isEmpty()){continue}

            if (view is ImageView && !isEmpty(value) && value != "null") {

                // 圆角设置
                val imageView = view
                // The corner radius is applied only when the image sits directly inside a
                // MaterialCardView.
                val cardView = imageView.parent as? MaterialCardView
                cardView?.radius = cornerRadius.toFloat()
                // The colour placeholder shows while loading. Clearing any stored height target
                // stops an earlier auto-height callback from resizing this recycled view.
                imageView.setImageResource(R.color.xian)
                heightTargets.remove(imageView)?.let { Glide.with(mContext).clear(it) }

                var url:String? = null
                var src = value.trimStart()
                var decodedByte: Bitmap? = null

                // Holds the remote request so that ImageHeightTarget can load the same URL again
                // with a size override.
                val requestRef = Ref.ObjectRef<RequestUrl?>()

                // Map the extension's own schemes onto local file paths
                when {
                    src.startsWith("res://") -> {
                        src = "file://${AppData.getExtendPath2(projectId)}res/" + src.substring(6)
                    }
                    src.startsWith("data://") -> {
                        src = "file://${AppData.getExtendPath2(projectId)}data/" + src.substring(7)
                    }
                    src.startsWith("cache://") -> {
                        src = "file://${AppData.cachePath}qm_${projectId}/" + src.substring(8)
                    }
                }
                when {
                    // Only the text after ";base64," is decoded. If decoding fails or the bytes
                    // are not an image, decodedByte stays null, and url and requestRef are also
                    // unset.
                    src.startsWith("data:image/") -> {
                        try {
                            val c = substringAfter(src, ";base64,")
                            val decodedString = Base64.decode(c, Base64.DEFAULT)
                            // 如果解码成功，decodedByte将非空
                            decodedByte =
                                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // File URLs, including those mapped from the extension schemes above, go to
                    // Glide as plain strings with no headers.
                    src.startsWith("file://") -> {
                        url = src
                    }
                    else -> {
                        // Relative addresses are resolved against baseUrl only when one is set.
                        if(baseUrl.isNotEmpty()) {
                            src = UrlUtils.resolveUrl(src, baseUrl)
                        }
                        // The header map lives on the adapter. Each remote image gets a copy of
                        // its own, with that image's host, so rows on other hosts are not sent the
                        // first one's.
                        val map = HashMap<String, String>(headers ?: HashMap())
                        headers = map
                        // Both Host and referer get the bare host. Because the header suffix is
                        // still attached to src at this point, the host is taken from the full
                        // string.
                        map["Host"] = UrlUtils.getHost(src) ?: ""
                        map["referer"] = UrlUtils.getHost(src) ?: ""
                        val h = headers!!
                        // The platform user agent is added only when no User-Agent is already
                        // present. A value from the adapter's headers, or one parsed from an
                        // earlier row, is therefore kept.
                        if(!h.containsKey("User-Agent")) {
                            h["User-Agent"] = AppData.webViewCoreUa
                        }
                        // Extra request headers may follow the address as a JSON object after "@{"
                        var headstr = substringAfterLast(src, "@{")
                        // A null result is taken to mean the address carries no header suffix.
                        if(headstr == null)
                        {
                            requestRef.element = RequestUrl(src, ListMapProvider(this))
                        }
                        else{
                            try {
                                headstr = "{$headstr"
                                val ty = GsonUtils.getMapType(
                                    String::class.java,
                                    String::class.java
                                )
                                val maps = GsonUtils.getGson().fromJson<Map<String, String>>(
                                    headstr, ty
                                )
                                // Parsed headers are written into the row's map, and later rows'
                                // copies keep them.
                                for ((key, value) in maps) {
                                    h[key] = value
                                }

                                requestRef.element = RequestUrl(substringBeforeLast(src, "@{"), ListMapProviderC(this))
                            }
                            catch (e:Exception){
                                // When the suffix is not valid JSON, the whole string, suffix
                                // included, is requested as the address.
                                e.printStackTrace()
                                requestRef.element = RequestUrl(src, ListMapProviderD(this))
                            }
                        }
                    }
                }
                // In auto-height mode, the first bind of an item (itemHeight 0) measures the
                // bitmap. Later binds set the stored height straight away and load at
                // imageMaxWidth by itemHeight.
                if (autoHeight && imageMaxWidth > 0) {
                    if (item.itemHeight != 0) {
                        imageView.layoutParams.height = item.itemHeight
                        Glide.with(mContext)
                            .load(url ?: decodedByte ?: requestRef.element)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(imageMaxWidth, item.itemHeight)
                            .into(imageView)
                    } else {

                        // asBitmap is used so that the target receives a Bitmap whose width and
                        // height it can read.
                        Glide.with(mContext)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .load(url ?: decodedByte ?: requestRef.element)
                            .into(
                                ImageHeightTarget(
                                    view,
                                    this,
                                    item,
                                    requestRef
                                ).also { heightTargets[imageView] = it }
                            )
                    }
                } else {
                    (
                            if (imageHeight == 0 && imageWidth == 0) {
                        // With no fixed size the image loads at its natural size. With a height,
                        // the height is fixed and the width falls back to imageMaxWidth when
                        // imageWidth is 0. With only a width, the layout width is fixed but the
                        // load has no override.
                        Glide.with(mContext)
                            .load(url ?: decodedByte ?: requestRef.element)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                    } else {
                        if (imageHeight != 0) {
                            imageView.layoutParams.height = imageHeight
                        }
                        if (imageWidth != 0) {
                            imageView.layoutParams.width = imageWidth
                        }
                        if (imageHeight != 0) {
                            Glide.with(mContext)
                                .load(url ?: decodedByte ?: requestRef.element)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .error(R.mipmap.pic_error)
                                .override(if(imageWidth==0) imageMaxWidth else imageWidth,imageHeight)
                        } else {
                            Glide.with(mContext)
                                .load(url ?: decodedByte ?: requestRef.element)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                        }
                    }).into(imageView)
                }
                // The card's visibility follows the image, so a card hidden on an earlier bind is
                // shown again.
                imageView.visibility = View.VISIBLE
                cardView?.visibility = imageView.visibility
            } else if (view is TextView) {
                view.text = Html.fromHtml(value)
                view.visibility = View.VISIBLE
                // The "标题" entry is coloured by the item's selection flag: the select colour when
                // sel is true, otherwise the name colour.
                if(entry.key == "标题") {
                    view.setTextColor(
                        if (item.sel) App.getColor(R.color.select) else App.getColor(
                            R.color.name
                        )
                    )
                }
            }
        }
    }

    /**
     * Glide target for auto-height rows. It scales the measured bitmap to imageMaxWidth, writes
     * the height to the item and the row, then either shows the bitmap or loads it again at that
     * size.
     */
    class ImageHeightTarget(
        private val view: View,
        private val adapter: MkListAdapter,
        private val item: QmDataItem,
        private val ref:Ref.ObjectRef<RequestUrl?>) : ResourceTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: ResourceTransition<in Bitmap>?) {
            val imageViewHeight = resource.height

            // Bitmaps 10 px tall or less are ignored, and the view is left as it was.
            if (imageViewHeight > 10) {
                view.visibility = View.VISIBLE
                // For example, with imageMaxWidth 600 and a 300×200 bitmap, the scale is 2.0 and
                // newHeight is 400. The height is also stored in adapter.imageHeight, which the
                // fixed-size branch of bindData reads.
                val scaleFactor = adapter.imageMaxWidth.toFloat() / resource.width
                val newHeight = (scaleFactor * imageViewHeight).toInt()
                item.itemHeight = newHeight
                adapter.imageHeight = newHeight

                val imageView = view as ImageView
                imageView.layoutParams.height = item.itemHeight

                // 使用 Glide 加载调整后的图片
                if (ref.element != null && resource.width > adapter.imageMaxWidth && resource.height > newHeight) {
                    // The image is reloaded with an override only for remote requests whose bitmap
                    // is larger than the target in both directions. File and base64 sources, and
                    // smaller bitmaps, are set directly.
                    Glide.with(view.context)
                        .load(ref.element)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .override(adapter.imageMaxWidth, item.itemHeight)
                        .into(imageView)
                }
                else{
                    imageView.setImageBitmap(resource)
                }
            }

        }

        /**
         * Left empty, so the bitmap already set on the view stays when Glide clears this target.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * Casts the item to QmDataItem and returns early when the holder or the item is null. Any
     * exception from binding is printed rather than passed on to the list.
     */
    override fun convert(holder: ListViewHolder?, item: Any?) {
        val data = item as QmDataItem?
        if(holder == null || data == null)
            return;
        try {
           bindData(holder,data)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
