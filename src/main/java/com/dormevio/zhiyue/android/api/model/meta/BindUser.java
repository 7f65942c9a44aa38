package com.dormevio.zhiyue.android.api.model.meta;

/** Answer to a vendor bind: either a phone binding is needed, or the bound user and a new token. */
public class BindUser {
    private boolean needBindPhone;
    private VoUserMe me;
    private String token;

    public boolean isNeedBindPhone() {
        return needBindPhone;
    }

    /**
     * Null when needBindPhone is true; the phone must be bound first.
     */
    public VoUserMe getMe() {
        return me;
    }

    public String getToken() {
        return token;
    }
}
