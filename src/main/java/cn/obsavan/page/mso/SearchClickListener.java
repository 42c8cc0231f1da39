/*
 * Click listener whose action is chosen by kind: kind 0 asks the Mg router to load the ":搜索设置"
 * command, and any other kind ignores the click. Of the two shared instances, only
 * settingsListener does anything; clicks through defaultListener have no effect.
 */
package cn.obsavan.page.mso;

import android.view.View;

import cn.obsavan.apps.luyou.Mg;

public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public static final SearchClickListener settingsListener = new SearchClickListener(0);
    public static final SearchClickListener defaultListener = new SearchClickListener(1);

    public SearchClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        Mg pageRouter;
        String cmd;
        switch (this.kind) {
            case 0:
                pageRouter = Mg.INSTANCE;
                cmd = ":搜索设置";
                break;
            default:
                return;
        }
        pageRouter.postLoad(cmd);
    }
}
