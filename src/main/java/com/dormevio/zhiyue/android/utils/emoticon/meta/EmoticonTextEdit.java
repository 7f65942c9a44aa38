package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The comment text field: emoticons are inserted as their codes, backspace removes a whole
 * emoticon code at once, and Back pressed while the keyboard is up goes to ArticleKeyDownBack.
 */
public class EmoticonTextEdit extends EditText {

    public interface ArticleKeyDownBack {
        void onBack();
    }

    private ArticleKeyDownBack keyDownBack;

    public EmoticonTextEdit(Context context) {
        super(context);
    }

    public EmoticonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArticleKeyDownBack(ArticleKeyDownBack keyDownBack) {
        this.keyDownBack = keyDownBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyDownBack != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            keyDownBack.onBack();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Replaces the selection (or inserts at the cursor) with the emoticon's code. */
    public void insertEmoticon(Emoticon emoticon) {
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoticon.getCode());
    }

    /** Deletes the selection, else the emoticon code or the one character before the cursor. */
    public void backspace() {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        String before = text.subSequence(0, start).toString();
        int count = Character.charCount(before.codePointBefore(start));
        if (before.endsWith("]")) {
            int open = before.lastIndexOf('[');
            if (open >= 0 && Emoticon.find(before.substring(open)) != null) {
                count = start - open;
            }
        }
        text.delete(start - count, start);
    }
}
