package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.CommentList;
import com.dormevio.zhiyue.android.api.model.meta.SocialShare;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;

import java.util.List;

/** The model of one app context: its user, its channels and its server calls (through ZhiyueApi). */
public class ZhiyueModel {
    /**
     * A shared singleton: every ZhiyueModel points at the same client, and each construction runs
     * init on it again.
     */
    private final ZhiyueApi api = ZhiyueApi.getInstance();
    private final AppShareMaker shareMaker;
    private final AppClipManager appClipManager = new AppClipManager();
    private final UserManager userManager;
    /**
     * volatile so a share set by queryShareApp on one thread is seen by getShareApp on another.
     */
    private volatile SocialShare shareApp;

    /** Points the API client at the device and the settings that keep its token. */
    public ZhiyueModel(String deviceId, UserSettings settings, AppShareMaker shareMaker) {
        this.shareMaker = shareMaker;
        // UserManager gets this model's appClipManager so both see the same channel list.
        userManager = new UserManager(settings, appClipManager);
        // Runs after the fields are set; a second ZhiyueModel re-initialises the shared client
        // with its own device and settings.
        api.init(deviceId, settings);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public AppClipManager getAppClipManager() {
        return appClipManager;
    }

    /** Null until the user has been fetched. */
    public User getUser() {
        return userManager.getUser();
    }

    /**
     * Null or blank until the user is known; MessageNotifyServiceImpl checks this with isNotBlank.
     */
    public String getUserId() {
        return userManager.getUserId();
    }

    /** Registers a push channel's id of this device; type null counts as Getui (""). */
    public ActionMessage commitToken(String cid, String type) throws Exception {
        // Exceptions from the client pass through unchanged; the caller decides whether to retry.
        return api.commitToken(cid, type);
    }

    /** Tells the server the app came to the foreground. */
    public ActionMessage appAppStatusChange() throws Exception {
        return api.appStatusChange();
    }

    /** The share info loaded last, or null. */
    public SocialShare getShareApp() {
        return shareApp;
    }

    public SocialShare queryShareApp() throws Exception {
        SocialShare share = api.getShareApp();
        // A null answer keeps the previous share rather than clearing it.
        if (share != null) {
            shareApp = share;
            shareMaker.setShare(share);
        }
        return share;
    }

    public ActionMessage commitMessageNotify(String key, String pushType, String result) throws Exception {
        return api.commitMessageNotify(key, pushType, result);
    }

    /**
     * next comes from the previous CommentList; a page whose next is null is the last one.
     */
    public CommentList queryComments(String articleId, int filter, String next) throws Exception {
        return api.queryComments(articleId, filter, next);
    }

    /**
     * Images are passed as URLs, so each picture goes through uploadImage first.
     */
    public ActionMessage postComment(String articleId, String articleItemId, String replyCommentId, String text,
                                     List<String> imageUrls) throws Exception {
        return api.postComment(articleId, articleItemId, replyCommentId, text, imageUrls);
    }

    public String uploadImage(byte[] jpegOrPng) throws Exception {
        return api.uploadImage(jpegOrPng);
    }

    public ActionMessage deleteComment(String articleId, String commentId) throws Exception {
        return api.deleteComment(articleId, commentId);
    }

    public int queryNewMessageCount() throws Exception {
        return api.queryNewMessageCount();
    }

    public AppVersion queryNewVersion() throws Exception {
        return api.queryNewVersion();
    }
}
