package com.dormevio.zhiyue.android.model.transform;

/**
 * 文章 HTML 解析
 */
public class HtmlParserImpl {
}
