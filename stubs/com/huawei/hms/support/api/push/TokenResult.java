// Stand-in for the Huawei HMS SDK: the answer to HuaweiPushApi.getToken.
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final String token;

    TokenResult(String token) {
        this.token = token;
    }

    /** The token part, or null when none was handed out (client not connected, or without PUSH_API). */
    public TokenResult getTokenRes() {
        return token == null ? null : this;
    }

    public String getToken() {
        return token;
    }
}
