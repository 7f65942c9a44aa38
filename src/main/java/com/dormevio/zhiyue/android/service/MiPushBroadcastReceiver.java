/*
 * Receives Xiaomi push callbacks: arrival, pass-through and command results are only logged, while
 * notification clicks and registration results do real work. While the application's atomicCount
 * is below 1, both of those callbacks are stored as ReceiverMeta entries and a one-shot AppInitImp
 * listener is registered. Its doEnd replays each stored entry through the same method and then
 * empties the list. A processed click hands the payload to the application's MIPushHandler when
 * the app is in charge of its pid. A successful registration uploads the client id in the
 * background, and any failure there falls back to initNormalPush.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.os.Message;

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
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MIPush注册信息接收器
 */
public class MiPushBroadcastReceiver extends PushMessageReceiver {

	private static final String TAG = "MiPushBroadcastReceiver";
	/**
	 * Last content seen by any message callback; each callback overwrites it, and the click path
	 * reads it right after setting it.
	 */
	private String mMessage;

	/** 透传消息接收方法 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		Log.i(TAG, "onReceivePassThroughMessage:" + mMessage);

	}

	/**
	 * Clicks that arrived before app init, waiting for bindAppInitImp to replay them.
	 */
	private CopyOnWriteArrayList<ReceiverMeta> bindList;
	private AppInitRegisterManager.AppInitImp bindAppInitImp;

