/*
 * Supplies the list view for each extension group and fills it from the LitePal KuoZhanSql table.
 * createGroupList builds an empty list with item click, long-click and child click listeners bound
 * to the FvExtend page. bindGroupList then queries the group's rows and turns each into a ListItem
 * through FvExtend.bindExtendItem.
 */
package cn.obsavan.page.settings;

import android.content.Context;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.extend.pages.KrMoreListener;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.page.ivue.listview.ListView;

import com.tugoubutu.liulanqi.R;

import java.util.List;

import cn.obsavan.toolutils.listview.ListAdapter;

import org.jetbrains.annotations.NotNull;
import org.litepal.FluentQuery;
import org.litepal.LitePal;

public final class ExtendListProvider implements GroupAdapter.GroupCallback {
    public final FvExtend extend;

    @Override
    @NotNull
    public ListView createGroupList() {
        Context context = extend.getContext();
        ListView listLayout = new ListView(context, null);
        listLayout.setupAdapter(R.layout.fv_extend_manger_item, 2, false);

        // The adapter is fetched again before each listener, and each listener is skipped if
        // getNAdapter returns null.
        ListAdapter adapter = listLayout.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new ListActionListener(extend, listLayout));
        }

        adapter = listLayout.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemLongClickListener(new KrMoreListener(extend, listLayout, 3));
        }

        adapter = listLayout.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemChildClickListener(new FvExtendItemListener(extend, listLayout));
        }

        return listLayout;
    }

    public ExtendListProvider(FvExtend fvExtend) {
        extend = fvExtend;
    }

    @Override
    public void bindGroupList(long groupId, @NotNull ListView view) {
        FluentQuery query;
        List<KuoZhanSql> sqls;

        // -1: recently used, -2: recently installed, otherwise a group id
        if (groupId == -1) {
            // At most 6 rows with type "1", newest syTime first.
            query = LitePal.limit(6).order("syTime desc").where("type=?", "1");
        } else if (groupId == -2) {
            // The 30 rows with the latest azTime, taken from any group and of any type.
            query = LitePal.order("azTime desc").limit(30);
        } else {
            // The sort order comes from the page, and the id is concatenated into the where
            // clause; for groupId 5 the clause is "groupId=5".
            query = LitePal.order(extend.getSortStr()).where("groupId=" + groupId);
        }
        sqls = query.find(KuoZhanSql.class);

        List<KuoZhanSql> fin = sqls;
        // Items are cleared before adding, so rebinding replaces the list rather than appending to
        // it; a null result leaves the list empty.
        view.clearItems();
        if (fin != null) {
            FvExtend fvExtend = extend;
            for (KuoZhanSql k : fin) {
                ListItem item = new ListItem();
                fvExtend.bindExtendItem(item, k);
                view.addItem(item);
            }
        }
    }
}
