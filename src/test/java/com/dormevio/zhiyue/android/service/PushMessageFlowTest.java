package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.sqlite.manager.DBPushInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;
import com.dormevio.zhiyue.android.utils.AppInitRegisterManager;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFlowTest extends TestSupport {

    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void started() {
        awaitStartup();
        await(() -> true); // the start-up's own push callbacks are delivered
    }

    private static String payload(String type, String pid, String ct, String title, String id) {
        return "{\"type\":\"" + type + "\",\"pid\":\"" + pid + "\",\"ct\":\"" + ct + "\",\"title\":\"" + title
                + "\",\"text\":\"text of " + title + "\",\"id\":\"" + id + "\"}";
    }

    private static String myAppId() {
        return app().getAppId();
    }

    private static int shown(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                count++;
            }
        }
        return count;
    }

    private static boolean reported(String key, String result) {
        for (Map<String, ?> n : server().notifies()) {
            if (key.equals(String.valueOf(n.get("key"))) && result.equals(String.valueOf(n.get("result")))) {
                return true;
            }
        }
        return false;
    }

    private static int tokenCount(String type, String token) {
        int count = 0;
        for (Map.Entry<String, ? extends List<String>> e : server().tokens().entrySet()) {
            boolean getui = type.isEmpty() && (e.getKey() == null || e.getKey().isEmpty());
            if (getui || type.equals(e.getKey())) {
                for (String t : e.getValue()) {
                    if (token.equals(t)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static void getuiBroadcast(Bundle extras) {
        app().sendBroadcast(new Intent(com.igexin.sdk.PushManager.ACTION).setPackage(app().getPackageName())
                .putExtras(extras));
    }

    private static void baidu(String event, String... extras) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra("event", event).putExtra("error_code", 0);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(intent);
    }

    private static void baiduBind(String userId, String channelId) {
        baidu("bind", "appid", "bdApp", "user_id", userId, "channel_id", channelId, "request_id", "r1");
    }

    private static void baiduMessage(String json) {
        baidu("message", "message", json);
    }

    private static void getuiPayload(String json) {
        Bundle b = new Bundle();
        b.putInt("action", 10001);
        b.putString("taskid", "task1");
        b.putString("messageid", "msg1");
        if (json != null) {
            b.putByteArray("payload", json.getBytes());
        }
        getuiBroadcast(b);
    }

    private static void getuiClientId(String cid) {
        Bundle b = new Bundle();
        b.putInt("action", 10002);
        b.putString("clientid", cid);
        getuiBroadcast(b);
    }

    // job 5
    @Test
    public void baiduBindTokenReachesServerAndSettings() {
        baiduBind("u9", "ch1");
        await(() -> tokenCount("1", "ch1@**@u9") == 1);
        assertEquals("ch1@**@u9", app().getBaseUserSettings().getLastBaiduCid());
    }

    // job 6
    @Test
    public void pushedMessageBecomesNotification() {
        baiduMessage(payload("article", myAppId(), "ct-job6", "T-job6", "a6"));
        await(() -> shown("T-job6") == 1);
        await(() -> reported("ct-job6", "NOTIFIED"));
    }

    // job 6, the "already opened" flag
    @Test
    public void openedHuaweiNotificationOpensCommentsAtOnce() {
        Bundle bundle = new Bundle();
        bundle.putString("pushMsg", "[" + payload("comment", myAppId(), "ct-open", "T-open", "a7") + "]");
        app().sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra("type", "event").putExtra("event", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtras(bundle));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a7", CommentActivityFactory.getInputArticleId(started));
        assertEquals(0, shown("T-open"));
    }

    @Test
    public void messageForAnotherAppIsReportedAndNotShown() {
        baiduMessage(payload("article", "other-app-1", "ct-ign1", "T-ign1", "a1"));
        getuiPayload(payload("article", "other-app-2", "ct-ign2", "T-ign2", "a2"));
        await(() -> reported("ct-ign1_unknown", "IGNORED_FOR_APPID") && reported("ct-ign2_unknown", "IGNORED_FOR_APPID"));
        assertEquals(0, shown("T-ign1") + shown("T-ign2"));
    }

    @Test
    public void duplicateOnSecondChannelWithin24hIsDropped() {
        String json = payload("article", myAppId(), "ct-dup", "T-dup", "a3");
        baiduMessage(json);
        await(() -> shown("T-dup") == 1);
        getuiPayload(json);
        await(() -> reported("ct-dup", "DUPLICATED"));
        assertEquals(1, shown("T-dup"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageSeenMoreThan24hAgoIsShown() throws Exception {
        String json = payload("article", myAppId(), "ct-old", "T-old", "a4");
        DBPushInfo old = new DBPushInfo(json, System.currentTimeMillis() - 25 * HOUR);
        Field db = MessageDuplicateChecker.class.getDeclaredField("dbPushInfoManager");
        db.setAccessible(true);
        ((DBPushInfoManager) db.get(null)).addDBPushInfo(old);
        Field cache = MessageDuplicateChecker.class.getDeclaredField("messageCach");
        cache.setAccessible(true);
        ((Map<String, DBPushInfo>) cache.get(null)).put(json, old);

        getuiPayload(json);
        await(() -> shown("T-old") == 1);
    }

    @Test
    public void nullGetuiPayloadIsReported() {
        int before = server().notifies().size();
        getuiPayload(null);
        await(() -> server().notifies().size() > before && reported("unknown", "NULL_BUNDLE_PAYLOAD"));
    }

    @Test
    public void getuiClientIdCommitsOnlyWhenChangedOrAfter6h() {
        app().getBaseUserSettings().setLastCid("cidA");
        app().getBaseUserSettings().setLastCidCommiteTime(System.currentTimeMillis());
        getuiClientId("cidA");              // same id, just committed: nothing
        getuiClientId("cidB");              // changed: committed
        await(() -> tokenCount("", "cidB") == 1);
        getuiClientId("cidB");              // same id again: nothing
        app().getBaseUserSettings().setLastCidCommiteTime(System.currentTimeMillis() - 7 * HOUR);
        getuiClientId("cidB");              // 6 h passed: committed again
        await(() -> tokenCount("", "cidB") == 2);
        assertEquals(0, tokenCount("", "cidA"));
        assertEquals("cidB", app().getBaseUserSettings().getLastCid());
    }

    @Test
    public void callbackBeforeStartupEndsIsQueuedAndReplayedOnce() throws Exception {
        app().atomicCount.set(0);
        baiduBind("uQ", "chQ");
        await(() -> true);
        Thread.sleep(300);
        assertEquals(0, tokenCount("1", "chQ@**@uQ"));

        app().atomicCount.set(1);
        AppInitRegisterManager.getInstance().doEnd();
        AppInitRegisterManager.getInstance().doEnd();
        await(() -> tokenCount("1", "chQ@**@uQ") >= 1);
        Thread.sleep(300);
        assertEquals(1, tokenCount("1", "chQ@**@uQ"));
        assertFalse(app().getBaseUserSettings().getLastBaiduCid() == null);
        assertTrue(app().getBaseUserSettings().getLastBaiduCid().startsWith("chQ"));
    }
}