	/** 表示消息到达的通知栏的点击事件 */
	@Override
	public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
		// Replay calls this method again, so the count check runs anew for each queued click.
		if (ZhiyueApplication.getApplication().atomicCount.get() < 1) {
			Log.d(TAG, "mipush onNotificationMessageClicked < 1 ");
			if (bindList == null) {
				bindList = new CopyOnWriteArrayList<>();
			}
			if (bindAppInitImp == null) {
				// One listener serves every queued click; it is created and registered once until
				// it has replayed them.
				bindAppInitImp = new AppInitRegisterManager.AppInitImp() {
					@Override
					public void doEnd() {
						super.doEnd();
						Log.d(TAG, "mipush onNotificationMessageClicked doEnd ");
						for (ReceiverMeta meta : bindList) {
							if (meta != null) {
								onNotificationMessageClicked(meta.getContext(), meta.getMiPushMessage());
							}
						}
						bindList.clear();
						// Unregistering and resetting the field lets a later early click register
						// a fresh listener.
						AppInitRegisterManager.getInstance().unRegister(bindAppInitImp);
						bindAppInitImp = null;
					}
				};
				AppInitRegisterManager.getInstance().register(bindAppInitImp);
			}
			// Every early click is queued here, including the one that just created the listener
			// above.
			bindList.add(new ReceiverMeta(context, message));
		} else {

			mMessage = message.getContent();
			ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
			if (StringUtils.isNotBlank(mMessage)) {
				Log.i(TAG, "onNotificationMessageClicked:" + mMessage);
				try {
					// Any parse failure or runtime error below is caught and logged at the bottom,
					// so a bad payload only drops this click.
					PushVO pushMsg = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), mMessage, PushVO.class);
					if (pushMsg != null) {
						// Payloads whose type has no NoticeType are dropped silently, with no
						// ignored-click record.
						NoticeType type = NoticeType.getNoticeType(pushMsg.getType());
						if (type != null) {
							// Concatenation turns the pid into text, e.g. pid 42 becomes "42",
							// which is the form inchargeAppId takes.
							String appId = "" + pushMsg.getPid();
							if (app.inchargeAppId(appId)) {
								Log.i(TAG, "onNotificationMessageClicked: incharge" + appId);
								Message msg = Message.obtain();
								// When isNotified() is false, obj stays null and the handler
								// receives a Message without the payload.
								if (message.isNotified()) {
									Log.i(TAG, "message is Notified");
									msg.obj = mMessage;
								}
								// With no handler available the message is not sent and the click
								// goes unprocessed.
								ZhiyueApplication.MIPushHandler handler = ZhiyueApplication.instance.getMiPushHandler();
								if (handler != null) {
									handler.sendMessage(msg);
								}
							} else {
								Log.i(TAG, "onNotificationMessageClicked: not incharge" + appId);
								UserClickCommiter commiter = new UserClickCommiter(app);
								// Records the click as ignored for this app id, keyed by the
								// payload's ct value plus "_unknown".
								commiter.commitMessageNofity(pushMsg.getCt() + "_unknown", "",
										UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
							}
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "onNotificationMessageClicked failed: " + ex);
				}
			}
		}

	}

	/** 表示消息到达时的回调 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		Log.i(TAG, "onNotificationMessageArrived:" + mMessage);

	}

	/** 命令执行结果通知消息 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		Log.i(TAG, "onCommandResult:" + command);

	}

	/**
	 * Registration results held until app init, in the same way bindList holds clicks.
	 */
	private CopyOnWriteArrayList<ReceiverMeta> messList;
	private AppInitRegisterManager.AppInitImp messAppInitImp;

	@SuppressWarnings("unused")
	class ReceiverMeta {
		Context context;
		MiPushCommandMessage message;
		MiPushMessage miPushMessage;

		public ReceiverMeta(Context context, MiPushCommandMessage message) {
			this.context = context;
			this.message = message;
		}

		public ReceiverMeta(Context context, MiPushMessage miPushMessage) {
			this.context = context;
			this.miPushMessage = miPushMessage;
		}

		public Context getContext() {
			return context;
		}

		public MiPushCommandMessage getMessage() {
			return message;
		}

		public MiPushMessage getMiPushMessage() {
			return miPushMessage;
		}

	}

	/**
	 * 注册接收信息事件
	 */

	@Override
	public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
		if (ZhiyueApplication.getApplication().atomicCount.get() < 1) {
			Log.d(TAG, "mipush onReceiveRegisterResult < 1 ");
			if (messList == null) {
				messList = new CopyOnWriteArrayList<>();
			}
			if (messAppInitImp == null) {
				// Same one-shot pattern as the click listener: replay every stored result, clear
				// the list, unregister, then reset the field so a later early result can register
				// again.
				messAppInitImp = new AppInitRegisterManager.AppInitImp() {
					@Override
					public void doEnd() {
						super.doEnd();
						Log.d(TAG, "mipush onReceiveRegisterResult doEnd");
						for (ReceiverMeta meta : messList) {
							if (meta != null) {
								onReceiveRegisterResult(meta.getContext(), meta.getMessage());
							}
						}
						messList.clear();
						AppInitRegisterManager.getInstance().unRegister(messAppInitImp);
						messAppInitImp = null;
					}
				};
				AppInitRegisterManager.getInstance().register(messAppInitImp);
			}
			messList.add(new ReceiverMeta(context, message));
		} else {
			String command = message.getCommand();
			Log.i(TAG, "onReceiveRegisterResult:" + command);

			List<String> arguments = message.getCommandArguments();
			// The client id is the first command argument, or null when there are none.
			String cid = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

			if ("register".equals(command)) {
				// Result code 0 means the register command succeeded; any other code switches to
				// normal push instead.
				if (message.getResultCode() == 0L) {

					ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
					long now = Calendar.getInstance().getTimeInMillis();
					if (StringUtils.isNotBlank(cid)) {
						Log.p(TAG, cid);
					}
					commitClientId(application.getZhiyueModel(), cid);
					// The cid and the current time are saved as soon as commitClientId returns,
					// whatever the server later answers.
					application.getBaseUserSettings().setLastXiaoMiCid(cid);
					application.getBaseUserSettings().setLastXiaoMiCidCommiteTime(now);
				} else {
					ZhiyueApplication.instance.initNormalPush();
				}
			}
		}
	}

	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
		// Runs commitToken inside a GenericAsyncTask query; three outcomes fall back to
		// initNormalPush: a null result, a non-zero result code, or any thrown exception.
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				try {
					Log.p(TAG, "is do commit xiaomi token");
					// The flag is cleared before the upload, so it stays false even when the
					// upload fails and normal push is started.
					ZhiyueApplication.instance.setNotInitSystemPush(false);
					result.result = zhiyueModel.commitToken(cid, PushMsgManager.PUSH_TYPE_XIAOMI);
					if (result.result !=null){
						if (result.result.getCode() != 0) {
							ZhiyueApplication.instance.initNormalPush();
						}
					}else {
						ZhiyueApplication.instance.initNormalPush();
					}
				} catch (Exception e) {
					ZhiyueApplication.instance.initNormalPush();
				}
			}


		}.execute();
	}

}
