package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 13: start-up, the foreground report, exit. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void startupBuildsDefaultContextAndFinishesOffMainThread() {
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
    }

    @Test
    public void foregroundReportOnlyOnFirstStartAfterAllStopped() {
        awaitStartup();
        int before = server().statusChanges();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        await(() -> server().statusChanges() == before + 1);
        // a switch: the new screen starts before the old one stops
        ActivityController<CommentActivity> comment = Robolectric.buildActivity(CommentActivity.class,
                CommentActivityFactory.createIntent(app(), "a-fg", "i-fg", 0)).setup();
        about.pause().stop();
        comment.pause().stop();
        awaitStartup();
        assertEquals(before + 1, server().statusChanges());
        about.start();
        await(() -> server().statusChanges() == before + 2);
    }

    @Test
    public void doubleBackFinishesTrackedActivitiesAndClearsStatistics() {
        ActivityController<AboutActivity> one = Robolectric.buildActivity(AboutActivity.class).setup();
        ActivityController<AboutActivity> two = Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(app().getDataStatistic().get("applicationOnCreateReset2App") > 0);
        app().doubleBack();
        assertTrue(one.get().isFinishing());
        assertTrue(two.get().isFinishing());
        assertEquals(0, app().getDataStatistic().get("applicationOnCreateReset2App"));
    }

    @Test
    public void onTerminateStopsContextsOnlyInDebug() {
        awaitStartup();
        app().startNewMessageChecker();
        BuildConfig.DEBUG = false;
        app().onTerminate();
        assertTrue(app().getNewMessageChecker().isRunning());
        BuildConfig.DEBUG = true;
        try {
            app().onTerminate();
        } finally {
            BuildConfig.DEBUG = false;
        }
        assertFalse(app().getNewMessageChecker().isRunning());
    }
}
