/*
 * Reads this app's versionCode from the package manager once, in the constructor, and keeps it.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用安装包的信息
 */
public class AppPackage {

    private int versionCode;

    public AppPackage(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the version reads as 0 instead of
            // throwing from the constructor.
            versionCode = 0;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }
}
