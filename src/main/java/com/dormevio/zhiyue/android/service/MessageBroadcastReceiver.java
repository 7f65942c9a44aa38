/*
 * Broadcast receiver for Getui messages delivered as intents. An intent that arrives while the
 * application's atomicCount is below 1 is stored with its context. An AppInitRegisterManager
 * listener replays the stored intents through onReceive when its doEnd runs. Past that check, the
 * integer "action" extra picks the branch: 10001 acknowledges the message and hands its payload to
 * the notify service, and 10002 reads "clientid". That cid is committed to the server if it has
 * changed or the last commit is older than six hours. The last cid and its commit time are kept in
 * the same user settings that GetuiPushMessageService writes.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.AppInitRegisterManager;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.igexin.sdk.PushManager;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageBroadcastReceiver";

    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
        return zhiyueApplication.getNoticeServiceImpl();
    }


    /**
     * Intents received during the atomicCount check; created on the first early intent and emptied
     * after replay.
     */
    private CopyOnWriteArrayList<ReceiverMeta> list;

    /**
     * Non-null while a listener is registered, so one registration serves all early intents.
     */
    private AppInitRegisterManager.AppInitImp appInitImp;


    @Override
    public void onReceive(final Context context, final Intent intent) {


        // atomicCount below 1 buffers the intent for replay instead of handling it now.
        if(
                ZhiyueApplication.getApplication().atomicCount.get()<1){

            Log.d(TAG,"MessageBroadcastReceiver onReceive < 1 ");

            if(list == null){
                list = new CopyOnWriteArrayList<>();
            }
            if(appInitImp == null){
                appInitImp = new AppInitRegisterManager.AppInitImp() {
                    @Override
                    public void doEnd() {
                        Log.d(TAG,"MessageBroadcastReceiver onReceive doEnd ");
                        super.doEnd();

                        // Replays each stored intent through onReceive, where it meets the
                        // atomicCount check again; iteration runs over a snapshot of the
                        // CopyOnWriteArrayList.
                        for(ReceiverMeta meta : list){
                            if(meta != null){
                                onReceive(meta.getContext(),meta.getIntent());
                            }
                        }
                        list.clear();
                        // Resetting the listener field after unregistering allows a later early
                        // intent to register a new listener.
                        AppInitRegisterManager.getInstance().unRegister(appInitImp);
                        appInitImp = null;
                    }
                };
                AppInitRegisterManager.getInstance().register(appInitImp);
            }
            // Every early intent is buffered, including ones without extras, which are then
            // dropped during replay.
            list.add(new ReceiverMeta(context,intent));

            return;
        }




        String packageName = context.getPackageName();
        final Bundle bundle = intent.getExtras();
        final ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

        // A null bundle is dropped; it is reported only in non-debug builds.
        if (bundle == null) {
            if (!BuildConfig.DEBUG)
                new UserClickCommiter(application).commitMessageNofity("unknown", "",
                        UserClickCommiter.MessageProcessResult.NULL_BUNDLE);
            return;
        } else
            Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        Log.d(TAG, "packageName = " + packageName);

        // Action values other than the two cases fall to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // This implementation does not override pushType, so the base implementation's
                // value is used, unlike the "getui" type in GetuiPushMessageService.
                getNotifyService(context).start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

                    @Override
                    public String prepare() {

                        // The task id and message id come from the extras and are passed to
                        // sendFeedbackMessage.
                        String appid = bundle.getString("taskid");
                        String messageid = bundle.getString("messageid");

                        int cnt = 90001;
                        // 发送上行消息应答给服务器
                        PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, cnt);

                        String message;

                        byte[] payload = bundle.getByteArray("payload");
                        if (payload != null) {
                            // The payload bytes are decoded with the platform default charset.
                            String data = new String(payload);
                            Log.d(TAG, "Got Payload:" + data);
                            message = String.copyValueOf(data.toCharArray());
                        } else {
							new UserClickCommiter(application).commitMessageNofity("unknown", "",
									UserClickCommiter.MessageProcessResult.NULL_BUNDLE_PAYLOAD);
                            // A missing payload is reported as NULL_BUNDLE_PAYLOAD, then the base
                            // prepare supplies the message.
                            message = super.prepare();
                        }
                        return message;
                    }
                });
                break;

            case 10002:

                String cid = bundle.getString("clientid");

                if (cid != null) {
                    Log.p(TAG, "c" + cid + "a");
                }


                //判断即使重新提交间隔6个小时或者发生改变需要提交到服务器
                long now = Calendar.getInstance().getTimeInMillis();
                long last = application.getBaseUserSettings().getLastCidCommiteTime();
                // Six hours is 21,600,000 ms. For an unchanged cid committed at time t, a callback
                // at t plus 5 hours skips the commit, and one at t plus 7 hours commits again.
                long offset = 6 * 60 * 60 * 1000;

                // A resubmit happens only when the cid changed or more than six hours have passed
                // since the last commit (a failed commit clears its time); getLastCid() must not be
                // null, or equals throws.
                if (!application.getBaseUserSettings().getLastCid().equals(cid)
                        || (now - last) > offset) {
                    // The cid and the time are saved before the background commit runs; a failed
                    // commit resets the time to 0.
                    application.getBaseUserSettings().setLastCid(cid);
                    application.getBaseUserSettings().setLastCidCommiteTime(now);
                    commitClientId(application.getBaseZhiyueModel(), cid);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Commits the cid with no push type on a GenericAsyncTask. This path leaves notInitSystemPush
     * as it is.
     */
    private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
        (new GenericAsyncTask<ActionMessage>() {

            @Override
            protected void query(Result result) throws Exception {
                try {
                    Log.i(TAG, " is do commit getui token");
                    result.result = zhiyueModel.commitToken(cid, null);
                } catch (Exception e) {
                    // With the stored time at 0, now minus 0 exceeds the six-hour offset, so the
                    // next 10002 callback commits even an unchanged cid.
                    ZhiyueApplication.instance.getBaseUserSettings().setLastCidCommiteTime(0);
                }
            }

        }).execute();
    }



    /**
     * Pairs the context and intent of one early broadcast, so doEnd can replay onReceive with the
     * same arguments.
     */
    class ReceiverMeta{
        Context context;
        Intent intent;

        public ReceiverMeta(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

}
