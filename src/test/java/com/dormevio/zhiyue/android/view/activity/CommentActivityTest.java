/*
 * Drives CommentActivity under Robolectric against the test server, seeding comments through
 * server() and reading both the list adapter and the server's stored comments. open builds the
 * activity from the factory intent with an initial comment count. Helpers type and send text, pick
 * a picture through a registered content URI, pick dialog items, and finish the activity to read
 * its result intent. The tests cover posting, replying with and without a picture, emoticon input,
 * filtering, deleting, drafts kept per article, nick shortening in reply hints, a failed upload
 * and paging by ten.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The comment screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends TestSupport {

    private static CommentActivity open(String articleId, int count) {
        awaitStartup();
        // The item id is "item-" plus the article id, and count is the comment count the activity
        // starts from and later returns.
        return Robolectric.buildActivity(CommentActivity.class,
                CommentActivityFactory.createIntent(app(), articleId, "item-" + articleId, count)).setup().get();
    }

    /** The texts of the comments shown. */
    private static List<String> shown(Activity a) {
        // Reads the adapter's items rather than views, so rows need not be laid out to be counted.
        ListAdapter adapter = ((ListView) a.findViewById(R.id.comment_list)).getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((ArticleComment) adapter.getItem(i)).getText());
        }
        return list;
    }

    private static EditText input(Activity a) {
        return (EditText) a.findViewById(R.id.text);
    }

    private static void send(Activity a, String text) {
        input(a).setText(text);
        a.findViewById(R.id.comment_btn_send).performClick();
    }

    /** Taps the comment (plain dialog) or its "more" button (forum dialog), then picks an item. */
    private static void choose(Activity a, String text, boolean more, int item) {
        ListView list = (ListView) a.findViewById(R.id.comment_list);
        // Finds the comment by its text, which is unique within each test; a missing text gives
        // -1.
        int pos = shown(a).indexOf(text);
        if (more) {
            // The more button is clicked on a freshly built row view for that position, not on an
            // on-screen child.
            list.getAdapter().getView(pos, null, list).findViewById(R.id.comment_item_more).performClick();
        } else {
            list.performItemClick(null, pos, pos);
        }
        // Then picks an entry by index in the dialog that was just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Picks a gallery picture with the given bytes. */
    private static void pickPicture(Activity a, byte[] bytes) {
        // The URI ends in the byte count, so pictures of different sizes get distinct URIs.
        Uri uri = Uri.parse("content://com.dormevio.test/pic/" + bytes.length);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        a.findViewById(R.id.comment_btn_pick).performClick();
        // Answers the gallery request started by the pick button with RESULT_OK and the registered
        // URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    private static Intent result(Activity a) {
        // The result intent is only read after finish.
        a.finish();
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void showsPostsRepliesDeletesAndReturnsTheCount() throws Exception {
        for (String t : new String[]{"一", "二", "三"}) {
            server().addComment("a1", "u-other", "甲", t);
        }
        CommentActivity a = open("a1", 3);
        await(() -> shown(a).size() == 3);

        // Whitespace alone counts as empty and only raises a toast.
        send(a, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        send(a, "新评论");
        await(() -> shown(a).size() == 4);
        // A successful send clears the input.
        assertEquals("", input(a).getText().toString());

        a.findViewById(R.id.comment_btn_emoticon).performClick();
        await(() -> a.findViewById(R.id.emoticon_grid_frame) != null);
        input(a).setText("好");
        input(a).setSelection(1);
        // The emoticon goes in at the cursor, after 好. One backspace then removes the whole [微笑]
        // token, not just its last character.
        a.onEmojiconClicked(Emoticon.find("[微笑]"));
        assertEquals("好[微笑]", input(a).getText().toString());
        a.onEmoticonBackspaceClicked(null);
        assertEquals("好", input(a).getText().toString());

        // A plain tap on 二 followed by the first item turns the hint into a reply to its author 甲.
        choose(a, "二", false, 0);
        assertEquals("回复 甲：", input(a).getHint().toString());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // A real 4×4 PNG, so the picture decodes and is uploaded with the reply.
        pickPicture(a, png.toByteArray());
        send(a, "回复内容");
        await(() -> shown(a).size() == 5);
        // The reply is the fifth stored comment, and its replyId is the id of 二, the second seeded
        // comment.
        Map<String, Object> reply = server().comments("a1").get(4);
        assertEquals("回复内容", reply.get("text"));
        assertEquals(server().comments("a1").get(1).get("id"), reply.get("replyId"));
        assertNotNull(reply.get("image"));

        a.findViewById(R.id.comment_filter).performClick();
        // The third filter option leaves two comments shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> shown(a).size() == 2);

        // The second item of the plain dialog deletes 新评论, leaving one comment shown and four on
        // the server.
        choose(a, "新评论", false, 1);
        await(() -> shown(a).size() == 1);
        assertEquals(4, server().comments("a1").size());

        // The returned count is 5 − 1 = 4. The shown list travels through ZhiyueBundle under the
        // long key in the intent, and remove takes it out of the bundle.
        Intent r = result(a);
        assertEquals(4, r.getIntExtra(CommentActivity.BUNDLE_COMMENT_COUNT, -1));
        assertEquals("a1", r.getStringExtra(CommentActivity.ARTICLE_ID));
        assertEquals(1, ((List<?>) ZhiyueBundle.getInstance().remove(
                r.getLongExtra(CommentActivity.BUNDLE_COMMENT_LIST, 0))).size());
    }

    @Test
    public void draftWrittenOnFinishIsShownOnReopening() {
        server().addComment("a2", "u-other", "甲", "一");
        CommentActivity first = open("a2", 1);
        await(() -> shown(first).size() == 1);
        choose(first, "一", true, 0); // a forum reply, then dropped by touching the list
        ListView list = (ListView) first.findViewById(R.id.comment_list);
        list.getAdapter().getView(0, null, list).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The trailing space is trimmed from the saved draft.
        input(first).setText("还没写完 ");
        first.finish();
        // Reopening a2 restores the draft while another article starts empty, so drafts are kept
        // per article.
        assertEquals("还没写完", input(open("a2", 0)).getText().toString());
        assertEquals("", input(open("a2-other", 0)).getText().toString());
    }

    @Test
    public void forumReplyCutsNickLongerThanTenCharacters() {
        server().addComment("a3", "u-long", "一二三四五六七八九十壹贰", "长昵称");
        CommentActivity a = open("a3", 1);
        await(() -> shown(a).size() == 1);
        choose(a, "长昵称", true, 0);
        // The 12-character nick is cut to its first 10 characters followed by "..".
        assertEquals("回复 一二三四五六七八九十..：", input(a).getHint().toString());
        send(a, "好");
        await(() -> shown(a).size() == 2);
        // The forum reply is linked to the first comment's id.
        assertEquals(server().comments("a3").get(0).get("id"), server().comments("a3").get(1).get("replyId"));
    }

    @Test
    public void deletionLowersTheCountButNeverBelowZero() {
        awaitStartup();
        String me = app().getZhiyueModel().getUserId();
        server().addComment("a4", me, "我", "甲");
        server().addComment("a4", me, "我", "乙");
        // Starts from a count of 1 although two comments exist, so two deletions must leave 0, not
        // -1.
        CommentActivity a = open("a4", 1);
        await(() -> shown(a).size() == 2);
        // Own comments can be deleted from both dialogs: the second item of the forum menu here,
        // then of the plain menu.
        choose(a, "甲", true, 1);
        await(() -> shown(a).size() == 1);
        choose(a, "乙", false, 1);
        await(() -> shown(a).isEmpty());
        assertTrue(server().comments("a4").isEmpty());
        assertEquals(0, result(a).getIntExtra(CommentActivity.BUNDLE_COMMENT_COUNT, -1));
    }

    @Test
    public void failedUploadRefreshesWithoutCounting() {
        server().addComment("a5", "u-other", "甲", "一");
        CommentActivity a = open("a5", 1);
        await(() -> shown(a).size() == 1);
        // Bytes that are not an image, so the upload fails.
        pickPicture(a, "不是图片".getBytes());
        // A comment added on the server meanwhile shows that the failed send still refreshes the
        // list.
        server().addComment("a5", "u-other", "乙", "二");
        send(a, "带图的评论");
        await(() -> shown(a).size() == 2);
        // The server holds only its own two comments, so the failed comment was not posted, and
        // the text stays in the input.
        assertEquals(2, server().comments("a5").size());
        assertEquals("带图的评论", input(a).getText().toString());
        a.finish();
        // Nothing was counted, so the activity finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void pagesByTenAsTheListScrollsAndRefreshesFromTheHeader() {
        for (int i = 0; i < 12; i++) {
            server().addComment("a-page", "u-page", "翻页", "p" + i);
        }
        CommentActivity a = open("a-page", 12);
        ListView list = (ListView) a.findViewById(R.id.comment_list);
        // The first page holds ten of the twelve comments.
        await(() -> shown(a).size() == 10);
        // Selecting the last loaded row and laying out the list brings the list's end into view,
        // which loads the remaining two.
        list.setSelection(9);
        list.layout(0, 0, 480, 800);
        await(() -> shown(a).size() == 12);
        server().addComment("a-page", "u-page", "翻页", "p12");
        // The header refresh picks up a comment added after the list was loaded.
        a.findViewById(R.id.btn_header_refresh).performClick();
        await(() -> shown(a).contains("p12"));
    }
}
