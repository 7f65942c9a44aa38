package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The comment text field: emoticons go in as their codes, backspace removes a whole code, and Back
 * pressed while the keyboard is up goes to ArticleKeyDownBack.
 */
public class EmoticonTextEdit extends EditText {

    public interface ArticleKeyDownBack {
        void onBack();
    }

    private ArticleKeyDownBack keyDownBack;

    public EmoticonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArticleKeyDownBack(ArticleKeyDownBack keyDownBack) {
        this.keyDownBack = keyDownBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back is consumed. Without a listener, Back keeps its usual handling
        // and reaches the keyboard first.
        if (keyDownBack != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            keyDownBack.onBack();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Replaces the selection (or inserts at the cursor) with the emoticon's code. */
    public void insertEmoticon(Emoticon emoticon) {
        // With no cursor the selection ends are -1, so clamping to 0 inserts at the start. Min and
        // max order the ends, because a selection can run backwards.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), emoticon.getCode());
    }

    /** Deletes the selection, else the emoticon code or the one character before the cursor. */
    public void backspace() {
        Editable text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // With no cursor, act as if it sat at the end of the text.
        if (start < 0) {
            start = end = text.length();
        }
        if (start == end && start > 0) {
            String before = text.subSequence(0, end).toString();
            int open = before.lastIndexOf('[');
            // Example: "好[微笑]" loses "[微笑]", from the '[' at 1 to the end at 5. Text in brackets
            // that is not a known code loses only its last character, and a surrogate pair counts
            // as one character.
            start = before.endsWith("]") && open >= 0 && Emoticon.find(before.substring(open)) != null
                    ? open : end - Character.charCount(before.codePointBefore(end));
        }
        text.delete(start, end);
    }
}
