/*
 * Receives Baidu push callbacks and acts only on bind, unbind and message events. While the
 * application's atomicCount is below 1, onBind and onMessage store their arguments in a
 * per-instance queue. On the first such call they register an AppInitImp whose doEnd feeds each
 * queued call back through the same method, then clears the queue, unregisters itself and resets
 * its field. Otherwise onBind sends the channel and user ids as a client id from a background task
 * and records it in the user settings. onMessage then hands non-blank messages to the
 * application's notice service, whose prepare step passes on only messages for an app id the
 * application is in charge of.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.AppInitRegisterManager;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.PushMsgManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMessageBroadcastReceiver extends PushMessageReceiver {

    private static final String TAG = "BaiduZhiyuePushReceiver";
    private static final String SPLITTER_TEXT = "@**@";
    /**
     * Queued bind calls waiting for doEnd; created lazily on the first deferred call.
     */
    private CopyOnWriteArrayList<ReceiverMeta> bindList;
    /**
     * Queued message calls, handled the same way as bindList.
     */
    private CopyOnWriteArrayList<ReceiverMeta> messList;

    /**
     * Non-null only while a replay callback is registered, so several deferred calls share one
     * registration.
     */
    private AppInitRegisterManager.AppInitImp bindAppInitImp;
    private AppInitRegisterManager.AppInitImp messAppInitImp;

    /**
     * 绑定百度推送
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        Log.p("xxx", "errorCode = " + errorCode);
        // A non-zero errorCode is ignored entirely: nothing is queued, committed or stored.
        if (errorCode == 0) {

            Log.p("xxx", "ZhiyueApplication.getApplication().atomicCount.get()=" + ZhiyueApplication.getApplication().atomicCount.get());

            if (ZhiyueApplication.getApplication().atomicCount.get() < 1) {
                Log.d(TAG, "baidu onBind < 1 ");
                if (bindList == null) {
                    bindList = new CopyOnWriteArrayList<ReceiverMeta>();
                }
                if (bindAppInitImp == null) {
                    // The callback is created and registered once until it has replayed the queue.
                    // Later calls before init completes only append to bindList.
                    bindAppInitImp = new AppInitRegisterManager.AppInitImp() {
                        @Override
                        public void doEnd() {
                            super.doEnd();
                            Log.d(TAG, "baidu onBind doEnd ");
                            Log.p("xxx", "baidu onBind doEnd");
                            // The CopyOnWriteArrayList iterator walks a snapshot, so entries added
                            // during the replay are not visited by this loop.
                            Iterator<ReceiverMeta> itor = bindList.iterator();
                            while (itor.hasNext()) {
                                ReceiverMeta receiverMeta = itor.next();
                                if (receiverMeta != null) {
                                    onBind(receiverMeta.getContext(), receiverMeta.getErrorCode(), receiverMeta.getAppid(), receiverMeta.getUserId(), receiverMeta.getChannelId(), receiverMeta.getRequestId());
                                }
                            }
                            bindList.clear();
                            // Unregistering and resetting the field lets this instance register a
                            // new callback if it queues again.
                            AppInitRegisterManager.getInstance().unRegister(bindAppInitImp);
                            bindAppInitImp = null;
                        }
                    };
                    AppInitRegisterManager.getInstance().register(bindAppInitImp);
                }
                // Queued after the registration check, so the calls are replayed in arrival order.
                bindList.add(new ReceiverMeta(errorCode, appid, userId, channelId, requestId, context));
            } else {
                ZhiyueApplication application = (ZhiyueApplication) context
                        .getApplicationContext();
                long now = Calendar.getInstance().getTimeInMillis();
                String cid = channelId + SPLITTER_TEXT + userId;

                Log.p("xxx", "cid = " + cid);

                if (cid != null)
                    Log.p(TAG, "c" + cid + "a");
                // The commit runs asynchronously, while the cid and the current time are saved
                // right away, without waiting for its result.
                commitClientId(application.getZhiyueModel(), cid);
                application.getBaseUserSettings().setLastBaiduCid(cid);
                application.getBaseUserSettings().setLastBaiduCidCommiteTime(
                        now);
            }
        }
    }

    /**
     * 解除百度推送绑定
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // A successful unbind clears the stored cid; a failed one leaves it.
        if (errorCode == 0) {
            ZhiyueApplication application = (ZhiyueApplication) context
                    .getApplicationContext();
            application.getUserSettings().setLastBaiduCid(null);
        }
    }

    /**
     * setTags() 的回调函数
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     *         获取推送消息
     */
    @Override
    public void onMessage(final Context context, String message,
                          String customContentString) {
        // Same defer-and-replay scheme as onBind, using the message form of ReceiverMeta; blank
        // messages are queued too and are dropped only when replayed.
        if (ZhiyueApplication.getApplication().atomicCount.get() < 1) {
            Log.d(TAG, "baidu onMessage < 1 ");
            if (messList == null) {
                messList = new CopyOnWriteArrayList<ReceiverMeta>();
            }
            if (messAppInitImp == null) {
                messAppInitImp = new AppInitRegisterManager.AppInitImp() {
                    @Override
                    public void doEnd() {
                        super.doEnd();
                        Log.d(TAG, "baidu onMessage doEnd");
                        Iterator<ReceiverMeta> itor = messList.iterator();
                        while (itor.hasNext()) {
                            ReceiverMeta receiverMeta = itor.next();
                            if (receiverMeta != null) {
                                onMessage(receiverMeta.getContext(), receiverMeta.getMessage(), receiverMeta.getCustomContentString());
                            }
                        }
                        messList.clear();
                        AppInitRegisterManager.getInstance().unRegister(messAppInitImp);
                        messAppInitImp = null;
                    }
                };
                AppInitRegisterManager.getInstance().register(messAppInitImp);
            }
            messList.add(new ReceiverMeta(message, customContentString, context));
        } else {
            // On the ready path a blank message is dropped without calling the notice service.
            if (StringUtils.isNotBlank(message)) {
                Log.i(TAG, "onMessage:" + message);
                getNotifyService(context)
                        .start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

                            @Override
                            public String prepare() {
                                // Returns the raw message only when it parses to a PushVO with a
                                // known NoticeType and an app id the application is in charge of.
                                // Every other path returns null, including any exception thrown
                                // while parsing.
                                try {
                                    ZhiyueApplication application = (ZhiyueApplication) context
                                            .getApplicationContext();
                                    PushVO pushVO = JsonParser
                                            .getValue(
                                                    JsonObjectMapper
                                                            .getObjectMapper(),
                                                    message, PushVO.class);
                                    if (pushVO != null) {
                                        NoticeType type = NoticeType
                                                .getNoticeType(pushVO.getType());
                                        if (null != type) {
                                            // Example: pid 42 becomes the string "42" for the
                                            // inchargeAppId check.
                                            String appId = pushVO.getPid() + "";
                                            if (application.inchargeAppId(appId)) {
                                                Log.i(TAG, "onMessage: incharge" + appId);
                                                return message;
                                            }
                                            Log.i(TAG, "onMessage: not incharge" + appId);
                                            // Only this rejection is reported, tagged with ct plus
                                            // "_unknown" and the IGNORED_FOR_APPID result; parse
                                            // failures and unknown types return null without a
                                            // report.
                                            new UserClickCommiter(application)
                                                    .commitMessageNofity(
                                                            pushVO.getCt()+ "_unknown",
                                                            "",
                                                            UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
                                            return null;
                                        }
                                    }
                                } catch (Exception e) {
                                    return null;
                                }
                                return null;
                            }

                            @Override
                            public String pushType() {
                                return "baidu";
                            }
                        });
            }
        }
    }

    /**
     * 通知点击的回调函数
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
    }

    /**
     * 通知到达的回调函数
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContentString) {
    }

    /**
     * 提交client id
     *
     * @param cid
     */
    private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
        // Sets the not-init-system-push flag before commitToken; any exception is swallowed, so
        // result.result is then never assigned.
        new GenericAsyncTask<ActionMessage>() {

            @Override
            protected void query(GenericAsyncTask.Result result)
                    throws Exception {
                try {
                    Log.p(TAG, "is do commit baidu token");
                    ZhiyueApplication.instance.setNotInitSystemPush(true);
                    result.result = zhiyueModel.commitToken(cid,
                            PushMsgManager.PUSH_TYPE_BAIDU);
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    /**
     * Holds either bind arguments or message arguments, depending on the constructor; the fields
     * of the other form keep their default 0 or null.
     */
    class ReceiverMeta {
        int errorCode;
        String appid;
        String userId;
        String channelId;
        String requestId;
        Context context;

        String message;
        String customContentString;

        public ReceiverMeta(String message, String customContentString, Context context) {
            super();
            this.message = message;
            this.customContentString = customContentString;
            this.context = context;
        }

        public ReceiverMeta(int errorCode, String appid,
                            String userId, String channelId, String requestId, Context context) {
            super();
            this.requestId = requestId;
            this.channelId = channelId;
            this.userId = userId;
            this.appid = appid;
            this.errorCode = errorCode;
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getAppid() {
            return appid;
        }

        public String getUserId() {
            return userId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getMessage() {
            return message;
        }

        public String getCustomContentString() {
            return customContentString;
        }
    }

    /**
     * Returns the notice service owned by the application context.
     */
    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication application = (ZhiyueApplication) context
                .getApplicationContext();
        return application.getNoticeServiceImpl();
    }
}
