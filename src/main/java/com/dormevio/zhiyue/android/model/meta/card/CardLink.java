package com.dormevio.zhiyue.android.model.meta.card;

/** How a clip's cards are shown; a clip's template names its show type. */
public class CardLink {

    public enum ShowType {
        LIST("0"), IMAGE("1"), BIG_IMAGE("2"), SECOND_HAND("3"), MAX("-1");

        private final String template;

        ShowType(String template) {
            this.template = template;
        }

        /** The show type a template names (by its number or its name), or defaultType. */
        public static ShowType getType(String template, ShowType defaultType) {
            if (template == null) {
                return defaultType;
            }
            // Trimmed and matched case-insensitively, e.g. " image " and "1" both give IMAGE.
            String t = template.trim();
            for (ShowType s : values()) {
                // MAX is a bound and is never returned unless passed as defaultType.
                if (s != MAX && (s.template.equals(t) || s.name().equalsIgnoreCase(t))) {
                    return s;
                }
            }
            return defaultType;
        }
    }
}
