package com.dormevio.zhiyue.android.api.model.meta;

/** The app's share info: its text and the URL of its QR image. */
public class SocialShare {
    private String desc;
    private String qrImage;

    /**
     * ZhiyueModel keeps the last non-null SocialShare and hands it to AppShareMaker.
     */
    public String getDesc() {
        return desc;
    }

    public String getQrImage() {
        return qrImage;
    }
}
