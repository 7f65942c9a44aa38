package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.sqlite.manager.DBCommentContentManager;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;

/**
 * The comment input of the footer: text field, emoticon and picture panels, previews of the
 * attached pictures, and the draft of the unsent text kept under user, type, article and reply
 * target. The record views are only kept hidden: voice comments are not offered.
 */
public class CommentInputViewV2 {

    public interface DBCommentShowCallback {
        void showComment(String comment);
    }

    final View footer;
    final EmoticonTextEdit text;
    final View sendButton;
    final View takeButton;
    final View pickButton;
    private final View emoticonPanel;
    private final View picturePanel;
    private final View snsBind;
    private final LinearLayout images;
    private final View startRecord;
    private final View cancelRecord;
    private final View recordBg;
    private final CharSequence defaultHint;
    private final DBCommentContentManager drafts;

    private String userId;
    private final String articleId;
    private String commentId;
    private final String type;
    private DBCommentShowCallback showCallback;

    public CommentInputViewV2(View footer, String initialText, RelativeLayout startRecord,
                              RelativeLayout cancelRecord, View recordBg,
                              EmoticonTextEdit.ArticleKeyDownBack keyDownBack, String userId,
                              String articleId, String commentId, String type) {
        this.footer = footer;
        this.startRecord = startRecord;
        this.cancelRecord = cancelRecord;
        this.recordBg = recordBg;
        this.userId = userId;
        this.articleId = articleId;
        this.commentId = commentId;
        this.type = type;
        this.drafts = new DBCommentContentManager(footer.getContext());

        text = (EmoticonTextEdit) footer.findViewById(R.id.text);
        text.setText(initialText == null ? "" : initialText);
        text.setArticleKeyDownBack(keyDownBack);
        defaultHint = text.getHint();
        sendButton = footer.findViewById(R.id.comment_btn_send);
        takeButton = footer.findViewById(R.id.comment_btn_take);
        pickButton = footer.findViewById(R.id.comment_btn_pick);
        emoticonPanel = footer.findViewById(R.id.emoticon_panel);
        picturePanel = footer.findViewById(R.id.comment_picture_panel);
        snsBind = footer.findViewById(R.id.comment_sns_bind);
        images = (LinearLayout) footer.findViewById(R.id.comment_images);

        footer.findViewById(R.id.comment_btn_emoticon).setOnClickListener(v -> togglePanel(emoticonPanel));
        footer.findViewById(R.id.comment_btn_picture).setOnClickListener(v -> togglePanel(picturePanel));
        text.setOnClickListener(v -> hiddenAll());
        hiddenAll();
        clearImage();
    }

    private void togglePanel(View panel) {
        boolean show = panel.getVisibility() != View.VISIBLE;
        hiddenAll();
        if (!show) {
            return;
        }
        Context context = footer.getContext();
        if (panel == emoticonPanel && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getFragmentManager().findFragmentById(R.id.emoticon_panel) == null) {
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.emoticon_panel, new EmotionInputFragment()).commit();
            }
        }
        ViewUtils.hideSoftInputMode(text, context, true);
        panel.setVisibility(View.VISIBLE);
    }

    /** Hides the emoticon and picture panels and the record views. */
    public void hiddenAll() {
        emoticonPanel.setVisibility(View.GONE);
        picturePanel.setVisibility(View.GONE);
        startRecord.setVisibility(View.GONE);
        cancelRecord.setVisibility(View.GONE);
        recordBg.setVisibility(View.GONE);
    }

    /** Removes the previews of the attached pictures. */
    public void clearImage() {
        images.removeAllViews();
        images.setVisibility(View.GONE);
    }

    void addImage(Uri uri) {
        try {
            newPreview().setImageURI(uri);
        } catch (RuntimeException e) {
            // a provider that cannot render it: the preview stays blank, the picture is still sent
        }
    }

    void addImage(Bitmap bitmap) {
        newPreview().setImageBitmap(bitmap);
    }

    private ImageView newPreview() {
        ImageView preview = new ImageView(footer.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (64 * footer.getResources().getDisplayMetrics().density);
        images.addView(preview, new LinearLayout.LayoutParams(size, size));
        images.setVisibility(View.VISIBLE);
        return preview;
    }

    String getText() {
        return text.getText().toString();
    }

    void clearText() {
        text.setText("");
    }

    void setReplyHint(String replyText) {
        text.setHint(StringUtils.isBlank(replyText) ? defaultHint : replyText);
    }

    void setVisible(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setSnsBindShow(boolean show) {
        snsBind.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---- drafts ----

    void setDBCommentShowCallback(DBCommentShowCallback callback) {
        this.showCallback = callback;
    }

    void setDBCommentId(String commentId) {
        this.commentId = commentId;
    }

    void setDBUserId(String userId) {
        this.userId = userId;
    }

    /** Reads the draft of the current key and hands its text to the show callback. */
    void findDBCommentContent() {
        DBCommentContent draft = drafts.find(userId, type, articleId, commentId);
        if (draft != null && showCallback != null) {
            showCallback.showComment(draft.content);
        }
    }

    void addCommentContent(DBCommentContent content) {
        drafts.save(content);
    }
}
