/*
 * Handles the answer to a delete confirmation for one child row.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

internal class ChildDeleteConfirm(private val owner: QrGunDongMianBan,
                                  private val position: Int
) :(Int)->Unit{
    override fun invoke(i: Int) {
        // Only answer 0 removes the row; other answers leave the list unchanged.
        when(i){
            0->{
                owner.childPanel().listView.removeItem(position)
            }
        }
    }
}
