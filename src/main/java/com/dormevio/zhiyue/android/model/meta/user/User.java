/*
 * Copies a VoUserMe profile into the app's user object when it is built. Afterwards only shop and
 * score can change; the other fields are fixed.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

/** The signed-in (or anonymous) user the app holds. */
public class User {
    private final String id;
    private final String avatar;
    private final boolean anonymous;
    private final String imToken;
    private int shop;
    private VoScore score;
    private final Vendors vendors;

    /**
     * me must not be null. Its values are read once, so later changes to me's own fields are not
     * seen here, but score and vendors are the same objects me holds.
     */
    public User(VoUserMe me) {
        id = me.getId();
        avatar = me.getAvatar();
        anonymous = me.isAnonymous();
        imToken = me.getImToken();
        shop = me.getShop();
        score = me.getScore();
        // A missing vendors map becomes an empty one, so getVendors never returns null and isBound
        // can be called on it directly.
        vendors = me.getVendors() != null ? me.getVendors() : new Vendors();
    }

    public String getId() {
        return id;
    }

    /** Never null: "" when the user has no avatar. */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getImToken() {
        return imToken;
    }

    public int getShop() {
        return shop;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    public VoScore getScore() {
        return score;
    }

    public void setScore(VoScore score) {
        this.score = score;
    }

    public Vendors getVendors() {
        return vendors;
    }
}
