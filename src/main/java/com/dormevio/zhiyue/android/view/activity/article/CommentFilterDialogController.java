package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/** A tap on the anchor TextView opens the filter dialog (0 全部, 1 有图, 2 我的); the pick goes to the listener. */
public class CommentFilterDialogController {

    public interface OnFilterClickListener {
        void onSelect(int index);
    }

    private int selected = 0;

    public CommentFilterDialogController(Activity activity, View anchor, OnFilterClickListener listener) {
        String[] filters = activity.getResources().getStringArray(R.array.comment_filters);
        TextView label = (TextView) anchor;
        label.setText(filters[0]);
        anchor.setOnClickListener(v -> new AlertDialog.Builder(activity).setTitle(R.string.comment_filter_title)
                .setSingleChoiceItems(filters, selected, (dialog, which) -> {
                    dialog.dismiss();
                    if (which != selected) {
                        selected = which;
                        label.setText(filters[which]);
                        listener.onSelect(which);
                    }
                }).show());
    }
}
