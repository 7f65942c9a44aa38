package com.dormevio.zhiyue.android.system;

/**
 * 常用系统服务
 */
public class SystemManagers {
}
