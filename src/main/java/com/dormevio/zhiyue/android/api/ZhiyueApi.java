package com.dormevio.zhiyue.android.api;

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
import com.fasterxml.jackson.core.type.TypeReference;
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
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HTTP client for its server (and for WeChat sign-in). Every request carries the device
 * id, the app id and the user's token, and once the shop's app key and salt are known, the key
 * with a time stamp and a signature md5(key + ts + salt). Answers are JSON, parsed into beans.
 */
public class ZhiyueApi {
    private static final String TAG = "ZhiyueApi";
    private static final String K_TOKEN = "zhiyue_api_token";
    private static final String K_APP_KEY = "zhiyue_api_app_key";
    private static final String K_SALT = "zhiyue_api_salt";

    private static final ZhiyueApi instance = new ZhiyueApi();

    public static ZhiyueApi getInstance() {
        return instance;
    }

    private volatile String appId;
    private volatile String deviceId;
    private volatile String token;
    private volatile String appKey;
    private volatile String salt;
    private volatile UserSettings settings;
    /** Kept remote answers of readable requests: request key → JSON text. */
    private final Map<String, String> local = new ConcurrentHashMap<String, String>();
    private volatile JsonNode assetParams;

    private ZhiyueApi() {
    }

    /**
     * Points the client at an app: its id, this device and the settings where the token, app key
     * and salt are kept (and read back from). Kept answers of an earlier app or user are dropped.
     */
    public synchronized void init(String appId, String deviceId, UserSettings settings) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.settings = settings;
        this.token = settings != null ? settings.get(K_TOKEN) : null;
        this.appKey = settings != null ? settings.get(K_APP_KEY) : null;
        this.salt = settings != null ? settings.get(K_SALT) : null;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setNewToken(String token) {
        this.token = token;
        save(K_TOKEN, token);
    }

    public void setNewAppKey(String appKey) {
        this.appKey = appKey;
        save(K_APP_KEY, appKey);
    }

    public void setNewSalt(String salt) {
        this.salt = salt;
        save(K_SALT, salt);
    }

    private void save(String key, String value) {
        UserSettings s = settings;
        if (s != null) {
            s.set(key, value);
        }
    }

    // ------------------------------------------------------------------ user

    /** A user's public profile; null when the server knows no such user. */
    public VoUserMe getUser(String id, ExcuteType excuteType) throws DataParserException, HttpException,
            NetworkUnusableException {
        return parse(get("user/get", params("id", id), excuteType), VoUserMe.class);
    }

    /**
     * The current user with the navigation list. A device without a token gets an anonymous user
     * and its token with this answer; the token is then kept.
     */
    public VoUserMe userMe(ExcuteType excuteType) throws HttpException, DataParserException,
            NetworkUnusableException {
        VoUserMe me = parse(get("user/me", params(), excuteType), VoUserMe.class);
        if (me != null && notBlank(me.getToken()) && !me.getToken().equals(token)) {
            setNewToken(me.getToken());
        }
        return me;
    }

    public BindUser userBind(String vendor, String vendorName, String vendorId, String key, String secret,
                             String key2) throws HttpException, DataParserException {
        return parse(postH("user/bind", params("vendor", vendor, "vendorName", vendorName, "vendorId", vendorId,
                "key", key, "secret", secret, "key2", key2)), BindUser.class);
    }

    public BindUser userBindWx(String vendor, String vendorId, String nickname, String accessToken,
                               String unionid, String refreshToken) throws HttpException, DataParserException {
        return parse(postH("user/bindWx", params("vendor", vendor, "vendorId", vendorId, "nickname", nickname,
                "accessToken", accessToken, "unionid", unionid, "refreshToken", refreshToken)), BindUser.class);
    }

    public WxAccessToken getWxAccessToken(String appid, String secret, String code, String grantType)
            throws HttpException, DataParserException {
        String json = callH("GET", wxUrl(), "sns/oauth2/access_token", params("appid", appid, "secret", secret,
                "code", code, "grant_type", grantType), null, null);
        return parse(json, WxAccessToken.class);
    }

