package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page once its last row shows, while more pages exist and none
 * is loading. Touches go first to an onTouchEventListener.
 */
public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface onTouchEventListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    private OnLoadMoreListener loadMoreListener;
    private onTouchEventListener touchListener;
    /**
     * false until the first onLoadComplete(true), so no page is requested before that.
     */
    private boolean hasMore;
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && hasMore && !loading && loadMoreListener != null) {
                    // Set before the call, so further scroll events cannot request the same page
                    // again until onLoadComplete.
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnTouchEventListener(onTouchEventListener listener) {
        touchListener = listener;
    }

    /** Ends the current load; hasMore tells whether another page exists. */
    public void onLoadComplete(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch the listener handles, by returning true, never reaches the list itself.
        return touchListener != null && touchListener.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
