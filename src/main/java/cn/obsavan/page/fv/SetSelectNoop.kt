package cn.obsavan.page.fv

/**
 * Accepts the argument and does nothing, for places that need a callback.
 */
object SetSelectNoop : (g.e_2)->Unit{
    override fun invoke( it: g.e_2 ) {

    }
}
