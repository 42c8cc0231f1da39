package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref

/**
 * 输入法动画辅助函数
 * 提供处理输入法弹出/收起动画的工具方法
 */

/**
 * 判断输入法是否正在显示，取不到状态时返回 false
 *
 * @param view 用于获取状态的视图
 */
fun isImeVisible(view: View): Boolean {
    // Returns false when no insets state is available.
    return ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
}

/**
 * 设置输入法动画监听（处理 keyboard 弹出动画）
 *
 * @param dialog 对话框实例，用于访问 Window 和 DecorView
 * @param anchorView 锚定视图，按其底部位置计算偏移
 * @param contentView 内容视图，需要平移或改变底部 padding 的视图
 * @param focusView 焦点视图，未使用
 * @param bottomOffset 底部偏移量（像素），输入框与键盘之间的间距
 * @param usePadding 是否使用 padding 替代 translation
 * @param onProgress 偏移回调（可为 null），参数为当前偏移量，动画结束时为 0
 * @return 对话框没有 Window 时返回 null
 */
fun installImeAnimation(
    dialog: Dialog,
    anchorView: View?,
    contentView: View?,
    focusView: View?,
    bottomOffset: Int,
    usePadding: Boolean,
    onProgress: ((Float) -> Unit)?
): Unit? {
    // Returns null when the dialog has no window, otherwise Unit.
    return dialog.window?.let { window ->
        if (!isImeVisible(window.decorView)) {
            // 输入法未显示，使用 SoftInputLayoutListener 处理
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Each install gets its own state holders, so two dialogs never share them.
            val isFocused = Ref.BooleanRef()
            val isImeVisible = Ref.BooleanRef()
            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(
                SoftInputLayoutListener(
                    anchorView,
                    contentView,
                    window,
                    bottomOffset,
                    isImeVisible,
                    null,
                    isFocused,
                    onProgress
                )
            )
        } else {
            // 输入法已显示，使用 WindowInsetsAnimation 处理动画
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val isFocused = Ref.BooleanRef()
            val isImeVisible = Ref.BooleanRef()
            val anchorBottom = Ref.IntRef()
            val animationRef = Ref.ObjectRef<WindowInsetsAnimationCompat>()
            val translationRef = Ref.FloatRef()
            // The focus view is passed as null, so the callback's focus check always succeeds.
            val callback = ImeAnimationCallback(
                anchorView,
                contentView,
                isImeVisible,
                window,
                animationRef,
                isFocused,
                null,
                anchorBottom,
                onProgress,
                bottomOffset,
                usePadding,
                translationRef,
            )
            // androidx dispatches the insets animation itself (the platform callback from API 30,
            // an apply-insets listener before).
            ViewCompat.setWindowInsetsAnimationCallback(window.decorView, callback)
        }
        Unit
    }
}
