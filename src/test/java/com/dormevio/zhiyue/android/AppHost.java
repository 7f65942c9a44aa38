/*
 * Runs as a Robolectric test but prints instead of asserting. After start-up it shows the server
 * URL and user id, walks the About screen, and waits for the logo image to load. It then opens the
 * Comment screen for one article and prints every row of its list. Comments are seeded only when
 * the article has none, because the server lives for the whole run and a second run must not add
 * duplicates. print walks the view tree depth-first and outputs the text of visible, non-empty
 * TextViews.
 */
package com.dormevio.zhiyue.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (not part of the test suite; see README): the server stand-in on
 * loopback, the app created by Robolectric from the manifest, then the About screen and the
 * Comment screen of an article the stand-in holds, printing what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost extends TestSupport {

    @Test
    public void run() {
        awaitStartup();
        System.out.println("server: " + server().baseUrl() + "  user: " + app().getZhiyueModel().getUserId());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println("== About screen ==");
        print(about.getWindow().getDecorView(), "  ");
        ImageView qr = about.findViewById(R.id.logo);
        // The logo's drawable arrives later; reading its size before then would find a null
        // drawable.
        await(() -> qr.getDrawable() != null);
        System.out.println("  QR image " + qr.getDrawable().getIntrinsicWidth() + "x" + qr.getDrawable().getIntrinsicHeight()
                + " from " + app().getAppShareMaker().appInfo.appQrImage);

        String article = "article-1";
        // Three comments are seeded from two users, with one user posting twice.
        if (server().comments(article).isEmpty()) {
            server().addComment(article, "u-101", "王小明", "周末的集市很热闹。");
            server().addComment(article, "u-102", "李雷", "停车位太少了。");
            server().addComment(article, "u-101", "王小明", "下周还办吗？");
        }
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                CommentActivityFactory.createIntent(app(), article, "item-1", 3)).setup().get();
        ListView list = comment.findViewById(R.id.comment_list);
        // The wait is for at least three rows, matching the three seeded comments.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        System.out.println("== Comment screen of " + article + " ==");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("  comment " + (i + 1) + ":");
            // A null convertView makes the adapter inflate a fresh row for each position; passing
            // the list as parent lets the row take its layout params.
            print(adapter.getView(i, null, list), "    ");
        }
    }

    private static void print(View view, String indent) {
        // A hidden view stops the walk, so nothing inside a gone or invisible group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is flat rather than
                // nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
