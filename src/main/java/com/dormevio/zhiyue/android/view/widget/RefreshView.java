/*
 * Couples a refresh button and a progress view. A click runs the current onRefresh, and
 * setRefreshing swaps which of the two is shown. The caller must call setRefreshing itself,
 * because clicking does not.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

/** A refresh button with a progress view shown in its place while refreshing. */
public class RefreshView {

    private final View refreshButton;
    private final View progress;
    private Runnable onRefresh;

    public RefreshView(View refreshButton, View progress) {
        this.refreshButton = refreshButton;
        this.progress = progress;
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setOnRefresh does nothing.
                if (onRefresh != null) {
                    onRefresh.run();
                }
            }
        });
    }

    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        // While refreshing the button is GONE, so it cannot be clicked again until
        // setRefreshing(false).
        refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
}
