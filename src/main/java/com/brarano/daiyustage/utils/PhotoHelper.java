/*
 * Shows a full-width bottom popup inflated from a caller-chosen layout and routes its three
 * buttons through this object's onClick. Cancel dismisses the popup. Take and choose are forwarded
 * to the listener, if one is set, and leave the popup open, so closing it is left to dissmiss. The
 * layout must contain btn_take_photo, btn_choose_photo and btn_cancel; otherwise findViewById
 * returns null and setting the click listener throws.
 */
package com.brarano.daiyustage.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarano.daiyustage.R;

/**
 * 选择头像来源的底部弹窗: 拍照 / 从相册选择 / 取消
 */
public class PhotoHelper implements View.OnClickListener {

    public interface PopupWindowClickListener {
        void takePhoto();

        void choosePhoto();
    }

    private final Activity activity;
    private final View anchor;
    private PopupWindow popupWindow;
    private PopupWindowClickListener listener;

    public PhotoHelper(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void showPopupWindow(int layoutRes) {
        View contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        contentView.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        contentView.findViewById(R.id.btn_choose_photo).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Focusable is true, so while the popup shows it takes key and touch focus, including the
        // back key.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击弹窗外部可关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // anchor only supplies the window to show in. Each call builds a new PopupWindow and
        // replaces the field, so dissmiss reaches only the latest one.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** 在显示之后设置也可以: 点击时才取监听 */
    public void setOnPopupWindowClickListener(PopupWindowClickListener listener) {
        this.listener = listener;
    }

    public void dissmiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dissmiss();
        } else if (listener != null) {
            if (id == R.id.btn_take_photo) {
                listener.takePhoto();
            } else if (id == R.id.btn_choose_photo) {
                listener.choosePhoto();
            }
        }
    }
}