    public WxUserInfo getWxUserInfo(String accessToken, String openid) throws HttpException, DataParserException {
        String json = callH("GET", wxUrl(), "sns/userinfo", params("access_token", accessToken,
                "openid", openid), null, null);
        return parse(json, WxUserInfo.class);
    }

    /** The current user's contact. */
    public Contact contactGet() throws HttpException, DataParserException, NetworkUnusableException {
        return parse(get("contact/get", params(), ExcuteType.REMOTE_ONLY), Contact.class);
    }

    public Contact contactGet(String userId, ExcuteType excuteType) throws HttpException, DataParserException,
            NetworkUnusableException {
        return parse(get("contact/get", params("userId", userId), excuteType), Contact.class);
    }

    public Contact contactUpdate(String userName, String address, String phone) throws HttpException,
            DataParserException, NetworkUnusableException, JsonFormaterException {
        byte[] body = JsonWriter.writeValue(new Contact(userName, address, phone)).getBytes(StandardCharsets.UTF_8);
        return parse(call("POST", apiUrl(), "contact/update", params(), body, "application/json"), Contact.class);
    }

    /** Throws when the server refuses, so the caller keeps its local value. */
    public ActionMessage updateUserShop(int shop) throws HttpException, DataParserException {
        return done(action(postH("user/shop", params("shop", String.valueOf(shop)))));
    }

    public ActionMessage updateUserScore(VoScore score) throws HttpException, DataParserException,
            JsonFormaterException {
        byte[] body = JsonWriter.writeValue(score).getBytes(StandardCharsets.UTF_8);
        return done(action(callH("POST", apiUrl(), "user/score", params(), body, "application/json")));
    }

    // ------------------------------------------------------------------ sign-in

    public VoUserSign userSign() throws DataParserException, HttpException {
        return parse(postH("sign/sign", params()), VoUserSign.class);
    }

    public ActionMessage userSignRemind(String open) throws DataParserException, HttpException {
        return action(postH("sign/remind", params("open", open)));
    }

    public List<UserSignLog> getUserSignLogs(String uid) throws DataParserException, HttpException {
        return JsonParser.getValueEx(getH("sign/logs", params("uid", uid)), new TypeReference<List<UserSignLog>>() {
        });
    }

    public VoScore getUserSorce() throws DataParserException, HttpException {
        return parse(getH("sign/score", params()), VoScore.class);
    }

    /** The month's signed days (yyyy-MM-dd → "1" signed, "2" made up); ym is yyyy-MM or yyyyMM. */
    public Map<String, String> getUserSignLog(String ym) throws DataParserException, HttpException {
        return JsonParser.getValueEx(getH("sign/month", params("ym", ym)),
                new TypeReference<LinkedHashMap<String, String>>() {
                });
    }

    /** Make-up sign of a past day (yyyy-MM-dd) for user uid (blank = the current user). */
    public VoUserSign userSupplementSign(boolean isRemind, String date, String uid) throws DataParserException,
            HttpException {
        return parse(postH("sign/supplement", params("remind", isRemind ? "1" : "0", "date", date, "uid", uid)),
                VoUserSign.class);
    }

    public VoUserSign userSignInfo() throws DataParserException, HttpException {
        return parse(getH("sign/info", params()), VoUserSign.class);
    }

    // ------------------------------------------------------------------ shop, push, wallet

    public TokenMeta getTokenInShop() throws HttpException, DataParserException {
        return parse(getH("shop/token", params()), TokenMeta.class);
    }

    /** type: "" Getui, "1" Baidu, "2" Xiaomi, "3" Huawei, "4" Umeng (null = ""). */
    public ActionMessage commitToken(String token, String type) throws HttpException, DataParserException {
        return action(postH("push/token", params("token", token, "type", type == null ? "" : type)));
    }

