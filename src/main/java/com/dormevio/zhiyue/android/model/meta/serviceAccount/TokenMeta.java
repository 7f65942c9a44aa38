package com.dormevio.zhiyue.android.model.meta.serviceAccount;

/** The app key and salt of the user's shop; code 0 when the server has a pair for it. */
public class TokenMeta {
    private int code;
    /**
     * Read data only when code is 0; with any other code it may be null.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String app_key;
        private String salt;

        public String getApp_key() {
            return app_key;
        }

        public String getSalt() {
            return salt;
        }
    }
}
