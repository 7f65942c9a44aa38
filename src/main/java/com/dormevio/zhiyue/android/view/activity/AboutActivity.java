/*
 * Builds the about screen: a header titled with the app's Chinese name, the about text, a short
 * and a full version label, and a QR image that opens an image viewer. The isPortal flag is set
 * once at the start of onCreate and then picks the portal or the base source for the share maker,
 * name, text, version code and model. onCreate must create imageFetcher before calling displayQr,
 * since both QR paths load through it. The full version label also hides a five-tap gesture that
 * flips the shared BuildConfig.DEBUG flag.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.SocialShare;
import com.dormevio.zhiyue.android.utils.BuildConfig;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppShareAppLoader;

public class AboutActivity extends FrameActivity implements
        FrameActivity.FrameHeader1btn {

    private static final String TAG = "AboutActivity";

    /**
     * Holds the QR image URL and the remote image used by the viewer; both QR paths read these
     * fields at the time they run.
     */
    private AppShareMaker appShareMaker;

    private ImageView qrImage;

    protected ZhiyueScopedImageFetcher imageFetcher = null;

    private boolean isPortal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about);

        ZhiyueApplication app = (ZhiyueApplication) getApplication();

        // The app type always comes from the base params, even though later lookups may go to the
        // portal params; every later branch depends on this flag being set first.
        if (app.getBaseAppParams().appType().equals(AppParams.AppType.PORTAL))
            isPortal = true;
        appShareMaker = isPortal ? app.getAppShareMaker() : app
                .getBaseAppShareMaker();

        super.initHeader1Btn(R.string.title_activity_about,
                R.drawable.ico_arrowleft);
        String appChName = (isPortal) ? app.getAppParams().appChName() : app.getBaseAppParams().appChName();
        super.setHeaderTitle("关于" + appChName);

        String aboutText = (isPortal) ? app.getAboutText() : app
                .getBaseAboutText();
        Log.d(TAG, aboutText);
        ((TextView) findViewById(R.id.about_text)).setText(aboutText);

        super.initSlidingMenu();
        // Created here, before displayQr runs, because both QR branches load images through this
        // fetcher.
        imageFetcher = app.createScopedImageFetcher();
        displayVersionName();
        displayQr();
    }

    // 显示版本号
    private void displayVersionName() {
        // 获得版本名称
        String versionName = "";
        String fullVersionName = "";

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            String package_version = pi.versionName;
            // For versionName 2.3.1 and version code 45, the text is the package name (plus the
            // app id when portal), the label, then "2.3.1(45)".
            StringBuffer sb = new StringBuffer(this.getPackageName());
            if(isPortal)
                sb.append(((ZhiyueApplication) this.getApplication()).getAppId());
            sb.append(", 完整版本号：");
            sb.append(package_version);
            sb.append("(");
            sb.append(isPortal ? ((ZhiyueApplication) this.getApplication())
                    .getVersionCode() : ((ZhiyueApplication) this
                    .getApplication()).getBaseVersionCode());
            sb.append(")");
            fullVersionName = sb.toString();
            versionName = "v " + StringUtils.formatVersion(package_version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final TextView tv = (TextView) findViewById(R.id.version);
        tv.setText(versionName);
        final TextView fullv = (TextView) findViewById(R.id.full_version);
        fullv.setText(fullVersionName);
        // Tapping the short version makes the full version label visible; nothing here hides it
        // again.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fullv.setVisibility(View.VISIBLE);
            }
        });
        // 在时间窗口内连续点击 5 次切换调试模式
        fullv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trace: the first tap sets cTime and count to 1. Taps two to five within 5
                // seconds of cTime raise count to 5. That flips DEBUG, shows a toast with the new
                // state and zeroes both fields, so the next tap starts over. cTime is not moved on
                // each tap, so the window runs from the first tap. Any tap more than 5 seconds
                // after cTime restarts the count at 1 from that tap.
                long time = System.currentTimeMillis();
                if (cTime != 0) {
                    if (System.currentTimeMillis() - cTime > period) {
                        count = 1;
                        cTime = time;
                    } else {
                        count++;
                        if (count >= 5) {
                            BuildConfig.DEBUG = !BuildConfig.DEBUG;
                            if (BuildConfig.DEBUG) {
                                Toast.makeText(AboutActivity.this,
                                        "开启调试模式", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AboutActivity.this,
                                        "关闭调试模式", Toast.LENGTH_SHORT).show();
                            }
                            cTime = 0;
                            count = 0;
                        }
                    }
                } else {
                    cTime = time;
                    count++;
                }
            }
        });
    }

    /**
     * Tap counter state for the full version listener; it persists across clicks for the
     * activity's life.
     */
    private int count = 0;

    /**
     * Window length in milliseconds (5000) measured from the first counted tap.
     */
    private long period = 5 * 1000;

    private long cTime = 0;

    private void displayQr() {
        ZhiyueApplication application = (ZhiyueApplication) this.getApplication();
        SocialShare shareApp = isPortal ? application.getZhiyueModel()
                .getShareApp() : application.getBaseZhiyueModel()
                .getShareApp();

        qrImage = (ImageView) findViewById(R.id.logo);

        // When share data is already cached, the QR image loads at once. Otherwise the loader
        // below loads it and wires the click once the share info arrives.
        if (shareApp != null) {
            // The URL comes from appShareMaker, not from shareApp; shareApp only supplies the
            // description passed to the viewer.
            String lastImgUrl = appShareMaker.appInfo.appQrImage;
            imageFetcher.loadImage(lastImgUrl, qrImage);

            // Final copy so the anonymous listener can capture it.
            final SocialShare share = shareApp;
            qrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgViewerActivityFactory.start(AboutActivity.this,
                            appShareMaker.appInfo.imageRemote, "0",
                            "应用二维码", share.getDesc(), true);
                }
            });
        } else {
            // On the async path, the image and the image-viewer click come only if the loader
            // returns a non-null share.
            AppShareAppLoader task = new AppShareAppLoader(
                    isPortal ? application.getZhiyueModel() : application
                            .getBaseZhiyueModel())
                    .setCallback(new AppShareAppLoader.Callback() {
                        @Override
                        public void handle(final SocialShare socialShare) {

                            // A null result leaves the QR view empty and without a click handler.
                            if (socialShare != null) {
                                imageFetcher.loadImage(appShareMaker.appInfo.appQrImage, qrImage);
                                qrImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ImgViewerActivityFactory.start(
                                                AboutActivity.this,
                                                appShareMaker.appInfo.imageRemote,
                                                "0", "应用二维码",
                                                socialShare.getDesc(), true);
                                    }
                                });
                            }
                        }
                    });
            task.execute();
        }
    }

}
