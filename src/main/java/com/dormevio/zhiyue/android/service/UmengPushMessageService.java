/*
 * Handles a Umeng push delivery by parsing the intent's "body" extra into a UMessage, reporting a
 * click for it, and starting the application's notification service with a callback. That
 * callback's prepare returns the custom payload only when it parses into a PushVO with a known
 * NoticeType whose pid the app is in charge of. In the other cases it may record an ignored
 * message, and it falls back to super.prepare().
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengPushMessageService extends UmengMessageService {
	private static final String TAG = UmengPushMessageService.class.getName();

	@Override
	public void onMessage(final Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("body");
			// A missing or malformed body throws here and is logged by the outer catch, so nothing
			// is tracked or handed to the notify service.
			final JSONObject body = new JSONObject(message);
			final UMessage msg = new UMessage(body);

			UmLog.d(TAG, "message=" + message); // 消息体
			UmLog.d(TAG, "custom=" + msg.custom); // 自定义消息的内容
			UmLog.d(TAG, "title=" + msg.title); // 通知标题
			UmLog.d(TAG, "text=" + msg.text); // 通知内容

			if (true) {// 发送点击log

				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			} else { // 如另需要发送送达log
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
			}
			getNotifyService().start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

				
				@Override
				public String prepare() {
					String pushMsg = msg.custom;
					ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
					
					// msg.custom carries the app's own JSON payload; blank or unparsable content
					// ends at super.prepare().
					if (StringUtils.isNotBlank(pushMsg)) {
						Log.i(TAG, "onMessage:收到通知消息： " + pushMsg);
							try {
								if (StringUtils.isNotBlank(pushMsg)) {
									PushVO pushMsgObj = JsonParser.getValue(
											JsonObjectMapper.getObjectMapper(),
											pushMsg, PushVO.class);
									if (pushMsgObj != null) {
										NoticeType type = NoticeType
												.getNoticeType(pushMsgObj
														.getType());
										if (type != null) {
											// Concatenation turns the pid into text, e.g. pid 42
											// becomes "42", for the inchargeAppId check.
											String appId = "" + pushMsgObj.getPid();
											if (app.inchargeAppId(appId)) {
												Log.i(TAG,
														"onMessage: incharge"
																+ appId);
												return pushMsg;
											} else {
												Log.i(TAG,
														"onEvent: not incharge"
																+ appId);
												UserClickCommiter commiter = new UserClickCommiter(
														app);
												// Records the ignored message keyed by the ct value
												// plus "_unknown", as the Xiaomi click path does.
												commiter.commitMessageNofity(
														pushMsgObj.getCt()+"_unknown", "",UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
											}
										}
									}
								}
								
							} catch (Exception e) {
							}
						}
					
					// Reached for every payload that is not returned above, including ones
					// rejected for their type or app id.
					return super.prepare();
				}

				@Override
				public String pushType() {
					// Labels this delivery as coming from the Umeng channel for the notify
					// service.
					return "umeng";
				}}, false);
		} catch (Exception e) {
			UmLog.e(TAG, e.getMessage());
		}
	}
	
	MessageNotifyServiceImpl getNotifyService(){
		// Each call fetches the service from the shared application instance instead of keeping a
		// reference here.
		return ZhiyueApplication.instance.getNoticeServiceImpl();
	}
}
