package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.ZhiyueApplication;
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

/**
 * The model of one app context: its user (UserManager), its channels (AppClipManager) and the
 * server calls the rest of the app makes, all through ZhiyueApi.
 */
public class ZhiyueModel {
    private final ZhiyueApplication application;
    private final String appId;
    private final String deviceId;
    private final UserSettings settings;
    private final AppShareMaker shareMaker;
    private final AppClipManager appClipManager;
    private final UserManager userManager;
    private volatile SocialShare shareApp;

    public ZhiyueModel(ZhiyueApplication application, String appId, String deviceId, UserSettings settings,
                       AppShareMaker shareMaker) {
        this.application = application;
        this.appId = appId;
        this.deviceId = deviceId;
        this.settings = settings;
        this.shareMaker = shareMaker;
        this.appClipManager = new AppClipManager();
        this.userManager = new UserManager(settings, appClipManager);
        activate();
    }

    /** Points the API client at this app (its id, device and kept token); the newest model is active. */
    public void activate() {
        ZhiyueApi.getInstance().init(appId, deviceId, settings);
    }

    public ZhiyueApplication getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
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

    public String getUserId() {
        return userManager.getUserId();
    }

    /** Registers a push channel's id of this device; type null counts as Getui (""). */
    public ActionMessage commitToken(String cid, String type) throws Exception {
        return ZhiyueApi.getInstance().commitToken(cid, type == null ? "" : type);
    }

    /** Tells the server the app came to the foreground. */
    public ActionMessage appAppStatusChange() throws Exception {
        return ZhiyueApi.getInstance().appStatusChange();
    }

    /** The share info loaded last, or null. */
    public SocialShare getShareApp() {
        return shareApp;
    }

    public SocialShare queryShareApp() throws Exception {
        SocialShare share = ZhiyueApi.getInstance().getShareApp();
        if (share != null) {
            shareApp = share;
            if (shareMaker != null) {
                shareMaker.setShare(share);
            }
        }
        return share;
    }

    public ActionMessage commitMessageNotify(String key, String pushType, String result) throws Exception {
        return ZhiyueApi.getInstance().commitMessageNotify(key, pushType, result);
    }

    public CommentList queryComments(String articleId, int filter, String next) throws Exception {
        return ZhiyueApi.getInstance().queryComments(articleId, filter, next);
    }

    public ActionMessage postComment(String articleId, String articleItemId, String replyCommentId, String text,
                                     List<String> imageUrls) throws Exception {
        return ZhiyueApi.getInstance().postComment(articleId, articleItemId, replyCommentId, text, imageUrls);
    }

    public String uploadImage(byte[] jpegOrPng) throws Exception {
        return ZhiyueApi.getInstance().uploadImage(jpegOrPng);
    }

    public ActionMessage deleteComment(String articleId, String commentId) throws Exception {
        return ZhiyueApi.getInstance().deleteComment(articleId, commentId);
    }

    public int queryNewMessageCount() throws Exception {
        return ZhiyueApi.getInstance().queryNewMessageCount();
    }

    public AppVersion queryNewVersion() throws Exception {
        return ZhiyueApi.getInstance().queryNewVersion();
    }
}
