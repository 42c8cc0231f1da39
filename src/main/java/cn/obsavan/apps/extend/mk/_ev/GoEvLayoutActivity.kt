package cn.obsavan.apps.extend.mk._ev

import android.content.Intent
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity

/**
 * Opens the card's layout in the layout editor (QrEvLayoutActivity), with the view at [path]
 * selected ("" for none). The layout the editor closes with (result code 12) replaces the card's.
 */
class GoEvLayoutActivity(private val card: EvCard, private val path: String) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val intent = Intent(ctx, QrEvLayoutActivity::class.java)
        intent.putExtra("codeTmpSign", Mg.saveTmp(card.evView.CODE))
        intent.putExtra("qid", card.host.id)
        intent.putExtra("path", path)
        (ctx as? MainActivity)?.activityResultCallback = { _, resultCode, data ->
            if (resultCode == 12) {
                data?.getStringExtra("resultTmpSign")?.let { card.evView.showLayout(Mg.resolveTmpSign(it)) }
            }
        }
        ctx.startActivityForResult(intent, 12)
    }
}
