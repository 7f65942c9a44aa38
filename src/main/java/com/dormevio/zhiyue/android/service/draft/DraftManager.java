package com.dormevio.zhiyue.android.service.draft;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 发帖草稿，每个 appId 一份
 */
public class DraftManager {

    private final SharedPreferences drafts;

    public DraftManager(Context context, String appId) {
        drafts = context.getSharedPreferences("drafts_" + appId, Context.MODE_PRIVATE);
    }

    public String getDraft(String key) {
        return drafts.getString(key, null);
    }

    public void saveDraft(String key, String text) {
        drafts.edit().putString(key, text).commit();
    }
}
