package com.dormevio.zhiyue.android.api.model.meta;

/** The app's share info: text, link and the URL of its QR image. */
public class SocialShare {
    private String title;
    private String desc;
    private String url;
    private String qrImage;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getQrImage() {
        return qrImage;
    }
}
