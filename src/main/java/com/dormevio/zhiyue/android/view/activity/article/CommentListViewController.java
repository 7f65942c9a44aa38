/*
 * Drives an article's comment list: the constructor wires the adapter, row clicks, load-more and
 * pull-to-refresh, then starts the first load. Loads run in the background through
 * model.queryComments with the current filter and a paging cursor. A null cursor means the first
 * page and replaces the list; a non-null cursor appends. A generation counter discards answers of
 * superseded refreshes. Deletes go to the server first; only then is the row removed, a reply
 * aimed at that comment cancelled, and one of two callbacks told, depending on where the delete
 * began.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;
import com.dormevio.zhiyue.android.api.model.meta.CommentList;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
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
    /**
     * The adapter shows this very list, so every change to it is followed by notifyDataSetChanged.
     */
    private final ArrayList<ArticleComment> comments = new ArrayList<ArticleComment>();
    private final ForumPostAdapter adapter;

    private int filter;
    /**
     * Cursor from the last page received; null once the server gives no further page, which also
     * turns load-more off.
     */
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
        // The row's more button opens the item dialog without a reply name, routing reply to
        // forumReplyListener and deletion to forumDeletedCallback.
        this.adapter = new ForumPostAdapter(inflater, comments, app.createScopedImageFetcher(), eventHandle,
                new ForumPostAdapter.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(final ArticleComment comment) {
                        CommentItemClickDialog.show(activity, comment, null, isMine(comment),
                                new CommentItemClickDialog.OnReplyClickListener() {
                                    @Override
                                    public void onReply(String commentId, String name) {
                                        forumReplyListener.onReply(commentId, name);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        delete(comment, null, forumDeletedCallback);
                                    }
                                });
                    }
                });
        listView.setAdapter(adapter);
        // A row tap opens the same dialog with the commenter's name, replying through
        // itemReplyListener and reporting deletion to callback.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ArticleComment comment = adapter.getItem(position);
                CommentItemClickDialog.show(activity, comment, comment.getName(), isMine(comment),
                        itemReplyListener, new Runnable() {
                            @Override
                            public void run() {
                                delete(comment, callback, null);
                            }
                        });
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                load(next);
            }
        });
        refreshView.setOnRefresh(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        // The first page is requested as soon as the controller is built.
        refresh();
    }

    private boolean isMine(ArticleComment comment) {
        // Compares the comment's author with the signed-in user from the model; the result is
        // passed to the item dialog.
        return comment.getUserId().equals(model.getUserId());
    }

    public void refresh() {
        load(null);
    }

    public void switch2filter(int index) {
        // Clearing at once keeps rows of the old filter off screen while the new first page loads;
        // the refresh also raises the generation, so a late page of the old filter is dropped.
        filter = index;
        comments.clear();
        adapter.notifyDataSetChanged();
        refresh();
    }

    public ArrayList<ArticleComment> getComments() {
        // A copy, so callers cannot change the list the adapter shows.
        return new ArrayList<ArticleComment>(comments);
    }

    /** Lets go of the row images; rows load them again when next drawn. */
    public void recycle() {
        ImageWorker.recycleImageViewChilds(listView);
        adapter.notifyDataSetChanged();
    }

    /** Loads the page after "from", or the first page (replacing the list) when from is null. */
    private void load(final String from) {
        // Only a first-page load starts a new generation. For example, with generation at 3 a
        // load-more tags itself 3; if a refresh then makes it 4, the load-more answer arrives with
        // 3 != 4 and is ignored, so it cannot append to the fresh list.
        final int gen = from == null ? ++generation : generation;
        // The filter is captured now, so a switch during the request does not change what this
        // request asks for.
        final int loadFilter = filter;
        refreshView.setRefreshing(true);
        new GenericAsyncTask<CommentList>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = model.queryComments(articleId, loadFilter, from);
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                // A dropped answer leaves the refreshing indicator to the newer load, which turns
                // it off itself.
                if (gen != generation) {
                    return;
                }
                refreshView.setRefreshing(false);
                if (ex != null) {
                    // On failure the list and the cursor stay as they were.
                    Toast.makeText(activity, R.string.comment_load_failed, Toast.LENGTH_SHORT).show();
                } else {
                    CommentList page = (CommentList) result;
                    if (from == null) {
                        comments.clear();
                    }
                    comments.addAll(page.getItems());
                    next = page.getNext();
                    adapter.notifyDataSetChanged();
                }
                // Load-more stays on only while a cursor is held; after a failure it follows the
                // cursor from the last good page.
                listView.onLoadComplete(next != null);
            }
        }).execute();
    }

    /** Deletes the comment on the server, then drops it from the list and tells callback, else forumCallback. */
    private void delete(final ArticleComment comment, final Callback callback,
                        final ForumPostItemMoreDialog.OnDeletedCommentCallback forumCallback) {
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = model.deleteComment(articleId, comment.getId());
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                ActionMessage am = (ActionMessage) result;
                // A thrown exception or a non-zero code counts as refusal: the list is left
                // untouched and the server's message, when present, is shown.
                if (ex != null || am.getCode() != 0) {
                    CommentInputViewController.toastFailure(activity, am, R.string.comment_delete_failed);
                    return;
                }
                // Removed only after the server confirms.
                comments.remove(comment);
                adapter.notifyDataSetChanged();
                // If the input is replying to the deleted comment, it goes back to its default
                // target.
                if (comment.getId().equals(inputController.getReplyMeta().commentId)) {
                    inputController.onCancelReplyComment();
                }
                // Exactly one callback is told: a row-tap delete passes callback, a more-button
                // delete passes only forumCallback.
                if (callback != null) {
                    callback.onCommentDeleted();
                } else {
                    forumCallback.onDeletedComment();
                }
            }
        }).execute();
    }
}
