/*
 * A shared click listener that ignores every click.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View it) {
        // 点击不做任何处理
    }
}
