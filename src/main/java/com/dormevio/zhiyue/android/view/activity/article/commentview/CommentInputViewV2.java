/*
 * Binds the comment footer's views: the emoticon text field, the send button, two buttons that
 * toggle the emoticon and picture panels, and a strip of picture previews. At most one panel is
 * open at a time: opening one hides the others and the soft keyboard, and a tap on the text field
 * closes every panel. The user, article, reply comment and type values are kept in package-visible
 * fields for other code in the package.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;

/**
 * The footer's comment input: text, emoticon and picture panels, picture previews and the draft
 * key (user, type, article, reply target). The record views stay hidden: voice is not offered.
 */
public class CommentInputViewV2 {

    public interface DBCommentShowCallback {
        void showComment(String comment);
    }

    final View footer;
    final EmoticonTextEdit text;
    final View sendButton;
    final CharSequence defaultHint;
    private final View emoticonPanel;
    /**
     * Every view togglePanel and hiddenAll manage, including the three record views passed in,
     * which are only ever hidden here.
     */
    private final View[] panels;
    private final LinearLayout images;

    String userId;
    final String articleId;
    String commentId;
    final String type;

    public CommentInputViewV2(View footer, String initialText, RelativeLayout startRecord,
                              RelativeLayout cancelRecord, View recordBg,
                              EmoticonTextEdit.ArticleKeyDownBack keyDownBack, String userId,
                              String articleId, String commentId, String type) {
        this.footer = footer;
        this.userId = userId;
        this.articleId = articleId;
        this.commentId = commentId;
        this.type = type;
        text = (EmoticonTextEdit) footer.findViewById(R.id.text);
        text.setText(initialText);
        text.setArticleKeyDownBack(keyDownBack);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenAll();
            }
        });
        defaultHint = text.getHint();
        sendButton = footer.findViewById(R.id.comment_btn_send);
        emoticonPanel = footer.findViewById(R.id.emoticon_panel);
        final View picturePanel = footer.findViewById(R.id.comment_picture_panel);
        panels = new View[]{emoticonPanel, picturePanel, startRecord, cancelRecord, recordBg};
        images = (LinearLayout) footer.findViewById(R.id.comment_images);
        footer.findViewById(R.id.comment_btn_emoticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(emoticonPanel);
            }
        });
        footer.findViewById(R.id.comment_btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(picturePanel);
            }
        });
    }

    private void togglePanel(View panel) {
        // Decided before hiddenAll, since that call makes every panel GONE; a tap on an open
        // panel's button therefore just closes it.
        boolean show = panel.getVisibility() != View.VISIBLE;
        hiddenAll();
        if (show) {
            Activity activity = (Activity) footer.getContext();
            // The emoticon fragment is added on the first opening only; later openings find it by
            // container id and reuse it.
            if (panel == emoticonPanel && activity.getFragmentManager().findFragmentById(R.id.emoticon_panel) == null) {
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.emoticon_panel, new EmotionInputFragment()).commit();
            }
            // The keyboard is hidden before the panel is shown, so only the panel takes the space
            // below the text.
            ViewUtils.hideSoftInputMode(text, activity, true);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the emoticon and picture panels and the record views. */
    public void hiddenAll() {
        for (View panel : panels) {
            panel.setVisibility(View.GONE);
        }
    }

    /** Removes the previews of the attached pictures. */
    public void clearImage() {
        images.removeAllViews();
        images.setVisibility(View.GONE);
    }

    /** Shows a preview of a picked (Uri) or taken (Bitmap) picture. */
    void addImage(Object picture) {
        ImageView preview = new ImageView(footer.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only Uri and Bitmap are accepted; anything else fails the Bitmap cast.
        if (picture instanceof Uri) {
            preview.setImageURI((Uri) picture);
        } else {
            preview.setImageBitmap((Bitmap) picture);
        }
        // 64 density-independent pixels turned into pixels; at density 2.0, for example, each
        // preview is 128 by 128.
        int size = (int) (64 * footer.getResources().getDisplayMetrics().density);
        images.addView(preview, size, size);
        images.setVisibility(View.VISIBLE);
    }
}
