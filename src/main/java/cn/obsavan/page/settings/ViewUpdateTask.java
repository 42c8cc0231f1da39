/*
 * Runs one of two UI updates, chosen by the constructor that was used. Kind 0 switches a
 * CheckUpView between its in-progress and complete states and sets its value text. Kind 1 passes a
 * context, a view and a flag to DimenUtils.hideKeyboard. The fields are stored as Object and cast
 * back in run according to kind.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.utils.DimenUtils;

import com.tugoubutu.liulanqi.R;

public final class ViewUpdateTask implements Runnable {
    // 0: update the check progress of a CheckUpView, otherwise forward to DimenUtils
    public final int kind;
    public final Object target;
    public final Object value;
    public final boolean flag;

    /**
     * The two constructors differ in parameter order: (Context, View, boolean) gives kind 1 and
     * (boolean, CheckUpView, String) gives kind 0.
     */
    public ViewUpdateTask(Context target, View value, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    public ViewUpdateTask(boolean flag, FvExtendShop.CheckUpView target, String value) {
        this.kind = 0;
        this.flag = flag;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                FvExtendShop.CheckUpView view = (FvExtendShop.CheckUpView) this.target;
                String displayValue = (String) this.value;
                // When flag is true the progress view is shown and the complete icon hidden; when
                // it is false the opposite is done, and the value text is set in both cases.
                if (this.flag) {
                    // The status text is set only while checking, so on false it keeps its earlier
                    // value.
                    view.findViewById(R.id.iconComplete).setVisibility(View.GONE);
                    view.findViewById(R.id.viewProgress).setVisibility(View.VISIBLE);
                    view.valueText.setText(displayValue);
                    ((TextView) view.statusView.findViewById(R.id.text)).setText("检测中");
                } else {
                    view.findViewById(R.id.iconComplete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.viewProgress).setVisibility(View.GONE);
                    view.valueText.setText(displayValue);
                }
                return;
            }
            default:
                // The flag is passed through unchanged, and the stored objects must be a Context
                // and a View for these casts to succeed.
                DimenUtils.hideKeyboard((Context)this.target, (View)this.value, this.flag);
                return;
        }
    }
}
