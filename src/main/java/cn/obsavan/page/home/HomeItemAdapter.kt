/*
 * Binds each HomeItemSql row to a home grid cell, setting its label, its icon and an optional
 * delete button. When img is empty or starts with "t:", the icon is drawn as a coloured card
 * holding a letter; any other img is loaded as a picture. The public fields at the bottom set the
 * styling and edit mode applied on every bind, so a change takes effect when the cells are bound
 * again.
 */
package cn.obsavan.page.home

import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import android.content.ContentValues
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

class HomeItemAdapter(
    layoutResId: Int,
    data: List<Any?>
) : ListAdapter(layoutResId, data)
{

    override fun convert(holder: ListViewHolder?, item: Any?) {
        val sql = item as HomeItemSql?
        if (holder == null || sql == null)
            return

        holder.setText(R.id.name,sql!!.name)
        // A textColor of 0 means no colour was set, so the default name colour is used instead.
        holder.setTextColor(R.id.name,if (textColor==0) defaultTextColor else textColor)
        val nameView = holder.getView<TextView>(R.id.name)
        // TextView.setTextSize(float) reads the value as sp, so textSize is in sp.
        nameView.textSize = textSize.toFloat()

        val imgback = holder.getView<CardView>(R.id.imgback)
        val textimg = holder.getView<TextView>(R.id.textimg)
        val img = holder.getView<ImageView>(R.id.img)

        val layoutParams = (imgback.parent as View).layoutParams
        // The icon's container is a square 10dp larger than imageSize; with the default 39dp it
        // becomes 49dp on each side.
        layoutParams.height = imageSize + DimenUtils.dpToPx(10)
        layoutParams.width = imageSize + DimenUtils.dpToPx(10)
        (imgback.parent as View).layoutParams = layoutParams


        imgback.radius = cornerRadius

        // Text icons are stored as "t:" + label + "#" + color
        if(sql!!.img.isNullOrEmpty() || sql!!.img!!.startsWith("t:")){
            if (sql!!.img.isNullOrEmpty()){
                // An empty img gets a generated text icon made of the first character of the name
                // (or "no" for an empty name) plus a random colour. It is written back to the
                // database so later binds reuse the same colour.
                sql!!.img = "t:"+if (sql.name.isEmpty()) "no" else sql.name.substring(0,1)
                sql!!.img = sql!!.img+ DimenUtils.randomColor()
                val values = ContentValues()
                values.put("img", sql!!.img)
                LitePal.update(HomeItemSql::class.java,values,sql!!.id)

            }
            // For example, img "t:A#FF0000" gives text "A#FF0000", label sa "A" and color2
            // "#FF0000"; a null result from substringBefore becomes an empty label.
            val text = sql!!.img!!.substring(2)
            var sa = substringBefore(text,"#")
            if (sa==null) sa=""
            val color = sql!!.img!!.substring(2+sa.length)
            val color2 = "#"+ substringAfter(sql!!.img!!, "#")

            imgback.setCardBackgroundColor(DimenUtils.parseColor(color2))
            textimg.visibility=View.VISIBLE
            textimg.text=sa
            img.visibility=View.GONE

        }else{
            // Picture icons hide the letter view and reset the card to R.color.touming.
            Widget.loadImage(mContext,img,sql!!.img,true)
            img.visibility=View.VISIBLE
            textimg?.visibility=View.GONE
            imgback.setCardBackgroundColor(App.getColor(R.color.touming))
        }

        // Rows with position -1 never show a delete button, even in edit mode; otherwise the
        // button is registered for click callbacks.
        if (editMode && sql.position != -1){
            holder.getView<View>(R.id.btnDelete).visibility=View.VISIBLE
            holder.addOnClickListener(R.id.btnDelete)
        }else{
            holder.getView<View>(R.id.btnDelete).visibility=View.GONE
        }
    }

    var editMode=false

    var textColor=0
    var defaultTextColor=App.getColor(R.color.name)


    /**
     * Icon edge length in pixels, converted from 39dp when the adapter is created.
     */
    var imageSize = DimenUtils.dpToPx(39)

    /**
     * Half of the default 39dp imageSize.
     */
    var cornerRadius = DimenUtils.dpToPxF(19.5f)

    var textSize=11

}
