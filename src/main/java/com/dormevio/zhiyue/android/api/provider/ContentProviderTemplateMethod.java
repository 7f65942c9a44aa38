package com.dormevio.zhiyue.android.api.provider;

public class ContentProviderTemplateMethod {

    /** LOCAL_FIRST: ZhiyueApi's kept answer of the same request if any, else the server; REMOTE_ONLY: the server. */
    public enum ExcuteType {
        /**
         * LOCAL_FIRST may return an older answer; use REMOTE_ONLY right after a change.
         */
        LOCAL_FIRST, REMOTE_ONLY
    }
}
