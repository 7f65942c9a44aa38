package com.dormevio.zhiyue.android.view;

/**
 * The side menu state of a FrameActivity screen. The touch mode says where a swipe over the
 * content opens the menu: never (0), from the edge (1) or from anywhere (2).
 */
public class SlidingMenu {

    int touchModeAbove = 1;

    /**
     * Takes 0, 1 or 2 as described above. Other values are stored without a check.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }
}
