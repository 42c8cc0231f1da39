package cn.obsavan.apps.extend.pages

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.mk._theme.menu.QvListView
import cn.obsavan.apps.extend.mk._theme.menu.QvMenu
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewUtils
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.util.ListenerSet
import com.tugoubutu.liulanqi.R

/**
 * One listener serves several unrelated callbacks. `branch` decides what `target` and `owner`
 * hold, and every branch casts them, so a mismatched pair throws ClassCastException only when the
 * callback fires.
 */
class KrSetTypeListener(val target: Any, val owner: Any, val branch: Int) : g4.d_2.d_3, g4.d_2.b_2, ListenerSet.Event<Any> {
    override fun b(adapter: g4.d_2, view: View, position: Int) {
        when (branch) {
            0 -> {
                val card = target as ListCard
                val kr = owner as KrMain
                val downX = card.listView.downX
                val y = ViewUtils.getY(view)
                val item = card.listView.list[position]
                // These sign literals must match the signs the card's rows were built with. An
                // unmatched row falls through to the inline-edit case.
                when (item.sign) {
                    "注入脚本" -> {
                        // A blank or whitespace-only value opens the file picker. A non-blank
                        // value is handed to the script dialog, which is posted through App.post
                        // rather than shown at once.
                        if (item.value.trim().isEmpty()) {
                            kr.pickAnyFile(downX, y, KrSetType42(item, card, position))
                        } else {
                            val value = item.value
                            val listener = KrSetType43(item, card, position)
                            App.post(KrDiaWebScript1(kr, value, downX, y, listener))
                        }
                    }
                    "注入时机" -> {
                        // The same list is both the shown choices and the argument to KrSetType41,
                        // so relabelling or reordering changes both together.
                        val items = listOf("加载开始", "加载到内容", "加载完毕")
                        DiaUtils.multiChoice(downX, y, item.name,
                            KrSetType41(items, item, card, position),
                            *items.toTypedArray())
                    }
                    "权限" -> {
                        // this entry is not editable
                    }
                    else -> {
                        // Rows without a special sign are edited in place: focus goes to the value
                        // field, the cursor goes to the end and the keyboard opens. Nothing
                        // happens if the view is not an EditText.
                        val valueView = card.listView.nAdapter?.w(position, R.id.value)
                        if (valueView is EditText) {
                            valueView.requestFocus()
                            valueView.isFocusable = true
                            valueView.setSelection(valueView.text.length)
                            DpUtils.showKeyboard(valueView.context, valueView, false)
                        }
                    }
                }
            }
            else -> {
                QvMenu.onItemClick(target as QvListView, owner as QvMenu, adapter, view, position)

            }
        }
    }

    override fun d(adapter: g4.d_2, view: View, position: Int) {
        when (branch) {
            else -> {
                val kr = target as FvExtend
                val lt = owner as ListView
                // Every branch takes this path. Only a tap on the R.id.button view triggers the
                // long-click handling.
                if(view.id == R.id.button)
                {
                    val x = lt.downX
                    val y = ViewUtils.getY(view).toFloat()
                    kr.onLongClick(x,y,lt, position)
                }

            }
        }
    }

    /**
     * ExoPlayer ListenerSet event: `target` is the event time and `owner` the payload. Any branch
     * other than 3, 4 or 5 is treated as a video size change.
     */
    override fun invoke(listener: Any) {
        when (branch) {
            3 -> {
                val eventTime = target as y4.b_2.a_2
                val playbackParameters = owner as PlaybackParameters
                val analyticsListener = listener as y4.b_2
                analyticsListener.onPlaybackParametersChanged(eventTime, playbackParameters)

            }

            4 -> {
                val eventTime = target as y4.b_2.a_2
                val metadata = owner as s5.a_2
                val analyticsListener = listener as y4.b_2
                analyticsListener.onMetadata(eventTime, metadata)

            }

            5 -> {
                val eventTime = target as y4.b_2.a_2
                val error = owner as Exception
                val analyticsListener = listener as y4.b_2
                analyticsListener.onVideoCodecError(eventTime, error)

            }

            else -> {
                val eventTime = target as y4.b_2.a_2
                val videoSize = owner as v6.o_2
                val analyticsListener = listener as y4.b_2
                analyticsListener.onVideoSizeChanged(eventTime, videoSize)
                // Both overloads are called, so a listener overriding only one of them still gets
                // the change.
                analyticsListener.onVideoSizeChanged(
                    eventTime,
                    videoSize.c,
                    videoSize.d,
                    videoSize.f,
                    videoSize.g
                )

            }
        }
    }

}
