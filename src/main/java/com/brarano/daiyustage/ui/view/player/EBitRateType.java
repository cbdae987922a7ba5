/*
 * Lists the bit-rate choices passed to switchBitrate when changing sources.
 */
package com.brarano.daiyustage.ui.view.player;

public enum EBitRateType {
    BIT_YUANHUA, BIT_720P, BIT_480P
}
