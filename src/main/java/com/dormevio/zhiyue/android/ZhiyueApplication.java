/*
 * Sets up each process of the app and, in the main process, keeps one AppContext per app id, with
 * exactly one of them current. Most public methods forward to the current appContext. The "Base"
 * variants, and several flags, read from that context's parent instead when one is present.
 * onCreate picks a branch by process name: push helper processes only mark themselves as
 * background, while the main process builds the default context through reset2DefaultAppId and
 * registers a foreground counter. initPush later chooses a push provider from the device maker and
 * the app params. Every forwarding method needs reset2App to have set appContext first.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import cn.fraudmetrix.android.FMAgent;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.GetuiPushInitService;
import com.dormevio.zhiyue.android.service.GetuiPushMessageService;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.PhoneUtils;
import com.dormevio.zhiyue.android.utils.PushMsgManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zxinsight.Session;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ZhiyueApplication extends Application {

    private static final String TAG = "ZhiyueApplication";

    /**
     * Current context that every forwarding getter dereferences. It is assigned only by reset2App,
     * so it stays null in non-main processes and before the main-process branch of onCreate has
     * run.
     */
    AppContext appContext;
    /**
     * Cache of contexts keyed by app id, created only in the main process. reset2App reuses an
     * entry if one exists, so each id has at most one live context. reset2DefaultAppId removes and
     * terminates a non-default current entry.
     */
    Map<String, AppContext> appContextMap;

    /**
     * Read from the R.string.app resource in onCreate. It serves as the root context's id and as
     * the parent id when checkJump switches to a region app.
     */
    String defaultAppId;

    /**
     * Set to true in the push helper processes and to false in the main process. Afterwards it
     * changes only through setInBackGround, or when setAppInUse(true) clears it.
     */
    boolean inBackGround;

    /**
     * Both statics are assigned this only in the main-process branch of onCreate, so
     * getApplication returns null in every other process.
     */
    static ZhiyueApplication application;

    private DataStatistic dataStatistic;

    /**
     * Read by checkJump, finishOnBack and needReturnHome. The latter two call equals on it, so it
     * must be assigned before either runs.
     */
    public volatile AppParams.AppType defaultAppType;
    public static ZhiyueApplication instance;

    public AtomicInteger atomicCount = new AtomicInteger(0);

    /**
     * MultiDex.install runs here, before onCreate, so that classes kept in secondary dex files can
     * load when onCreate and the SDK initialisers touch them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same Application class is instantiated in every process of the package, so the
        // process name decides which setup runs. The later checks only substring-match the name.
        String appName = getCurProcessName(this);
        // Names containing ":pushservice" or ":bdservice" get a log line and the background flag,
        // and nothing else is initialised.
        if (appName != null && (appName.contains(":pushservice") || appName.contains(":bdservice"))) {
            Log.d(TAG, appName);
            inBackGround = true;
            //百度推送的注册
        } else if (appName != null && appName.contains("io.rong.push")) {
            Log.d(TAG, appName);
            //融云小米推送
            inBackGround = true;
        } else if (appName != null && appName.contains("channel")) {
            Log.d(TAG, appName);
            inBackGround = true;
            //友盟推送的注册
            initUmengPush();
        } else if (appName.contains("ipc")) {
            //不做操作
        } else if (appName.contains("com.dormevio.zhiyue.android")) {
            ZhiyueEventTrace.applicationOnCreate(this);
            application = this;
            instance = this;

            dataStatistic = new DataStatistic();
            inBackGround = false;
            appContextMap = new HashMap<String, AppContext>(0);
            defaultAppId = getString(R.string.app);

            // Creating the handler here, on the main thread, binds it to the main looper, and
            // getMiPushHandler returns it afterwards.
            if (miPushHandler == null) {
                miPushHandler = new MIPushHandler(getApplicationContext());
                Log.i(TAG, "MIPushHandler is init");
            }
            RongCloudWrapper.init(this, false);

            // At this point appContext is still null, so this call only runs
            // reset2App(defaultAppId, null), which builds and caches the root context.
            reset2DefaultAppId();

            registerActivityLifecycle();
        }
    }

    /**
     * Meant to run after onCreate, because checkJump reads the current context's user settings.
     */
    public void initAboutUiWait() {
        ZhiyueEventTrace.startAppContextInitAboutUiWait(this);
        checkJump();
        initBlackbox();
    }

    public static ZhiyueApplication getApplication() {
        return application;
    }

    public DataStatistic getDataStatistic() {
        return dataStatistic;
    }

    /**
     * For REGION apps, restores the region the user picked last time. It parses the saved JSON and
     * switches to that region's app, with the default app as parent. For example, a saved region
     * with appId "r1" leads to reset2App("r1", defaultAppId). Blank JSON, a blank appId or a parse
     * failure leaves the default app current.
     */
    private void checkJump() {
        if (defaultAppType == AppParams.AppType.REGION) {
            String json = appContext.getUserSettings().getSelectedRegion();
            if (StringUtils.isNotBlank(json)) {
                try {
                    PortalRegion region = JsonParser.getValueEx(json, PortalRegion.class);
                    if (StringUtils.isNotBlank(region.getAppId())) {
                        ZhiyueEventTrace.applicationOnCreateCheckJump(this);
                        reset2App(region.getAppId(), defaultAppId);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public String getDefaultAppId() {
        return defaultAppId;
    }

    /**
     * Compares ids case-insensitively and returns false when there is no current context yet.
     */
    public boolean isSubApp() {
        return appContext != null && !appContext.getAppId().equalsIgnoreCase(defaultAppId);
    }

    /**
     * Returns the same result as needReturnHome: true only when the default app is a PORTAL and a
     * different app is current.
     */
    public boolean finishOnBack() {
        return defaultAppType.equals(AppParams.AppType.PORTAL) && isSubApp();
    }

    public boolean needReturnHome() {
        return defaultAppType.equals(AppParams.AppType.PORTAL) && isSubApp();
    }

    /**
     * If a sub-app is current, it is dropped from the map and terminated, so a later switch to
     * that id builds a fresh context. The default context stays cached, so reset2App reuses it
     * instead of creating a new one.
     */
    public void reset2DefaultAppId() {
        if (appContext != null) {
            Log.e(TAG, "reset2DefaultAppId  11");
            String curAppId = appContext.getAppId();
            if (!curAppId.equals(this.defaultAppId)) {
                appContextMap.remove(appContext.getAppId());
                appContext.onTerminate();
                appContext = null;
            }
        }
        reset2App(defaultAppId, null);
    }

    public BadgeBroadcastReceiver getBadgeReceiver() {
        return appContext.getBadgeReceiver();
    }

    public AppPackage getAppPackage() {
        return appContext.getAppPackage();
    }

    public String getDeviceId_2() {
        return appContext.getDeviceId();
    }

    public String getAppId() {
        return appContext.getAppId();
    }

    /**
     * The parent is looked up before appContext is replaced. A blank parentAppId, or an id missing
     * from the map, gives a null parent. If appId is already cached, the cached context becomes
     * current and parentAppId is ignored. Otherwise the new context is created, gets onCreate, and
     * only then is put in the map.
     */
    public void reset2App(String appId, String parentAppId) {

        AppContext context = StringUtils.isBlank(parentAppId) ? null : appContextMap.get(parentAppId);
        appContext = appContextMap.get(appId);
        if (appContext == null) {
            ZhiyueEventTrace.applicationOnCreateReset2App(this);
            appContext = new AppContext(this, appId, parentAppId, context);
            appContext.onCreate();

            appContextMap.put(appId, appContext);
        }
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public UserSettings getUserSettings() {
        return appContext.getUserSettings();
    }

    public AppParams getAppParams() {
        return appContext.getAppParams();
    }

    public int getThemeRes() {
        return appContext.getThemeRs();
    }

    public boolean isUserChanged() {
        return appContext.isBindStatChanged();
    }

    public void onUserChanged() {
        appContext.onUserChanged();
    }

    public void clearUserChanged() {
        appContext.clearUserChanged();
    }

    public boolean isRegionChanged() {
        return appContext.isRegionChanged();
    }

    public void setRegionChanged(boolean regionChanged) {
        appContext.setRegionChanged(regionChanged);
    }

    public AppShareMaker getAppShareMaker() {
        return appContext.getAppShareMaker();
    }

    public String getAppChName() {
        return appContext.getAppChName();
    }

    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        return appContext.getMainDefaultDataType();
    }

    public void setNeedRefreshMainMenu(boolean need) {
        appContext.setNeedRefreshMainMenu(need);
    }

    public boolean needRefreshMainMenu() {
        return appContext.needRefreshMainMenu();
    }

    /**
     * A sub-app inherits the watermark setting from its parent. Only a context with no parent uses
     * its own value.
     */
    public boolean needWaterMark() {
        return appContext.getParentContext() != null ? appContext.getParentContext().needWaterMark() : appContext
                .needWaterMark();
    }

    public String getAboutText() {
        return appContext.getAboutText();
    }

    public String getKF() {
        return appContext.getKF();
    }

    public String getVerifyHot() {
        return appContext.getVerifyHot();
    }

    public boolean isFirstTime() {
        return appContext.isFirstTime();
    }

    public void setUsed() {
        appContext.setUsed();
    }

    public boolean isVipSystem() {
        return appContext.isVipSystem();
    }

    public boolean showPublish() {
        return appContext.showPublish();
    }

    /**
     * Uses the base params, so a sub-app opened under a portal parent still reports true here.
     */
    public boolean isPortal() {
        return getBaseAppParams().appType().equals(AppParams.AppType.PORTAL);
    }

    public AppParams.AppType getAppType() {
        return appContext.getAppType();
    }

    public String appStartupArgs() {
        return appContext.appStartupArgs();
    }

    public LastUpdateTime grabClipLastUpdateTime(String houseId) {
        return appContext.grabClipLastUpdateTime(houseId);
    }

    public void restoreLastUpdateTimes(LastUpdateTime t) {
        appContext.restoreLastUpdateTimes(t);
    }

    /**
     * The parent decides only when a parent exists and the base app is not a portal. Sub-apps of a
     * portal therefore keep their own ad setting. getAdType, isDebugPush and isEnableSMS follow
     * the same rule.
     */
    public boolean showAd() {
        return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().showAd()
                : appContext.showAd();
    }

    public AppParams.AdType getAdType() {
        return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().getAdType()
                : appContext.getAdType();
    }

    public String getAddrText() {
        return appContext.getAddrText();
    }

    public String getTrace() {
        return appContext.getTrace();
    }

    public String getVoiceCode() {
        return appContext.getVoiceCode();
    }

    public String getVoiceMsg() {
        return appContext.getVoiceMsg();
    }

    public boolean isDebugPush() {
        return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().isDebugPush()
                : appContext.isDebugPush();
    }

    public boolean isEnableSMS() {
        return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().enableSMS()
                : appContext.enableSMS();
    }

    public boolean autoShare() {
        return appContext.autoShare();
    }

    public DisplayMetrics getDisplayMetrics() {
        return appContext.getDisplayMetrics();
    }

    public boolean isArticleNeedImage() {
        return appContext.isArticleNeedImage();
    }

    /**
     * Contexts are terminated here only when BuildConfig.DEBUG is set.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (BuildConfig.DEBUG) {
            for (Map.Entry<String, AppContext> entry : appContextMap.entrySet()) {
                entry.getValue().onTerminate();
            }
        }
    }

    public ZhiyueImageFetcher getInternalImageFetcher() {
        return appContext.getInternalImageFetcher();
    }

    public Class<?> getPostNewActivity() {
        return appContext.getPostNewActivity();
    }

    public ArticleContentTransform getArticleContentTransform() {
        return appContext.getArticleContentTransform();
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return appContext.getHtmlParserImpl();
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        return appContext.createScopedImageFetcher();
    }

    public WebSettings.TextSize getArticleFontSize() {
        return appContext.getArticleFontSize();
    }

    public ZhiyueModel getZhiyueModel() {
        return appContext.getZhiyueModel();
    }

    /**
     * The Base getters all follow one pattern: they read from the current context's parent when
     * there is one, and from the current context otherwise. They let a sub-app use its host app's
     * model, settings and keys.
     */
    public ZhiyueModel getBaseZhiyueModel() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getZhiyueModel() : appContext
                .getZhiyueModel();
    }

    public String getBaseAboutText() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getAboutText() : appContext
                .getAboutText();
    }

    public AppShareMaker getBaseAppShareMaker() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getAppShareMaker() : appContext
                .getAppShareMaker();
    }

    public AppParams getBaseAppParams() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getAppParams() : appContext
                .getAppParams();
    }

    public int getBaseVersionCode() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getVersionCode() : appContext
                .getVersionCode();
    }

    public UserSettings getBaseUserSettings() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getUserSettings() : appContext
                .getUserSettings();
    }

    public String getBaseQQKey() {
        return appContext.getParentContext() != null ? appContext.getParentContext().qqKey() : appContext.qqKey();
    }

    public String getBaseWxKey() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getWxKey() : appContext.getWxKey();
    }

    public String getUrlDefaultParam() {
        return appContext.getUrlDefaultParam();
    }

    public SystemManagers getSystemManager() {
        return appContext.getSystemManager();
    }

    public DraftManager getDraftManager() {
        return appContext.getDraftManager();
    }

    public CardLink.ShowType getDefaultShowType() {
        return appContext.getDefaultShowType();
    }

    public boolean isAppStartupSuccess() {
        return appContext.isAppStartupSuccess();
    }

    public void setAppStartupSuccess(boolean appStartupSuccess) {
        appContext.setAppStartupSuccess(appStartupSuccess);
    }

    //低内存回收
    public static void gc() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "onLowMemory 1");
                System.gc();
                Log.d(TAG, "onLowMemory 2");
                return null;
            }
        }.execute();
    }

    public boolean showNoteUser() {
        return appContext.showNoteUser();
    }

    public String getWxKey() {
        return appContext.getWxKey();
    }

    public AppParams.NavType getNavType() {
        return appContext.getNavType();
    }

    public boolean isNav() {
        return appContext.isNav();
    }

    public boolean isFixNav() {
        return appContext.isFixNav();
    }

    public int getFixNavType() {
        return appContext.getFixNavType();
    }

    public AppParams.NavBlockType getBlockType() {
        return appContext.getBlockType();
    }

    public boolean communityShowLoc() {
        return appContext.communityShowLoc();
    }

    public boolean isMpList() {
        return appContext.isMpList();
    }

    /**
     * A portal uses the current context's key. Any other type uses getBaseQQKey, which returns the
     * parent's key when a parent exists.
     */
    public String qqKey() {
        return isPortal() ? appContext.qqKey() : getBaseQQKey();
    }

    public String getBarUrl() {
        return appContext.getBarUrl();
    }

    /**
     * The Handler is bound to the calling thread's looper. appContext is read only when the
     * runnable fires 100 ms later, so a context switch inside that window changes which context
     * checks the version.
     */
    public synchronized void checkNewVersion(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appContext.checkNewVersion(activity);
            }
        }, 100);
    }

    /**
     * Terminates and finishes the current context, ends the analytics session only when a key is
     * configured, records the kill, and then System.exit(0) ends the process.
     */
    public void finish(Context context) {
        appContext.onTerminate();
        appContext.finish();
        if (StringUtils.isNotBlank(getMochuangAndroidKey())) {
            Session.onKillProcess();
        }
        ZhiyueEventTrace.onKillProcess(context);
        System.exit(0);
        if (isSubApp()) {
            Intent intent = new Intent(context, AppSquareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Closes all tracked activities and clears the statistics, but leaves the process and the
     * contexts alive, unlike finish.
     */
    public void doubleBack() {
        ActivityManager.getInstance().exit();
        dataStatistic.clear();
    }

    /**
     * 检查appId是否由当前 zhiyueApplication负责。
     */
    public boolean inchargeAppId(String appId) {
        // Always false when the base app is a PORTAL. Otherwise it compares against the current
        // id: with a REGION base and current id "a", inchargeAppId("a") is true and
        // inchargeAppId("b") is false.
        AppParams.AppType appType = getBaseAppParams().appType();
        return appType == AppParams.AppType.PORTAL ? false : StringUtils.equals(appId, getAppId());
    }

    public void startNewMessageChecker() {
        appContext.startNewMessageChecker();
    }

    public void wakeUpNewMessageChecker() {
        appContext.wakeUpNewMessageChecker();
    }

    public void stopNewMessageChecker() {
        appContext.stopNewMessageChecker();
    }

    public void setAppclipsExist(boolean exist) {
        appContext.setAppclipsExist(exist);
    }

    /**
     * Finds this process by matching its pid among the running processes. It returns null if no
     * entry matches.
     */
    public String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager mActivityManager = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public boolean isInBackGround() {
        return inBackGround;
    }

    public void setInBackGround(boolean inBackGround) {
        this.inBackGround = inBackGround;
    }

    /**
     * Passing true also clears the background flag. Passing false changes only the context's
     * state.
     */
    public void setAppInUse(boolean appInUse) {
        appContext.setAppInUse(appInUse);
        if (appInUse) {
            inBackGround = false;
        }
    }

    public boolean isAppInUse() {
        return appContext.isAppInUse();
    }

    public boolean isChattingWith(String uid) {
        return appContext.isChattingWith(uid);
    }

    public void onNewChattingMessage() {
        appContext.onNewChattingMessage();
    }

    public void setChattingWith(String uid, RealtimeChatting.NewMessageListener listener) {
        appContext.setChattingWith(uid, listener);
    }

    public void stopChattingMessageReciver() {
        appContext.stopChattingMessageReciver();
    }

    public NewMessageChecker getNewMessageChecker() {
        return appContext.getNewMessageChecker();
    }

    public int getVersionCode() {
        return appContext.getVersionCode();
    }

    public void setMpListNext(String tid, String source, String next) {
        appContext.setMpListNext(tid, source, next);
    }

    public String getMpListNext(String tid, String source) {
        return appContext.getMpListNext(tid, source);
    }

    public List<ClipMeta> getComplierClips() {
        return appContext.getComplierClips();
    }

    public AppParams.ArticleShareStat articleShareStat() {
        return appContext.articleShareStat();
    }

    /**
     * Uses "-1" as the record id when the caller gives none. It forwards to the three-argument
     * overload.
     */
    public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
                                             BadgeRequestFactory.Type type) {
        removeBadgeUpdateRefreshable(badgeRefresher, type, "-1");
    }

    public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
                                          BadgeRequestFactory.Type type, String recordId) {
        appContext.addBadgeUpdateRefreshable(badgeRefresher, type, recordId);
    }

    public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
                                             BadgeRequestFactory.Type type, String recordId) {
        appContext.removeBadgeUpdateRefreshable(badgeRefresher, type, recordId);
    }

    public BadgeTypeTree getBadgeTypeTree() {
        return appContext.getBadgeTypeTree();
    }

    /**
     * Checks the default app's type, not the current app's, so the result is the same whichever
     * sub-app is open. Only MOMMY and PORTAL return true.
     */
    public boolean isQrSupportApp() {
        AppContext appCtx = appContextMap.get(defaultAppId);
        AppParams.AppType type = appCtx.getAppType();
        boolean flag = false;
        switch (type) {
            case MOMMY:
            case PORTAL:
                flag = true;
                break;
            default:
                flag = false;
        }
        return flag;
    }

    /**
     * Returns the host activity a sub-app goes back to, chosen by the default app's type. The
     * result is null when no sub-app is current or when the type is neither MOMMY nor PORTAL.
     */
    public Class getSupperActivity() {
        Class activity = null;
        if (isSubApp()) {
            AppContext appCtx = appContextMap.get(defaultAppId);
            AppParams.AppType type = appCtx.getAppType();
            switch (type) {
                case MOMMY:
                    activity = MommyActivity.class;
                    break;
                case PORTAL:
                    activity = AppSquareActivity.class;
                    break;
            }
        }
        return activity;
    }

    public MessageNotifyServiceImpl getNoticeServiceImpl() {
        return appContext.getNoticeServiceImpl();
    }

    /**
     * Uses the same rule as qqKey: a portal keeps its own session, and other types use the
     * parent's session when one exists.
     */
    public QQSession getQqSession() {
        return isPortal() ? appContext.getQqSession() : getBaseQqSession();
    }

    private QQSession getBaseQqSession() {
        return appContext.getParentContext() != null ? appContext.getParentContext().getQqSession() : appContext
                .getQqSession();
    }

    public boolean showLogo() {
        return appContext.showLogo();
    }

    public HashMap<String, String> getWebviewHeader() {
        return appContext.getWebviewHeader();
    }

    /**
     * Non-null only in the main process, where onCreate creates it.
     */
    private MIPushHandler miPushHandler;
    private Handler uMengHandler;
    /**
     * Set to true by commitClientId once the Umeng token commit starts, and reported through
     * initSystemPushFail.
     */
    boolean notInitSystemPush = false;

    /**
     * Checks are made in order. forceGetui wins on any device. On Xiaomi devices, MiPush is used
     * only in the main process and only with both an app id and a key, and Getui and Baidu are
     * stopped. On Huawei devices with an HMS app id, HMS is used and the other three are stopped.
     * Every other case falls back to initNormalPush. This method reads appContext, so the context
     * must already exist.
     */
    public void initPush() {
        if (appContext.getAppParams().forceGetui()) {
            //使用个推推送
            initGetuiPush();
        } else if (PhoneUtils.isXiaoMi()) {
            //为小米机型
            String miAppId = appContext.getAppParams().getMiPushAppId();
            String miAppKey = appContext.getAppParams().getMiPushAppKey();
            if (shouldInit() && StringUtils.isNotBlank(miAppId) && StringUtils.isNotBlank(miAppKey)) {
                initXiaoMiPush(miAppId, miAppKey);
                stopGetuiPush();
                stopBaiduPush();
            } else {
                initNormalPush();
            }

        } else if (PhoneUtils.isHuaWei()) {
            //为华为机型
            String huaweiAppId = appContext.getAppParams().getHWPushAppId();
            if (StringUtils.isNotBlank(huaweiAppId)) {
                initHuaWeiPush();
                stopGetuiPush();
                stopBaiduPush();
                stopXiaoMiPush();
            } else {
                initNormalPush();
                //使用友盟推送
            }

        } else {
            //使用友盟推送
            initNormalPush();
        }
    }


    /**
     * Built only by initHuaWeiPush. delHuaweiToken checks it for null before use.
     */
    HuaweiApiClient huaweiApiClient;

    /**
     * Filled in asynchronously by the token callback, so it stays null until HMS answers.
     */
    String huaweiToken;

    /**
     * connect() is asynchronous. A successful connection triggers the token request, a failure
     * falls back to Umeng, Getui and Baidu push, and suspension is ignored.
     */
    private void initHuaWeiPush() {
        Log.i(TAG, "init huawei push");
        huaweiApiClient = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                Log.i(TAG, "huawei push is onConnected");
                getHuaweiToken();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.i(TAG, "onConnectionFailed, ErrorCode: " + result.getErrorCode());
                        //改用友盟、个推和百度推送实现推送
                        initNormalPush();
                    }
                }).build();
        huaweiApiClient.connect();
    }

    public void initNormalPush() {
        initUmengPush();
        initGetuiPush();
        initBaiduPush(appContext.getAppParams().getPushKey());
    }

    /**
     * Returns without requesting when the client is not connected. The token is stored only if
     * both the result and its token response are non-null.
     */
    private void getHuaweiToken() {

        if (!huaweiApiClient.isConnected()) {
            Log.i(TAG, "get token failed, HMS is disconnect.");
            return;
        }

        PendingResult<TokenResult> result = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);

        result.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult tokenResult) {
                if (tokenResult != null && tokenResult.getTokenRes() != null) {
                    huaweiToken = tokenResult.getTokenRes().getToken();
                }
            }
        });
    }

    private void initXiaoMiPush(String appID, String appKey) {
        Log.i(TAG, "init xiaomi push");
        MiPushClient.registerPush(this, appID, appKey);
    }

    public void stopXiaoMiPush() {
        MiPushClient.unregisterPush(this);
    }

    /**
     * Initialises Getui with the init service, then registers the IntentService that receives its
     * messages.
     */
    private void initGetuiPush() {
        PushManager.getInstance().initialize(this, GetuiPushInitService.class);
        PushManager.getInstance().registerPushIntentService(this,
                GetuiPushMessageService.class); // 注册自定义的接收消息处理的 IntentService
    }

    public void stopGetuiPush() {
        PushManager.getInstance().turnOffPush(this);
    }

    /**
     * Starts Baidu push with the API key from the app params and turns on its location-based push.
     */
    private void initBaiduPush(String apiKey) {
        Log.p("xxx", "initBaiduPush is called,apikey = " + apiKey);
        com.baidu.android.pushservice.PushManager.startWork(this, 0, apiKey);
        com.baidu.android.pushservice.PushManager.enableLbs(getApplicationContext());
    }

    public void stopBaiduPush() {
        com.baidu.android.pushservice.PushManager.stopWork(this);
    }

    /**
     * The second argument is true in non-debug builds and false in debug builds.
     */
    public void initBlackbox() {
        FMAgent.init(this, !BuildConfig.DEBUG);
    }

    public static AMapLocation getUserLocation() {
        return userLocation;
    }

    public static void setUserLocation(AMapLocation userLocation) {
        ZhiyueApplication.userLocation = userLocation;
    }

    /**
     * Last known location, shared statically across the process. It can be set either through this
     * public field or through setUserLocation.
     */
    public static AMapLocation userLocation;

    public String getMochuangAndroidKey() {
        return getBaseAppParams().getMochuangAndroidKey();
    }

    /**
     * Returns true only when this process's name equals the package name, which restricts MiPush
     * registration to the main process.
     */
    private boolean shouldInit() {
        android.app.ActivityManager am = ((android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public MIPushHandler getMiPushHandler() {
        return miPushHandler;
    }

    /**
     * 处理小米推送转交过来的消息
     */
    public static class MIPushHandler extends Handler {

        private Context context;

        MIPushHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(final Message msg) {
            final String pushMessage = (String) msg.obj;
            if (!TextUtils.isEmpty(pushMessage)) {
                Log.i(TAG, "MIPushHandler Is Received The Message" + pushMessage);
                getNotifyService(context).start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

                    @Override
                    public String prepare() {
                        return pushMessage;
                    }

                    @Override
                    public String pushType() {
                        return "mi";
                    }
                }, true);
            }
        }
    }

    /**
     * Casts the application context to this class, then reaches the current context's notify
     * service, which requires reset2App to have run in this process.
     */
    static MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
        return application.getNoticeServiceImpl();
    }

    /**
     * Deletes the token on a new thread. If either the token or the client is missing, it only
     * logs a warning, and any exception from the delete call is logged.
     */
    private void delHuaweiToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(huaweiToken) && huaweiApiClient != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(huaweiApiClient, huaweiToken);
                    } else {
                        Log.w(TAG, "delete huawei token's params is invalid.");
                    }
                } catch (Exception e) {
                    Log.e("PushLog", "delete huawei token exception, " + e.toString());
                }
            }
        }.start();

    }

    /**
     * Only deletes the token. The HMS client is left connected.
     */
    private void stopHuaWeiPush() {
        delHuaweiToken();
    }

    /**
     * On a successful registration with a non-blank token, the token is committed through the
     * current model and saved, with the current time, in the base user settings. Custom messages
     * are posted to the handler's thread, tracked, and forwarded to the notify service tagged
     * "umeng".
     */
    private void initUmengPush() {
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                UmLog.i(TAG, "device token: " + deviceToken);
                Calendar calendar = Calendar.getInstance();
                long time = calendar.getTimeInMillis();
                if (StringUtils.isNotBlank(deviceToken)) {
                    Log.p(TAG, deviceToken);
                    commitClientId(application.getZhiyueModel(), deviceToken);
                    getBaseUserSettings().setLastUmengToken(deviceToken);
                    getBaseUserSettings().setLastUmengTokenCommiteTime(time);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                UmLog.i(TAG, "register failed: " + s + " " + s1);
            }
        });

        mPushAgent.setPushCheck(true);
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                // new Handler() binds to the looper of the thread that delivers the custom
                // message.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //对自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(uMessage);
                        } else {
                            //对自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(uMessage);
                        }
                        final String umengMsg = uMessage.custom;

                        getNotifyService(context).start(new MessageNotifyServiceImpl.IMessageNotifyServiceImp() {

                            @Override
                            public String prepare() {
                                // A blank custom payload falls back to the default prepare() of
                                // the notify-service interface.
                                return StringUtils.isNotBlank(umengMsg) ? umengMsg : super.prepare();
                            }

                            @Override
                            public String pushType() {
                                return "umeng";
                            }
                        });
                    }
                });
            }

        };
        mPushAgent.setMessageHandler(umengMessageHandler);
    }


    /**
     * The commit runs in a background task. The flag is set before the request, so it stays true
     * even when commitToken throws, and that exception is discarded.
     */
    private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {

        new GenericAsyncTask<ActionMessage>() {

            @Override
            protected void query(Result result) throws Exception {
                try {
                    Log.p(TAG, "is do commit umeng token");
                    setNotInitSystemPush(true);
                    result.result = zhiyueModel.commitToken(cid, PushMsgManager.PUSH_TYPE_UMENG);
                } catch (Exception e) {
                }
            }
        }.execute();

    }

    public void setNotInitSystemPush(boolean notInitSystemPush) {
        this.notInitSystemPush = notInitSystemPush;
    }

    public boolean initSystemPushFail() {
        return notInitSystemPush;
    }


    /**
     * Counts activities that have started but not yet stopped. Only the 0 to 1 transition triggers
     * a status report, while 1 to 0 is only logged. For example: A starts (0 to 1, report), B
     * starts (1 to 2), A stops (2 to 1, nothing), B stops (1 to 0, log only).
     */
    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // A plain int is enough here because lifecycle callbacks are delivered on the main
            // thread.
            int count = 0;

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i("appStatusChange", activity + "onActivityStarted");
                if (count == 0) {
                    Log.i("appStatusChange", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    new GenericAsyncTask<String>() {
                        @Override
                        protected void query(Result result) throws Exception {
                            // Checked when the task runs, because the application or its model may
                            // not be ready yet.
                            if (ZhiyueApplication.getApplication() != null && ZhiyueApplication.getApplication().getZhiyueModel() != null) {
                                ZhiyueApplication.getApplication().getZhiyueModel().appAppStatusChange();
                            }
                        }
                    }.execute();

                }
                count++;
            }


            @Override
            public void onActivityStopped(Activity activity) {
                Log.i("appStatusChange", activity + "onActivityStopped");
                count--;
                if (count == 0) {
                    Log.i("appStatusChange", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

        });
    }

}
