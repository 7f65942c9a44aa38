package com.dormevio.zhiyue.android.model.meta.region;

/** A region of a REGION app: the sub-app that serves it. */
public class PortalRegion {
    /**
     * The id of the serving sub-app; the region carries nothing else.
     */
    private String appId;

    public String getAppId() {
        return appId;
    }
}
