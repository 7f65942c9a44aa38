/*
 * Receives callbacks from the Getui push SDK and turns transmitted messages into notifications. A
 * message that arrives while the application's atomicCount is below 1 is stored with its context
 * in list. A single AppInitRegisterManager listener is registered for that list, and its doEnd
 * replays each stored message through onReceiveMessageData. A message handled past that check is
 * acknowledged to Getui with sendFeedbackMessage, and its payload text goes to the application's
 * MessageNotifyServiceImpl under the push type "getui". A new client id is stored in the user
 * settings and committed to the server on a background task. The other callbacks only log.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.AppInitRegisterManager;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class GetuiPushMessageService extends GTIntentService {

    private static final String TAG = "GetuiPushMessageService";

    /**
     * Buffer of callbacks received during the atomicCount check; created on the first early
     * message and emptied after replay. CopyOnWriteArrayList lets doEnd iterate a snapshot while
     * new entries are added.
     */
    private CopyOnWriteArrayList<ServiceMeta> list;

    /**
     * Non-null while a listener is registered, so several early messages share one registration
     * instead of each registering its own.
     */
    private AppInitRegisterManager.AppInitImp appInitImp;



    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(final Context context, final GTTransmitMessage gtTransmitMessage) {


        // atomicCount below 1 sends the message to the buffer instead of processing it; the
        // message is handled later when the listener's doEnd runs.
        if(
                ZhiyueApplication.getApplication().atomicCount.get()<1){

            Log.d(TAG,"GetuiPushMessageService onReceiveMessageData < 1 ");

            if(list == null){
                list = new CopyOnWriteArrayList<>();
            }
            if(appInitImp == null){
                appInitImp = new AppInitRegisterManager.AppInitImp() {
                    @Override
                    public void doEnd() {
                        Log.d(TAG,"GetuiPushMessageService onReceiveMessageData doEnd ");
                        super.doEnd();

                        // Each replayed message passes through onReceiveMessageData again, so it
                        // meets the atomicCount check a second time; the loop walks a snapshot, so
                        // entries added during replay are not visited and are cleared by
                        // list.clear() afterwards.
                        for(ServiceMeta meta : list){
                            if(meta != null){
                                onReceiveMessageData(meta.getContext(),meta.getMessage());
                            }
                        }
                        list.clear();
                        // Unregistering and resetting appInitImp lets a later early message
                        // register a fresh listener.
                        AppInitRegisterManager.getInstance().unRegister(appInitImp);
                        appInitImp = null;
                    }
                };
                AppInitRegisterManager.getInstance().register(appInitImp);
            }
            // Every early call is buffered, null messages included; those are dropped later at the
            // null check during replay.
            list.add(new ServiceMeta(context,gtTransmitMessage));

            return;
        }

        String packageName = context.getPackageName();
        final ZhiyueApplication application = ZhiyueApplication.instance;

        // A null message is dropped; it is reported only in non-debug builds.
        if (gtTransmitMessage == null) {
            if (!BuildConfig.DEBUG)
                new UserClickCommiter(application).commitMessageNofity("unknown", "",
                        UserClickCommiter.MessageProcessResult.NULL_BUNDLE);
            return;
        } else
            Log.d(TAG, "packageName = " + packageName);

        // The notify service receives an implementation that names the source "getui" and whose
        // prepare acknowledges the message and returns its payload as text.
        getNotifyService(context).start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

                                            @Override
                                            public String pushType() {
                                                return "getui";
                                            }

                                            @Override
                                            public String prepare() {

                                                // The task id is passed as the appid argument of
                                                // sendFeedbackMessage, together with the message id.
                                                String appid = gtTransmitMessage.getTaskId();
                                                String messageid = gtTransmitMessage.getMessageId();

                                                int cnt = 90001;
                                                // 发送上行消息应答给服务器
                                                PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, cnt);

                                                String message;

                                                byte[] payload = gtTransmitMessage.getPayload();
                                                if (payload != null) {
                                                    // Decodes the payload bytes with the platform
                                                    // default charset.
                                                    String data = new String(payload);
                                                    Log.d(TAG, "Got Payload:" + data);
                                                    message = String.copyValueOf(data.toCharArray());
                                                } else {
                                                    new UserClickCommiter(application).commitMessageNofity("unknown", "",
                                                            UserClickCommiter.MessageProcessResult.NULL_BUNDLE_PAYLOAD);
                                                    // A missing payload is reported as
                                                    // NULL_BUNDLE_PAYLOAD, then the base prepare
                                                    // supplies the message instead.
                                                    message = super.prepare();
                                                }
                                                return message;
                                            }
                                        }

        );


    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.d(TAG, "onReceiveClientId -> " + "clientid = " + cid);

        ZhiyueApplication application = ZhiyueApplication.instance;

        // The cid is written to Log.p wrapped between "c" and "a", and only when it is not null.
        if (cid != null) {
            Log.p(TAG, "c" + cid + "a");
        }

        long now = Calendar.getInstance().getTimeInMillis();

        // The cid is committed on every callback, with no interval or change check, and the commit
        // time is stored as the time of this callback; a failed commit clears that time again.
        application.getBaseUserSettings().setLastCid(cid);
        application.getBaseUserSettings().setLastCidCommiteTime(now);
        commitClientId(application.getBaseZhiyueModel(), cid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + gtCmdMessage);
    }

    /**
     * Runs commitToken(cid, null) on a GenericAsyncTask, with no push type and no callback; the
     * result is only stored in result.result.
     */
    private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
        (new GenericAsyncTask<ActionMessage>() {

            @Override
            protected void query(Result result) throws Exception {
                try {
                    Log.p(TAG, "is do commit getui token");
                    // Sets notInitSystemPush to true before the commit, whether or not the commit
                    // later succeeds.
                    ZhiyueApplication.instance.setNotInitSystemPush(true);
                    result.result = zhiyueModel.commitToken(cid, null);
                } catch (Exception e) {
                    // On failure the exception is swallowed, and the stored commit time becomes 0,
                    // so the next time check in MessageBroadcastReceiver sees the cid as stale.
                    ZhiyueApplication.instance.getBaseUserSettings().setLastCidCommiteTime(0);
                }
            }

        }).execute();
    }
    /**
     * Casts the application context to ZhiyueApplication and returns its notice service; a context
     * whose application is another class would throw ClassCastException.
     */
    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
        return zhiyueApplication.getNoticeServiceImpl();
    }

    /**
     * Pairs the context and message of one early callback so doEnd can replay it with the same
     * arguments.
     */
    class ServiceMeta {

        Context context;
        GTTransmitMessage message;

        public ServiceMeta(Context context, GTTransmitMessage message) {
            this.context = context;
            this.message = message;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public GTTransmitMessage getMessage() {
            return message;
        }

        public void setMessage(GTTransmitMessage message) {
            this.message = message;
        }
    }

}
