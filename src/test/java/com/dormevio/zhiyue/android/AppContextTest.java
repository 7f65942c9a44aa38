/*
 * Exercises how ZhiyueApplication switches between app contexts. The default AppContext is built
 * at start-up, reset2App pushes a sub-app context on top of it, and reset2DefaultAppId drops back
 * to it. The tests also check the values the application answers from whichever context is
 * current. Several tests change the public fields defaultAppType or getAppParams().appType
 * directly and then repeat the switch, so the new type is read when the context is built. The
 * version check is seen through an AboutActivity and the latest ShadowAlertDialog.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** App contexts, sub-apps, and what the app context hands out. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest extends TestSupport {

    @Test
    public void subAppSwitchAndBackKeepsDefaultDropsSubApp() {
        // The base context must have finished start-up so that it holds a user; the user-id
        // comparison further down depends on that.
        awaitStartup();
        AppContext base = app().getAppContext();
        // The first argument is the sub-app id and the second the parent id. Afterwards
        // getAppContext returns a new context whose parent is the instance captured just above.
        app().reset2App("0701", app().getDefaultAppId());
        assertTrue(app().isSubApp());
        assertSame(base, app().getAppContext().getParentContext());
        assertEquals("知悦·城南", app().getAppChName());
        // the sub-app fetches its user and its plain channel list itself
        await(() -> app().getZhiyueModel().getAppClipManager().getAppClips() != null);
        // A sub-app reports the same user id as the base context's model rather than a user of its
        // own.
        assertEquals(base.getZhiyueModel().getUserId(), app().getZhiyueModel().getUserId());
        // the parent's values win for a sub-app of a non-portal app
        assertTrue(app().showAd());
        assertTrue(app().needWaterMark());
        assertFalse(app().isDebugPush());
        assertEquals("qq0612", app().getBaseQQKey());
        // This is the base context's model instance itself, not an equal copy.
        assertSame(base.getZhiyueModel(), app().getBaseZhiyueModel());
        // Under a NORMAL default app a sub-app does not finish on back; the portal test below
        // expects the opposite.
        assertFalse(app().finishOnBack());
        AppContext sub = app().getAppContext();
        // Returning to the default gives back the exact base instance. Entering the same sub-app
        // again builds a fresh context, so nothing held by the dropped one carries over.
        app().reset2DefaultAppId();
        assertSame(base, app().getAppContext());
        assertFalse(app().isSubApp());
        app().reset2App("0701", app().getDefaultAppId());
        assertTrue(sub != app().getAppContext());
    }

    @Test
    public void regionAppOpensSavedRegionUnderDefault() {
        awaitStartup();
        AppContext base = app().getAppContext();
        // initAboutUiWait reads this field to decide whether to open the region saved in the user
        // settings.
        app().defaultAppType = AppParams.AppType.REGION;
        // A saved region that is not valid JSON leaves the app on the base context instead of
        // failing.
        base.getUserSettings().setSelectedRegion("{broken");
        app().initAboutUiWait();
        assertSame(base, app().getAppContext());
        // A region whose JSON carries an appId opens that app as a sub-app under the base context.
        // The switch is already done when initAboutUiWait returns.
        base.getUserSettings().setSelectedRegion("{\"appId\":\"0701\",\"name\":\"城南\"}");
        app().initAboutUiWait();
        assertEquals("0701", app().getAppId());
        assertSame(base, app().getAppContext().getParentContext());
    }

    @Test
    public void inchargeAppIdAndPortalRules() {
        // Under NORMAL only the default id is in charge, and QR support is off.
        assertTrue(app().inchargeAppId(app().getDefaultAppId()));
        assertFalse(app().inchargeAppId("0701"));
        assertFalse(app().isQrSupportApp());
        // Switching the current params to PORTAL reverses both answers: the default id is no
        // longer in charge and QR support turns on.
        app().getAppParams().appType = AppParams.AppType.PORTAL;
        assertFalse(app().inchargeAppId(app().getDefaultAppId()));
        assertTrue(app().isQrSupportApp());
        // defaultAppType is set as well so that the following reset2App sees a portal parent.
        app().defaultAppType = AppParams.AppType.PORTAL;
        app().reset2App("0701", app().getDefaultAppId());
        // under a portal the sub-app keeps its own ad setting
        assertFalse(app().showAd());
        // Under a portal parent the sub-app finishes on back and names AppSquareActivity as its
        // supper activity.
        assertTrue(app().finishOnBack());
        assertEquals(com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity.class, app().getSupperActivity());
    }

    @Test
    public void handedOutStateFollowsItsSource() {
        // Robolectric creates a new application for each test, so the first-time flag starts out
        // set here.
        assertTrue(app().isFirstTime());
        app().setUsed();
        assertFalse(app().isFirstTime());

        app().onUserChanged();
        assertTrue(app().isUserChanged());
        app().clearUserChanged();
        assertFalse(app().isUserChanged());

        // Next-page tokens are keyed by both the first and the second argument; the same first key
        // with another second key finds nothing.
        app().setMpListNext("t1", "s1", "n2");
        assertEquals("n2", app().getMpListNext("t1", "s1"));
        assertNull(app().getMpListNext("t1", "s2"));

        // The value changed on the handed-out object is stored by restoreLastUpdateTimes and read
        // back by a second grab with the same key.
        LastUpdateTime t = app().grabClipLastUpdateTime("h1");
        t.setTime(42L);
        app().restoreLastUpdateTimes(t);
        assertEquals(42L, app().grabClipLastUpdateTime("h1").getTime());

        // The listener counts calls. The first message reaches it; after
        // stopChattingMessageReciver the second one does not and the chat partner is cleared, so
        // the count ends at 1.
        AtomicInteger newMessages = new AtomicInteger();
        app().setChattingWith("u9", newMessages::incrementAndGet);
        assertTrue(app().isChattingWith("u9"));
        app().onNewChattingMessage();
        app().stopChattingMessageReciver();
        app().onNewChattingMessage();
        assertFalse(app().isChattingWith("u9"));
        assertEquals(1, newMessages.get());

        AtomicInteger badge = new AtomicInteger(-1);
        // The broadcast below carries the same type name and record id as this registration.
        // setPackage limits it to this app's receivers, and await runs the main looper until the
        // count of 7 arrives.
        app().addBadgeUpdateRefreshable(badge::set, BadgeRequestFactory.Type.MESSAGE, "r1");
        app().sendBroadcast(new Intent(BadgeBroadcastReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra(BadgeBroadcastReceiver.EXTRA_TYPE, BadgeRequestFactory.Type.MESSAGE.name()).putExtra(BadgeBroadcastReceiver.EXTRA_RECORD_ID, "r1")
                .putExtra(BadgeBroadcastReceiver.EXTRA_COUNT, 7));
        await(() -> badge.get() == 7);

        // The URL and header checks need the token that start-up obtains.
        awaitStartup();
        String token = ZhiyueApi.getInstance().getToken();
        assertFalse(token.isEmpty());
        // The default parameters are joined in the order appId, version, token, with the values
        // taken as configured for this app.
        assertEquals("appId=0612&version=421&token=" + token, app().getUrlDefaultParam());
        assertEquals(token, app().getWebviewHeader().get("token"));
        assertEquals("421", app().getWebviewHeader().get("version"));
    }

    @Test
    public void checkNewVersionTellsOnlyOfANewerRelease() throws Exception {
        awaitStartup();
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // This release has the same version code that the app reports, so no dialog may appear.
        server().release(421, "4.2.1", "当前版本");
        app().checkNewVersion(activity);
        // The looper is advanced, the background check is given time, and a final idle follows.
        // Only then does the absence of a dialog mean anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(300);
        await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A higher version code should bring up a dialog whose title contains this release's
        // version name.
        server().release(430, "4.3.0", "修复若干问题");
        app().checkNewVersion(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 4.3.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
