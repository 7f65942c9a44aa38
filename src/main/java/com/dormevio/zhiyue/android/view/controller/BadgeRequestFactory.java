/*
 * Holds only the badge types, whose names the badge broadcast's type extra must carry.
 */
package com.dormevio.zhiyue.android.view.controller;

public class BadgeRequestFactory {

    public enum Type {MESSAGE, COMMENT, ORDER, CLIP}
}
