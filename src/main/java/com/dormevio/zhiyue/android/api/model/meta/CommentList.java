package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;
import java.util.List;

/** One page (10) of an article's comments, newest first; next is null on the last page. */
public class CommentList {
    /**
     * Starts empty, so an answer lacking items still gives an empty list.
     */
    private List<ArticleComment> items = new ArrayList<ArticleComment>();
    private String next;

    public List<ArticleComment> getItems() {
        return items;
    }

    public String getNext() {
        return next;
    }
}
