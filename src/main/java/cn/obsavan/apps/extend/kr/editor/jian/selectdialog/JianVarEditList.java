/*
 * Shows editable variables as draggable list rows, each with a name, a value, and up, down and
 * delete buttons. The constructor installs the row adapter, a child-click dispatcher and a
 * drag/swipe touch helper, in that order, because the later steps read the adapter back through
 * getNAdapter. Each row's value text is coloured according to the runtime type of its value. get()
 * gathers the rows back into an EONObject, and toString serialises that object.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.script.ast.RawTextNode;
import app.script.ast.ScriptNode;

import cn.obsavan.apps.extend.script.app.ColorPalette;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext;
import cn.obsavan.toolutils.listview.ItemAdapter;
import cn.obsavan.toolutils.listview.ListRow;
import cn.obsavan.toolutils.listview.ListView;
import cn.obsavan.utils.DimenUtils;

import com.tugoubutu.liulanqi.R;

import kotlin.jvm.internal.Intrinsics;

import cn.obsavan.toolutils.listview.ListViewHolder;

import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback;

import app.eex.value.NumberValue;
import app.eex.value.StringValue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 变量修改面板
 */
public final class JianVarEditList extends ListView {
    @Nullable
    public JianEditViewContext editContext;

    public JianVarEditList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        // The adapter is built over the list returned by getList(), which get() later iterates to
        // collect the results.
        VarEditAdapter adapter = new VarEditAdapter(R.layout.kr_jian_dialog_sel_var_eon_edit_item, getList());

        applyAdapter(adapter, 1, false, false);

        ItemAdapter aAdapter = getNAdapter();
        if (aAdapter != null) {
            aAdapter.setOnItemChildClickListener(new ListenerDispatcher(this, 0));

            // convert copies these ids onto every row, so a child view whose id is not listed
            // here never reaches the child-click listener.
            aAdapter.childClickIds = new int[]{R.id.btnUp, R.id.btnDown, R.id.btnDelete, R.id.ttName, R.id.ttValue};
        }

        // checkNotNull throws if applyAdapter left no adapter, and the cast relies on that adapter
        // being the VarEditAdapter created above, which DragSwipeCallback needs as its move
        // listener.
        ItemAdapter currentAdapter = getNAdapter();
        Intrinsics.checkNotNull(currentAdapter);
        VarEditAdapter dragAdapter = (VarEditAdapter) currentAdapter;

        int sizeLarge = DimenUtils.dp2px(120);
        int sizeSmall = DimenUtils.dp2px(60);

        // ItemTouchHelper handles drag and swipe gestures on this list itself.
        new ItemTouchHelper(new DragSwipeCallback(dragAdapter, sizeLarge, sizeSmall)).attachToRecyclerView(this);

        ItemAdapter adapter2 = getNAdapter();
        Intrinsics.checkNotNull(adapter2);
    }


    public static final class VarEditAdapter extends ItemAdapter implements DragSwipeCallback.OnItemMoveListener {
        public VarEditAdapter(int layoutId, @NotNull List<ListRow> data) {
            super(layoutId, data);
        }

        @Override
        public void convert(@NotNull ListViewHolder helper, @NotNull ListRow data) {
            if (helper == null || data == null) return;

            if (childClickIds != null) {
                // Each row receives its own copy of the id array, so no row shares the adapter's
                // array with another.
                helper.addOnClickListener(Arrays.copyOf(childClickIds, childClickIds.length));
            }

            helper.setText(R.id.ttName, data.getName());

            TextView ttValue = (TextView) helper.getView(R.id.ttValue);
            Object value = data.getValue();
            String val = "";

            // The branches are checked in order: StringValue uses the secondary colour,
            // NumberValue uses bright blue with its number as text (for example 3 shows "3"),
            // RawTextNode uses red when tagged "js" and primary otherwise, and anything else uses
            // primary with String.valueOf, so a null value shows "null".
            if (value instanceof StringValue) {
                ttValue.setTextColor(ColorPalette.secondaryColor);
                val = ((StringValue) value).getText();
            }else if (value instanceof NumberValue) {
                ttValue.setTextColor(ColorPalette.brightBlueColor);
                val = ((NumberValue) value).getValue().toString();
            } else if (value instanceof RawTextNode) {
                RawTextNode node = (RawTextNode) value;

                if (Objects.equals(node.getTag(), "js")) {
                    ttValue.setTextColor(ColorPalette.redColor);
                } else {
                    ttValue.setTextColor(ColorPalette.primaryColor);
                }

                val = node.getText();
            }else {
                ttValue.setTextColor(ColorPalette.primaryColor);
                val = String.valueOf(value);
            }
            ttValue.setText(val);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

        }
    }

    @Override
    @NotNull
    public String toString() {
        // A fresh EONObject is built on every call, so the string always reflects the rows as they
        // are now.
        return get().toString();
    }

    /**
     * 返回当前修改的所有值
     */
    @NotNull
    public final EONObject get() {
        EONObject eon = new EONObject();

        // Rows with a null value, an empty name, or a value that is not a ScriptNode are left out
        // of the result.
        for (ListRow item: getList()) {
            String key = item.getName();
            Object value = item.getValue();
            if (value == null) continue;
            if (key.length() > 0 && value instanceof ScriptNode) eon.put(key, value);
        }

        return eon;
    }

    @Nullable
    public final JianEditViewContext getEditContext() {
        return editContext;
    }

    public final void setEditContext(@Nullable JianEditViewContext editContext) {
        this.editContext = editContext;
    }


}
