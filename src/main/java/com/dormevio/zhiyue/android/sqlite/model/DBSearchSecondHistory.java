package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A search word of the second-hand market search (search_second_history).
 */
public class DBSearchSecondHistory extends DBSearchHistory {
}
