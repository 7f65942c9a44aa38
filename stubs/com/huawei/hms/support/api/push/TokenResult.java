// Stand-in for the Huawei HMS SDK: the answer to HuaweiPushApi.getToken.
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final String token;

    TokenResult(String token) {
        this.token = token;
    }

    /** Null when no token was handed out. */
    public TokenResult getTokenRes() {
        return token == null ? null : this;
    }

    public String getToken() {
        return token;
    }
}
