package com.dormevio.zhiyue.android.model.transform;

/**
 * 文章内容转换
 */
public class ArticleContentTransform {
}
