package com.dormevio.zhiyue.android.model.meta.user;

/** A WeChat user's public profile (an errcode instead when the access token was refused). */
public class WxUserInfo {
    /**
     * Null when WeChat answered with an errcode instead of a profile.
     */
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
