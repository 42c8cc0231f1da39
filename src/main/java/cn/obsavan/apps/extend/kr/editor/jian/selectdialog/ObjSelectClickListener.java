package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.view.View;
import android.view.ViewGroup;

import app.script.ast.ScriptNode;
import cn.obsavan.apps.extend.mk.ClassAttr;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.TagListView;

import com.bumptech.glide.load.engine.n_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * For kind 0, owner is a JianObjSelectView, arg a ScriptNode and item a ClassAttr. For other
 * kinds, owner is a TagListView, arg the clicked View and item a ListItem.
 */
public final class ObjSelectClickListener implements View.OnClickListener {
    public final int kind;

    public final Object owner;
    public final Object arg;
    public final Object item;

    public ObjSelectClickListener(ViewGroup owner, Object arg, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.item = item;
    }

    @Override
    public final void onClick(android.view.View p0) {
        switch(this.kind) {
            case 0:
                JianObjSelectView ths = (JianObjSelectView) owner;
                ScriptNode itemNode = (ScriptNode) arg;
                ClassAttr content = (ClassAttr) item;
                n_2.i(ths, "this$0");

                // onSelect runs before the list call and the selection below.
                Function0<Boolean> go = ths.onSelect;
                if (go != null) {
                    go.invoke();
                }

                ListView listView = ths.listView;
                // Passes the last index; with an empty list this is -1.
                listView.re(listView.getList().size() - 1);

                ths.selectItem(itemNode, null, content, false);
                return;
            default:
                ListItem listItem = (ListItem) item;
                View view = (View) arg;
                TagListView tagListView = (TagListView) owner;

                n_2.i(tagListView, "this$0");
                n_2.i(listItem, "$item");

                Function3 handler;
                if ((handler = tagListView.onItemClickListener) != null) {
                    // The view's id is passed along so the handler can tell which child was
                    // clicked.
                    handler.invoke(view, view.getId(), listItem);
                }
        }
    }
}
