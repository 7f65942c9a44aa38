/*
 * Covers the application lifecycle against AppServerStub. It checks what the default context holds
 * right after onCreate and once start-up has ended (atomicCount reaching 1), and that a push bind
 * arriving mid-start-up is posted exactly once afterwards. It also checks the foreground status
 * report counted by server().statusChanges(), doubleBack finishing tracked activities, and how
 * onTerminate affects the new-message checker depending on BuildConfig.DEBUG. The server keeps its
 * counters across tests, so counts are compared against a baseline read inside the test.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dormevio.zhiyue.android.service.BaiduMessageBroadcastReceiver;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Start-up, the foreground report, exit. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void startupBuildsDefaultContextAndFinishesOffMainThread() {
        // These reads happen before start-up ends: the context, its app id from R.string.app and
        // the user manager already exist, while the user and the clips are checked only after
        // awaitStartup.
        AppContext context = app().getAppContext();
        assertEquals(app().getString(R.string.app), context.getAppId());
        assertEquals(AppParams.AppType.NORMAL, app().defaultAppType);
        assertNotNull(app().getZhiyueModel().getUserManager());
        awaitStartup();
        assertTrue(context.isAppStartupSuccess());
        assertNotNull(app().getZhiyueModel().getUser());
        assertEquals(app().getZhiyueModel().getUserId(), app().getUserSettings().getUserId());
        assertNotNull(app().getZhiyueModel().getAppClipManager().getAppClips());
        assertFalse(app().getComplierClips().isEmpty());
        // The counter is exactly 1, so initAboutUiWait ran once during start-up.
        assertEquals(1, app().getDataStatistic().get("startAppContextInitAboutUiWait"));
    }

    @Test
    public void pushCallbackBeforeStartupEndsIsReplayedOnceWhenItEnds() throws Exception {
        assertEquals(0, app().atomicCount.get()); // the end of start-up waits for the main looper
        // The bind is expected to reach the server under type "1" as channel and user id joined by
        // a separator: "chQ" and "uQ" give "chQ@**@uQ".
        new BaiduMessageBroadcastReceiver().onBind(app(), 0, "bdApp", "uQ", "chQ", "r1");
        // Three hundred milliseconds with start-up unfinished must not have posted the id.
        Thread.sleep(300);
        assertEquals(0, Collections.frequency(server().tokens().getOrDefault("1", List.of()), "chQ@**@uQ"));
        awaitStartup();
        await(() -> server().tokens().get("1").contains("chQ@**@uQ"));
        // The extra wait gives a second post time to show up; the frequency must stay at 1.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server().tokens().get("1"), "chQ@**@uQ"));
    }

    @Test
    public void foregroundReportOnlyOnFirstStartAfterAllStopped() throws Exception {
        awaitStartup();
        // This is a baseline, because earlier tests may already have changed the server's count.
        int before = server().statusChanges();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        await(() -> server().statusChanges() == before + 1);
        // a switch: the new screen starts before the old one stops
        ActivityController<CommentActivity> comment = Robolectric.buildActivity(CommentActivity.class,
                CommentActivityFactory.createIntent(app(), "a-fg", "i-fg", 0)).setup();
        // Because the Comment screen started before the About screen stopped, the switch must not
        // report again. Stopping both also reports nothing.
        about.pause().stop();
        comment.pause().stop();
        awaitStartup();
        assertEquals(before + 1, server().statusChanges());
        // A start after every tracked activity had stopped reports once more, and the wait that
        // follows makes sure it reports only once.
        about.start();
        await(() -> server().statusChanges() == before + 2);
        Thread.sleep(300);
        assertEquals(before + 2, server().statusChanges());
    }

    @Test
    public void doubleBackFinishesTrackedActivitiesAndClearsStatistics() {
        // No awaitStartup here; the statistic set during onCreate must already be positive.
        ActivityController<AboutActivity> one = Robolectric.buildActivity(AboutActivity.class).setup();
        ActivityController<AboutActivity> two = Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(app().getDataStatistic().get("applicationOnCreateReset2App") > 0);
        // doubleBack finishes both tracked activities and resets that statistic to 0.
        app().doubleBack();
        assertTrue(one.get().isFinishing());
        assertTrue(two.get().isFinishing());
        assertEquals(0, app().getDataStatistic().get("applicationOnCreateReset2App"));
    }

    /** Another device's user replies to a comment: one new message for its author. */
    private static void replyFromAnotherDevice(String articleId, String commentId) throws Exception {
        // The X-Device header makes the server treat these requests as another device. It fetches
        // user/me and then posts a reply whose replyId is the given comment.
        for (String path : new String[]{"user/me", "comment/post?articleId=" + articleId + "&replyId=" + commentId + "&text=re"}) {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod(path.startsWith("user") ? "GET" : "POST");
            c.setRequestProperty("X-Device", "another-device");
            // Each request must return 200, or the later badge counts would mean nothing.
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void onTerminateStopsContextsOnlyInDebug() throws Exception {
        awaitStartup();
        AtomicInteger badge = new AtomicInteger(-1);
        // This badge is registered for MESSAGE with record id "-1"; the message checker's counts
        // are expected to arrive there.
        app().addBadgeUpdateRefreshable(badge::set, BadgeRequestFactory.Type.MESSAGE, "-1");
        // This device's own comment gives the id that the other device replies to, which creates
        // one new message.
        String mine = app().getZhiyueModel().postComment("a-msg", "i-msg", null, "mine", null).getId();
        replyFromAnotherDevice("a-msg", mine);
        // With DEBUG false, onTerminate leaves the checker working: starting it then delivers the
        // count of 1, and a wake-up after a second reply delivers 2.
        BuildConfig.DEBUG = false;
        app().onTerminate();
        app().startNewMessageChecker(); // asks the server at once, the count reaches the message badge
        await(() -> badge.get() == 1);
        replyFromAnotherDevice("a-msg", mine);
        app().wakeUpNewMessageChecker();
        await(() -> badge.get() == 2);
        // DEBUG is a mutable static. It is reset in finally so that a failure here cannot leave
        // later tests in debug mode.
        BuildConfig.DEBUG = true;
        try {
            app().onTerminate();
        } finally {
            BuildConfig.DEBUG = false;
        }
        // After the debug onTerminate, neither a wake-up nor a direct badge broadcast may change
        // the value; await(() -> true) only idles the looper once before the check.
        badge.set(-1);
        app().wakeUpNewMessageChecker();
        app().sendBroadcast(new Intent(BadgeBroadcastReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra(BadgeBroadcastReceiver.EXTRA_TYPE, BadgeRequestFactory.Type.MESSAGE.name()).putExtra(BadgeBroadcastReceiver.EXTRA_COUNT, 5));
        await(() -> true);
        assertEquals(-1, badge.get());
    }
}
