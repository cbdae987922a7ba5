/*
 * Hands dp-to-pixel conversion to DensityUtils.dp2px, so both round identically.
 */
package com.brarano.daiyustage.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DpPxtransformUtils {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
