package com.dormevio.zhiyue.android.model.meta.chatting;

/** A sticker of the sticker panel: an id and the name shown on it. */
public class Sticker {
    public String id;
    public String name;
}