    public WalletMeta myWallet() throws HttpException, DataParserException {
        return parse(getH("wallet/my", params()), WalletMeta.class);
    }

    // ------------------------------------------------------------------ app

    public ActionMessage appStatusChange() throws HttpException, DataParserException {
        return action(postH("app/status", params()));
    }

    /** The app's share info; null when the server has none. */
    public SocialShare getShareApp() throws HttpException, DataParserException {
        return parse(getH("app/share", params()), SocialShare.class);
    }

    public ActionMessage commitMessageNotify(String key, String pushType, String result) throws HttpException,
            DataParserException {
        return action(postH("push/notify", params("key", key, "pushType", pushType, "result", result)));
    }

    public int queryNewMessageCount() throws HttpException, DataParserException {
        JsonNode n = parse(getH("message/count", params()), JsonNode.class);
        return n != null ? n.path("count").asInt() : 0;
    }

    public AppVersion queryNewVersion() throws HttpException, DataParserException {
        return parse(getH("app/version", params()), AppVersion.class);
    }

    // ------------------------------------------------------------------ comments, images

    /** filter 0 = all, 1 = with a picture, 2 = the current user's own; next = null for page 1. */
    public CommentList queryComments(String articleId, int filter, String next) throws HttpException,
            DataParserException {
        return parse(getH("comment/list", params("articleId", articleId, "filter", String.valueOf(filter),
                "next", next)), CommentList.class);
    }

    public ActionMessage postComment(String articleId, String articleItemId, String replyCommentId, String text,
                                     List<String> imageUrls) throws HttpException, DataParserException {
        StringBuilder images = new StringBuilder();
        if (imageUrls != null) {
            for (String u : imageUrls) {
                if (notBlank(u)) {
                    images.append(images.length() > 0 ? "," : "").append(u);
                }
            }
        }
        return action(postH("comment/post", params("articleId", articleId, "articleItemId", articleItemId,
                "replyId", replyCommentId, "text", text, "images", images.toString())));
    }

    public ActionMessage deleteComment(String articleId, String commentId) throws HttpException,
            DataParserException {
        return action(postH("comment/delete", params("articleId", articleId, "commentId", commentId)));
    }

    /** Uploads a JPEG or PNG picture; returns its URL on the server. */
    public String uploadImage(byte[] image) throws HttpException, DataParserException {
        JsonNode n = parse(callH("POST", apiUrl(), "img/upload", params(), image, "application/octet-stream"),
                JsonNode.class);
        if (n == null || n.path("code").asInt() != 0 || !n.hasNonNull("url")) {
            throw new HttpException("upload refused: " + (n != null ? n.path("message").asText() : "no answer"));
        }
        return n.get("url").asText();
    }

    // ------------------------------------------------------------------ plumbing

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** A readable request, answered from the kept answer when the execute type allows it. */
    private String get(String path, Map<String, String> params, ExcuteType excuteType) throws HttpException,
            NetworkUnusableException {
        String key = path + "?" + encode(params) + "#" + token;
        if (excuteType != null && excuteType.useLocal()) {
            String kept = local.get(key);
            if (kept != null) {
                return kept;
            }
        }
        String json = call("GET", apiUrl(), path, params, null, null);
        if (json != null) {
            local.put(key, json);
        }
        return json;
    }

    private String getH(String path, Map<String, String> params) throws HttpException {
        return callH("GET", apiUrl(), path, params, null, null);
    }

    private String postH(String path, Map<String, String> params) throws HttpException {
        return callH("POST", apiUrl(), path, params, null, null);
    }

