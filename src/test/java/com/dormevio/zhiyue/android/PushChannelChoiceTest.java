package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dormevio.zhiyue.android.utils.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.List;

/**
 * Job 4, push channel choice (initPush): what each branch registers is seen in the ids the server
 * got (type "4" Umeng, "" Getui, "1" Baidu, "2" Xiaomi, "3" Huawei) and in the base UserSettings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelChoiceTest extends TestSupport {

    private static UserSettings base() {
        return app().getBaseUserSettings();
    }

    /** How often the server got this id for this push type. */
    private static int count(String type, String id) {
        List<String> ids = server().tokens().get(type);
        return id == null || ids == null ? 0 : Collections.frequency(ids, id);
    }

    /**
     * A plain device (maker "robolectric") starts with normal push: Umeng, Getui and Baidu ids reach
     * the server and the base settings. Then the ids are forgotten locally, so that a later initPush
     * shows in the settings which channels it registered. Returns the Getui client id.
     */
    private static String startedWithNormalPush() {
        awaitStartup();
        assertNormalPushRegistered();
        assertNull(base().getLastXiaoMiCid());
        assertNull(base().getLastHuaWeiCid());
        String cid = base().getLastCid();
        base().setLastUmengToken(null);
        base().setLastCid(null);
        base().setLastBaiduCid(null);
        return cid;
    }

    private static void assertNormalPushRegistered() {
        await(() -> count("4", base().getLastUmengToken()) > 0 && count("", base().getLastCid()) > 0
                && count("1", base().getLastBaiduCid()) > 0);
    }

    private static void assertNormalPushNotRegistered() {
        assertNull(base().getLastUmengToken());
        assertEquals("", base().getLastCid());
        assertNull(base().getLastBaiduCid());
    }

    @Test
    public void plainDeviceRegistersUmengGetuiAndBaidu() {
        startedWithNormalPush();
        assertNull(app().huaweiToken);
    }

    @Test
    public void blankBaiduApiKeyIsRefusedOthersStillRegister() {
        startedWithNormalPush();
        app().getAppParams().setPushKey("");
        app().initPush();
        await(() -> count("4", base().getLastUmengToken()) > 0 && count("", base().getLastCid()) > 0);
        assertNull(base().getLastBaiduCid());
    }

    @Test
    public void forcedGetuiRegistersGetuiOnly() {
        String cid = startedWithNormalPush();
        int before = count("", cid);
        app().getAppParams().setForceGetui(true);
        ShadowBuild.setManufacturer("Xiaomi"); // forcing wins over the device's own push
        app().initPush();
        await(() -> count("", cid) > before);
        assertEquals(cid, base().getLastCid());
        assertNull(base().getLastUmengToken());
        assertNull(base().getLastBaiduCid());
        assertNull(base().getLastXiaoMiCid());
    }

    @Test
    public void xiaomiDeviceWithMiIdAndKeyUsesMiPushOnly() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("Xiaomi");
        app().initPush();
        await(() -> count("2", base().getLastXiaoMiCid()) > 0);
        assertNormalPushNotRegistered();
    }

    @Test
    public void xiaomiDeviceWithoutMiKeyUsesNormalPush() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("Xiaomi");
        app().getAppParams().setMiPushAppKey(" ");
        app().initPush();
        assertNormalPushRegistered();
        assertNull(base().getLastXiaoMiCid());
    }

    @Test
    public void huaweiDeviceWithHmsConnectsAndRegistersItsToken() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        shadowOf(app().getPackageManager()).installPackage(hms);
        app().initPush();
        await(() -> count("3", base().getLastHuaWeiCid()) > 0 && app().huaweiToken != null);
        assertEquals(base().getLastHuaWeiCid(), app().huaweiToken);
        assertNormalPushNotRegistered();
    }

    @Test
    public void huaweiDeviceWithoutHmsFallsBackToNormalPush() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("HUAWEI");
        app().initPush();
        assertNormalPushRegistered();
        assertNull(base().getLastHuaWeiCid());
        assertNull(app().huaweiToken);
    }

    @Test
    public void huaweiDeviceWithoutHmsIdUsesNormalPush() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("HUAWEI");
        app().getAppParams().setHWPushAppId("");
        app().initPush();
        assertNormalPushRegistered();
        assertNull(base().getLastHuaWeiCid());
    }
}
