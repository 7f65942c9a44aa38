package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * A tap on the anchor opens a dialog of the comment filters (0 全部, 1 有图, 2 我的); the one
 * picked is shown on the anchor and passed to the listener.
 */
public class CommentFilterDialogController {

    public interface OnFilterClickListener {
        void onSelect(int index);
    }

    private final Activity activity;
    private final View anchor;
    private final OnFilterClickListener listener;
    private final String[] filters;
    private int selected = 0;

    public CommentFilterDialogController(Activity activity, View anchor, OnFilterClickListener listener) {
        this.activity = activity;
        this.anchor = anchor;
        this.listener = listener;
        this.filters = activity.getResources().getStringArray(R.array.comment_filters);
        showSelected();
        anchor.setOnClickListener(v -> showDialog());
    }

    private void showSelected() {
        if (anchor instanceof TextView) {
            ((TextView) anchor).setText(filters[selected]);
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.comment_filter_title)
                .setSingleChoiceItems(filters, selected, (dialog, which) -> {
                    dialog.dismiss();
                    if (which != selected) {
                        selected = which;
                        showSelected();
                        listener.onSelect(which);
                    }
                }).show();
    }
}
