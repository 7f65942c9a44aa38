/*
 * A read-only bean of the latest version's number, name and description. Nothing in the class sets
 * its fields, so they stay 0 or null unless deserialization fills them.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/** The latest released version of the app. */
public class AppVersion {
    private int versionCode;
    private String versionName;
    private String desc;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }
}
