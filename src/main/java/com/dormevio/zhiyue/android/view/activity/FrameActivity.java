package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.SlidingMenu;

/**
 * Screen frame: applies the app's theme, builds the header (title and a back button whose icon
 * comes from the theme) and holds the screen's sliding menu.
 */
public class FrameActivity extends ZhiyueActivity {

    /** Marks a screen whose header has one (left, back) button. */
    public interface FrameHeader1btn {
    }

    protected SlidingMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so that views created from then on use it.
        // 0 means no theme resource, which leaves the manifest's theme.
        int theme = ((ZhiyueApplication) getApplication()).getThemeRes();
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }

    /** Header with a title and a left button that closes the screen. Call after setContentView. */
    protected void initHeader1Btn(int titleRes, int leftDrawableRes) {
        // Both header views are optional; a layout without them is left unchanged.
        TextView title = (TextView) findViewById(R.id.header_title);
        if (title != null) {
            title.setText(titleRes);
        }
        ImageView left = (ImageView) findViewById(R.id.btn_header_left);
        if (left != null) {
            // The icon id goes through the theme, so the drawable shown may be a themed
            // replacement for leftDrawableRes.
            left.setImageResource(ThemeUtils.themingResInFrame(this, leftDrawableRes));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setHeaderTitle(String text) {
        TextView title = (TextView) findViewById(R.id.header_title);
        if (title != null) {
            title.setText(text);
        }
    }

    /**
     * Each call replaces the menu with a new one in the default touch mode 1.
     */
    protected void initSlidingMenu() {
        menu = new SlidingMenu();
    }
}
