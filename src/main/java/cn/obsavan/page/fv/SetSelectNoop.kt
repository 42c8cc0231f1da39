/*
 * An activity callback that does nothing when invoked, kept as a single shared instance.
 */
package cn.obsavan.page.fv

object SetSelectNoop : (cn.obsavan.ativitity.ActivityContext)->Unit{
    override fun invoke( it: cn.obsavan.ativitity.ActivityContext ) {

    }
}
