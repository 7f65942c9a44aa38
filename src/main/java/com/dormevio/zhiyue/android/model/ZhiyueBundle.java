package com.dormevio.zhiyue.android.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-process store for objects too large for an Intent: put gives the key that travels in the
 * Intent, and the receiver gets (or removes) the object by it.
 */
public class ZhiyueBundle {

    private static final ZhiyueBundle instance = new ZhiyueBundle();

    /**
     * Keys start at 1 and are never reused, so a stale key finds nothing rather than another
     * object.
     */
    private final AtomicLong nextKey = new AtomicLong(1);
    private final Map<Long, Object> store = new ConcurrentHashMap<Long, Object>();

    public static ZhiyueBundle getInstance() {
        return instance;
    }

    public long put(Object object) {
        long key = nextKey.getAndIncrement();
        // ConcurrentHashMap refuses null, so put(null) throws NullPointerException; an object
        // stays held until remove(key).
        store.put(key, object);
        return key;
    }

    public Object get(long key) {
        return store.get(key);
    }

    public Object remove(long key) {
        return store.remove(key);
    }
}
