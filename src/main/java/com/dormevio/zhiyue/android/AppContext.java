/*
 * Keeps the runtime state of one app id. onCreate loads the app's parameters, builds its settings,
 * model, image fetcher, badge tree with its broadcast receiver, message checker and helpers, then
 * starts a background thread that queries the user and share info. Only the default app's first
 * startup then finishes app-wide initialisation on the main thread. A context with a parent hands
 * the parent's device id and user settings to its model. Nearly every other method reads an
 * AppParams field or returns an object built in onCreate, so onCreate must run first; onTerminate
 * stops the message checker and unregisters the receiver.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppInitRegisterManager;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个 appId 的运行环境：参数、设置、模型、推送通知、图片加载等；子应用持有父应用的 AppContext
 */
public class AppContext {

    private static final String TAG = "AppContext";

    final ZhiyueApplication application;
    final String appId;
    /**
     * Null for a top-level context; getDeviceId and the model built in onCreate then use this
     * context's own settings.
     */
    final AppContext parentContext;

    /**
     * These stay null until onCreate; accessors that dereference them, such as getAppChName or
     * getVersionCode, throw NullPointerException if called before it.
     */
    AppParams appParams;
    UserSettings userSettings;
    ZhiyueModel zhiyueModel;
    AppShareMaker appShareMaker;
    MessageNotifyServiceImpl noticeServiceImpl;
    ZhiyueImageFetcher internalImageFetcher;
    AppPackage appPackage;
    BadgeTypeTree badgeTypeTree;
    BadgeBroadcastReceiver badgeReceiver;
    NewMessageChecker newMessageChecker;
    SystemManagers systemManagers;
    DraftManager draftManager;
    QQSession qqSession;
    ArticleContentTransform articleContentTransform;
    HtmlParserImpl htmlParserImpl;

    /**
     * Set by onUserChanged and cleared only by clearUserChanged, so the change stays visible to
     * every reader until one of them acknowledges it.
     */
    boolean bindStatChanged;
    boolean regionChanged;
    boolean needRefreshMainMenu;
    /**
     * Volatile because the app-startup thread writes it while other threads read it through
     * isAppStartupSuccess.
     */
    volatile boolean appStartupSuccess;
    boolean appclipsExist;
    boolean appInUse;
    /**
     * chattingWith and chattingListener are set and cleared together; both are null when no chat
     * is being watched.
     */
    String chattingWith;
    RealtimeChatting.NewMessageListener chattingListener;
    /**
     * Next-page cursors keyed "tid/source": tid "12" with source "hot" is stored under "12/hot".
     */
    final Map<String, String> mpListNext = new HashMap<String, String>();
    /**
     * Guarded by synchronizing on the map itself; a house's record is absent from the map while a
     * caller holds it between grab and restore.
     */
    final Map<String, LastUpdateTime> lastUpdateTimes = new HashMap<String, LastUpdateTime>();

    /**
     * Only stores references; nothing is loaded or registered until onCreate.
     */
    public AppContext(ZhiyueApplication application, String appId, String parentAppId, AppContext parentContext) {
        this.application = application;
        this.appId = appId;
        this.parentContext = parentContext;
    }

    public void onCreate() {
        // AppParams.load turns any read or parse failure into IllegalStateException, which
        // propagates out of onCreate and leaves the later fields unset.
        appParams = AppParams.load(application, appId, application.getDefaultAppId());
        userSettings = new UserSettings(application, appId);
        appPackage = new AppPackage(application);
        appShareMaker = new AppShareMaker();
        // 子应用与父应用共用设备和账号，API 令牌保存在父应用的设置中
        zhiyueModel = new ZhiyueModel(getDeviceId(), parentContext != null ? parentContext.getUserSettings() : userSettings,
                appShareMaker);
        noticeServiceImpl = new MessageNotifyServiceImpl(application);
        internalImageFetcher = new ZhiyueImageFetcher(application);
        badgeTypeTree = new BadgeTypeTree();
        // The receiver gets the same tree that addBadgeUpdateRefreshable and
        // removeBadgeUpdateRefreshable edit.
        badgeReceiver = new BadgeBroadcastReceiver(badgeTypeTree);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts from
        // reaching the receiver; older versions only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(badgeReceiver, new IntentFilter(BadgeBroadcastReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(badgeReceiver, new IntentFilter(BadgeBroadcastReceiver.ACTION));
        }
        // Built but not started; startNewMessageChecker starts it and onTerminate stops it.
        newMessageChecker = new NewMessageChecker(application, zhiyueModel);
        systemManagers = new SystemManagers();
        draftManager = new DraftManager();
        qqSession = new QQSession(appParams.qqKey);
        articleContentTransform = new ArticleContentTransform();
        htmlParserImpl = new HtmlParserImpl();

