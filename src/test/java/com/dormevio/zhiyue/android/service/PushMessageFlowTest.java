/*
 * Drives the app's push handling end to end by sending the broadcasts that the Baidu, Getui and
 * Huawei receivers listen for. It then waits on the results: notifications in the shadow
 * NotificationManager, reports and registered tokens on the test server, started activities and
 * saved settings. payload builds the message JSON, and mine addresses it to this app. Tests that
 * expect nothing to be shown send a fresh flush message and wait for it before counting. The
 * duplicate checker's static table manager and in-memory map are reached by reflection to plant
 * records with chosen ages.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.sqlite.manager.DBPushInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFlowTest extends TestSupport {

    /**
     * One hour in milliseconds. 25 * HOUR and 7 * HOUR fall just past the 24 h and 6 h limits that
     * the tests check.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void started() {
        awaitStartup();
        await(() -> true); // the start-up's own push callbacks are delivered
    }

    /**
     * Builds the JSON by plain concatenation with no escaping, so arguments must not contain
     * quotes. The ct field is "ct-" plus the title, so the ignored-message report for title T-ign
     * carries the key ct-T-ign_unknown.
     */
    private static String payload(String type, String pid, String title, String id) {
        return "{\"type\":\"" + type + "\",\"pid\":\"" + pid + "\",\"ct\":\"ct-" + title + "\",\"title\":\"" + title
                + "\",\"text\":\"text\",\"id\":\"" + id + "\"}";
    }

    private static String mine(String title) {
        // The pid is this app's id, so the message passes the app-id check; the id is "a-" plus
        // the title.
        return payload("article", app().getAppId(), title, "a-" + title);
    }

    private static int shown(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        // Counts each posted notification whose title extra equals the given title. String.valueOf
        // turns a missing title into "null" instead of throwing.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                count++;
            }
        }
        return count;
    }

    /** Messages are handled one after another: once a later fresh one is shown, earlier ones are done. */
    private static void flush(String title) {
        baidu("message", "message", mine(title));
        await(() -> shown(title) == 1);
    }

    private static int reports(String key, String pushType, String result) {
        // Counts the reports equal to this exact three-entry map, so key, pushType and result must
        // all match.
        return Collections.frequency(server().notifies(), Map.of("key", key, "pushType", pushType, "result", result));
    }

    private static int tokenCount(String type, String token) {
        // A type with no tokens registered yet counts as zero.
        return Collections.frequency(server().tokens().getOrDefault(type, List.of()), token);
    }

    private static void baidu(String event, String... extras) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra("event", event).putExtra("error_code", 0);
        // Extras come as name/value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(intent);
    }

    private static void getui(int action, String key, Object value) {
        Bundle b = new Bundle();
        b.putInt("action", action);
        // A String becomes a string extra, and any other non-null value is cast to a byte array. A
        // null value adds no extra at all.
        if (value instanceof String) {
            b.putString(key, (String) value);
        } else if (value != null) {
            b.putByteArray(key, (byte[]) value);
        }
        app().sendBroadcast(new Intent(com.igexin.sdk.PushManager.ACTION).setPackage(app().getPackageName())
                .putExtras(b));
    }

    private static void getuiPayload(String json) {
        // Sends the payload under action 10001. A null json sends the bundle with no payload key.
        getui(10001, "payload", json == null ? null : json.getBytes());
    }

    @Test
    public void baiduBindTokenReachesServerAndSettings() {
        // Expects the registered token to be channel_id, then the literal @**@, then user_id
        // (ch1@**@u9 here). It is filed under type "1" and kept as the last Baidu id.
        baidu("bind", "appid", "bdApp", "user_id", "u9", "channel_id", "ch1", "request_id", "r1");
        await(() -> tokenCount("1", "ch1@**@u9") == 1);
        assertEquals("ch1@**@u9", app().getBaseUserSettings().getLastBaiduCid());
    }

    @Test
    public void pushedMessageBecomesNotification() {
        baidu("message", "message", mine("T-pushed"));
        await(() -> shown("T-pushed") == 1);
    }

    // The "already opened" flag
    @Test
    public void openedHuaweiNotificationOpensCommentsAtOnce() {
        // The message list arrives as a JSON array of one payload. The test expects
        // CommentActivity opened for id a7 and no notification posted.
        app().sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app().getPackageName())
                .putExtra("type", "event").putExtra("event", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushMsg", "[" + payload("comment", app().getAppId(), "T-open", "a7") + "]"));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a7", CommentActivityFactory.getInputArticleId(started));
        assertEquals(0, shown("T-open"));
    }

    @Test
    public void messageForAnotherAppIsReportedAndNotShown() {
        baidu("message", "message", payload("article", "other-app", "T-ign", "a1"));
        // A foreign pid is reported as IGNORED_FOR_APPID with an empty pushType; the flush that
        // follows proves the message was handled before the count is checked.
        await(() -> reports("ct-T-ign_unknown", "", "IGNORED_FOR_APPID") == 1);
        flush("T-ign-flush");
        assertEquals(0, shown("T-ign"));
    }

    @Test
    public void duplicateOnSecondChannelWithin24hIsDropped() {
        // The same JSON arrives first via Baidu and then via Getui. After flushing, there is still
        // only one notification.
        flush("T-dup");
        getuiPayload(mine("T-dup"));
        flush("T-dup-flush");
        assertEquals(1, shown("T-dup"));
    }

    private static Object checkerField(String name) throws Exception {
        // Reads a static field of MessageDuplicateChecker, hence get(null); setAccessible lets the
        // test reach private fields.
        Field f = MessageDuplicateChecker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageSeenMoreThan24hAgoIsShown() throws Exception {
        String json = mine("T-old");
        // The record goes into both the table and the in-memory map, each 25 h old, so neither
        // lookup sees it as recent.
        DBPushInfo old = new DBPushInfo(json, System.currentTimeMillis() - 25 * HOUR);
        ((DBPushInfoManager) checkerField("dbPushInfoManager")).addDBPushInfo(old);
        ((Map<String, DBPushInfo>) checkerField("messageCach")).put(json, old);

        getuiPayload(json);
        await(() -> shown("T-old") == 1);
    }

    @Test
    public void messageInPushInfoTableWithin24hIsDropped() throws Exception {
        // Only the table gets a 1 h old record and the map does not, so the table alone must cause
        // the drop.
        String json = mine("T-db");
        ((DBPushInfoManager) checkerField("dbPushInfoManager")).addDBPushInfo(
                new DBPushInfo(json, System.currentTimeMillis() - HOUR));
        getuiPayload(json);
        flush("T-db-flush");
        assertEquals(0, shown("T-db"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageInTheUsersRecordIsDroppedAfter24h() throws Exception {
        String json = mine("T-rec");
        getuiPayload(json);
        await(() -> shown("T-rec") == 1);
        // the 24 h check has forgotten it; the user's record of shown messages has not
        ((DBPushInfoManager) checkerField("dbPushInfoManager")).deletePushInfo(System.currentTimeMillis() + 1);
        ((Map<String, DBPushInfo>) checkerField("messageCach")).put(json,
                new DBPushInfo(json, System.currentTimeMillis() - 25 * HOUR));
        // The repeat arrives on the other channel, where only the user's record can still stop it,
        // and the count stays at one.
        baidu("message", "message", json);
        flush("T-rec-flush");
        assertEquals(1, shown("T-rec"));
    }

    @Test
    public void nullGetuiPayloadIsReported() {
        // Start-up or earlier tests may already have made this report, so the test waits for the
        // count to rise rather than for a count of one.
        int before = reports("unknown", "", "NULL_BUNDLE_PAYLOAD");
        getuiPayload(null);
        await(() -> reports("unknown", "", "NULL_BUNDLE_PAYLOAD") > before);
    }

    @Test
    public void getuiClientIdCommitsOnlyWhenChangedOrAfter6h() {
        // Seeds the settings as if cidA had just been committed.
        app().getBaseUserSettings().setLastCid("cidA");
        app().getBaseUserSettings().setLastCidCommiteTime(System.currentTimeMillis());
        getui(10002, "clientid", "cidA");   // same id, just committed: nothing
        getui(10002, "clientid", "cidB");   // changed: committed
        await(() -> tokenCount("", "cidB") == 1);
        getui(10002, "clientid", "cidB");   // same id again: nothing
        app().getBaseUserSettings().setLastCidCommiteTime(System.currentTimeMillis() - 7 * HOUR);
        getui(10002, "clientid", "cidB");   // 6 h passed: committed again
        await(() -> tokenCount("", "cidB") == 2);
        // cidA matched the seeded id within 6 h, so it never reached the server.
        assertEquals(0, tokenCount("", "cidA"));
        assertEquals("cidB", app().getBaseUserSettings().getLastCid());
    }
}
