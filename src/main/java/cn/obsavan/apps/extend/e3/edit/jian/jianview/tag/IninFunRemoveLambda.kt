/*
 * On confirmation index 0, it removes the child at curPos and, when itemPos is above 4, also the
 * child just before it; for example, curPos 6 removes 6, then 5.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

class IninFunRemoveLambda(
        private val contentView: JianTagContentView,
        private val curPos:Int,
        private val itemPos:Int
):(Int) -> Unit {
    override fun invoke(it: Int) {
        if (it == 0){
            contentView.removeViewAt(curPos)
            if(itemPos>4)
                contentView.removeViewAt(curPos-1)
        }
    }
}
