package com.dormevio.zhiyue.android.view.activity.square;

import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * 门户（PORTAL）应用的应用广场，子应用返回时回到这里
 */
public class AppSquareActivity extends ZhiyueActivity {
}
