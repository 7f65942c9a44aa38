package com.dormevio.zhiyue.android.view.activity.mommy;

import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * MOMMY 类型应用的首页，子应用返回时回到这里
 */
public class MommyActivity extends ZhiyueActivity {
}
