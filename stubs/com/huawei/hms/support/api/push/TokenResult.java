// Stand-in for the Huawei HMS SDK: the answer to HuaweiPushApi.getToken.
package com.huawei.hms.support.api.push;

public class TokenResult {

    public static class TokenRes {
        private final String token;

        TokenRes(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    private final TokenRes tokenRes;

    TokenResult(String token) {
        tokenRes = token == null ? null : new TokenRes(token);
    }

    /** Null when no token was handed out (client not connected, or built without PUSH_API). */
    public TokenRes getTokenRes() {
        return tokenRes;
    }
}
