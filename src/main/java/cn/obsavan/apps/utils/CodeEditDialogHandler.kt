/*
 * Inflates the code-editor dialog layout with the given activity. It then hands App.withActivity a
 * NewViewInit that carries that view and a CodeEditDialogAction built from the type, initial text
 * and callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R

/**
 * 代码编辑对话框处理器
 *
 * 提供显示代码编辑对话框的功能
 */
internal class CodeEditTouchDismissDialogr(
    private val type: String,
    private val value: String,
    private val callback: (String) -> Unit
) : (AppCompatActivity) -> Unit {
    override fun invoke(ctx: AppCompatActivity) {
        val view = View.inflate(ctx, R.layout.widget_coder_dialog, null)
        App.withActivity(NewViewInit(view, CodeEditDialogAction(view, type, value, callback)))
    }
}
