/*
 * Handles Huawei push receiver callbacks. When a notification is opened, the "pushMsg" extra is
 * flattened from a JSON array of objects into one JSON object and parsed as a PushVO. It is handed
 * on as the message text under the push type "huawei" only if its type maps to a NoticeType and
 * the application is in charge of its pid. A non-blank token is committed to the server with the
 * Huawei push type and stored in the user settings. A blank token, a failed commit or a rejected
 * commit calls initNormalPush. Push state and pass-through messages are only logged, and the
 * two-argument overloads delegate to the superclass.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.PushMsgManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaWeiPushBroadcastReceiver extends PushReceiver {

	private static final String TAG = "HuaWeiPushBroadcastReceiver";





	@Override
	public void onEvent(final Context context, Event event, final Bundle bundle) {
		// Only NOTIFICATION_OPENED starts the notify service; every event, this one included, is
		// still passed to super.onEvent afterwards.
		if (Event.NOTIFICATION_OPENED.equals(event)) {

			getNotifyService().start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {
				@Override
				public String pushType() {
					return "huawei";
				}
				@Override
				public String prepare() {
					String msg = bundle.getString("pushMsg");
					ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

					if (StringUtils.isNotBlank(msg)) {
						Log.i(TAG, "onEvent:收到通知附加消息： " + msg);
						// A flatten failure yields "", so the following blank check fails and
						// prepare falls through to the default.
						msg = jSONArrayToJson(msg);
						try{
							if (StringUtils.isNotBlank(msg)) {
								Log.i(TAG, "onEvent:转为可识别的消息:" + msg);

								PushVO pushVO = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), msg, PushVO.class);
								if (null != pushVO) {
									NoticeType noticeType = NoticeType.getNoticeType(pushVO.getType());
									if (null != noticeType) {
										// The numeric pid becomes a string by concatenation, so
										// that inchargeAppId can check it.
										String sId = "" + pushVO.getPid();
										if(application.inchargeAppId(sId)) {
											Log.i(TAG, "onEvent: incharge" + sId);
											return msg;
										}else{
											Log.i(TAG, "onEvent: not incharge" + sId);

											// Reported only when the notice type is known but the
											// pid is not in charge; a null PushVO, an unknown type
											// or a parse exception falls through without a report.
											new UserClickCommiter(application).commitMessageNofity(pushVO.getCt() + "_unknown", "",
													UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
										}
									}
								}
							}
						}catch(Exception e){

						}
					}
					// Reached for a blank extra, a flatten or parse failure, an unknown type or a
					// pid outside this app.
					return super.prepare();
				}


			},true);
		}

		super.onEvent(context, event, bundle);
	}


	/**
	 * Merges the keys of every object in the array into one object; a later duplicate key
	 * overwrites an earlier one, so [{"a":"1"},{"a":"2","b":"3"}] becomes an object with a=2 and
	 * b=3. Any failure, such as a non-object element or a non-string value, is caught and returns
	 * "".
	 */
	private String jSONArrayToJson(String msg) {
		String result = "";
		try{
			JsonParser jsonParser = new JsonParser();
			Map<String, String> map = new HashMap<>();
			JSONObject jsonObject = new JSONObject();
			JSONArray jSONArray = jsonParser.toJsonArray(msg);
			for(int i = 0;i < jSONArray.length(); i++){
				JSONObject item = jSONArray.getJSONObject(i);
				Iterator<String> iterator = item.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// The cast requires every value to be a JSON string; a number or nested value
					// throws ClassCastException, which the outer catch turns into the "" result.
					String value = (String)item.get(key);
					map.put(key,value);
				}
			}
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				jsonObject.put(key,value);
			}
			result = jsonObject.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The commit task is started before the token and its time are saved; because it runs in the
	 * background, the settings are written before the commit finishes.
	 */
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		if (StringUtils.isNotBlank(token)) {

			String content = "获取token成功,token=" + token;
			Log.d(TAG, content);

			ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

			long now = Calendar.getInstance().getTimeInMillis();

			if (StringUtils.isNotBlank(token)) {
				Log.p(TAG, token);
			}

			commitClientId(application.getZhiyueModel(), token);
			application.getBaseUserSettings().setLastHuaWeiCid(token);
			application.getBaseUserSettings().setLastHuaWeiCidCommiteTime(now);


		}else{
			// With no usable Huawei token, the app falls back to the normal push.
			ZhiyueApplication.instance.initNormalPush();
		}
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		try {
			String content = "查询push通道状态： " + (pushState ? "已连接" : "未连接");
			Log.d(TAG, content);
		} catch (Exception e) {// 其他异常，避免影响下次上报。
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// 推送消息透传，对于app在前台的通知消息。
			String content = "收到一条Push消息： " + new String(msg, "UTF-8");
			Log.d(TAG, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onPushMsg(Context context, byte[] bytes, String s) {
		super.onPushMsg(context, bytes, s);
	}

	@Override
	public void onToken(Context context, String s) {
		super.onToken(context, s);
	}




	/**
	 * Holds either an event or a token with its context and bundle, chosen by which constructor is
	 * used; the bundle is final and cannot be replaced.
	 */
	class ReceiverMeta {

		Context context;
		Event event;
		final Bundle bundle;
		String token;

		public ReceiverMeta(Context context, Event event, Bundle bundle) {
			this.context = context;
			this.event = event;
			this.bundle = bundle;
		}

		public ReceiverMeta(Context context, String token, Bundle bundle) {
			this.context = context;
			this.token = token;
			this.bundle = bundle;
		}

		public Context getContext() {
			return context;
		}

		public Event getEvent() {
			return event;
		}

		public String getToken() {
			return token;
		}

		public Bundle getBundle() {
			return bundle;
		}
	}
	/**
	 * Reads the notice service from the static application instance instead of from a context.
	 */
	MessageNotifyServiceImpl getNotifyService() {
		ZhiyueApplication zhiyueApplication = ZhiyueApplication.instance;
		return zhiyueApplication.getNoticeServiceImpl();
	}

	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
		(new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				try {
					Log.p(TAG, "is do commit huawei token");
					// The flag is cleared before the commit; any failure, a null result or a
					// nonzero code switches to the normal push, once.
					ZhiyueApplication.instance.setNotInitSystemPush(false);
					result.result = zhiyueModel.commitToken(cid, PushMsgManager.PUSH_TYPE_HUAWEI);
				} catch (Exception e) {
					ZhiyueApplication.instance.initNormalPush();
					throw e;
				}
			}

		}).setCallback(new GenericAsyncTask.Callback() {

			@Override
			public void onBegin() {
			}

			// Code 0 keeps the Huawei push. A nonzero code, or a null result with no exception,
			// calls initNormalPush. When query threw, initNormalPush has already run there, and
			// this branch skips it.
			@Override
			public void handle(Exception ex, Object result, int what) {
				ActionMessage message = (ActionMessage) result;
				if (message != null) {
					if (message.getCode() != 0) {
						ZhiyueApplication.instance.initNormalPush();
					}
				} else if (ex == null) {
					ZhiyueApplication.instance.initNormalPush();
				}
			}

		}).execute();
	}
}
