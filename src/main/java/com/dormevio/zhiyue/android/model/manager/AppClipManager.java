package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/** Holds the app's current channel list. */
public class AppClipManager {
    /**
     * volatile: a list set on one thread is visible to all readers without locking.
     */
    private volatile ClipMetaList appClips;

    public void setAppClips(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    /** Null until the first navigation list came from the server. */
    public ClipMetaList getAppClips() {
        return appClips;
    }
}
