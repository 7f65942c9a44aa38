package com.dormevio.zhiyue.android.view.activity.fixnav;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.EnumSet;

/** The fixed navigation bar at the bottom of the main screen. */
public class Navigation {
    /** Column types that have a navigation-bar item (an icon pair in the themes). */
    private static final EnumSet<ClipMeta.ColumnType> SUPPORTED = EnumSet.of(
            ClipMeta.ColumnType.normal, ClipMeta.ColumnType.article, ClipMeta.ColumnType.contrib,
            ClipMeta.ColumnType.usercenter, ClipMeta.ColumnType.chatting, ClipMeta.ColumnType.plugin,
            ClipMeta.ColumnType.publish, ClipMeta.ColumnType.qr, ClipMeta.ColumnType.privated,
            ClipMeta.ColumnType.order, ClipMeta.ColumnType.street, ClipMeta.ColumnType.sp,
            ClipMeta.ColumnType.shareApp, ClipMeta.ColumnType.setting);

    public static boolean supportedType(ClipMeta.ColumnType type) {
        // null is rejected first. A type missing from SUPPORTED gets no navigation-bar item.
        return type != null && SUPPORTED.contains(type);
    }
}
