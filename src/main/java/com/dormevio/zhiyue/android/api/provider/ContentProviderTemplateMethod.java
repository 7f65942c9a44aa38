package com.dormevio.zhiyue.android.api.provider;

/**
 * Where an answer may come from. ZhiyueApi keeps each remote answer of a readable request; the
 * execute type decides whether that kept answer may be used.
 */
public class ContentProviderTemplateMethod {

    public enum ExcuteType {
        /** The kept answer of an earlier identical request if there is one, else the server. */
        LOCAL_FIRST,
        /** Always the server (the answer is kept for later LOCAL_FIRST requests). */
        REMOTE_ONLY;

        public boolean useLocal() {
            return this == LOCAL_FIRST;
        }
    }
}
