/*
 * Robolectric tests of the About screen, the image viewer it opens and the theme helpers. The
 * first two tests serve share info with a QR image of a chosen size and check that this size
 * reaches the logo and the viewer, which shows that the served image is displayed. Another test
 * taps the full-version text to toggle the static debug flag and ends with the flag as it found
 * it. The theme tests map names and ids to styles, check colours and icons on a screen built under
 * each theme, and then restore the theme.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.SocialShare;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;
import com.dormevio.zhiyue.android.view.ayncio.AppShareAppLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Themes and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutThemeTest extends TestSupport {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Size is the fingerprint: the served QR images are blank, so only their width and height show
     * which one is displayed.
     */
    private static boolean showsBitmap(ImageView v, int w, int h) {
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() == h;
    }

    /** The server's share info from now on, with a QR image of w x h. */
    private static void serveShare(String desc, int w, int h) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB PNG; its pixels do not matter, only its size is checked.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        server().setShare("知悦", desc, "http://zhiyue.example/dl", png.toByteArray());
    }

    @Test
    public void aboutScreenShowsTextsVersionAndServerQr() throws Exception {
        awaitStartup();
        serveShare("扫码下载知悦", 30, 20);
        AtomicReference<SocialShare> loaded = new AtomicReference<>();
        // Callback has one method, so loaded::set fits. It runs on the main thread once the query
        // ends, whether or not it succeeded.
        new AppShareAppLoader(app().getBaseZhiyueModel()).setCallback(loaded::set).execute();
        await(() -> loaded.get() != null);
        // The loader only calls queryShareApp, so this shows that the query also stored the share
        // in the model.
        assertEquals("扫码下载知悦", app().getBaseZhiyueModel().getShareApp().getDesc());

        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于知悦", text(a, R.id.header_title));
        assertEquals("知悦：本地资讯、社区与生活服务。", text(a, R.id.about_text));
        // formatVersion keeps the first three parts, so "4.2.1.0612" gives "4.2.1", as the next
        // line checks.
        assertEquals("v " + StringUtils.formatVersion("4.2.1.0612"), text(a, R.id.version));
        assertEquals("v 4.2.1", text(a, R.id.version));
        TextView full = a.findViewById(R.id.full_version);
        // The full version stays hidden until the short version is tapped.
        assertEquals(View.GONE, full.getVisibility());
        a.findViewById(R.id.version).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // The full version shows the version name followed by the version code in parentheses.
        assertTrue(text(a, R.id.full_version).contains("4.2.1.0612(421)"));

        ImageView logo = a.findViewById(R.id.logo);
        // 30 x 20 is the served QR size, so this proves the logo shows the server's image.
        await(() -> showsBitmap(logo, 30, 20));
        logo.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImgViewerActivity.class.getName(), viewer.getComponent().getClassName());

        // Built from the started Intent, so the viewer sees the extras the About screen put.
        ImgViewerActivity v = Robolectric.buildActivity(ImgViewerActivity.class, viewer).setup().get();
        assertEquals("应用二维码", text(v, R.id.header_title));
        assertEquals("扫码下载知悦", text(v, R.id.img_viewer_desc));
        ImageView big = v.findViewById(R.id.img_viewer_image);
        await(() -> showsBitmap(big, 30, 20));
        v.findViewById(R.id.btn_header_left).performClick();
        // The header's left button finishes the viewer.
        assertTrue(v.isFinishing());
    }

    @Test
    public void aboutOpenedBeforeShareInfoShowsQrOnceItArrives() throws Exception {
        awaitStartup();
        serveShare("扫码下载", 24, 12);
        // Clearing the model's field by reflection makes the About screen start without share
        // info, so it must obtain the QR on its own.
        Field loaded = ZhiyueModel.class.getDeclaredField("shareApp"); // start-up's share info: not there yet
        loaded.setAccessible(true);
        loaded.set(app().getBaseZhiyueModel(), null);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImageView logo = a.findViewById(R.id.logo);
        // 24 x 12 differs from the other test's size, so a leftover image cannot pass.
        await(() -> showsBitmap(logo, 24, 12));
        logo.performClick();
        assertEquals(ImgViewerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveTapsWithinWindowToggleDebugAndSlowTapsReset() throws InterruptedException {
        boolean before = BuildConfig.DEBUG;
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View full = a.findViewById(R.id.full_version);
        // Four taps are one short of the five needed.
        for (int i = 0; i < 4; i++) full.performClick();
        assertEquals(before, BuildConfig.DEBUG);
        Thread.sleep(5100); // the 5 s window (wall clock) is over: this tap starts over
        full.performClick();
        // The tap after the wait counts as one and these three make four, so nothing changes yet.
        for (int i = 0; i < 3; i++) full.performClick();
        assertEquals(before, BuildConfig.DEBUG);
        full.performClick();
        // The fifth tap within the window flips the flag and shows a toast naming the new state.
        assertEquals(!before, BuildConfig.DEBUG);
        // The toast turns debug off when DEBUG was on before, and turns it on otherwise.
        assertEquals(before ? "关闭调试模式" : "开启调试模式", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) full.performClick(); // counter was reset: 4 taps do nothing
        assertEquals(!before, BuildConfig.DEBUG);
        full.performClick();
        // The second toggle puts DEBUG back to its starting value, so later tests see it
        // unchanged.
        assertEquals(before, BuildConfig.DEBUG);
    }

    @Test
    public void themeNamesPickStylesByPrefix() {
        assertEquals(R.style.cuttThemeStyle_Blue, ThemeUtils.getThemeRes("blue_st01_x"));
        assertEquals(R.style.cuttThemeStyle_Pink, ThemeUtils.getThemeRes("pink_st01"));
        assertEquals(R.style.cuttThemeStyle_Red_ckxx01, ThemeUtils.getThemeRes("red_ckxx01"));
        assertEquals(R.style.cuttThemeStyle_District, ThemeUtils.getThemeRes("blue_shq"));
        // blue_shq goes to District rather than Blue, and "green", which matches no style, falls
        // back to District too.
        assertEquals(R.style.cuttThemeStyle_District, ThemeUtils.getThemeRes("green"));
    }

    @Test
    public void themingResMapsOnlyMappedIds() {
        ContextThemeWrapper blue = new ContextThemeWrapper(app(), R.style.cuttThemeStyle_Blue);
        // The Blue style maps the plain back arrow to its blue variant and the iOS7_b colour to
        // the blue sub-text colour.
        assertEquals(R.drawable.ico_arrowleft_blue, ThemeUtils.themingResInFrame(blue, R.drawable.ico_arrowleft));
        assertEquals(R.color.blue_text_sub, ThemeUtils.themingResInFrame(blue, R.color.iOS7_b));
        // mapped but left unset by the style: the id itself
        assertEquals(R.drawable.nav_fix_more_select, ThemeUtils.themingResInFrame(blue, R.drawable.nav_fix_more_select));
        // not in the map
        assertEquals(R.drawable.ico_arrowleft_pink, ThemeUtils.themingResInFrame(blue, R.drawable.ico_arrowleft_pink));
    }

    @Test
    public void screenUnderEachThemeShowsItsColours() {
        // The four arrays are parallel: index i of each belongs to theme names[i], so they must
        // keep the same order and length.
        String[] names = {"blue_shq", "blue_st01", "pink_st01", "red_ckxx01"};
        int[] sub = {R.color.district_text_sub, R.color.blue_text_sub, R.color.pink_text_sub, R.color.red_text_sub};
        int[] link = {R.color.district_text_link, R.color.blue_text_link, R.color.pink_text_link, R.color.red_text_link};
        int[] back = {R.drawable.ico_arrowleft_district, R.drawable.ico_arrowleft_blue, R.drawable.ico_arrowleft_pink,
                R.drawable.ico_arrowleft_red};
        String saved = app().getAppParams().theme;
        try {
            for (int i = 0; i < names.length; i++) {
                app().getAppParams().theme = names[i];
                AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
                // names[i] is the assertion message, so a failure names its theme.
                assertEquals(names[i], app().getColor(sub[i]), ((TextView) a.findViewById(R.id.about_text)).getCurrentTextColor());
                assertEquals(names[i], app().getColor(link[i]), ((TextView) a.findViewById(R.id.version)).getCurrentTextColor());
                ImageView left = a.findViewById(R.id.btn_header_left);
                // The shadow reports the resource id the drawable was created from.
                assertEquals(names[i], back[i], shadowOf(left.getDrawable()).getCreatedFromResId());
            }
        } finally {
            // Restored even when an assertion fails, so other tests run under the original theme.
            app().getAppParams().theme = saved;
        }
    }
}
