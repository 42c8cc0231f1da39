/*
 * Exposes the stop-and-return button label as a reusable Row content lambda.
 */
package cn.obsavan.page.web

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

val tipsViewLambda: @Composable RowScope.() -> Unit = { TipsViewButtonLambda() }
