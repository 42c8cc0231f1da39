package cn.obsavan.apps.extend.kr.editor

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardIfxView
import cn.obsavan.apps.extend.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.theme.def.so1.FpSoA
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.theme.mfp.nav.MfpNavBtn
import cn.obsavan.utils.ViewUtils
import com.blankj.utilcode.util.ToastUtils
import com.tugoubutu.liulanqi.R
import widget.ClickHolder

/**
 * Dispatches click events for several views; [kind] selects the action.
 *
 * @param target The object to perform the action on (usually `this`)
 * @param kind  Selects the click action
 */
class ViewClickDispatcher(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * The cast depends on kind. A target of the wrong type throws ClassCastException. Any kind
     * outside 0..11 is handled as a ClickHolder.
     */
    override fun onClick(v: View) {
        when (kind) {
            // ── ECodeEditView ──
            0 -> {
                val editView = target as ECodeEditView
                // The language menu is shown only when the editor allows more than Jian and the
                // current code type is not 13. Otherwise the user only gets a notice.
                if (!editView.onlyJian && editView.curCodeType != 13) {
                    val names = listOf(
                        "简",
                        "E2",
                        "JS",
                        App.getString(R.string.文本)
                    )
                    // The types list matches names by index, so both lists must be reordered
                    // together.
                    val types = listOf(5, 12, 6, 0)
                    DiaUtils.showChoiceStrings(
                        ViewUtils.getX(v).toFloat(),
                        ViewUtils.getY(v).toFloat(),
                        ECodeEditViewCallback(editView, names, types),
                        *names.toTypedArray()
                    )
                } else {
                    App.echo("当前操作仅支持简(E3)脚本哦！")
                }
            }
            // ── JianCardIfxView ──
            1 -> JianCardIfxView.onTagClick(target as JianCardIfxView, v)
            // ── EvLayoutView ──
            2 -> EvLayoutView.onLayoutClick(target as EvLayoutView, v)
            // ── KrCardData ──
            3 -> {
                val cardData = target as KrCardData
                // The click position is stored before showAddDialog is called, so the dialog can
                // be placed at the tapped view.
                cardData.downX = ViewUtils.getX(v).toFloat()
                cardData.downY = ViewUtils.getY(v).toFloat()
                cardData.showAddDialog(0, -1, false)
            }
            // ── MKView ──
            4 -> MKView.onSearchClick(target as MKView, v)
            // ── QrMenuData ──
            5 -> QrMenuData.onMoreButtonClick(target as QrMenuData, v)
            // ── ScanActivity ──
            6 -> {
                val activity = target as ScanActivity
                activity.finish()
            }
            // ── DkController ──
            7 -> {
                val ctrl = target as DkController
                // On the last item this shows a toast instead of moving to the next one. If no
                // listener is set, nothing happens.
                if (ctrl.listPlayList.cutPlayItemPositoin == ctrl.listPlayList.list.size - 1) {
                    ToastUtils.b("已经是最后一集啦")
                } else {
                    ctrl.listPlayList.onItemClickListener?.invoke(ctrl.listPlayList.cutPlayItemPositoin + 1)
                }
            }
            // ── HomeLayoutSetupView ──
            8 -> HomeLayoutSetupView.reset(target as HomeLayoutSetupView, v)
            // ── FpSoA ──
            9 -> {
                val fp = target as FpSoA
                val item = fp.viewPager().currentItem
                // This switches between pages 0 and 1. Any other page is left unchanged.
                if (item == 0) {
                    fp.viewPager().setCurrentItem(1)
                } else if (item == 1) {
                    fp.viewPager().setCurrentItem(0)
                }
            }
            // ── FpSoB ──
            10 -> {
                val fp = target as FpSoB
                fp.refresh()
            }
            // ── MfpNavBtn ──
            11 -> {
                val nav = target as MfpNavBtn
                val event = nav.pageEvent
                // A page event takes priority over nav.data. The data is opened only when there is
                // no event.
                if (event != null) {
                    PageMg.runEvent(event)
                } else {
                    FunUtils.open(nav.data)
                }
            }
            // ── ClickHolder ──
            else -> {
                // If no listener is set, the click does nothing.
                val holder = target as ClickHolder
                holder.listener?.invoke(v)
            }
        }
    }
}
