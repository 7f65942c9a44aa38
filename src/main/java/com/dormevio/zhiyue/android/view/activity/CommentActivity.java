/*
 * Comment list screen for one article. The list controller loads, filters and deletes comments,
 * and the input controller writes new comments or replies and keeps unsent drafts as
 * DBCommentContent rows. dbCommentId names the comment being replied to: "0" means the article
 * itself, and it is reset on cancel, on back, on a successful post and after login. commentCount
 * and commentChanged are adjusted by deletes and successful posts. finish returns them to the
 * caller only when something changed, and saves the current input as a draft on every exit. The
 * same draft save also runs on restore and on instance-state save.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.CommentFilterDialogController;
import com.dormevio.zhiyue.android.view.activity.article.CommentListViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * 评论列表
 */
public class CommentActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener,
		ForumPostAdapter.IForumEventHandle {

	private static final String TAG = "CommentActivity";

	/**
	 * Also used as the result-intent key for the article id.
	 */
	public static final String ARTICLE_ID = "article_id";

	/**
	 * Bundle key for the raw input text, restored into the input view on recreation.
	 */
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state"; // 保存输入状态
	public static final String BUNDLE_COMMENT_LIST = "bundle_comment_list"; // 评论列表
	public static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count"; // 评论数量
	public static final String BUNDLE_COMMENT_CHANGED = "bundle_comment_changed"; // 评论是否发生改变

	private ZhiyueModel zhiyueModel;

	private String articleId;

	private int commentCount;
	/**
	 * Set by deletes and successful uploads; finish attaches a result only when this is true.
	 */
	boolean commentChanged = false;
	private CommentInputViewV2Controller commentInputViewController;
	private LoadMoreListView commentListView;
	private CommentListViewController commentListViewController;

	private String articleItemId;

	private ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Request codes routed in onActivityResult; the picture codes are passed on to the input
	 * controller.
	 */
	static final int LOGIN_FOR_COMMENT_FLAG = 2;
	static final int TAKE_PICTURE_FLAG = 21;
	static final int PEEK_PICTURE_FLAG = 22;

	/**
	 * Draft key together with articleId; "0" means a top-level comment rather than a reply.
	 */
	String dbCommentId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		super.initHeader1Btn(R.string.title_activity_comment,
				R.drawable.ico_arrowleft);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		// Must follow the fetcher's creation, because the avatar loads through it.
		loadAvatar();

		Intent intent = getIntent();
		articleId = CommentActivityFactory.getInputArticleId(intent);
		articleItemId = CommentActivityFactory.getInputArticleItemId(intent);
		// The intent's count is only the starting value; a saved state below replaces it.
		commentCount = CommentActivityFactory.getCommentCount(intent);
        View footer = findViewById(R.id.footer);

        String s = "";
        if (savedInstanceState != null) {
            s = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
        }
        if (savedInstanceState != null) {
            // Falls back to the intent's count when the saved bundle lacks the key.
            commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT,
                    commentCount);
            commentChanged = savedInstanceState.getBoolean(
                    BUNDLE_COMMENT_CHANGED, false);
        }
        RelativeLayout startRecord = (RelativeLayout) footer.findViewById(R.id.lay_start_record);
        RelativeLayout cancelRecord = (RelativeLayout) footer.findViewById(R.id.lay_cancel_record);
        View recordBg = findViewById(R.id.voice_post_bg);
        final CommentInputViewV2 commentInputView = new CommentInputViewV2(
                footer,
                s,
                startRecord,
                cancelRecord,
                recordBg,
                new EmoticonTextEdit.ArticleKeyDownBack() {
                    @Override
                    public void onBack() {
                        ViewUtils.hideSoftInputMode(
                                findViewById(R.id.text),
                                CommentActivity.this.getActivity(), true);
                        dbCommentId = "0";
                        commentInputViewController.onCancelReplyComment();
                        onBackPressed();
                    }
                }, zhiyueModel.getUserId(), articleId, "0", "article");
		// The default ReplyMeta has an empty prefix and a null comment id, meaning a top-level
		// comment on the article.
		commentInputViewController = new CommentInputViewV2Controller(
				(ZhiyueActivity) getActivity(), commentInputView,
				LOGIN_FOR_COMMENT_FLAG, false,
				new CommentInputViewController.ReplyMeta("", articleId, null, articleItemId),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, null);
		commentInputViewController.setVisible(true);
		// The callback is set before findDBCommentContent so that a stored draft found by the
		// lookup is written into the text box.
		commentInputViewController.setDBCommentShowCallback(new CommentInputViewV2.DBCommentShowCallback() {
			@Override
			public void showComment(String comment) {
				((TextView) findViewById(R.id.text)).setText(comment);
			}
		});
		commentInputViewController.findDBCommentContent();
		RefreshView refreshView = new RefreshView(
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress));

		commentListView = (LoadMoreListView) findViewById(R.id.comment_list);
        commentListView.setOnTouchEventListener(new LoadMoreListView.onTouchEventListener() {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Only ACTION_DOWN hides the keyboard; returning false lets the list still handle
                // the touch.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(commentListView, getActivity()
                            .getApplicationContext(), true);
                }
                return false;
            }
        });
		commentListViewController = new CommentListViewController(
				getActivity(), getLayoutInflater(), commentListView,
				refreshView, articleId,
				new CommentItemClickDialog.OnReplyClickListener() {
					@Override
					public void onReply(String commentId, String name) {
						// For name "abc" the prefix is "回复 abc："; this path does not change
						// dbCommentId.
						String formatted = "回复 " + name + "：";
						commentInputViewController
								.beginReplyMeta(new CommentInputViewController.ReplyMeta(formatted,
										articleId, commentId, articleItemId));
					}
				}, new CommentListViewController.Callback() {
					@Override
					public void onCommentDeleted() {
						commentChanged = true;
						// Only decrements while positive, so repeated delete callbacks never push
						// the count below zero.
						if (commentCount > 0)
							commentCount--;
					}
				}, commentInputViewController,
				new ForumPostItemMoreDialog.OnReplyClickListener() {

                    @Override
                    public void onReply(String forumCommentId, String userNick) {
                        String nick = userNick;
                        // Nicknames over 10 characters are cut: a 12-character nick becomes its
                        // first 10 plus "..".
                        if (nick.length() > 10) {
                            nick = nick.substring(0, 10) + "..";
                        }
                        // Unlike the other reply path, this one also keys the draft to the forum
                        // comment being answered.
                        commentInputViewController.setDBCommentId(forumCommentId);
                        dbCommentId = forumCommentId;
                        String formatted = "回复 " + nick + "：";
                        commentInputViewController
                                .beginReplyMeta(new CommentInputViewController.ReplyMeta(formatted,
                                        articleId, forumCommentId, articleItemId));
                    }
                }, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

                    @Override
                    public void onDeletedComment() {
                        commentChanged = true;
                        if (commentCount > 0)
                            commentCount--;
                    }
                },CommentActivity.this);

		new CommentFilterDialogController(getActivity(),
				findViewById(R.id.comment_filter),
				new CommentFilterDialogController.OnFilterClickListener() {
					@Override
					public void onSelect(int index) {
						// The selected filter index is passed straight to the list controller,
						// which reloads under that filter.
						commentListViewController.switch2filter(index);
					}
				});

		commentInputViewController
				.setCallback(new CommentInputViewController.Callback() {
					@Override
					public void onNewComment(ActionMessage am,
							boolean successUploaded) {
						// The list refreshes whether or not the upload worked. Only a success
						// counts the comment, marks a change and resets the reply target. Images
						// and input panels are cleared in both cases.
						commentListViewController.refresh();
						if (successUploaded) {
							dbCommentId = "0";
							commentChanged = true;
							commentCount++;
						}
						commentInputViewController.imageUploadController.clearImages(false);
						commentInputView.clearImage();
						commentInputView.hiddenAll();
					}
				});

		ZhiyueEventTrace.goComment(this);
	}

	@Override
	public void finish() {
		if (commentChanged) {
			Intent intent = new Intent();
			// The list is stored in ZhiyueBundle and only its long id goes into the intent, so the
			// caller fetches the list by that id.
			long commentListId = ZhiyueBundle.getInstance().put(
					commentListViewController.getComments());
			intent.putExtra(BUNDLE_COMMENT_LIST, commentListId);
			intent.putExtra(ARTICLE_ID, articleId);
			intent.putExtra(BUNDLE_COMMENT_COUNT, commentCount);
			setResult(RESULT_OK, intent);
		}

		// A draft row is written on every finish, even with empty text. It is keyed by user,
		// "article", articleId and dbCommentId, and stamped with the current millis as a string.
		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Image views in the list are recycled before the superclass tears the activity down.
		ImageWorker.recycleImageViewChilds(commentListView);
		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After restore, the current input is saved again as a draft under the current reply
		// target.
		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher run tasks again once visible; onPause sets the opposite.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, image tasks stop early and the cache is flushed, then the list controller
		// releases its resources.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		commentListViewController.recycle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN_FOR_COMMENT_FLAG:
			// A result code of 1 from login is treated as success. It resets the reply target,
			// turns the SNS bind option back on, picks up the new user id and returns the input to
			// a top-level comment.
			if (resultCode == 1) {
				dbCommentId = "0";
				commentInputViewController.setSnsBindShow(true);
				commentInputViewController.setDBUserId(zhiyueModel.getUserId());
				commentInputViewController
						.beginReplyMeta(commentInputViewController
								.getDefaultReplayMeta());
			}
			break;
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode, resultCode,
					data);
			break;
		}
	}

	private void loadAvatar() {
		User user = zhiyueModel.getUser();
		// Only a non-null, non-empty avatar URL is fetched.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			ImageView avatar = new ImageView(this);
			imageFetcher.loadImage(user.getAvatar(), avatar);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The untrimmed text is kept for restoring the input box exactly, while the draft row
		// below stores the trimmed text.
		outState.putString(BUNDLE_COMMENT_STATE,
				((EditText) findViewById(R.id.text)).getText().toString());
		outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);
		outState.putBoolean(BUNDLE_COMMENT_CHANGED, commentChanged);

		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));
		super.onSaveInstanceState(outState);
	}

	public void onClose(View view) {
		finish();
	}

	@Override
	public void onViewItemTouched() {
		// Touching a forum item hides the keyboard and cancels any pending reply, putting the
		// input back to a top-level comment.
		ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(),
				true);
		dbCommentId = "0";
		commentInputViewController.onCancelReplyComment();
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
		// Sticker clicks are ignored; needSticker returning false shows this screen takes no
		// stickers.
		return;
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}
}
