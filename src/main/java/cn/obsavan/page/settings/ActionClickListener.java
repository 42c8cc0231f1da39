/*
 * Serves as one click listener class with two shared instances chosen by kind. Kind 0 opens the
 * create-backup dialog. Any other kind shows a choice popup at the clicked view's screen position,
 * with a single add-download entry handled by AddDownloadTask.
 */
package cn.obsavan.page.settings;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.BackupsFactory;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewPosition;

import com.tugoubutu.liulanqi.R;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * These shared instances have no per-view state, so one instance can be set on many views.
     */
    public static final ActionClickListener backupClick = new ActionClickListener(0);
    public static final ActionClickListener downloadClick = new ActionClickListener(1);

    public final int kind;

    public ActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                new BackupsFactory().showCreateBackupDialog();
                break;
            default:


                DiaUtils dia = DiaUtils.INSTANCE;

                // The view's X and Y from ViewPosition decide where the popup appears.
                Number number = ViewPosition.getX(view);

                float x = number.floatValue();

                number = ViewPosition.getY(view);

                dia.showChoiceStrings(x, number.floatValue(), AddDownloadTask.INSTANCE, App.companion.getString2(R.string.添加下载任务));
                break;
        }
    }
}
