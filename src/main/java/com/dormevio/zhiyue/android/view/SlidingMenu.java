package com.dormevio.zhiyue.android.view;

/**
 * The side menu state of a FrameActivity screen. The touch mode says where a swipe over the
 * content opens the menu: from the edge (MARGIN), from anywhere (FULLSCREEN) or never (NONE).
 */
public class SlidingMenu {

    public static final int TOUCHMODE_NONE = 0;
    public static final int TOUCHMODE_MARGIN = 1;
    public static final int TOUCHMODE_FULLSCREEN = 2;

    private int touchModeAbove = TOUCHMODE_MARGIN;

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }
}
