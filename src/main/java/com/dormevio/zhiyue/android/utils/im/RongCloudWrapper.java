/*
 * Keeps the app's instant-messaging state: init stores the application context, chat screens fill
 * and read a per-user cache of display name and portrait, and connect answers its callback at
 * once, on the calling thread. Cache access is synchronized, so any thread may refresh or read it.
 * connect succeeds only after init has run.
 */
package com.dormevio.zhiyue.android.utils.im;

import android.content.Context;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 即时通讯的封装。IM SDK 不在本工程中：这里保存 IM 用户信息缓存和连接状态，供聊天界面使用
 */
public class RongCloudWrapper {

    public interface ConnectCallback {
        void onSuccess();

        void onFailed();
    }

    public static class UserInfo {
        public final String name;
        public final Uri portrait;

        UserInfo(String name, Uri portrait) {
            this.name = name;
            this.portrait = portrait;
        }
    }

    private static Context context;
    /**
     * Keyed by user id; a second refresh for the same id replaces the earlier entry, and
     * getUserInfo gives null for an id never refreshed.
     */
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public static void init(Context ctx, boolean debug) {
        // Holding the application context rather than the passed one keeps no screen alive through
        // this static field.
        context = ctx.getApplicationContext();
    }

    public static synchronized void refreshUserInfoCache(String userId, String name, Uri portrait) {
        userInfoCache.put(userId, new UserInfo(name, portrait));
    }

    public static synchronized UserInfo getUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    /**
     * 需要先 init，且 token 非空才能连上
     */
    public static void connect(String imToken, User user, ConnectCallback callback) {
        // A token of only spaces fails, as does any token before init has run; the callback must
        // not be null, since one of its methods is always called.
        if (context != null && StringUtils.isNotBlank(imToken)) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}
