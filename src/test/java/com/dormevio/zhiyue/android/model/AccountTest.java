/*
 * Drives the UserManager held by the started app's model against AppServerStub. It checks the
 * answers, and the effects on the current user, the API token and the key/salt pair held by
 * ZhiyueApi. The server's state lasts for the whole run, so the tests build their ids from the
 * current user id or from a random tag to keep them apart. setUp waits for start-up, so um is the
 * manager of a model that has finished initialising.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The account calls of UserManager, as the app holds it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /**
     * Assigned in started() after awaitStartup.
     */
    private UserManager um;
    /**
     * This is the same singleton the app uses, so the token, key and salt read here are the app's
     * own.
     */
    private final ZhiyueApi api = ZhiyueApi.getInstance();

    @Before
    public void started() {
        awaitStartup();
        um = app().getZhiyueModel().getUserManager();
    }

    @Test
    public void accountCallsForTwoUsers() throws Exception {
        User anon = um.getUser();
        assertTrue(anon.isAnonymous());
        String firstToken = api.getToken();
        // REMOTE_ONLY asks the server; an unknown id gives null rather than an exception.
        assertEquals(anon.getId(), um.getUser(anon.getId(), ExcuteType.REMOTE_ONLY).getId());
        assertNotNull(RongCloudWrapper.getUserInfo(anon.getId())); // the IM user cache was refreshed
        assertNull(um.getUser("nobody", ExcuteType.REMOTE_ONLY));

        // user A: this device's user takes a QQ account once it has a phone
        um.contactUpdate("张三", "南街 1 号", "13800000001");
        // Binding keeps the same user id, makes the user non-anonymous, marks the vendor as bound
        // and replaces the API token.
        BindUser qqBind = um.userBind("qq", "QQ张三", "qa-" + anon.getId(), "k", "s");
        assertFalse(qqBind.isNeedBindPhone());
        String userA = um.getUserId();
        assertEquals(anon.getId(), userA);
        assertFalse(um.getUser().isAnonymous());
        assertTrue(um.getVendors().isBound("qq"));
        assertNotEquals(firstToken, api.getToken());

        // sign-in: sign, make-up sign, info, remind, month log, logs, score
        LocalDate today = LocalDate.now();
        // Each sign call is expected to answer code 0.
        assertEquals(0, um.userSign().getCode());
        // Yesterday's make-up sign and today's sign give two log entries, and the month log maps
        // today's date to "1".
        assertEquals(0, um.userSupplementSign(true, today.minusDays(1).toString(), null).getCode());
        assertTrue(um.userSignInfo().isSigned());
        // Remind "0" turns reminding off, as userSignInfo shows right after.
        assertEquals(0, um.userSignRemind("0").getCode());
        assertFalse(um.userSignInfo().isRemind());
        assertEquals("1", um.getUserSignLog(YearMonth.from(today).toString()).get(today.toString()));
        assertEquals(2, um.getUserSignLogs(userA).size());
        assertEquals(7, um.getUserSorce().getScore());

        // shop, score, wallet; a refused shop leaves the local one
        um.updateUserShop(3);
        // The refused shop does not throw, and the server record also stays at 3.
        um.updateUserShop(-1);
        assertEquals(3, um.getUser().getShop());
        assertEquals(3, server().user(userA).get("shop"));
        // The new score is visible both through getUserSorce and on the user object.
        um.updateUserScore(new VoScore(20));
        assertEquals(20, um.getUserSorce().getScore());
        assertEquals(20, um.getUser().getScore().getScore());
        server().credit(userA, 1234);
        assertEquals(1234, um.myWallet().getBalance());

        // user B signs in through WeChat: code → access token → user info → bind
        String code = server().wxCode("openid-b", "微信乙");
        // Each step uses fields of the previous answer: the code gives an access token, and the
        // token with its openid gives the user info.
        WxAccessToken at = um.getWxAccessToken("wx0612", "secret", code, "authorization_code");
        assertEquals("openid-b", at.getOpenid());
        WxUserInfo wx = um.getWxUserInfo(at.getAccessToken(), at.getOpenid());
        assertEquals("微信乙", wx.getNickname());
        // The server already holds a user with this unionid and a phone, so the bind needs no
        // phone and switches the manager and the token to user B.
        String userB = server().addVendorUser("weixin", at.getUnionid(), "乙", "13900000002");
        BindUser wxBind = um.wxuserBind("weixin", at.getOpenid(), wx.getNickname(), at.getAccessToken(),
                at.getUnionid(), at.getRefreshToken());
        assertFalse(wxBind.isNeedBindPhone());
        assertEquals(userB, um.getUserId());
        assertEquals(userB, server().userOfToken(api.getToken()));
    }

    @Test
    public void phoneBindingAnswerLeavesUserAndToken() throws Exception {
        User before = um.getUser();
        String token = api.getToken();
        // Without a contact phone the sina bind asks for a phone and changes nothing: the same
        // user object, the same token and still anonymous.
        BindUser sinaBind = um.userBind("sina", "微博", "w-" + before.getId(), "k", "s");
        assertTrue(sinaBind.isNeedBindPhone());
        assertSame(before, um.getUser());
        assertEquals(token, api.getToken());
        assertTrue(before.isAnonymous());
    }

    @Test
    public void tokenChangeStoresKeyPairAndPostsThisChannelOnly() throws Exception {
        // All five ids carry a random tag, so matches on the server can only come from this test.
        UserSettings base = app().getBaseUserSettings();
        String tag = UUID.randomUUID().toString();
        base.setLastCid("g-" + tag);
        base.setLastBaiduCid("b-" + tag);
        base.setLastUmengToken("u-" + tag);
        base.setLastXiaoMiCid("x-" + tag);
        base.setLastHuaWeiCid("h-" + tag);

        // On a plain device the call fetches the key and salt and posts the Getui, Baidu and Umeng
        // ids, but not the Xiaomi or Huawei ones.
        um.handleTokenChanged();
        String key = api.getAppKey();
        String salt = api.getSalt();
        assertNotNull(key);
        assertNotNull(salt);
        Map<String, List<String>> tokens = server().tokens();
        assertTrue(tokens.get("").contains("g-" + tag));
        assertTrue(tokens.get("1").contains("b-" + tag));
        assertTrue(tokens.get("4").contains("u-" + tag));
        assertFalse(tokens.getOrDefault("2", List.of()).contains("x-" + tag));
        assertFalse(tokens.getOrDefault("3", List.of()).contains("h-" + tag));

        // As a Xiaomi device, the second call posts the Xiaomi id, while the Getui id is still
        // found only once.
        ShadowBuild.setManufacturer("Xiaomi");
        um.handleTokenChanged();
        tokens = server().tokens();
        assertTrue(tokens.get("2").contains("x-" + tag));
        assertEquals(1, tokens.get("").stream().filter(("g-" + tag)::equals).count());

        // a blank salt or no key at all leaves the earlier pair; a full pair replaces it
        server().setShopKey(41, "k41", "");
        um.updateUserShop(41);
        um.handleTokenChanged();
        server().setShopKey(42, null, null);
        um.updateUserShop(42);
        um.handleTokenChanged();
        assertEquals(key, api.getAppKey());
        assertEquals(salt, api.getSalt());
        server().setShopKey(43, "k43", "s43");
        um.updateUserShop(43);
        um.handleTokenChanged();
        assertEquals("k43", api.getAppKey());
        assertEquals("s43", api.getSalt());
    }

    @Test
    public void contactGetAnswersFromStoreThenFromUpdate() throws Exception {
        // The first read comes from the server and has no phone.
        Contact first = um.contactGet();
        assertNull(first.getPhone());
        // Going through the API directly bypasses the manager, which keeps answering from what it
        // stored.
        api.contactUpdate("李四", "北街", "13700000003"); // the server changes behind the manager
        assertNull(um.contactGet().getPhone());
        // Afterwards contactGet returns the very object that contactUpdate gave back.
        Contact updated = um.contactUpdate("王五", "东街", "13600000004");
        assertSame(updated, um.contactGet());
        assertEquals("13600000004", um.contactGet().getPhone());
    }

    @Test
    public void queryUserPassesOnANetworkErrorAndKeepsTheUser() throws Exception {
        User before = um.getUser();
        String url = System.getProperty("zhiyue.api.url");
        // Nothing listens on port 1 of loopback, so the query fails with HttpException. The URL is
        // restored in finally so the rest of the run can reach the server again.
        System.setProperty("zhiyue.api.url", "http://127.0.0.1:1/");
        try {
            assertThrows(HttpException.class, () -> um.queryUser(ExcuteType.REMOTE_ONLY, false, true));
        } finally {
            System.setProperty("zhiyue.api.url", url);
        }
        // A failed query leaves the current user object unchanged, and the next query succeeds
        // against the restored URL.
        assertSame(before, um.getUser());
        assertEquals(before.getId(), um.queryUser(ExcuteType.REMOTE_ONLY, false, true).getId());
    }

    @Test
    public void queryUserKeepsClipsWithoutNavigation() throws Exception {
        ClipMetaList clips = app().getZhiyueModel().getAppClipManager().getAppClips();
        assertNotNull(clips);
        List<Map<String, Object>> navi = server().navi();
        // With no navigation on the server, queryUser still stores the user id in the settings and
        // keeps the same clip list instance.
        server().setNavi(null);
        try {
            User u = um.queryUser(ExcuteType.REMOTE_ONLY, false, true);
            assertEquals(u.getId(), app().getUserSettings().getUserId());
            assertSame(clips, app().getZhiyueModel().getAppClipManager().getAppClips());
        } finally {
            server().setNavi(navi);
        }
    }
}
