package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.SocialShare;

/** What the app shares about itself; filled from the server's share info. */
public class AppShareMaker {
    /**
     * setShare swaps in a whole new AppInfo, so readers never see half-updated fields.
     */
    public volatile AppInfo appInfo = new AppInfo();

    public static class AppInfo {
        /** The QR image shown on the about screen, and the same for the image viewer. */
        public String appQrImage, imageRemote;
    }

    public void setShare(SocialShare share) {
        AppInfo info = new AppInfo();
        // Both fields hold the same QR image URL.
        info.appQrImage = info.imageRemote = share.getQrImage();
        appInfo = info;
    }
}
