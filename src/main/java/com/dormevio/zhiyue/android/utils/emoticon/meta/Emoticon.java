package com.dormevio.zhiyue.android.utils.emoticon.meta;

import java.util.ArrayList;
import java.util.List;

/** An emoticon, written into the text as its code, e.g. "[微笑]". */
public class Emoticon {

    public static final List<Emoticon> ALL = new ArrayList<Emoticon>();

    static {
        // List order is grid order. Each code is the name inside square brackets, so find matches
        // only the bracketed form, e.g. "[赞]".
        for (String name : "微笑 大笑 害羞 流泪 生气 惊讶 爱心 赞 握手 鼓掌 再见 晕".split(" ")) {
            ALL.add(new Emoticon("[" + name + "]"));
        }
    }

    private final String code;

    private Emoticon(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The grid shows the code. */
    @Override
    public String toString() {
        return code;
    }

    /** The emoticon whose code is exactly the given text, or null. */
    public static Emoticon find(String code) {
        // A linear scan over the twelve codes. A null code never matches, because String.equals
        // returns false for null.
        for (Emoticon e : ALL) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
