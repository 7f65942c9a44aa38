/*
 * Maps WeChat's token answer. The access and refresh tokens are read under their snake_case JSON
 * names through @JsonProperty; the other fields use their own names.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/** WeChat's answer to a sign-in code; errcode != 0 when the code was refused. */
public class WxAccessToken {
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("refresh_token")
    private String refreshToken;
    private String openid;
    private String unionid;
    /**
     * When the answer has no errcode, this stays 0, the int default, so it reads as a success.
     */
    private int errcode;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getErrcode() {
        return errcode;
    }
}
