/*
 * Stores a code editor result on the item, both code and index, then redraws the row at position.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.nr19.u.view.list.list_ed.EdListItem

class PuTongLieBiaoEditCallback(
    private val owner: PuTongLieBiaoAttr,
    private val item: EdListItem,
    private val position: Int
) : Function1<CodeEditResult, Unit> {
    override fun invoke(result: CodeEditResult) {
        item.value = result.code
        item.valueType = result.index
        owner.getAttr().listView.re(position)
    }
}
