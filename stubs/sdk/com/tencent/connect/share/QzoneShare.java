/*
 * Stand-in for the QQ SDK's QzoneShare: the Bundle keys of a share to QZone. The image key holds
 * an ArrayList of image URLs.
 */
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = QQShare.SHARE_TO_QQ_KEY_TYPE;
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = QQShare.SHARE_TO_QQ_TITLE;
    public static final String SHARE_TO_QQ_SUMMARY = QQShare.SHARE_TO_QQ_SUMMARY;
    public static final String SHARE_TO_QQ_IMAGE_URL = QQShare.SHARE_TO_QQ_IMAGE_URL;
    public static final String SHARE_TO_QQ_TARGET_URL = QQShare.SHARE_TO_QQ_TARGET_URL;
}
