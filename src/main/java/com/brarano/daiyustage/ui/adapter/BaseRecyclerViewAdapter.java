/*
 * Generic RecyclerView adapter that inflates one layout per row and leaves binding to subclasses
 * through bindDataToItemView. It reads the caller's list directly, so callers change the list and
 * then notify. A row click is resolved to the item at the holder's current position. It also keeps
 * a load-more flag and pushes it to the attached RichRecyclerView, whichever of the two setters
 * runs first.
 */
package com.brarano.daiyustage.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarano.daiyustage.ui.view.RichRecyclerView;

import java.util.List;

/**
 * 列表适配器基类:每行一个数据项,子类在 bindDataToItemView 里填充;没有头部
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewAdapter.MyRVViewHolder> {

    private final Context context;
    private final List<?> data;          //调用方持有并修改的同一个列表
    private final int itemLayoutRes;
    private OnRVItemClickListener onItemClickListener;
    private boolean canLoadMore;
    private RichRecyclerView ptRecyclerView;

    public BaseRecyclerViewAdapter(Context context, List<?> data, int itemLayoutRes) {
        this.context = context;
        this.data = data;
        this.itemLayoutRes = itemLayoutRes;
    }

    protected abstract void bindDataToItemView(MyRVViewHolder holder, Object item);

    @Override
    public MyRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        // Every holder created is a SparseArrayViewHolder, so subclasses can cast the holder in
        // bindDataToItemView to use getView and setText.
        final SparseArrayViewHolder holder = new SparseArrayViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after inserts or removals. NO_POSITION, which occurs while a
                // layout is pending or after the row is removed, is skipped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onClick(v, data.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyRVViewHolder holder, int position) {
        bindDataToItemView(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnRVItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //是否允许滑到底部时加载更多,交给所在的列表控件
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // If no list view is attached yet, the flag is kept and applied later by
        // setPTRecyclerView.
        if (ptRecyclerView != null) {
            ptRecyclerView.setCanLoadMore(canLoadMore);
        }
    }

    public void setPTRecyclerView(RichRecyclerView ptRecyclerView) {
        this.ptRecyclerView = ptRecyclerView;
        // Passing null here throws, since the view is used right away.
        ptRecyclerView.setCanLoadMore(canLoadMore);
    }

    public static class MyRVViewHolder extends RecyclerView.ViewHolder {
        public MyRVViewHolder(View itemView) {
            super(itemView);
        }
    }

    //按id缓存行内的控件
    public static class SparseArrayViewHolder extends MyRVViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();

        public SparseArrayViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int viewId) {
            // The first lookup for an id uses findViewById; the view found is cached so later
            // binds skip the search.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public SparseArrayViewHolder setText(int viewId, String text) {
            ((TextView) getView(viewId)).setText(text);
            return this;
        }
    }

    public interface OnRVItemClickListener {
        void onClick(View view, Object item, int position);
    }
}
