/*
 * Builds and shows a dialog that edits a home item's name, address and icon, then saves the item.
 * invoke inflates the layout and fills the fields from the shared item. The icon is shown either
 * as text on a colored card (a "t:" value holding the text and then a color) or as a loaded image.
 * The icon menu choices change item.img and the preview views at once, before the user confirms.
 * The complete button reads the fields back, rejects blank values, adds an http scheme when there
 * is no colon, saves, calls the callback and refreshes the home page.
 */
package cn.obsavan.apps.utils

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.page.ivue.FileSelector
import cn.obsavan.toolutils.isBlank
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.takeLeft
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

/**
 * Used as a function taking the activity: construction only captures the title, item and callback,
 * and nothing is shown until invoke runs.
 */
class EditHomeItemDialog(private val title:String, private val item:HomeItemSql, private val completeCallback: (HomeItemSql) -> Unit):(AppCompatActivity) -> Unit{
    override operator fun invoke (context: AppCompatActivity) {
        val fv = FrameLayout.inflate(context, R.layout.fv_home_edit_tag,null)
        val tdName = fv.findViewById<EditText>(R.id.tdName)
        var tdUrl = fv.findViewById<EditText>(R.id.tdUrl)
        fv.findViewById<TextView>(R.id.ttTitle).text = title
        fv.findViewById<TextView>(R.id.btnComplete).setText(title)

        tdName.setText(item.name)
        var editUrl = true

        // A "qm:" address longer than 500 characters shows only its first 500 characters and
        // cannot be edited. editUrl=false stops the complete button from writing that cut text
        // back over item.url.
        if(item.url.startsWith("qm:") && item.url.length>500){
            tdUrl.setText(item.url.substring(0, 500))
            tdUrl.isEnabled = false
            (tdUrl.parent as FloatLabeledEditText).setHint("地址属轻站页，不可更改")
            editUrl = false
        }else
            tdUrl.setText(item.url)

        val textImg = fv.findViewById<TextView>(R.id.textimg)
        var img = fv.findViewById<ImageView>(R.id.img)
        val bgImg = fv.findViewById<CardView>(R.id.imgback)

        if(item.img.isEmpty() || item.img.startsWith("t:")){
            if(item.img.isEmpty())
                // An empty icon gets a generated text icon: the first character of the name, or
                // "no" for an empty name, followed by DimenUtils.randomColor().
                item.img = "t:" + (if(item.name.isEmpty()) "no" else item.name.substring(0, 1)) + DimenUtils.randomColor()
            val text = item.img.substring(2).substringBefore("#") ?: ""
            // c starts right after the text part, so the "#" stays in it; if the text of
            // "t:A#ff0000" is "A", c is "#ff0000".
            val c = item.img.substring(2+text.length)
            // parseColor throws on a malformed color string, so the card then keeps its layout
            // background.
            try{
                bgImg.setCardBackgroundColor(Color.parseColor(c))
            }catch (e:Exception){
                // 颜色无效时保持默认背景
            }

            textImg.visibility = View.VISIBLE
            textImg.text = text
            img.visibility = View.GONE
        }else{
            Widget.loadImage(context, img, item.img, true)
            img.visibility = View.VISIBLE
            textImg?.visibility = View.GONE
        }


        // Listeners are set inside the show callback so that cancel and complete can dismiss the
        // dialog they get.
        DiaUtils.showView(fv){dia,ctx->
            fv.findViewById<View>(R.id.btnIcon).setOnClickListener {
                // The menu is placed at the tapped view's position; choices 0 to 3 are display
                // text, background color, local icon and network icon, in the order of the strings
                // passed last.
                DiaUtils.showChoiceStrings(it.x,it.y,{c->
                    when(c){
                        0->{
                            var title = ""
                            var colors = ""
                            if(item.img.startsWith("t:")){
                                title = item.img.substring(2).substringBefore("#") ?: ""
                                colors = item.img.substring(2).substringAfter("#") ?: ""
                            }
                            if(title.isEmpty())
                                title = item.name.takeLeft(1) ?: "T"
                            // colors was taken after the "#", so it gets its "#" back here; an
                            // item with no stored color gets a random one.
                            colors = if(colors.isEmpty()) DimenUtils.randomColor() else "#$colors"
                            // The color is parsed once, before input, so the input callback
                            // changes only the text while the card keeps this color.
                            val colorInt = if(colors.isNotEmpty()) ColorUtils.string2Int(colors) else 0

                            DiaUtils.showInputWithText(App.getString(R.string.显示文本),"",title) { t: String ->
                                title = t
                                textImg.text = t
                                textImg.visibility = View.VISIBLE
                                bgImg.visibility = View.VISIBLE
                                img.visibility = View.GONE
                                // Stores "t:" plus the text plus the color with its "#", the same
                                // form that the top of invoke splits on "#".
                                item.img = "t:${title}${colors}"
                                bgImg.setCardBackgroundColor(colorInt)
                            }
                        }
                        1->{
                            var title = ""
                            var colors = ""
                            if(item.img.startsWith("t:")){
                                title = item.img.substring(2).substringBefore("#") ?: ""
                                colors = item.img.substring(2).substringAfter("#") ?: ""
                            }
                            if(colors.isNotEmpty())
                                colors = "#$colors"

                            // 0 is the starting color passed to the picker when the item has no
                            // stored text-icon color.
                            val colorint = if(colors.isNotEmpty()) ColorUtils.string2Int(colors) else 0

                            Widget.showColorTools(colorint, false) {
                                bgImg.setCardBackgroundColor(it)

                                if(title.isEmpty())
                                    title = item.name.takeLeft(1) ?: "T"

                                textImg.text = title
                                textImg.visibility = View.VISIBLE

                                bgImg.visibility = View.VISIBLE
                                img.visibility = View.GONE
                                // The picked color goes after the text through int2RgbString, so
                                // this text icon is rebuilt with that color when the dialog opens
                                // again.
                                item.img = "t:${title}${ColorUtils.int2RgbString(it)}"

                            }
                        }
                        2->{
                            FileSelector.showWithSuffixes(ctx,{
                                item.img = "file:///$it"
                                if(item.img.isBlank()){
                                    textImg.visibility = View.VISIBLE
                                    img.visibility = View.GONE
                                }else{
                                    Widget.loadImage(context, img, item.img, true)
                                    textImg.visibility = View.GONE
                                    img.visibility = View.VISIBLE
                                }
                            },"png","jpg","jpeg","gif")
                        }
                        3->{
                            // The current img value, even a "t:" text-icon value, is offered as
                            // the starting text of the input.
                            DiaUtils.showInputWithText(App.getString(R.string.网络文件),"",item.img) { t: String ->
                                item.img = t
                                if(item.img.isBlank()){
                                    textImg.visibility = View.VISIBLE
                                    img.visibility = View.GONE
                                }else{
                                    Widget.loadImage(context, img, t, true)
                                    textImg.visibility = View.GONE
                                    img.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }, App.getString(R.string.显示文本), App.getString(R.string.背景颜色),App.getString(R.string.本地图标),App.getString(R.string.网络图标))
            }

            fv.findViewById<View>(R.id.btnCancel).setOnClickListener {
                DimenUtils.hideKeyboard(ctx, tdUrl, true)
                dia.dismiss()
            }
            fv.findViewById<View>(R.id.btnComplete).setOnClickListener {
                DimenUtils.hideKeyboard(ctx, tdUrl, true)
                dia.dismiss()
                // name and url go into the item before the blank check, so a rejected entry is
                // left on the item unsaved.
                item.name = tdName.text.toString()
                if(editUrl)
                    item.url = tdUrl.text.toString()
                if(item.name.isBlank() || item.url.isBlank()){
                    DiaUtils.showMessage(App.getString(R.string.值不可为空))
                    return@setOnClickListener
                }
                if(!item.url.contains(":"))
                    item.url = "http://${item.url}"
                // Saving comes before the callback and the home refresh, so both see the stored
                // item.
                item.save()
                completeCallback.invoke(item)
                PageMg.refreshHome()
            }
        }
    }
}
