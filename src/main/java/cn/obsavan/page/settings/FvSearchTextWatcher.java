/*
 * Refills the FvE3Help result list whenever the text changes, querying stored E3FunSql rows with
 * type 1 whose name contains the text.
 */
package cn.obsavan.page.settings;

import android.text.Editable;
import android.text.TextWatcher;

import cn.obsavan.apps.sql.E3FunSql;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public final class FvSearchTextWatcher implements TextWatcher {
    public final FvE3Help help;

    public FvSearchTextWatcher(FvE3Help help) {
        this.help = help;
    }

    @Override
    public void afterTextChanged(@Nullable Editable editable) {
        // Because the list is cleared first, an emptied field leaves no results shown.
        this.help.getListContent().clearList();
        boolean empty = false;
        if (editable == null || editable.length() == 0) {
            empty = true;
        }
        if (empty) {
            return;
        }
        // Typing ab runs name like %ab%; a % or _ typed by the user also acts as a LIKE wildcard.
        // The query runs on the thread that delivers text changes.
        List list = LitePal.where("name like ? and type=1", "%" + editable + '%').find(E3FunSql.class);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            FvE3Help.EListView listContent = this.help.getListContent();
            E3FunSql e3FunSql = (E3FunSql) it.next();
            listContent.addFunSql(e3FunSql);
        }
    }

    @Override
    public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
    }
}
