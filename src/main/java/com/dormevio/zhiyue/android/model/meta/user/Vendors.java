package com.dormevio.zhiyue.android.model.meta.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

/** The vendor accounts (qq, sina, weixin ...) bound to a user: vendor name → account id. */
public class Vendors {
    @JsonIgnore
    private final Map<String, String> accounts = new LinkedHashMap<String, String>();

    @JsonAnySetter
    public void put(String vendor, String accountId) {
        accounts.put(vendor, accountId);
    }

    @JsonAnyGetter
    public Map<String, String> getAccounts() {
        return accounts;
    }

    public String get(String vendor) {
        return accounts.get(vendor);
    }

    public boolean isBound(String vendor) {
        String id = accounts.get(vendor);
        return id != null && id.length() > 0;
    }
}
