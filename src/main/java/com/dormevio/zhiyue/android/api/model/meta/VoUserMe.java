package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

import java.util.List;

/** A user's profile as the server gives it; the own profile also carries navi and maybe a token. */
public class VoUserMe {
    /**
     * User(VoUserMe) copies these fields; token and navi are not copied and must be read here.
     */
    private String id;
    private String name;
    private String avatar;
    private boolean anonymous;
    private String imToken;
    private int shop;
    /**
     * Copied into User unchanged, so it may stay null there too.
     */
    private VoScore score;
    /**
     * May be null; User replaces a missing map with an empty Vendors.
     */
    private Vendors vendors;
    /** Set when the server issued a token with this answer (a new device). */
    private String token;
    /** The navigation (channel) list; null when the server sent none. */
    private List<ClipMeta> navi;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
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

    public VoScore getScore() {
        return score;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public String getToken() {
        return token;
    }

    public List<ClipMeta> getNavi() {
        return navi;
    }
}
