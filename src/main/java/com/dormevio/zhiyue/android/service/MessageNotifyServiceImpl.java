/*
 * Handles push messages on one background thread. start queues a message; process reads it through
 * the receiver's prepare, drops blank or repeated ones, parses it into a PushVO and picks a
 * screen. The screen is the article's comments when the notice is about an article with an id;
 * otherwise it is the app's launch screen, or AboutActivity when there is none. Back on the main
 * thread it either opens that screen at once or posts a notification that opens it when tapped.
 * pushRecordUser is per-user duplicate state, and only the single worker thread touches it.
 */
package com.dormevio.zhiyue.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.PushMsgManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Turns a pushed message into a system notification, or opens its screen at once.
 */
public class MessageNotifyServiceImpl {

    private static final String TAG = "MessageNotifyServiceImpl";
    /**
     * The notification channel id used on API 26 and later; the channel's visible name is set in
     * showNotification.
     */
    private static final String CHANNEL_ID = "zhiyue_push";

    // One thread: messages of all channels are checked for duplicates one after another.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "message-notify");
            // A daemon thread, so a queued message never keeps the process from exiting.
            t.setDaemon(true);
            return t;
        }
    });

    private final ZhiyueApplication app;
    /**
     * Bound to the main looper: startActivity and the notification calls are posted here from the
     * worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String pushRecordUser; // the user PushMsgManager's record was loaded for
    /**
     * The counter for notification ids and PendingIntent request codes. It is static, so ids keep
     * rising across instances, and it is only changed on the main thread.
     */
    private static int notifyId;

    public MessageNotifyServiceImpl(ZhiyueApplication app) {
        this.app = app;
    }

    public void start(IMessageNotifyServiceImp imp) {
        // By default the message becomes a notification rather than opening its screen.
        start(imp, false);
    }

    /** openAtOnce: the user already tapped the system's notification, so its screen opens now. */
    public void start(final IMessageNotifyServiceImp imp, final boolean openAtOnce) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure in reading, parsing or building the intent is only logged. The
                    // worker thread goes on to the next queued message.
                    process(imp, openAtOnce);
                } catch (Exception e) {
                    Log.w(TAG, "push message not shown: " + e);
                }
            }
        });
    }

    private void process(IMessageNotifyServiceImp imp, final boolean openAtOnce) throws Exception {
        // prepare runs here on the worker thread, so a receiver may do slow reads in it.
        String message = imp.prepare();
        // Blank and repeated messages stop here, before any parsing. seenBefore may also save the
        // user's record when the message is new.
        if (StringUtils.isBlank(message) || seenBefore(message)) {
            return;
        }
        final PushVO pushVO = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);
        // A null payload, or a type that getNoticeType maps to null, drops the message without a
        // notification.
        NoticeType type = pushVO == null ? null : NoticeType.getNoticeType(pushVO.getType());
        if (type == null) {
            return;
        }
        // Only article notices with a non-blank id open the comments screen. Everything else uses
        // the package's launch intent, which can be null.
        Intent intent = type.isAboutArticle() && StringUtils.isNotBlank(pushVO.getId())
                ? CommentActivityFactory.createIntent(app, pushVO.getId(), pushVO.getItemId(), pushVO.getCommentCount())
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        final Intent screen = (intent != null ? intent : new Intent(app, AboutActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // pushVO and screen are final so this runnable can carry them to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openAtOnce) {
                    app.startActivity(screen);
                } else {
                    showNotification(pushVO, screen);
                }
            }
        });
    }

    // Seen on any channel within 24 h, or in the current user's record (kept once the user is known).
    private boolean seenBefore(String message) {
        // The check across channels runs first; a hit returns before the user's record is loaded
        // or saved.
        if (MessageDuplicateChecker.isDuplicate(message)) {
            return true;
        }
        ZhiyueModel model = app.getZhiyueModel();
        String userId = model == null ? null : model.getUserId();
        boolean userKnown = StringUtils.isNotBlank(userId);
        // The record is reloaded only when the user id changes. For example, after user A comes
        // user B, so init runs again and B's messages are not checked against A's record.
        if (userKnown && !userId.equals(pushRecordUser)) {
            PushMsgManager.init();
            pushRecordUser = userId;
        }
        // While no user is known the message is still checked, but the record is not saved.
        boolean fresh = PushMsgManager.noAppeared(message);
        if (fresh && userKnown) {
            PushMsgManager.save();
        }
        return !fresh;
    }

    private void showNotification(PushVO pushVO, Intent intent) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 (API 26) needs a channel. Creating a channel that already exists changes
        // nothing, so it is safe to do this for every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        // Pre-increment gives ids 1, 2, 3, and so on. Each notification stays separate, and the
        // distinct request codes stop FLAG_UPDATE_CURRENT from rewriting an earlier PendingIntent.
        int id = ++notifyId;
        // FLAG_IMMUTABLE exists from API 23 on, and newer Android versions require a mutability
        // flag on every PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        int icon = app.getApplicationInfo().icon;
        // When the application declares no icon (0), a platform icon is used instead, because a
        // notification needs a small icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(pushVO.getTitle())
                .setContentText(pushVO.getText())
                .setContentIntent(PendingIntent.getActivity(app, id, intent, flags))
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /** A message handed to start(): receivers override prepare() and pushType(). */
    public static class IMessageNotifyServiceImp {

        /** The message text, read off the main thread; null = no message to handle. */
        public String prepare() {
            // The base class returns null, so process stops at the blank check.
            return null;
        }

        public String pushType() {
            return "getui";
        }
    }
}
