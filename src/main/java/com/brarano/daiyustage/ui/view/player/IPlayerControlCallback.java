/*
 * Callbacks the player controls use to reach the hosting activity, toggle fullscreen, go back and
 * read the window size.
 */
package com.brarano.daiyustage.ui.view.player;

import android.app.Activity;
import android.widget.ImageView;

public interface IPlayerControlCallback {

    /**
     * 获取activity
     */
    Activity getActivity();

    /**
     * 切换到全屏/半屏
     */
    void switchFullScreen(ImageView img_switch_fullscreen);
    void getBack();

    int getWindowWidth();
    int getWindowHeight();
}
