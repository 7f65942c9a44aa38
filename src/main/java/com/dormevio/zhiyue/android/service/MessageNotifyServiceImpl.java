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
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter.MessageProcessResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns a pushed message into a system notification, or opens its screen at once when the user
 * already tapped the system's notification. The receivers hand the message over in prepare().
 */
public class MessageNotifyServiceImpl {

    private static final String TAG = "MessageNotifyServiceImpl";

    public static final String CHANNEL_ID = "zhiyue_push";

    // One thread: messages of all channels are checked for duplicates one after another.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "message-notify");
        t.setDaemon(true);
        return t;
    });

    private static final AtomicInteger NOTIFY_ID = new AtomicInteger(1000);

    private final ZhiyueApplication app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The user PushMsgManager's record was loaded for (null = not loaded yet).
    private String pushRecordUser;

    public MessageNotifyServiceImpl(ZhiyueApplication app) {
        this.app = app;
    }

    public void start(IMessageNotifyServiceImp imp) {
        start(imp, false);
    }

    /**
     * @param openAtOnce true when the user already opened the system's notification: the screen
     *                   for the message is started instead of posting a notification.
     */
    public void start(final IMessageNotifyServiceImp imp, final boolean openAtOnce) {
        if (imp == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    process(imp, openAtOnce);
                } catch (Exception e) {
                    Log.e(TAG, "process push message failed: " + e);
                }
            }
        });
    }

    private void process(IMessageNotifyServiceImp imp, final boolean openAtOnce) {
        final String message = imp.prepare();
        final String pushType = imp.pushType();
        if (StringUtils.isBlank(message)) {
            return;
        }
        final PushVO pushVO = parse(message);
        final String key = pushVO != null && StringUtils.isNotBlank(pushVO.getCt()) ? pushVO.getCt() : "unknown";
        final UserClickCommiter commiter = new UserClickCommiter(app);

        if (seenBefore(message)) {
            Log.i(TAG, pushType + " message dropped as seen before: " + key);
            commiter.commitMessageNofity(key, pushType, MessageProcessResult.DUPLICATED);
            return;
        }
        if (pushVO == null || NoticeType.getNoticeType(pushVO.getType()) == null) {
            commiter.commitMessageNofity(key, pushType, MessageProcessResult.INVALID_MESSAGE);
            return;
        }
        if (StringUtils.isNotBlank(pushVO.getPid()) && !app.inchargeAppId(pushVO.getPid())) {
            commiter.commitMessageNofity(key + "_unknown", pushType, MessageProcessResult.IGNORED_FOR_APPID);
            return;
        }

        final Intent intent = screenIntent(pushVO);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (openAtOnce) {
                        app.startActivity(intent);
                        commiter.commitMessageNofity(key, pushType, MessageProcessResult.OPENED);
                    } else {
                        showNotification(pushVO, intent);
                        commiter.commitMessageNofity(key, pushType, MessageProcessResult.NOTIFIED);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "show push message failed: " + e);
                }
            }
        });
    }

    private PushVO parse(String message) {
        try {
            return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);
        } catch (Exception e) {
            Log.w(TAG, "not a push message: " + message);
            return null;
        }
    }

    /**
     * true when the message was seen before: on any channel within 24 h (MessageDuplicateChecker), or
     * in the current user's record of shown messages (PushMsgManager). A new message is recorded by both.
     */
    private boolean seenBefore(String message) {
        if (MessageDuplicateChecker.isDuplicate(message)) {
            return true;
        }
        boolean userKnown = loadPushRecord();
        boolean fresh = PushMsgManager.noAppeared(message);
        if (fresh && userKnown) {
            PushMsgManager.save();
        }
        return !fresh;
    }

    /** Loads the record of the current user once the user is known; true when it is loaded. */
    private boolean loadPushRecord() {
        try {
            ZhiyueModel model = app.getZhiyueModel();
            String userId = model == null ? null : model.getUserId();
            if (StringUtils.isBlank(userId)) {
                return false;
            }
            if (!userId.equals(pushRecordUser)) {
                PushMsgManager.init();
                pushRecordUser = userId;
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "load push record failed: " + e);
            return false;
        }
    }

    /** The screen for a message: the comments of its article, else the app's start screen. */
    private Intent screenIntent(PushVO pushVO) {
        NoticeType type = NoticeType.getNoticeType(pushVO.getType());
        Intent intent = null;
        if (type != null && type.isAboutArticle() && StringUtils.isNotBlank(pushVO.getId())) {
            intent = CommentActivityFactory.createIntent(app, pushVO.getId(), pushVO.getItemId(),
                    pushVO.getCommentCount());
        }
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        if (intent == null) {
            intent = new Intent(app, AboutActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showNotification(PushVO pushVO, Intent intent) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = NOTIFY_ID.incrementAndGet();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(app, id, intent, flags);

        String title = StringUtils.isNotBlank(pushVO.getTitle()) ? pushVO.getTitle()
                : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        String text = pushVO.getText() == null ? "" : pushVO.getText();
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(app, CHANNEL_ID) : new Notification.Builder(app);
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        manager.notify(id, builder.build());
    }

    /**
     * A message handed to start(): receivers override prepare() (and pushType()).
     */
    public static class IMessageNotifyServiceImp {

        /**
         * The message text; runs off the main thread. null means there is no message to handle.
         */
        public String prepare() {
            return null;
        }

        /** The push channel the message came through; sent along with the reports. */
        public String pushType() {
            return "getui";
        }
    }
}
