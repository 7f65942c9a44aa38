/*
 * Holds one app's settings as bound by Jackson. load reads the bundled file's "apps" object, takes
 * the entry under the app id or else the default app's, and maps its snake_case keys onto these
 * fields, so api_url fills apiUrl and hw_push_app_id fills hwPushAppId. Getter, is-getter and
 * setter detection are off, so Jackson sees only the fields. Keys with no matching field are
 * ignored.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.InputStream;

/**
 * 应用参数，来自随应用发布的 assets/app_params.json：每个 appId 一项，没有单独一项的子应用沿用默认应用的参数
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AppParams {

    public enum AppType {NORMAL, REGION, PORTAL, MOMMY}

    public enum AdType {NONE, BANNER, SPLASH}

    public enum NavType {SLIDE, FIX, NONE}

    public enum NavBlockType {GRID, LIST}

    public enum ArticleShareStat {ALL, SHARED_ONLY, NONE}

    static final String FILE = "app_params.json";

    String apiUrl;
    String wxUrl;
    /**
     * Initialisers act as defaults, because Jackson sets only the fields whose keys the entry
     * contains.
     */
    AppType appType = AppType.NORMAL;
    String appChName;
    String aboutText;
    String theme = "blue_shq";
    boolean forceGetui;
    String miPushAppId;
    String miPushAppKey;
    String hwPushAppId;
    String pushKey;
    String mochuangAndroidKey;
    boolean showAd;
    AdType adType = AdType.NONE;
    boolean debugPush;
    boolean enableSms;
    boolean needWaterMark;
    boolean vipSystem;
    boolean showPublish;
    boolean autoShare;
    boolean articleNeedImage = true;
    boolean showNoteUser;
    boolean showLogo;
    boolean communityShowLoc;
    boolean mpList;
    String kf;
    String verifyHot;
    String addrText;
    String trace;
    String voiceCode;
    String voiceMsg;
    String startupArgs;
    String qqKey;
    String wxKey;
    String barUrl;
    /**
     * These three strings are later turned into enums by valueOf in AppContext, so they must be
     * exact constant names.
     */
    String articleFontSize = "NORMAL";
    String defaultShowType = "MAX";
    String mainDataType = "CLIP";
    NavType navType = NavType.SLIDE;
    NavBlockType blockType = NavBlockType.GRID;
    int fixNavType;
    ArticleShareStat articleShareStat = ArticleShareStat.ALL;

    /**
     * 读出 appId 对应的参数；文件中没有这一项时用默认应用那一项
     */
    public static AppParams load(Context context, String appId, String defaultAppId) {
        try {
            InputStream in = context.getAssets().open(FILE);
            try {
                ObjectMapper mapper = new ObjectMapper()
                        .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // A file without "apps" makes apps null and has() throw, which the catch below
                // rethrows as IllegalStateException.
                JsonNode apps = mapper.readTree(in).get("apps");
                // With entries "x" and "y", app id "z" and default "x", the entry "x" is used.
                JsonNode node = apps.has(appId) ? apps.get(appId) : apps.get(defaultAppId);
                return mapper.treeToValue(node, AppParams.class);
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            // A missing file, bad JSON or a binding error all surface as this unchecked exception,
            // with the cause attached.
            throw new IllegalStateException("can't read " + FILE + " for " + appId, e);
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public AppType appType() {
        return appType;
    }

    public String appChName() {
        return appChName;
    }

    public String getTheme() {
        return theme;
    }

    public boolean forceGetui() {
        return forceGetui;
    }

    public String getMiPushAppId() {
        return miPushAppId;
    }

    public String getMiPushAppKey() {
        return miPushAppKey;
    }

    public String getHWPushAppId() {
        return hwPushAppId;
    }

    public String getPushKey() {
        return pushKey;
    }

    public String getMochuangAndroidKey() {
        return mochuangAndroidKey;
    }

    public boolean isFixNav() {
        // NONE and SLIDE both give false.
        return navType == NavType.FIX;
    }
}
