package com.dormevio.zhiyue.android.model.meta.region;

/** A region of a REGION app: the sub-app that serves it. */
public class PortalRegion {
    private String appId;
    private String name;

    public PortalRegion() {
    }

    public PortalRegion(String appId, String name) {
        this.appId = appId;
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }
}
