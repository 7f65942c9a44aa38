package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

/**
 * A refresh button paired with a progress view: while refreshing the progress shows in place of
 * the button, and a tap on the button asks the listener to refresh.
 */
public class RefreshView {

    private final View refreshButton;
    private final View progress;
    private Runnable onRefresh;
    private boolean refreshing;

    public RefreshView(View refreshButton, View progress) {
        this.refreshButton = refreshButton;
        this.progress = progress;
        refreshButton.setOnClickListener(v -> {
            if (!refreshing && onRefresh != null) {
                onRefresh.run();
            }
        });
        setRefreshing(false);
    }

    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        if (progress != null) {
            progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }
}
