package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.SocialShare;

/** What the app shares about itself; filled from the server's share info. */
public class AppShareMaker {
    public volatile AppInfo appInfo = new AppInfo();

    public static class AppInfo {
        public String title;
        public String desc;
        public String url;
        /** The QR image shown on the about screen. */
        public String appQrImage;
        /** The same image at full size for the image viewer. */
        public String imageRemote;
    }

    public void setShare(SocialShare share) {
        AppInfo info = new AppInfo();
        if (share != null) {
            info.title = share.getTitle();
            info.desc = share.getDesc();
            info.url = share.getUrl();
            info.appQrImage = share.getQrImage();
            info.imageRemote = share.getQrImage();
        }
        appInfo = info;
    }
}
