/*
 * Shared HTTP client for the app server and the WeChat endpoints. init loads the saved token, app
 * key and salt into volatile fields, which call sends as headers on every request, together with
 * the device id and current app id. Most public methods pass a path and name/value pairs to get or
 * post. call builds a form body or query, reads the whole answer as UTF-8 and throws on non-2xx
 * statuses or I/O failures, and parse maps the JSON text to the wanted type. get can keep answer
 * texts in memory for later LOCAL_FIRST requests, and the base URL is resolved anew for each
 * request.
 */
package com.dormevio.zhiyue.android.api;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.CommentList;
import com.dormevio.zhiyue.android.api.model.meta.SocialShare;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.fasterxml.jackson.databind.JsonNode;

import org.apache.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HTTP client for its server (and for WeChat sign-in). Every request carries the device
 * id, the app id, the user's token and, once known, the shop's app key and salt. Answers are JSON.
 */
public class ZhiyueApi {
    /**
     * Settings keys under which init reads, and the setNew methods write, the token, app key and
     * salt.
     */
    private static final String K_TOKEN = "zhiyue_api_token", K_APP_KEY = "zhiyue_api_app_key",
            K_SALT = "zhiyue_api_salt", JSON = "application/json";
    /**
     * Created eagerly when the class initialises; every caller shares this one instance and its
     * fields.
     */
    private static final ZhiyueApi instance = new ZhiyueApi();

    public static ZhiyueApi getInstance() {
        return instance;
    }

    /**
     * Volatile because init and the setNew methods write them while request threads read them
     * without a lock; all are null until init or a setNew call.
     */
    private volatile String deviceId, token, appKey, salt;
    private volatile UserSettings settings;
    /** Kept answers of requests made with an execute type: request key → JSON text. */
    private final Map<String, String> local = new ConcurrentHashMap<String, String>();

