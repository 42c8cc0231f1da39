/*
 * Menu handler for a short packed string. Choice 0 copies enstr to the clipboard and shows a
 * copied toast; other indexes do nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

internal class PackShortCopy(
    private val enstr: String
) : Function1<Int, Unit> {
    override fun invoke(m: Int) {
        when (m) {
            0 -> {
                DimenUtils.copyText(App.context,enstr)
                App.echo(App.getString(R.string.已复制文本))
            }
        }
    }
}
