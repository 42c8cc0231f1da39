package cn.obsavan.toolutils.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's list adapter base: every row is inflated from one layout and bound by convert. It holds
 * the caller's list itself (changes to that list show after a notify call) and reports row clicks,
 * long clicks and clicks on child views registered through ListViewHolder.addOnClickListener.
 */
public abstract class ListAdapter extends RecyclerView.Adapter<ListViewHolder> {

    public interface ItemClickListener {
        void onItemClick(ListAdapter adapter, View view, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(ListAdapter adapter, View view, int position);
    }

    public interface ItemChildClickListener {
        void onItemChildClick(ListAdapter adapter, View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMoreRequested();
    }

    protected int layoutResId;
    /** The context of the list, set when the first row is made. */
    protected Context mContext;
    @SuppressWarnings("rawtypes")
    protected List data;
    private RecyclerView recyclerView;
    private ItemClickListener onItemClickListener;
    private ItemLongClickListener onItemLongClickListener;
    private ItemChildClickListener onItemChildClickListener;
    /** Shown as the only row while data is empty, once set. */
    private View emptyView;
    /** Called when the last row is bound, while load-more is on, more may follow and none is loading. */
    public LoadMoreListener loadMoreListener;
    public boolean loadMoreEnable;
    public boolean nextLoadEnable = true;
    public boolean loading;
    private static final int EMPTY_VIEW = 0x10000555;

    public ListAdapter(int layoutResId, List<?> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public ListAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one row; item is data[position]. */
    public abstract void convert(ListViewHolder holder, Object item);

    @SuppressWarnings("unchecked")
    public List<Object> getData() {
        return data;
    }

    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<?> list) {
        data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addData(Object item) {
        data.add(item);
        if (emptyView != null && data.size() == 1) notifyDataSetChanged();
        else notifyItemInserted(data.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public void addData(int position, Object item) {
        data.add(position, item);
        if (emptyView != null && data.size() == 1) notifyDataSetChanged();
        else notifyItemInserted(position);
    }

    public void remove(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        if (emptyView != null && data.isEmpty()) notifyDataSetChanged();
        else notifyItemRemoved(position);
    }

    /** Sets this adapter on the RecyclerView and remembers it for getViewByPosition. */
    public void bindToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
    }

    /** The page asked for has come in; the next one may be asked for. */
    public void loadMoreComplete() {
        loading = false;
        nextLoadEnable = true;
    }

    /** Nothing more to load. */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        nextLoadEnable = false;
    }

    /** The view with viewId in the row shown at position, or null when that row is not on screen. */
    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (!(holder instanceof ListViewHolder)) return null;
        return ((ListViewHolder) holder).getViewOrNull(viewId);
    }

    /** Rows shown above the data (none here; MultiItemAdapter has a header row). */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        onItemClickListener = listener;
    }

    public ItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public ItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** Makes the holder of a new row; subclasses with their own holder type override it. */
    protected ListViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            return new ListViewHolder(emptyView);
        }
        ListViewHolder holder = createDefaultViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
            return onItemLongClickListener != null && position >= 0
                    && onItemLongClickListener.onItemLongClick(this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) return;
        convert(holder, getItem(position));
        if (loadMoreEnable && nextLoadEnable && !loading && loadMoreListener != null
                && position == data.size() - 1) {
            loading = true;
            loadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return emptyView != null && data.isEmpty() ? EMPTY_VIEW : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return emptyView != null && data.isEmpty() ? 1 : data.size();
    }
}