    /** Points the client at the device and the settings keeping token, key and salt; drops kept answers. */
    public synchronized void init(String deviceId, UserSettings settings) {
        this.deviceId = deviceId;
        this.settings = settings;
        token = settings.get(K_TOKEN);
        appKey = settings.get(K_APP_KEY);
        salt = settings.get(K_SALT);
        // Kept answers are dropped because they were fetched for the previous device and settings,
        // even where the token is the same.
        local.clear();
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSalt() {
        return salt;
    }

    public void setNewToken(String token) {
        // Assigns the field and persists the same value in one expression; settings is null until
        // init, so calling this before init throws NullPointerException.
        settings.set(K_TOKEN, this.token = token);
    }

    public void setNewAppKey(String appKey) {
        settings.set(K_APP_KEY, this.appKey = appKey);
    }

    public void setNewSalt(String salt) {
        settings.set(K_SALT, this.salt = salt);
    }

    /** Null when the server knows no such user. */
    public VoUserMe getUser(String id, ExcuteType excuteType) throws HttpException, DataParserException {
        return get(VoUserMe.class, excuteType, "user/get", "id", id);
    }

    /** The current user with the navigation list; a device without a token gets one with it, which is kept. */
    public VoUserMe userMe(ExcuteType excuteType) throws HttpException, DataParserException {
        VoUserMe me = get(VoUserMe.class, excuteType, "user/me");
        // The token is replaced only by a non-null, different one: with no stored token, an answer
        // carrying "t1" is saved, and a later answer with "t1" writes nothing. Later requests and
        // cache keys use the new token.
        if (me != null && me.getToken() != null && !me.getToken().equals(token)) {
            setNewToken(me.getToken());
        }
        return me;
    }

    public BindUser userBind(String vendor, String vendorName, String vendorId, String key, String secret,
                             String key2) throws HttpException, DataParserException {
        return post(BindUser.class, "user/bind", "vendor", vendor, "vendorName", vendorName, "vendorId", vendorId,
                "key", key, "secret", secret, "key2", key2);
    }

    public BindUser userBindWx(String vendor, String vendorId, String nickname, String accessToken,
                               String unionid, String refreshToken) throws HttpException, DataParserException {
        return post(BindUser.class, "user/bindWx", "vendor", vendor, "vendorId", vendorId, "nickname", nickname,
                "accessToken", accessToken, "unionid", unionid, "refreshToken", refreshToken);
    }

    public WxAccessToken getWxAccessToken(String appid, String secret, String code, String grantType)
            throws HttpException, DataParserException {
        // A GET, so the pairs travel in the query; the base comes from wx_url instead of api_url.
        return parse(call("GET", url(true) + "sns/oauth2/access_token", null, null, "appid", appid,
                "secret", secret, "code", code, "grant_type", grantType), WxAccessToken.class);
    }

    public WxUserInfo getWxUserInfo(String accessToken, String openid) throws HttpException, DataParserException {
        return parse(call("GET", url(true) + "sns/userinfo", null, null, "access_token", accessToken,
                "openid", openid), WxUserInfo.class);
    }

    /** The current user's contact. */
    public Contact contactGet() throws HttpException, DataParserException {
        // A null execute type means the answer is neither looked up nor kept.
        return get(Contact.class, null, "contact/get");
    }

    public Contact contactGet(String userId, ExcuteType excuteType) throws HttpException, DataParserException {
        return get(Contact.class, excuteType, "contact/get", "userId", userId);
    }

    public Contact contactUpdate(String userName, String address, String phone) throws HttpException,
            DataParserException, JsonFormaterException {
        // The JSON body is passed explicitly, so call sends it as application/json instead of
        // building a form body.
        return parse(call("POST", url(false) + "contact/update", json(new Contact(userName, address, phone)), JSON),
                Contact.class);
    }

    /** Throws when the server refuses, so the caller keeps its local value. */
    public ActionMessage updateUserShop(int shop) throws HttpException, DataParserException {
        // done throws HttpException for a null answer or a non-zero code, so only accepted changes
        // return.
        return done(post(ActionMessage.class, "user/shop", "shop", String.valueOf(shop)));
    }

    public ActionMessage updateUserScore(VoScore score) throws HttpException, DataParserException,
            JsonFormaterException {
        return done(parse(call("POST", url(false) + "user/score", json(score), JSON), ActionMessage.class));
    }

    public VoUserSign userSign() throws DataParserException, HttpException {
        return post(VoUserSign.class, "sign/sign");
    }

    public ActionMessage userSignRemind(String open) throws DataParserException, HttpException {
        return post(ActionMessage.class, "sign/remind", "open", open);
    }

    public List<UserSignLog> getUserSignLogs(String uid) throws DataParserException, HttpException {
        return Arrays.asList(get(UserSignLog[].class, null, "sign/logs", "uid", uid));
    }

    public VoScore getUserSorce() throws DataParserException, HttpException {
        return get(VoScore.class, null, "sign/score");
    }

    /** The month's signed days (yyyy-MM-dd → "1" signed, "2" made up); ym is yyyy-MM or yyyyMM. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getUserSignLog(String ym) throws DataParserException, HttpException {
        // The raw LinkedHashMap keeps the keys in the order the answer lists them; the cast to
        // Map<String, String> is unchecked.
        return get(LinkedHashMap.class, null, "sign/month", "ym", ym);
    }

    /** Make-up sign of a past day (yyyy-MM-dd) for user uid (blank = the current user). */
    public VoUserSign userSupplementSign(boolean isRemind, String date, String uid) throws DataParserException,
            HttpException {
        // The boolean is sent as "1" or "0"; a null date or uid is left out of the form.
        return post(VoUserSign.class, "sign/supplement", "remind", isRemind ? "1" : "0", "date", date, "uid", uid);
    }

    public VoUserSign userSignInfo() throws DataParserException, HttpException {
        return get(VoUserSign.class, null, "sign/info");
    }

    public TokenMeta getTokenInShop() throws HttpException, DataParserException {
        return get(TokenMeta.class, null, "shop/token");
    }

    /** type: "" Getui, "1" Baidu, "2" Xiaomi, "3" Huawei, "4" Umeng. */
    public ActionMessage commitToken(String token, String type) throws HttpException, DataParserException {
        return post(ActionMessage.class, "push/token", "token", token, "type", type);
    }

    public WalletMeta myWallet() throws HttpException, DataParserException {
        return get(WalletMeta.class, null, "wallet/my");
    }

    public ActionMessage appStatusChange() throws HttpException, DataParserException {
        return post(ActionMessage.class, "app/status");
    }

    /** Null when the server has no share info. */
    public SocialShare getShareApp() throws HttpException, DataParserException {
        return get(SocialShare.class, null, "app/share");
    }

    public ActionMessage commitMessageNotify(String key, String pushType, String result) throws HttpException,
            DataParserException {
        return post(ActionMessage.class, "push/notify", "key", key, "pushType", pushType, "result", result);
    }

    public int queryNewMessageCount() throws HttpException, DataParserException {
        // A missing count field reads as 0, since path returns a missing node whose asInt is 0.
        return get(JsonNode.class, null, "message/count").path("count").asInt();
    }

    public AppVersion queryNewVersion() throws HttpException, DataParserException {
        return get(AppVersion.class, null, "app/version");
    }

    /** filter 0 = all, 1 = with a picture, 2 = the current user's own; next = null for page 1. */
    public CommentList queryComments(String articleId, int filter, String next) throws HttpException,
            DataParserException {
        // A null next is left out of the query.
        return get(CommentList.class, null, "comment/list", "articleId", articleId, "filter", String.valueOf(filter),
                "next", next);
    }

    public ActionMessage postComment(String articleId, String articleItemId, String replyCommentId, String text,
                                     List<String> imageUrls) throws HttpException, DataParserException {
        // Image URLs are joined with commas, ["u1", "u2"] giving "u1,u2"; a null list leaves the
        // parameter out.
        return post(ActionMessage.class, "comment/post", "articleId", articleId, "articleItemId", articleItemId,
                "replyId", replyCommentId, "text", text, "images", imageUrls == null ? null : TextUtils.join(",", imageUrls));
    }

    public ActionMessage deleteComment(String articleId, String commentId) throws HttpException,
            DataParserException {
        return post(ActionMessage.class, "comment/delete", "articleId", articleId, "commentId", commentId);
    }

    /** Uploads a JPEG or PNG picture; returns its URL on the server. */
    public String uploadImage(byte[] image) throws HttpException, DataParserException {
        // The raw bytes form the body as application/octet-stream, and no parameters are sent.
        JsonNode n = parse(call("POST", url(false) + "img/upload", image, "application/octet-stream"), JsonNode.class);
        // A non-zero code and an absent or null url both count as refusal; the answer's message
        // text goes into the exception.
        if (n.path("code").asInt() != 0 || !n.hasNonNull("url")) {
            throw new HttpException("upload refused: " + n.path("message").asText());
        }
        return n.get("url").asText();
    }

    /** A GET; with an execute type its answer is kept, and LOCAL_FIRST takes a kept answer first. */
    private <T> T get(Class<T> type, ExcuteType excuteType, String path, String... kv) throws HttpException,
            DataParserException {
        // The key joins path, pairs and token: "user/get", ["id","7"] and token "t" give
        // "user/get[id, 7]t", so answers kept for one user are not reused after the token changes.
        String key = path + Arrays.toString(kv) + token;
        // Only LOCAL_FIRST reads a kept answer; other execute types always go to the server.
        String json = excuteType == ExcuteType.LOCAL_FIRST ? local.get(key) : null;
        if (json == null) {
            json = call("GET", url(false) + path, null, null, kv);
            // Any non-null execute type stores the new answer text, so a REMOTE_ONLY call
            // refreshes what a later LOCAL_FIRST call gets.
            if (excuteType != null) {
                local.put(key, json);
            }
        }
        // The text is parsed on each use, so callers never share one parsed object.
        return parse(json, type);
    }

    private <T> T post(Class<T> type, String path, String... kv) throws HttpException, DataParserException {
        return parse(call("POST", url(false) + path, null, null, kv), type);
    }

    /**
     * Sends one request; kv are parameter name/value pairs (null values left out), sent as a form body
     * by a POST without a body of its own, else in the query.
     */
    private String call(String method, String url, byte[] body, String type, String... kv) throws HttpException {
        HttpURLConnection c = null;
        try {
            StringBuilder query = new StringBuilder();
            // Walks name/value pairs, dropping null values and a trailing unpaired name:
            // ("a","1","b",null,"c","x y") gives "a=1&c=x+y", because URLEncoder writes the space
            // as +.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    query.append(query.length() > 0 ? "&" : "").append(kv[i]).append('=')
                            .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
                }
            }
            // A POST without its own body sends the pairs as a form body; any other request with
            // pairs appends them to the URL as a query string.
            if ("POST".equals(method) && body == null) {
                body = query.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/x-www-form-urlencoded; charset=utf-8";
            } else if (query.length() > 0) {
                url += "?" + query;
            }
            c = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 10 seconds, and each read may wait up to 20.
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestMethod(method);
            // The current app id is looked up per request; null values, such as a token before any
            // is saved, are not sent.
            String[] headers = {"X-App", appId(), "X-Device", deviceId, "X-Token", token, "X-App-Key", appKey, "X-Salt", salt};
            for (int i = 0; i < headers.length; i += 2) {
                if (headers[i + 1] != null) {
                    c.setRequestProperty(headers[i], headers[i + 1]);
                }
            }
            if (body != null) {
                // setDoOutput must be called before getOutputStream, which otherwise throws.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = c.getResponseCode();
            // From status 400 up, the body is in the error stream, which can be null; the loop
            // below checks for that so the exception still carries the status.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns -1 at the end of the stream, collecting raw bytes and
            // decoding them as UTF-8 all at once so multi-byte characters are not split.
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String text = buf.toString("UTF-8");
            // Any status outside 200 to 299 throws with the body text: 404 gives 4, not 2, while
            // 204 passes and returns an empty string.
            if (status / 100 != 2) {
                throw new HttpException("HTTP " + status + " " + url + ": " + text);
            }
            return text;
        } catch (ConnectException | UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
            // Failures to reach the host become NetworkUnusableException; this catch must come
            // before the IOException one, which takes every other I/O failure.
            throw new NetworkUnusableException("server unreachable: " + url, e);
        } catch (IOException e) {
            throw new HttpException("request failed: " + url + ": " + e, e);
        } finally {
            if (c != null) {
                // Disconnecting in finally releases the connection on every path, including those
                // that throw.
                c.disconnect();
            }
        }
    }

