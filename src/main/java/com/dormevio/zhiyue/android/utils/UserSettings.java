package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 每个 appId 一份的本地设置，保存在 SharedPreferences 中
 */
public class UserSettings {

    private static final String USER_ID = "user_id";
    private static final String SELECTED_REGION = "selected_region";
    private static final String DEVICE_ID = "device_id";
    private static final String USED = "used";
    private static final String LAST_CID = "last_cid";
    private static final String LAST_XIAOMI_CID = "last_xiaomi_cid";
    private static final String LAST_HUAWEI_CID = "last_huawei_cid";
    private static final String LAST_BAIDU_CID = "last_baidu_cid";
    private static final String LAST_UMENG_TOKEN = "last_umeng_token";
    private static final String COMMIT_TIME = "_commit_time";

    private final SharedPreferences preferences;

    public UserSettings(Context context, String appId) {
        preferences = context.getSharedPreferences("user_settings_" + appId, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    private void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public String getUserId() {
        return get(USER_ID);
    }

    public void setUserId(String userId) {
        set(USER_ID, userId);
    }

    public String getSelectedRegion() {
        return get(SELECTED_REGION);
    }

    public void setSelectedRegion(String regionJson) {
        set(SELECTED_REGION, regionJson);
    }



    public synchronized String getDeviceId() {
        String id = get(DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            set(DEVICE_ID, id);
        }
        return id;
    }

    public boolean isFirstTime() {
        return !preferences.getBoolean(USED, false);
    }

    public void setUsed() {
        preferences.edit().putBoolean(USED, true).commit();
    }

    public String getLastCid() {
        return preferences.getString(LAST_CID, "");
    }

    public void setLastCid(String cid) {
        set(LAST_CID, cid);
    }

    public long getLastCidCommiteTime() {
        return getLong(LAST_CID + COMMIT_TIME);
    }

    public void setLastCidCommiteTime(long time) {
        setLong(LAST_CID + COMMIT_TIME, time);
    }

    public String getLastXiaoMiCid() {
        return get(LAST_XIAOMI_CID);
    }

    public void setLastXiaoMiCid(String cid) {
        set(LAST_XIAOMI_CID, cid);
    }

    public void setLastXiaoMiCidCommiteTime(long time) {
        setLong(LAST_XIAOMI_CID + COMMIT_TIME, time);
    }

    public String getLastHuaWeiCid() {
        return get(LAST_HUAWEI_CID);
    }

    public void setLastHuaWeiCid(String cid) {
        set(LAST_HUAWEI_CID, cid);
    }

    public void setLastHuaWeiCidCommiteTime(long time) {
        setLong(LAST_HUAWEI_CID + COMMIT_TIME, time);
    }

    public String getLastBaiduCid() {
        return get(LAST_BAIDU_CID);
    }

    public void setLastBaiduCid(String cid) {
        set(LAST_BAIDU_CID, cid);
    }

    public void setLastBaiduCidCommiteTime(long time) {
        setLong(LAST_BAIDU_CID + COMMIT_TIME, time);
    }

    public String getLastUmengToken() {
        return get(LAST_UMENG_TOKEN);
    }

    public void setLastUmengToken(String token) {
        set(LAST_UMENG_TOKEN, token);
    }

    public void setLastUmengTokenCommiteTime(long time) {
        setLong(LAST_UMENG_TOKEN + COMMIT_TIME, time);
    }
}
