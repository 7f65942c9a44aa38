/*
 * Remembers which push messages the current user has already received, so a repeat can be told
 * apart from a new one. init loads the record from user settings under the user id plus "PUSH~",
 * noAppeared checks and records each message in a bounded least-recently-used cache, and save
 * writes it back under the same key. All three share the static map. When there is no model,
 * neither init nor save touches settings.
 */
package com.dormevio.zhiyue.android.utils;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushMsgManager {
	public static final String PUSH_TYPE_GETUI = "";
	public static final String PUSH_TYPE_BAIDU = "1";
	public static final String PUSH_TYPE_XIAOMI = "2";
	public static final String PUSH_TYPE_HUAWEI = "3";
	public static final String PUSH_TYPE_UMENG = "4";

	public static final String PUSH_ACTION_TYPE_ARRIVED = "1";
	public static final String PUSH_ACTION_TYPE_CLIKED = "2";

	private static final int COUNT = 100; // 消息缓存最大个数，超过后最久未访问的消息会被移除

	private static PushCache map = new PushCache(COUNT);

	public static void init() {
		try {
			ZhiyueApplication application = ZhiyueApplication.getApplication();
			UserSettings settings = application.getUserSettings();
			ZhiyueModel model = application.getZhiyueModel();
			if (model != null) {
				String json = settings.get(model.getUserId() + "PUSH~");
				// If this yields null, the finally block below puts an empty cache in its place,
				// so map is not left null.
				map = JsonParser.getValueEx(json, PushCache.class);
			}
		} catch (DataParserException e) {
			e.printStackTrace();
		} finally {
			if (map == null) {
				map = new PushCache(COUNT);
			}
		}
	}

	/**
	 * 判断是否已经缓存过这个消息，如果没有缓存过这个消息，那么会被缓存。
	 * 
	 * @param message 消息内容
	 * @return true 没有出现过这个消息；false 旧消息，或者message为空
	 */
	public static boolean noAppeared(String message) {
		if (TextUtils.isEmpty(message))
			return false;

		// Only the hash code is kept, so two texts with equal hashCode count as one message; the
		// stored value 1 is never read here.
		int key = message.hashCode();
		if (map == null) {
			map = new PushCache(COUNT);
		}

		// put returns true only when the key was absent, which makes a repeat report false; a
		// repeat also moves its key to most recently used.
		return map.put(key, 1);
	}

	public static void save() {
		try {
			String json = JsonWriter.writeValue(map);
			ZhiyueApplication application = ZhiyueApplication.getApplication();
			UserSettings settings = application.getUserSettings();
			ZhiyueModel model = application.getZhiyueModel();
			if (model != null) {
				settings.set(model.getUserId() + "PUSH~", json);
			}
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bounded LRU set of message hashes. The no-arg constructor and the map accessors let the JSON
	 * parser rebuild it, with maxSize left at COUNT.
	 */
	static class PushCache implements Serializable {
		private LinkedHashMap<Integer, Integer> map;
		private int size;
		private int maxSize = COUNT;

		public PushCache() {
		}

		public LinkedHashMap<Integer, Integer> getMap() {
			return map;
		}

		public void setMap(LinkedHashMap<Integer, Integer> map) {
			this.map = map;
		}

		public PushCache(int count) {
			if (count <= 0) {
				throw new IllegalArgumentException("maxSize <= 0");
			}
			this.maxSize = count;
			// Access order true makes iteration start at the least recently read or written key,
			// which trimToSize evicts first.
			this.map = new LinkedHashMap<Integer, Integer>(0, 0.75F, true);
		}

		public final Integer get(Integer key) {
			if (key == null) {
				throw new NullPointerException("key == null");
			}

			synchronized (this) {
				return map.get(key);
			}
		}

		public final boolean put(Integer key, Integer value) {
			if (key == null || value == null) {
				throw new NullPointerException("key == null || value == null");
			}

			Integer previous;
			synchronized (this) {
				// sizeOf is always 1, so size equals the key count; replacing an existing key adds
				// 1, then subtracts 1.
				this.size += sizeOf(key, value);
				previous = map.put(key, value);
				if (previous != null) {
					this.size -= sizeOf(key, previous);
				}
			}

			// Eviction runs outside the lock. With COUNT 100, the 101st new key brings size to
			// 101, and one pass removes the oldest key to bring it back to 100.
			trimToSize(maxSize);

			return previous == null;
		}

		private void trimToSize(int maxSize) {
			while (true) {
				synchronized (this) {
					// A negative size, or a nonzero size on an empty map, means the count no
					// longer matches the map and is reported as an error.
					if (size >= 0 && (!map.isEmpty() || size == 0)) {
						if (size <= maxSize || map.isEmpty()) {
							break;
						}
						Map.Entry<Integer, Integer> toEvict = map.entrySet().iterator().next();
						if (toEvict == null) {
							break;
						}
						Integer key = toEvict.getKey();
						Integer value = toEvict.getValue();
						map.remove(key);
						this.size -= sizeOf(key, value);
					} else {
						throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
					}
				}
			}
		}

		public int size() {
			return size;
		}

		public final Integer remove(Integer key) {
			if (key == null) {
				throw new NullPointerException("key == null");
			}

			synchronized (this) {
				Integer previous = map.remove(key);
				if (previous != null) {
					this.size -= sizeOf(key, previous);
				}
				return previous;
			}
		}

		public Collection<Integer> keys() {
			synchronized (this) {
				return new HashSet<Integer>(map.keySet());
			}
		}

		public void clear() {
			// No size satisfies size <= -1, so eviction continues until the map is empty.
			trimToSize(-1); // -1 will evict 0-sized elements
		}

		private int sizeOf(Integer key, Integer value) {
			return 1;
		}

		@Override
		public final synchronized String toString() {
			return String.format("LruCache[maxSize=%d]", maxSize);
		}
	}
}
