// Stand-in for the Huawei HMS SDK: HMS push. getToken hands a connected client this install's token
// (made here from random UUIDs, kept until deleteToken) by the PendingResult and the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public final class HuaweiPush {

    public static final String PUSH_API = "HuaweiPush.API";
    public static final PushApi HuaweiPushApi = new PushApi();

    public static final class PushApi {

        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (!client.isConnected() || !client.hasApi(PUSH_API)) {
                return new PendingResult<>(new TokenResult(null));
            }
            Context app = client.getContext();
            SharedPreferences sp = prefs(client);
            String token = sp.getString("token", (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", ""));
            sp.edit().putString("token", token).apply();
            app.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(app.getPackageName())
                    .putExtra("type", "token").putExtra("token", token));
            return new PendingResult<>(new TokenResult(token));
        }

        public void deleteToken(HuaweiApiClient client, String token) {
            SharedPreferences sp = prefs(client);
            if (!client.isConnected() || token == null || !token.equals(sp.getString("token", null))) {
                throw new IllegalStateException("not connected, or not this install's token");
            }
            sp.edit().remove("token").apply();
        }

        private static SharedPreferences prefs(HuaweiApiClient client) {
            return client.getContext().getSharedPreferences("hms_push_stub", Context.MODE_PRIVATE);
        }
    }
}
