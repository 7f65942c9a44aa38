// Stand-in for the Huawei HMS SDK: getToken gives a connected client a fresh token, by the PendingResult
// and the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public final class HuaweiPush {

    public static final String PUSH_API = "HuaweiPush.API";
    public static final PushApi HuaweiPushApi = new PushApi();

    public static final class PushApi {

        private volatile String token;

        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (!client.isConnected()) {
                return new PendingResult<>(new TokenResult(null));
            }
            token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
            Context app = client.getContext();
            app.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app.getPackageName())
                    .putExtra("type", "token").putExtra("token", token));
            return new PendingResult<>(new TokenResult(token));
        }

        public void deleteToken(HuaweiApiClient client, String token) {
            if (!client.isConnected() || token == null || !token.equals(this.token)) {
                throw new IllegalStateException("not this client's token");
            }
            this.token = null;
        }
    }
}
