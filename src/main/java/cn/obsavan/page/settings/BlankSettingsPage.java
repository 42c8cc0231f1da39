/*
 * Builds a settings page whose content is an empty vertical LinearLayout with the R.color.back
 * background, under a fixed title string.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.widget.LinearLayout;

import com.tugoubutu.liulanqi.R;

import org.jetbrains.annotations.NotNull;

public final class BlankSettingsPage extends TitleFrame {
    public BlankSettingsPage(@NotNull Context context) {
        super(context, null);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundResource(R.color.back);
        setView(ll);
        setName("tetetetetete");
    }
}
