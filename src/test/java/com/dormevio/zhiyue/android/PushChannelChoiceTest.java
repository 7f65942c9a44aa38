/*
 * Checks which push channels initPush registers, depending on the manufacturer set through
 * ShadowBuild. It also covers the params forceGetui, pushKey, miPushAppKey and hwPushAppId, and
 * whether the HMS package is installed. A registration counts as seen when the id stored in the
 * base UserSettings also appears on the server under that channel's type. startedWithNormalPush
 * confirms that start-up registered the three normal channels and then clears their stored ids, so
 * a non-null id afterwards points to the initPush call under test.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.dormevio.zhiyue.android.utils.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.List;

/**
 * Push channel choice (initPush): seen in the ids the server got (type "4" Umeng, "" Getui,
 * "1" Baidu, "2" Xiaomi, "3" Huawei) and in the base UserSettings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelChoiceTest extends TestSupport {

    private static UserSettings base() {
        return app().getBaseUserSettings();
    }

    /** How often the server got this id for this push type. */
    private static int count(String type, String id) {
        // A null id counts as 0, and a type the server never received gives an empty list, so an
        // unregistered channel keeps the await polling instead of passing.
        return id == null ? 0 : Collections.frequency(server().tokens().getOrDefault(type, List.of()), id);
    }

    /** Start-up on a plain device registered normal push; the ids are then forgotten locally. */
    private static void startedWithNormalPush() {
        awaitStartup();
        assertNormalPushRegistered();
        // A plain device stores no Xiaomi or Huawei id.
        assertNull(base().getLastXiaoMiCid());
        assertNull(base().getLastHuaWeiCid());
        base().setLastUmengToken(null);
        base().setLastCid(null);
        base().setLastBaiduCid(null);
    }

    private static void assertNormalPushRegistered() {
        // Registrations finish asynchronously, so the check polls until all three channels have
        // reached the server.
        await(() -> count("4", base().getLastUmengToken()) > 0 && count("", base().getLastCid()) > 0
                && count("1", base().getLastBaiduCid()) > 0);
    }

    private static void assertNormalPushNotRegistered() {
        assertNull(base().getLastUmengToken());
        // Once cleared, the Getui cid reads back as an empty string, whereas the Umeng and Baidu
        // ids read back as null.
        assertEquals("", base().getLastCid());
        assertNull(base().getLastBaiduCid());
    }

    @Test
    public void plainDeviceRegistersUmengGetuiAndBaiduButNotABlankBaiduKey() {
        startedWithNormalPush();
        // A blank pushKey skips Baidu only; Umeng and Getui still register.
        app().getAppParams().pushKey = "";
        app().initPush();
        await(() -> count("4", base().getLastUmengToken()) > 0 && count("", base().getLastCid()) > 0);
        assertNull(base().getLastBaiduCid());
    }

    @Test
    public void forcedGetuiRegistersGetuiOnly() {
        startedWithNormalPush();
        app().getAppParams().forceGetui = true;
        ShadowBuild.setManufacturer("Xiaomi"); // forcing wins over the device's own push
        app().initPush();
        await(() -> count("", base().getLastCid()) > 0);
        assertNull(base().getLastUmengToken());
        assertNull(base().getLastBaiduCid());
        // No Mi id is stored either, although the device reports itself as Xiaomi.
        assertNull(base().getLastXiaoMiCid());
    }

    @Test
    public void xiaomiDeviceWithMiIdAndKeyUsesMiPushOnlyAndFallsBackWhenRefused() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("Xiaomi");
        // This stale Baidu id must be cleared once Mi push registers, and the await below waits
        // for that as well.
        base().setLastBaiduCid("old-baidu-id");
        app().initPush();
        await(() -> count("2", base().getLastXiaoMiCid()) > 0 && base().getLastBaiduCid() == null);
        // With Mi push in use, none of the three normal channels registers.
        assertNormalPushNotRegistered();

        base().setLastXiaoMiCid(null);
        app().getAppParams().miPushAppKey = "not-a-key"; // the Mi service refuses it
        app().initPush();
        assertNormalPushRegistered();
        // The refused key brings normal push back and stores no Mi id.
        assertNull(base().getLastXiaoMiCid());
    }

    @Test
    public void xiaomiOrHuaweiDeviceWithoutItsPushSettingsUsesNormalPush() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("Xiaomi");
        // A whitespace-only key counts as missing, the same as an empty hwPushAppId below.
        app().getAppParams().miPushAppKey = " ";
        app().initPush();
        // Calling this again both asserts that normal push was registered and clears the ids
        // before the Huawei half.
        startedWithNormalPush(); // normal push registered again, no Mi id

        ShadowBuild.setManufacturer("HUAWEI");
        app().getAppParams().hwPushAppId = "";
        app().initPush();
        assertNormalPushRegistered();
        assertNull(base().getLastHuaWeiCid());
    }

    @Test
    public void huaweiDeviceFallsBackToNormalPushWithoutHmsAndRegistersItsTokenWithIt() {
        startedWithNormalPush();
        ShadowBuild.setManufacturer("HUAWEI");
        app().initPush();
        startedWithNormalPush(); // normal push registered again, no HMS token
        // Without the com.huawei.hwid package installed, no HMS token is obtained.
        assertNull(app().huaweiToken);

        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        // Installing the package in the shadow package manager makes HMS available to the next
        // initPush.
        shadowOf(app().getPackageManager()).installPackage(hms);
        base().setLastBaiduCid("old-baidu-id");
        app().initPush();
        await(() -> count("3", base().getLastHuaWeiCid()) > 0 && app().huaweiToken != null && base().getLastBaiduCid() == null);
        // The stored Huawei cid and the application's huaweiToken field hold the same value.
        assertEquals(base().getLastHuaWeiCid(), app().huaweiToken);
        assertNormalPushNotRegistered();
    }
}
