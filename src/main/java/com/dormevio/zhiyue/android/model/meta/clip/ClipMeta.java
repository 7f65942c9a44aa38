package com.dormevio.zhiyue.android.model.meta.clip;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/** A channel (clip) of the server's navigation list. */
public class ClipMeta {

    /** The server's numeric type is the ordinal of these constants. */
    public enum ColumnType {
        /**
         * Order matters: reordering or inserting shifts the numbers the server's types map to.
         */
        chatting, contrib, servicearound, normal, plugin, privated, feed, user, qr, post,
        order, subjectItem, splitter, article, setting, usercenter, publish, shareApp, sp, street
    }

    /** The server's numeric sub is the ordinal of the first three; anything else is MAX (unknown). */
    public enum SubType {
        NO_SUB, ORDER, PRODUCT, MAX
    }

    public static class Tag {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private String id;
    private String name;
    private int type;
    private int sub;
    private String template;
    private int centerPos;
    private int hpos;
    private int lnkPos;
    private int contrib;
    private List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** The type as a column, or null when the server sent a type this app does not know. */
    @JsonIgnore
    public ColumnType getColumnType() {
        ColumnType[] all = ColumnType.values();
        // With 20 constants, type 20 or -1 gives null rather than an exception; @JsonIgnore keeps
        // this derived value out of written JSON.
        return type >= 0 && type < all.length ? all[type] : null;
    }

    public int getSub() {
        return sub;
    }

    /**
     * Reads the argument, not the field; pass getSub() to convert this clip's own sub.
     */
    public SubType toSubType(int sub) {
        SubType[] all = SubType.values();
        // E.g. 1 gives ORDER; 3, 7 or -1 all give MAX.
        return sub >= 0 && sub < SubType.MAX.ordinal() ? all[sub] : SubType.MAX;
    }

    public String getTemplate() {
        return template;
    }

    /** 1 = the centre button of the navigation bar. */
    public int getCenterPos() {
        return centerPos;
    }

    /** 0 = main list, 1..9 = slot in the navigation bar, 10 and above = the "more" list. */
    public int getHpos() {
        return hpos;
    }

    public void setHpos(int hpos) {
        this.hpos = hpos;
    }

    /** Position in the collection list; 0 or less = not collected. */
    public int getLnkPos() {
        return lnkPos;
    }

    public int getContrib() {
        return contrib;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
