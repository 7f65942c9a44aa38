package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page once the last row comes into view, while more pages
 * exist and no page is being loaded. Touches are shown first to an onTouchEventListener.
 */
public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface onTouchEventListener {
        /** Returns true to consume the touch. */
        boolean onTouchEvent(MotionEvent ev);
    }

    private OnLoadMoreListener loadMoreListener;
    private onTouchEventListener touchListener;
    private boolean hasMore;
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /** Starts loading the next page if there is one and none is loading. */
    public void loadMore() {
        if (hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnTouchEventListener(onTouchEventListener listener) {
        this.touchListener = listener;
    }

    /** Marks the current load as finished; hasMore tells whether another page exists. */
    public void onLoadComplete(boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
