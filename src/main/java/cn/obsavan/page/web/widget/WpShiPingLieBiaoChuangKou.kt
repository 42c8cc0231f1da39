/*
 * A bottom sheet that lists videos passed in through its arguments and lets the user act on each
 * entry. Its resume action reads the referer, title and serialized item list, shortens the title,
 * builds a ListView on the row layout and routes clicks on the row buttons by view id. Most
 * buttons dismiss the sheet and then play, download, float-play or show the URL dialog, while the
 * more button first opens a choice menu.
 */
package cn.obsavan.page.web.widget

import android.content.Intent
import android.net.Uri
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.BottomDialogFragment
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.copyToClipboard
import cn.obsavan.utils.ViewUtils
import cn.obsavan.toolutils.listview.ListAdapter
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R

class WpShiPingLieBiaoChuangKou: BottomDialogFragment() {
    init {
        // Both sign and referer are force-unwrapped and listObj is cast, so a missing or mistyped
        // argument throws here; name falls back to empty.
        onResumeAction = {
            val sign = requireArguments().getString("sign")!!
            val obj = requireArguments().getString("referer")!!
            val listObj = requireArguments().getSerializable("listObj") as ArrayList<ListItem>

            var name = requireArguments().getString("name")?:""
            if (name.contains("《")) {
                // Keeps only the text between the first 《 and the following 》, so "abc《Show》x"
                // becomes "Show"; the elvis fallbacks cover either helper returning null.
                name =
                    (name.substringAfter("《") ?: "").substringBefore("》") ?: name
            }

            val lsList = ListView(ctx, null)
            lsList.setBackgroundColor(App.getColor(R.color.back2))

            val itemView = R.layout.fv_webpage_item_videoscreen
            lsList.setupAdapter(itemView)
            lsList.nAdapter?.clickIds = intArrayOf(R.id.btnMore, R.id.btnPlay, R.id.btnDownload, R.id.btnFloat,R.id.btnDlna)
            lsList.nAdapter?.onItemChildClickListener = ListAdapter.ItemChildClickListener k@{ _, v, index ->
                val item = lsList.getItem(index)?:return@k
                // Rows without an item or without a URL are ignored.
                val url = item.url?:return@k
                // Label passed to each action: title Show, row name EP1 and index 0 give
                // "Show-EP1-0".
                val name = name + "-" + lsList.getItemName(index) + "-" + index
                when (v.id) {
                    R.id.btnDlna ->{
                        dismiss()
                        Widget.showNamedUrlDialog(name,url)
                    }
                    R.id.btnPlay -> {
                        dismiss()

                        val header = HashMap<String, String>()
                        header["referer"] = obj
                        App.runOnActivity {
                            Mg.showPage(VideoPage.create(name,url))
                        }

                    }

                    R.id.btnDownload -> {
                        dismiss()

                        WebUtils.download(name,url)
                    }

                    R.id.btnFloat -> {
                        dismiss()

                        val header = HashMap<String, String>()
                        header["referer"] = obj
                        // The referer argument reaches the float player as a request header.
                        FloatPlayerUtils.start(name,url, header)
                    }

                    R.id.btnMore -> {
                        // The menu opens at the tapped button and the sheet closes only after a
                        // choice; indices follow the four labels in order, so 2 and 3 both hand
                        // the URL to an external app.
                        DiaUtils.showChoiceStrings(ViewUtils.getX(v), ViewUtils.getY(v),{
                            dismiss()

                            when(it){
                                0 -> {
                                    copyToClipboard(ctx, url)
                                }

                                1 -> {
                                    Widget.showNamedUrlDialog(App.getString(R.string.网页视频),url)
                                }

                                2,3 -> {
                                    try {
                                        val ctx = ctx
                                        // URLs shorter than five characters are skipped silently;
                                        // if no activity handles the view intent, startActivity
                                        // throws and the toast is shown instead.
                                        if (url.length >= 5) {
                                            val intent = Intent()
                                            intent.action = Intent.ACTION_VIEW
                                            intent.data = Uri.parse(url)
                                            ctx.startActivity(intent)
                                        }
                                    } catch (e: Exception) {
                                        App.toast(App.getString(R.string.没有应用能打开))
                                    }
                                }

                            }

                        }, App.getString(R.string.复制地址),App.getString(R.string.电视投屏), App.getString(R.string.第三方下载), App.getString(R.string.第三方播放))
                    }


                }
            }

            lsList.set(listObj)

            setContent(lsList)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
