package com.dormevio.zhiyue.android.model.meta.user;

import java.util.LinkedHashMap;

/** The vendor accounts (qq, sina, weixin ...) bound to a user: vendor name → account id. */
public class Vendors extends LinkedHashMap<String, String> {
    public boolean isBound(String vendor) {
        // An empty account id counts as unbound, like a missing one.
        String id = get(vendor);
        return id != null && id.length() > 0;
    }
}
