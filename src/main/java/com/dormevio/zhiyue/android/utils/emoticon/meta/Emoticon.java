package com.dormevio.zhiyue.android.utils.emoticon.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An emoticon written into the text as its code, e.g. "[微笑]".
 */
public class Emoticon {

    private static final String[] NAMES = {"微笑", "大笑", "害羞", "流泪", "生气", "惊讶",
            "爱心", "赞", "握手", "鼓掌", "再见", "晕"};
    private static final List<Emoticon> ALL;

    static {
        List<Emoticon> list = new ArrayList<Emoticon>();
        for (String name : NAMES) {
            list.add(new Emoticon("[" + name + "]"));
        }
        ALL = Collections.unmodifiableList(list);
    }

    private final String code;

    public Emoticon(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static List<Emoticon> all() {
        return ALL;
    }

    /** The emoticon whose code is exactly the given text, or null. */
    public static Emoticon find(String code) {
        for (Emoticon e : ALL) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
