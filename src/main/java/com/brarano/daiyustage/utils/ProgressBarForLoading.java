/*
 * Shows a loading popup from a caller-chosen layout in the centre of the anchor's window and
 * closes it on request. dismiss checks isShowing first, so calling it before any show, or twice,
 * does nothing.
 */
package com.brarano.daiyustage.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 加载中弹窗, 显示在 anchor 所在窗口的中央
 */
public class ProgressBarForLoading {

    private final Context context;
    private final View anchor;
    private PopupWindow popupWindow;

    public ProgressBarForLoading(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void showPopupWindow(int layoutRes) {
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // 不获取焦点: 返回键仍由界面处理(界面据 isShowing() 关闭弹窗)
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The anchor must already be attached to a window, because showAtLocation uses its window
        // token. Each show replaces the field.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