    private static byte[] json(Object value) throws JsonFormaterException {
        return JsonWriter.writeValue(value).getBytes(StandardCharsets.UTF_8);
    }

    /** The answer "null" gives null. */
    private static <T> T parse(String json, Class<T> type) throws DataParserException {
        return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), json, type);
    }

    private static ActionMessage done(ActionMessage am) throws HttpException {
        if (am == null || am.getCode() != 0) {
            throw new HttpException("refused: " + (am != null ? am.getMessage() : "no answer"));
        }
        return am;
    }

    /** The current app's id (the default one while the app switches). */
    private static String appId() {
        AppContext context = ZhiyueApplication.getApplication().getAppContext();
        return context != null ? context.getAppId() : ZhiyueApplication.getApplication().getDefaultAppId();
    }

    /**
     * System property zhiyue.api.url / zhiyue.wx.url, else api_url / wx_url of this app's params or its
     * parents' (already loaded), else of the default app's entry in the settings file.
     */
    private String url(boolean wx) {
        // A set system property wins over every params file.
        String url = System.getProperty(wx ? "zhiyue.wx.url" : "zhiyue.api.url");
        ZhiyueApplication app = ZhiyueApplication.getApplication();
        // Walks from the current context up through its parents and stops at the first non-null
        // URL.
        for (AppContext c = app.getAppContext(); url == null && c != null; c = c.getParentContext()) {
            url = wx ? c.getAppParams().getWxUrl() : c.getAppParams().getApiUrl();
        }
        if (url == null) {
            // Only when no loaded context has the URL is the asset file read again, and that
            // happens on every such request.
            AppParams p = AppParams.load(app, app.getDefaultAppId(), app.getDefaultAppId());
            url = wx ? p.getWxUrl() : p.getApiUrl();
        }
        if (url == null) {
            throw new IllegalStateException("no " + (wx ? "wx_url" : "api_url") + " in app_params.json");
        }
        // Ensures one trailing slash so paths can be appended directly: base "host/api" becomes
        // "host/api/", and "host/api/" stays as it is.
        return url.endsWith("/") ? url : url + "/";
    }
}