    /** For callers that declare no NetworkUnusableException: an unreachable server is an HttpException. */
    private String callH(String method, String base, String path, Map<String, String> params, byte[] body,
                         String contentType) throws HttpException {
        try {
            return call(method, base, path, params, body, contentType);
        } catch (NetworkUnusableException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Sends one request. GET and bodiless POST parameters go in the query or a form body; with a
     * body the parameters go in the query.
     */
    private String call(String method, String base, String path, Map<String, String> params, byte[] body,
                        String contentType) throws HttpException, NetworkUnusableException {
        String query = encode(params);
        boolean form = "POST".equals(method) && body == null;
        String url = base + path + (!form && query.length() > 0 ? "?" + query : "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            header(conn, "X-App", appId);
            header(conn, "X-Device", deviceId);
            header(conn, "X-Token", token);
            String key = appKey;
            String s = salt;
            if (notBlank(key) && notBlank(s)) {
                String ts = String.valueOf(System.currentTimeMillis());
                header(conn, "X-App-Key", key);
                header(conn, "X-Ts", ts);
                header(conn, "X-Sign", md5(key + ts + s));
            }
            if (form) {
                body = query.getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded; charset=utf-8";
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in != null ? read(in) : "";
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " " + path + ": " + text);
            }
            return text;
        } catch (ConnectException | UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
            throw new NetworkUnusableException("server unreachable: " + url, e);
        } catch (IOException e) {
            throw new HttpException("request failed: " + url + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void header(HttpURLConnection conn, String name, String value) {
        if (value != null) {
            conn.setRequestProperty(name, value);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T parse(String json, Class<T> type) throws DataParserException {
        if (json == null || json.trim().length() == 0) {
            throw new DataParserException("empty answer for " + type.getSimpleName());
        }
        if ("null".equals(json.trim())) {
            return null;
        }
        return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), json, type);
    }

    private static ActionMessage action(String json) throws DataParserException {
        return parse(json, ActionMessage.class);
    }

    /** For updates whose callers change local state only after the server took them. */
    private static ActionMessage done(ActionMessage am) throws HttpException {
        if (am == null || am.getCode() != 0) {
            throw new HttpException("refused: " + (am != null ? am.getMessage() : "no answer"));
        }
        return am;
    }

    private static boolean notBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    // ------------------------------------------------------------------ addresses

    /**
     * System property zhiyue.api.url, else "api_url" of this app in assets/app_params.json (a sub-app
     * without its own takes the one the file gives another app, the default app's); ends with '/'.
     */
    public String apiUrl() {
        return base("zhiyue.api.url", "api_url", null);
    }

    /** System property zhiyue.wx.url, else "wx_url" of the settings file, else the API's "wx/". */
    public String wxUrl() {
        return base("zhiyue.wx.url", "wx_url", "wx/");
    }

    private String base(String property, String param, String fallbackUnderApi) {
        String url = System.getProperty(property);
        if (blank(url)) {
            url = fileParam(param);
        }
        if (blank(url) && fallbackUnderApi != null) {
            url = apiUrl() + fallbackUnderApi;
        }
        if (blank(url)) {
            throw new IllegalStateException("no " + param + " set (" + property + " / app_params.json)");
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    private String fileParam(String param) {
        JsonNode root = assetParams();
        if (root == null) {
            return null;
        }
        JsonNode apps = root.path("apps");
        String v = appId != null ? apps.path(appId).path(param).asText(null) : null;
        for (java.util.Iterator<JsonNode> it = apps.elements(); blank(v) && it.hasNext(); ) {
            v = it.next().path(param).asText(null);
        }
        return blank(v) ? root.path(param).asText(null) : v;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private JsonNode assetParams() {
        JsonNode p = assetParams;
        if (p == null) {
            try {
                InputStream in = ZhiyueApplication.getApplication().getAssets().open("app_params.json");
                try {
                    p = JsonObjectMapper.getObjectMapper().readTree(in);
                } finally {
                    in.close();
                }
                assetParams = p;
            } catch (Exception e) {
                com.dormevio.zhiyue.android.utils.Log.e(TAG, "can't read app_params.json: " + e);
            }
        }
        return p;
    }
}
