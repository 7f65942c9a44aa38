/*
 * Turns a TextView into a filter picker: it starts on the first filter name, and each tap opens a
 * single-choice dialog with the current pick checked. Choosing a different entry updates the
 * remembered pick and the label, then calls the listener; choosing the checked one only closes the
 * dialog.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/** A tap on the anchor TextView opens the filter dialog (0 全部, 1 有图, 2 我的); the pick goes to the listener. */
public class CommentFilterDialogController {

    public interface OnFilterClickListener {
        void onSelect(int index);
    }

    /**
     * Index into the comment_filters array; it lasts across dialogs, so each new dialog opens on
     * the last choice.
     */
    private int selected = 0;

    public CommentFilterDialogController(final Activity activity, View anchor, final OnFilterClickListener listener) {
        final String[] filters = activity.getResources().getStringArray(R.array.comment_filters);
        // The anchor must be a TextView, since the chosen filter name is written into it.
        final TextView label = (TextView) anchor;
        label.setText(filters[0]);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setTitle(R.string.comment_filter_title)
                        .setSingleChoiceItems(filters, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which != selected) {
                                    selected = which;
                                    label.setText(filters[which]);
                                    listener.onSelect(which);
                                }
                            }
                        }).show();
            }
        });
    }
}
