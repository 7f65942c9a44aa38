package com.dormevio.zhiyue.android.service.draft;

/**
 * 发帖草稿
 */
public class DraftManager {
}
