/*
 * Drags a floating panel around inside its parent ViewGroup and switches its event list on a tap.
 * onDown records the finger's horizontal offset and, once, the panel's layout size as the default.
 * onScroll turns each raw touch position into a clamped top-left corner. It writes that corner
 * into the shared Ref holders and shrinks or regrows the layout size when the panel crosses the
 * parent's right or bottom edge. onSingleTapUp hides the panel in exit mode; otherwise it clears
 * or rebuilds the list and retints the name and icon.
 */
package cn.obsavan.apps.extend.evlayout

import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import app.list.ClickRouter
import com.blankj.utilcode.util.ColorUtils
import kotlin.jvm.internal.Ref
import java.util.ArrayList

class EvDragGestureListener(
    val exiting: Ref.BooleanRef,
    val panel: AttrPanel,
    val parent: ViewGroup,
    val defaultWidth: Ref.IntRef,
    val defaultHeight: Ref.IntRef,
    val iconView: ImageView,
    val viewX: Ref.FloatRef,
    val padding: Int,
    val viewY: Ref.FloatRef,
    val minHeight: Ref.IntRef,
    val minWidth: Ref.IntRef
): GestureDetector.OnGestureListener{
    /**
     * Horizontal offset subtracted in onScroll, so the panel keeps its grip point under the finger
     * instead of jumping its left edge there.
     */
    var downX=0
    override fun onDown(e: MotionEvent): Boolean {
        downX=e.x.toInt()
        // In exit mode the offset comes from the exit button's screen x relative to the parent,
        // not from the touch point.
        if(exiting.element){
            downX=(ViewUtils.onScreenX(panel.btnExit)-ViewUtils.onScreenX(parent)).toInt()
        }

        // Zero means no default size yet; it is captured only on the first down, so the regrowth
        // in onScroll has a fixed target.
        if (defaultWidth.element == 0) {
            val rlp = panel.layoutParams
            defaultWidth.element =rlp.width
            defaultHeight .element = rlp.height
        }
        // Returning true claims the gesture so the detector goes on to deliver scroll and tap
        // callbacks.
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if(exiting.element){
            panel.visibility=View.GONE
        }else{
            // With divEv shown, the tap clears the list, hides the bottom bar and uses the kuanlv
            // colour; otherwise it refills the list, shows the bar and uses the select colour.
            if (panel.divEv.visibility == View.VISIBLE) {
                panel.listEv.list.clear()
                panel.bottomBar.visibility = View.GONE
                val colorTint = ColorUtils.getColor(R.color.kuanlv)
                panel.ttEvName.setTextColor(colorTint)
                if (iconView is ImageView) {
                    iconView.imageTintList = ColorStateList.valueOf(colorTint)
                } else if ((iconView as Any) is TextView) {
                    (iconView as TextView).setTextColor(colorTint)
                }
            } else {
                val onscX = ViewUtils.onScreenX(panel.ttEvName)
                val onScY = ViewUtils.onScreenY(panel.ttEvName)
                val onLeft = onscX.toInt()
                val onTop = onScY.toInt()
                panel.listEv.list.clear()
                // The adapter is set up again before filling: item layout, selected and unselected
                // colours, and clicks routed through ClickRouter(panel, 1).
                panel.listEv.setupAdapter(R.layout.qr_ev_layout_attr_evitem)
                panel.listEv.nAdapter?.selectedColor = ColorUtils.getColor(R.color.select)
                panel.listEv.nAdapter?.unselectedColor = ColorUtils.getColor(R.color.name)
                panel.listEv.nAdapter?.setOnItemClickListener(ClickRouter(panel,1))
                val list = ArrayList<ListItem>()
                // Rows from listener.getEvList() are gathered into a temporary list starting at 0
                // and added in one step before re() is called.
                panel.addEvRows(list, panel.listener.getEvList(), 0)
                panel.listEv.list.addAll(list)
                panel.listEv.re()

                // 按屏幕尺寸计算面板宽高，结果未被使用
                var w = (AppData.screenWidth * 0.7).toInt()
                if (onLeft + w > AppData.screenWidth) {
                    w = AppData.screenWidth - onLeft
                }
                if (w < DimenUtils.dp(180)) {
                    w = DimenUtils.dp(180)
                    if (w > AppData.screenWidth) {
                        w = AppData.screenWidth
                    }
                }
                var h = (AppData.screenHeight * 0.6).toInt()
                if (onTop + h > AppData.screenHeight) {
                    h = AppData.screenHeight - onTop
                }
                if (h < DimenUtils.dp(260)) {
                    h = DimenUtils.dp(260)
                    if (h > AppData.screenHeight) {
                        h = AppData.screenHeight
                    }
                }
                panel.bottomBar.visibility = View.VISIBLE
                val colorTint = ColorUtils.getColor(R.color.select)
                panel.ttEvName.setTextColor(colorTint)
                if (iconView is ImageView) {
                    iconView.imageTintList = ColorStateList.valueOf(colorTint)
                } else if ((iconView as Any) is TextView) {
                    (iconView as TextView).setTextColor(colorTint)
                }
            }
        }
        return true
    }

    override fun onShowPress(e: MotionEvent) {}
    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Example: rawX 500, padding 10, downX 40 gives x 450; y subtracts the parent's screen y,
        // so both values are relative to the parent.
        viewX.element = e2.rawX - padding - downX
        viewY.element = e2.rawY - ViewUtils.onScreenY(parent) - padding
        // Clamping keeps the corner in the parent: with a parent 1000 high, y stops at 850; x
        // stops at 80% of the width; negatives become 0.
        if (viewY.element > parent.height * 0.85) viewY.element = (parent.height * 0.85).toFloat()
        if (viewX.element > parent.width * 0.8) viewX.element = (parent.width * 0.8).toFloat()
        if (viewX.element < 0) viewX.element = 0f
        if (viewY.element < 0) viewY.element = 0f
        panel.x = viewX.element
        panel.y = viewY.element
        val rlp = panel.layoutParams
        var flag = false
        // If the bottom passes the parent's bottom, the height shrinks to the space left but not
        // below minHeight. Example: parent 1000, y 850, height 300 gives 150.
        if (panel.height + panel.y > parent.height) {
            rlp.height = (parent.height - panel.y).toInt()
            if (rlp.height < minHeight.element) {
                rlp.height = minHeight.element
            }
            flag = true
        } else if (rlp.height != defaultHeight.element) {
            rlp.height = (parent.height - panel.y).toInt()
            if (rlp.height >= defaultHeight.element) {
                rlp.height = defaultHeight.element
            }
            flag = true
        }
        // Width follows the same shrink-and-regrow rule against the right edge, using minWidth and
        // defaultWidth.
        if (panel.width + panel.x > parent.width) {
            rlp.width = (parent.width - panel.x).toInt()
            if (rlp.width < minWidth.element) {
                rlp.width = minWidth.element
            }
            flag = true
        } else if (rlp.width != defaultWidth.element) {
            rlp.width = (parent.width - panel.x).toInt()
            if (rlp.width >= defaultWidth.element) {
                rlp.width = defaultWidth.element
            }
            flag = true
        }
        // Position is applied through x and y directly, so the layout is pushed only when a size
        // changed.
        if (flag) {
            parent.updateViewLayout(panel, rlp)
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {}
}
