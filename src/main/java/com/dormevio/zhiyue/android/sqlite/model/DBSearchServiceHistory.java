package com.dormevio.zhiyue.android.sqlite.model;

/**
 * A search word of the service search (search_service_history).
 */
public class DBSearchServiceHistory extends DBSearchHistory {
}