        // Only the default app's context writes the application-wide defaultAppType.
        boolean isDefault = appId.equals(application.getDefaultAppId());
        if (isDefault) {
            application.defaultAppType = appParams.appType();
        }
        // The end-of-startup steps run only for the default app while atomicCount is below 1: a
        // first startup with count 0 passes true, and once the posted task sets the count to 1,
        // later default contexts pass false.
        startup(isDefault && application.atomicCount.get() < 1);
    }

    /**
     * 启动：后台取用户（同时设置频道列表）和分享信息；默认应用首次启动时，结束后 atomicCount 置 1，回放启动前排队的推送回调，
     * 再初始化推送、检查保存的区域
     */
    private void startup(final boolean endAppStartup) {
        // The queries run on their own thread because Android forbids network access on the main
        // thread.
        new Thread("app-startup") {
            @Override
            public void run() {
                try {
                    // Success means the remote-only user query returned non-null; if it throws,
                    // the flag keeps its earlier value, which is false unless setAppStartupSuccess
                    // changed it.
                    appStartupSuccess = zhiyueModel.getUserManager().queryUser(
                            ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, isNav(), isFixNav()) != null;
                    zhiyueModel.queryShareApp();
                } catch (Exception e) {
                    // Failures are only logged, so the end-of-startup steps below still run after
                    // a failed query.
                    Log.e(TAG, "startup failed: " + e);
                }
                // Non-default contexts and repeated default startups stop after the queries.
                if (!endAppStartup) {
                    return;
                }
                // The steps are posted to the main looper so they run on the UI thread in this
                // order; atomicCount becomes 1 before doEnd and the push initialisation run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        application.atomicCount.set(1);
                        AppInitRegisterManager.getInstance().doEnd();
                        application.initPush();
                        application.initAboutUiWait();
                    }
                });
            }
        }.start();
    }

    public void onTerminate() {
        newMessageChecker.stop();
        stopChattingMessageReciver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second onTerminate call is absorbed here.
        try {
            application.unregisterReceiver(badgeReceiver);
        } catch (IllegalArgumentException e) {
            // 已经注销
        }
    }

    public void finish() {
        // Delegates to the shared ActivityManager; it releases nothing held by this context, which
        // is left to onTerminate.
        ActivityManager.getInstance().exit();
    }

    public AppContext getParentContext() {
        return parentContext;
    }

    public String getAppId() {
        return appId;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public BadgeBroadcastReceiver getBadgeReceiver() {
        return badgeReceiver;
    }

    public AppPackage getAppPackage() {
        return appPackage;
    }

    public String getDeviceId() {
        // Recurses up to the root context, so a child of a child reports the device id from the
        // root's settings.
        return parentContext != null ? parentContext.getDeviceId() : userSettings.getDeviceId();
    }

    public AppParams getAppParams() {
        return appParams;
    }

    public int getThemeRs() {
        return ThemeUtils.getThemeRes(appParams.getTheme());
    }

    public boolean isBindStatChanged() {
        return bindStatChanged;
    }

    public void onUserChanged() {
        bindStatChanged = true;
    }

    public void clearUserChanged() {
        bindStatChanged = false;
    }

    public boolean isRegionChanged() {
        return regionChanged;
    }

    public void setRegionChanged(boolean regionChanged) {
        this.regionChanged = regionChanged;
    }

    public AppShareMaker getAppShareMaker() {
        return appShareMaker;
    }

    public String getAppChName() {
        return appParams.appChName();
    }

    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        // valueOf throws IllegalArgumentException when main_data_type in the params file is not a
        // DataType constant name; the default is "CLIP".
        return IReLoadableMainActivity.DataType.valueOf(appParams.mainDataType);
    }

    public void setNeedRefreshMainMenu(boolean need) {
        needRefreshMainMenu = need;
    }

    public boolean needRefreshMainMenu() {
        return needRefreshMainMenu;
    }

    public boolean needWaterMark() {
        return appParams.needWaterMark;
    }

    public String getAboutText() {
        return appParams.aboutText;
    }

    public String getKF() {
        return appParams.kf;
    }

    public String getVerifyHot() {
        return appParams.verifyHot;
    }

    public boolean isFirstTime() {
        return userSettings.isFirstTime();
    }

    public void setUsed() {
        userSettings.setUsed();
    }

    public boolean isVipSystem() {
        return appParams.vipSystem;
    }

    public boolean showPublish() {
        return appParams.showPublish;
    }

    public AppParams.AppType getAppType() {
        return appParams.appType();
    }

    public String appStartupArgs() {
        return appParams.startupArgs;
    }

    /**
     * 取走某个 house 的更新时间记录（没有则新建），用完后由 restoreLastUpdateTimes 放回
     */
    public LastUpdateTime grabClipLastUpdateTime(String houseId) {
        synchronized (lastUpdateTimes) {
            // Removing rather than reading gives each record to one holder at a time: grabbing
            // "h1" twice without a restore returns the stored record, then a fresh
            // LastUpdateTime("h1").
            LastUpdateTime t = lastUpdateTimes.remove(houseId);
            return t != null ? t : new LastUpdateTime(houseId);
        }
    }

    public void restoreLastUpdateTimes(LastUpdateTime t) {
        synchronized (lastUpdateTimes) {
            // put replaces by house id, so when two grabbed records for one house are restored,
            // the later restore wins.
            lastUpdateTimes.put(t.getHouseId(), t);
        }
    }

    public boolean showAd() {
        return appParams.showAd;
    }

    public AppParams.AdType getAdType() {
        return appParams.adType;
    }

    public String getAddrText() {
        return appParams.addrText;
    }

    public String getTrace() {
        return appParams.trace;
    }

    public String getVoiceCode() {
        return appParams.voiceCode;
    }

    public String getVoiceMsg() {
        return appParams.voiceMsg;
    }

    public boolean isDebugPush() {
        return appParams.debugPush;
    }

    public boolean enableSMS() {
        return appParams.enableSms;
    }

    public boolean autoShare() {
        return appParams.autoShare;
    }

    public DisplayMetrics getDisplayMetrics() {
        return application.getResources().getDisplayMetrics();
    }

    public boolean isArticleNeedImage() {
        return appParams.articleNeedImage;
    }

    public ZhiyueImageFetcher getInternalImageFetcher() {
        return internalImageFetcher;
    }

    public Class<?> getPostNewActivity() {
        // The same class is returned for every app.
        return CommentActivity.class;
    }

    public ArticleContentTransform getArticleContentTransform() {
        return articleContentTransform;
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return htmlParserImpl;
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        // Each call builds a new fetcher, whereas getInternalImageFetcher returns the one instance
        // made in onCreate.
        return new ZhiyueScopedImageFetcher(application);
    }

    public WebSettings.TextSize getArticleFontSize() {
        // The params string must name a WebSettings.TextSize constant (default "NORMAL"), or
        // valueOf throws IllegalArgumentException.
        return WebSettings.TextSize.valueOf(appParams.articleFontSize);
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public int getVersionCode() {
        return appPackage.getVersionCode();
    }

    public String qqKey() {
        return appParams.qqKey;
    }

    public String getWxKey() {
        return appParams.wxKey;
    }

    public String getUrlDefaultParam() {
        String token = ZhiyueApi.getInstance().getToken();
        // A missing token becomes an empty value: app id "a", version 12 and no token give
        // "appId=a&version=12&token=".
        return "appId=" + appId + "&version=" + getVersionCode() + "&token=" + (token == null ? "" : token);
    }

    public SystemManagers getSystemManager() {
        return systemManagers;
    }

    public DraftManager getDraftManager() {
        return draftManager;
    }

    public CardLink.ShowType getDefaultShowType() {
        // default_show_type must likewise be a ShowType constant name (default "MAX"), or valueOf
        // throws.
        return CardLink.ShowType.valueOf(appParams.defaultShowType);
    }

    public boolean isAppStartupSuccess() {
        return appStartupSuccess;
    }

    public void setAppStartupSuccess(boolean appStartupSuccess) {
        this.appStartupSuccess = appStartupSuccess;
    }

    public boolean showNoteUser() {
        return appParams.showNoteUser;
    }

    public AppParams.NavType getNavType() {
        return appParams.navType;
    }

    public boolean isNav() {
        // True only for SLIDE; with NavType.NONE both isNav and isFixNav are false.
        return appParams.navType == AppParams.NavType.SLIDE;
    }

    public boolean isFixNav() {
        return appParams.isFixNav();
    }

    public int getFixNavType() {
        return appParams.fixNavType;
    }

    public AppParams.NavBlockType getBlockType() {
        return appParams.blockType;
    }

    public boolean communityShowLoc() {
        return appParams.communityShowLoc;
    }

    public boolean isMpList() {
        return appParams.mpList;
    }

    public String getBarUrl() {
        return appParams.barUrl;
    }

    /**
     * 向服务器查询最新版本，比当前版本新时提示用户
     */
    public void checkNewVersion(final Activity activity) {
        // query runs in the task and handle receives its outcome; a failed query shows nothing to
        // the user.
        new GenericAsyncTask<AppVersion>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = zhiyueModel.queryNewVersion();
            }
        }.setCallback(new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, Object result, int what) {
                AppVersion version = (AppVersion) result;
                // The dialog appears only with no exception, a non-null answer and a strictly
                // higher code: server 35 over installed 34 shows it, 34 over 34 does not. A
                // finishing activity is skipped because its window is going away.
                if (ex == null && version != null && version.getVersionCode() > getVersionCode() && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setTitle("发现新版本 " + version.getVersionName())
                            .setMessage(version.getDesc()).setPositiveButton("知道了", null).show();
                }
            }
        }).execute();
    }

    public void startNewMessageChecker() {
        newMessageChecker.start();
    }

    public void wakeUpNewMessageChecker() {
        newMessageChecker.wakeUp();
    }

    public void stopNewMessageChecker() {
        newMessageChecker.stop();
    }

    public void setAppclipsExist(boolean exist) {
        appclipsExist = exist;
    }

    public void setAppInUse(boolean appInUse) {
        this.appInUse = appInUse;
    }

    public boolean isAppInUse() {
        return appInUse;
    }

    public boolean isChattingWith(String uid) {
        // A null uid never matches, and no uid matches while chattingWith is null.
        return uid != null && uid.equals(chattingWith);
    }

    public void onNewChattingMessage() {
        // Without a registered listener the notification is dropped.
        if (chattingListener != null) {
            chattingListener.onNewMessage();
        }
    }

    /**
     * Replaces any earlier chat, so only one partner and listener are tracked at a time.
     */
    public void setChattingWith(String uid, RealtimeChatting.NewMessageListener listener) {
        chattingWith = uid;
        chattingListener = listener;
    }

    public void stopChattingMessageReciver() {
        chattingWith = null;
        chattingListener = null;
    }

    public NewMessageChecker getNewMessageChecker() {
        return newMessageChecker;
    }

    public void setMpListNext(String tid, String source, String next) {
        mpListNext.put(tid + "/" + source, next);
    }

    public String getMpListNext(String tid, String source) {
        return mpListNext.get(tid + "/" + source);
    }

    public List<ClipMeta> getComplierClips() {
        // An absent clip list yields an empty list instead of null, so callers can iterate without
        // a check.
        ClipMetaList clips = zhiyueModel.getAppClipManager().getAppClips();
        return clips != null ? clips.dumpList() : new ArrayList<ClipMeta>(0);
    }

    public AppParams.ArticleShareStat articleShareStat() {
        return appParams.articleShareStat;
    }

    public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type, String recordId) {
        // Refreshables are filed under both the request type and the record id;
        // removeBadgeUpdateRefreshable passes the same three values.
        badgeTypeTree.add(type, recordId, refreshable);
    }

    public void removeBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type, String recordId) {
        badgeTypeTree.remove(type, recordId, refreshable);
    }

    public BadgeTypeTree getBadgeTypeTree() {
        return badgeTypeTree;
    }

    public MessageNotifyServiceImpl getNoticeServiceImpl() {
        return noticeServiceImpl;
    }

    public QQSession getQqSession() {
        return qqSession;
    }

    public boolean showLogo() {
        return appParams.showLogo;
    }

    public HashMap<String, String> getWebviewHeader() {
        // Unlike getUrlDefaultParam, a null token leaves the token header out rather than sending
        // it empty.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appId", appId);
        header.put("version", String.valueOf(getVersionCode()));
        String token = ZhiyueApi.getInstance().getToken();
        if (token != null) {
            header.put("token", token);
        }
        return header;
    }
}
