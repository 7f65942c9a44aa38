/*
 * Declares no methods, only a nested enum of three data kinds.
 */
package com.dormevio.zhiyue.android.view.activity.main;

public interface IReLoadableMainActivity {

    enum DataType {CLIP, FEED, PORTAL}
}
