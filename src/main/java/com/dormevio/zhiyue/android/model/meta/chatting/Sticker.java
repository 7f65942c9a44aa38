package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A sticker of the sticker panel: an id and the name shown on it.
 */
public class Sticker {

    private static final List<Sticker> BUILT_IN = Collections.unmodifiableList(Arrays.asList(
            new Sticker("s1", "好的"), new Sticker("s2", "谢谢"), new Sticker("s3", "加油"),
            new Sticker("s4", "晚安")));

    private final String id;
    private final String name;

    public Sticker(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The stickers the app ships with. */
    public static List<Sticker> builtIn() {
        return BUILT_IN;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
