/*
 * Vertical RecyclerView that calls a load-more listener once when scrolling down brings the last
 * item into view. init installs the linear layout manager and the scroll listener, so load-more
 * works only after init. Loading fires only while canLoadMore is true, a flag the adapter base
 * class pushes in. The atEnd flag stops repeat calls until the last item leaves view or new items
 * are added.
 */
package com.brarano.daiyustage.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.brarano.daiyustage.ui.adapter.BaseRecyclerViewAdapter;

/**
 * 竖直列表,滑到最后一项时回调加载更多
 */
public class RichRecyclerView extends RecyclerView {

    private PTLoadMoreListener loadMoreListener;
    private boolean canLoadMore;
    private boolean atEnd;                  //上次滑动时最后一项是否可见
    private ItemDecoration divider;

    public RichRecyclerView(Context context) {
        super(context);
    }

    public RichRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on init having set a LinearLayoutManager; any other manager
                // would throw here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int count = layoutManager.getItemCount();
                // Example: with 20 items, the end is reached when index 19 is visible; an empty
                // list never counts as the end.
                boolean reached = count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1;
                // 向上滑动到底部时只回调一次,新数据加载后重新计数
                if (reached && !atEnd && dy > 0 && canLoadMore && loadMoreListener != null) {
                    loadMoreListener.loadMore();
                }
                // atEnd is stored on every scroll. After new items are appended, the last visible
                // index is no longer the end, so the next arrival at the bottom fires again.
                atEnd = reached;
            }
        });
    }

    public void setLoadMoreListener(PTLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setRecyclerAdapter(BaseRecyclerViewAdapter adapter) {
        setAdapter(adapter);
    }

    //行间分割线,高度为像素
    public void setDividerHeight(final int height) {
        // Removing the old divider first keeps repeated calls from stacking gaps.
        if (divider != null) {
            removeItemDecoration(divider);
        }
        divider = new ItemDecoration() {
            private final Paint paint = new Paint();

            {
                paint.setColor(0xffe5e5e5);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Leaves height pixels below every item, which onDraw then fills with a solid bar.
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                }
            }
        };
        addItemDecoration(divider);
    }

    public interface PTLoadMoreListener {
        void loadMore();
    }
}
