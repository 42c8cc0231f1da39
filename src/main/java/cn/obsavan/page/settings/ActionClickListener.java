package cn.obsavan.page.settings;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewPosition;

import com.bumptech.glide.load.engine.n_2;
import com.tugoubutu.liulanqi.R;

/**
 * Shared click listeners told apart by kind: 0 runs the backup handler; any other value shows the
 * add-download menu.
 */
public final class ActionClickListener implements View.OnClickListener {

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
                FvBackups$4.onClick(view);
                break;
            default:
                int defaultPosition = FvDownload.DEFAULT_POSITION;


                DiaUtils dia = DiaUtils.INSTANCE;

                // The choice menu is placed at the clicked view's screen coordinates.
                Number number = ViewPosition.getX(view);

                n_2.h(number, "getX(it)");

                float x = number.floatValue();

                number = ViewPosition.getY(view);

                n_2.h(number, "getY(it)");

                dia.showChoiceStrings(x, number.floatValue(), FvDownload$1$1.INSTANCE, App.companion.getString2(R.string.添加下载任务));
                break;
        }
    }
}
