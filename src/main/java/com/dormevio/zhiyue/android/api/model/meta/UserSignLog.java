package com.dormevio.zhiyue.android.api.model.meta;

/** One signed day of the server's sign-in log. */
public class UserSignLog {
}
