package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

/** The signed-in (or anonymous) user the app holds. */
public class User {
    private String id;
    private String name;
    private String avatar;
    private boolean anonymous;
    private String imToken;
    private int shop;
    private VoScore score;
    private Vendors vendors;

    public User() {
    }

    public User(VoUserMe me) {
        this.id = me.getId();
        this.name = me.getName();
        this.avatar = me.getAvatar();
        this.anonymous = me.isAnonymous();
        this.imToken = me.getImToken();
        this.shop = me.getShop();
        this.score = me.getScore();
        this.vendors = me.getVendors() != null ? me.getVendors() : new Vendors();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
