/*
 * Decides whether a message string has been seen within the last 24 hours. It checks a static
 * in-memory map first and then the database through DBPushInfoManager. A message not found within
 * that window is stamped with the current time in both stores, and entries at or before the cutoff
 * are removed from them. The method is static synchronized, so concurrent callers run one at a
 * time on the class lock.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.sqlite.manager.DBPushInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBPushInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageDuplicateChecker {

	private static final String TAG = "MessageDuplicateChecker";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final int TIME_DURATION = 86400000; // 1 day
	private static final DBPushInfoManager dbPushInfoManager = new DBPushInfoManager(ZhiyueApplication.getApplication());

	/**
	 * Keyed by the full message text; it lasts only as long as the process, while the database
	 * keeps earlier records.
	 */
	private static final HashMap<String, DBPushInfo> messageCach = new HashMap<>();

	/**
	 * 重复则返回true，不重复则返回false
	 */
	public synchronized static boolean isDuplicate(String message) {
		boolean isDuplicate = false;
		long timeStamp = System.currentTimeMillis();
		// With now = 100,000,000 the cutoff is 13,600,000; an entry stamped exactly 13,600,000 is
		// not a duplicate (a duplicate needs a stamp greater than the cutoff) and is pruned (it is
		// less than or equal to the cutoff).
		long timeCutOff = timeStamp - TIME_DURATION;

		if (null != messageCach) {
			DBPushInfo pushInfo = messageCach.get(message);
			if (pushInfo != null && pushInfo.getTimeStamp() > timeCutOff) {
				isDuplicate = true;
			}
		}

		// The database is queried only when the map has no fresh entry, so it also catches
		// messages the map never held or has already pruned.
		if (!isDuplicate && null != dbPushInfoManager) {
			DBPushInfo pushInfo = dbPushInfoManager.getDBPushInfo(message);
			if (pushInfo != null && pushInfo.getTimeStamp() > timeCutOff) {
				isDuplicate = true;
			}
		}

		if (!isDuplicate) {
			// Duplicates are not re-stamped, so the window is measured from the first time a
			// message was seen.
			DBPushInfo messagePush = new DBPushInfo(message, timeStamp);
			if (null != messageCach) {
				if (messageCach.size() > 0) {
					Iterator<Map.Entry<String, DBPushInfo>> iterator = messageCach.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, DBPushInfo> entry = iterator.next();
						if ((null != entry) && (null != entry.getValue()) && entry.getValue().getTimeStamp() <= timeCutOff) {
							iterator.remove();
						}
					}
				}
				messageCach.put(message, messagePush);
			}
			if (null != dbPushInfoManager) {
				dbPushInfoManager.deletePushInfo(timeCutOff);
				dbPushInfoManager.addDBPushInfo(messagePush);
			}
		}

		return isDuplicate;
	}
}
