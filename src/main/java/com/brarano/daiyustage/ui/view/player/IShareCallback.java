/*
 * Receives the share target the user picked in the fullscreen share popup.
 */
package com.brarano.daiyustage.ui.view.player;

public interface IShareCallback {

    void shareToWechar();
    void shareToWxcircle();
    void shareToQQ();
    void shareToQZone();
    void shareToSinaWeibo();
}
