/*
 * Draws one centered text label with fixed padding and a 14sp font, meant to sit inside a Row.
 */
package cn.obsavan.page.web

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.z_2
import androidx.compose.ui.text.font.s_2
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Label of the button that stops loading and returns to the previous page. */
@Composable
internal fun RowScope.TipsViewButtonLambda() {
    // Padding is 20dp on the left and right and 6dp on the top and bottom; color and weight come
    // from z_2.d and s_2.f.
    Text(
        "停止访问并返回上一页",
        Modifier.padding(20.dp, 6.dp, 20.dp, 6.dp),
        color = z_2.d,
        fontSize = 14.sp,
        fontWeight = s_2.f,
        textAlign = TextAlign.Center
    )
}
