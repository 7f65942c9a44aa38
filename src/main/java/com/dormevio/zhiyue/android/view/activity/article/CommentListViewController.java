package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;
import com.dormevio.zhiyue.android.api.model.meta.CommentList;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

import java.util.ArrayList;

/**
 * The comment list of an article: loads pages from the server under the current filter
 * (0 all, 1 with a picture, 2 the user's own), refreshes, and opens the reply/delete dialogs.
 */
public class CommentListViewController {

    public interface Callback {
        void onCommentDeleted();
    }

    private final Activity activity;
    private final LoadMoreListView listView;
    private final RefreshView refreshView;
    private final String articleId;
    private final CommentInputViewController inputController;
    private final ZhiyueModel model;
    private final ArrayList<ArticleComment> comments = new ArrayList<ArticleComment>();
    private final ForumPostAdapter adapter;

    private int filter = 0;
    private String next;
    /** Raised by each refresh, so the answer of an older load is dropped. */
    private int generation;

    public CommentListViewController(final Activity activity, LayoutInflater inflater,
                                     LoadMoreListView listView, RefreshView refreshView, String articleId,
                                     final CommentItemClickDialog.OnReplyClickListener itemReplyListener,
                                     final Callback callback, CommentInputViewController inputController,
                                     final ForumPostItemMoreDialog.OnReplyClickListener forumReplyListener,
                                     final ForumPostItemMoreDialog.OnDeletedCommentCallback forumDeletedCallback,
                                     ForumPostAdapter.IForumEventHandle eventHandle) {
        this.activity = activity;
        this.listView = listView;
        this.refreshView = refreshView;
        this.articleId = articleId;
        this.inputController = inputController;
        ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
        this.model = app.getZhiyueModel();
        this.adapter = new ForumPostAdapter(inflater, comments, app.createScopedImageFetcher(), eventHandle,
                comment -> ForumPostItemMoreDialog.show(activity, comment, isMine(comment), forumReplyListener,
                        () -> deleteComment(comment, forumDeletedCallback::onDeletedComment)));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ArticleComment comment = adapter.getItem(position);
            CommentItemClickDialog.show(activity, comment, isMine(comment), itemReplyListener,
                    () -> deleteComment(comment, callback::onCommentDeleted));
        });
        listView.setOnLoadMoreListener(() -> {
            if (next != null) {
                load(next);
            } else {
                this.listView.onLoadComplete(false);
            }
        });
        refreshView.setOnRefresh(this::refresh);
        refresh();
    }

    private boolean isMine(ArticleComment comment) {
        String userId = model.getUserId();
        return userId != null && userId.equals(comment.getUserId());
    }

    /** Reloads the first page under the current filter. */
    public void refresh() {
        load(null);
    }

    /** Shows the comments of another filter (0 all, 1 with a picture, 2 own). */
    public void switch2filter(int index) {
        filter = index;
        next = null;
        comments.clear();
        adapter.notifyDataSetChanged();
        refresh();
    }

    /** The comments shown now. */
    public ArrayList<ArticleComment> getComments() {
        return new ArrayList<ArticleComment>(comments);
    }

    /** Lets go of the row images; rows load them again when next drawn. */
    public void recycle() {
        ImageWorker.recycleImageViewChilds(listView);
        adapter.notifyDataSetChanged();
    }

    /** Loads the page after "from", or the first page (replacing the list) when from is null. */
    private void load(final String from) {
        final int gen = from == null ? ++generation : generation;
        final int loadFilter = filter;
        new GenericAsyncTask<CommentList>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = model.queryComments(articleId, loadFilter, from);
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
                if (from == null) {
                    refreshView.setRefreshing(true);
                }
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                if (gen != generation) {
                    return;
                }
                refreshView.setRefreshing(false);
                if (ex != null || !(result instanceof CommentList)) {
                    Toast.makeText(activity, R.string.comment_load_failed, Toast.LENGTH_SHORT).show();
                    listView.onLoadComplete(next != null);
                    return;
                }
                CommentList page = (CommentList) result;
                if (from == null) {
                    comments.clear();
                }
                if (page.getItems() != null) {
                    comments.addAll(page.getItems());
                }
                next = page.getNext();
                adapter.notifyDataSetChanged();
                listView.onLoadComplete(next != null);
            }
        }).execute();
    }

    /** Deletes the comment on the server; once deleted, drops it from the list and runs onDeleted. */
    private void deleteComment(final ArticleComment comment, final Runnable onDeleted) {
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = model.deleteComment(articleId, comment.getId());
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
                // nothing to show while deleting
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                ActionMessage am = result instanceof ActionMessage ? (ActionMessage) result : null;
                if (ex != null || am == null || am.getCode() != 0) {
                    Toast.makeText(activity, am != null && StringUtils.isNotBlank(am.getMessage())
                                    ? am.getMessage() : activity.getString(R.string.comment_delete_failed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                comments.remove(comment);
                adapter.notifyDataSetChanged();
                CommentInputViewController.ReplyMeta meta = inputController.getReplyMeta();
                if (meta != null && comment.getId() != null && comment.getId().equals(meta.commentId)) {
                    inputController.onCancelReplyComment();
                }
                onDeleted.run();
            }
        }).execute();
    }
}
