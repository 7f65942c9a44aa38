package com.dormevio.zhiyue.android.model.meta.chatting;

/** A sticker of the sticker panel. */
public class Sticker {
}
