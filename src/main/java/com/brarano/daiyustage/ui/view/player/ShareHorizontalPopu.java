/*
 * Fullscreen share popup: a focusable, full-height window on the right edge with five share rows.
 * The rows are inflated from popu_share_horizontal and all use this class as their click listener.
 * A click on a row dismisses the popup and calls the matching IShareCallback method. The callback
 * must be set with setIShareCallback before showing. Until it is set, clicks are ignored and the
 * popup stays open.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brarano.daiyustage.R;

/**
 * 全屏时的分享功能实现
 */
public class ShareHorizontalPopu extends PopupWindow implements View.OnClickListener {

    private final LinearLayout share_layout_wechat;
    private final LinearLayout share_layout_wxcircle;
    private final LinearLayout share_layout_qq;
    private final LinearLayout share_layout_qzone;
    private final LinearLayout share_layout_sina;
    private  Context context;
    private final View contentView;
    /**
     * Null until setIShareCallback is called. onClick checks it on every click.
     */
    private IShareCallback iShareCallback;

    public ShareHorizontalPopu(Context context){
        this.context = context;
        // Focusable, so the popup takes key input while it is shown.
        setFocusable(true);
        // Wrap width and full height, shown with Gravity.RIGHT, give a vertical strip along the
        // right edge.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with a null root, so the window size comes from setWindowLayoutMode rather than
        // the layout's root parameters.
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_share_horizontal, null);
        setContentView(contentView);

        share_layout_qq = (LinearLayout) contentView.findViewById(R.id.share_layout_qq);
        share_layout_qzone = (LinearLayout) contentView.findViewById(R.id.share_layout_qzone);
        share_layout_sina = (LinearLayout) contentView.findViewById(R.id.share_layout_sina);
        share_layout_wechat = (LinearLayout) contentView.findViewById(R.id.share_layout_wechat);
        share_layout_wxcircle = (LinearLayout) contentView.findViewById(R.id.share_layout_wxcircle);

        // All five rows share one listener. onClick tells them apart by view id.
        share_layout_qq.setOnClickListener(this);
        share_layout_qzone.setOnClickListener(this);
        share_layout_sina.setOnClickListener(this);
        share_layout_wechat.setOnClickListener(this);
        share_layout_wxcircle.setOnClickListener(this);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ShareHorizontalPopuAnimation);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.share_layout_wechat:
                if(iShareCallback != null) {
                    // The popup is dismissed before the share callback runs, so it is gone before
                    // the share flow begins.
                    dismiss();
                    iShareCallback.shareToWechar();
                }
                break;
            case R.id.share_layout_wxcircle:
                if(iShareCallback != null) {
                    dismiss();
                    iShareCallback.shareToWxcircle();
                }
                break;
            case R.id.share_layout_qq:
                if(iShareCallback != null) {
                    dismiss();
                    iShareCallback.shareToQQ();
                }
                break;
            case R.id.share_layout_qzone:
                if(iShareCallback != null) {
                    dismiss();
                    iShareCallback.shareToQZone();
                }
                break;
            case R.id.share_layout_sina:
                if(iShareCallback != null) {
                    dismiss();
                    iShareCallback.shareToSinaWeibo();
                }
                break;
            // Clicks from any other view id are ignored.
            default:
                break;
        }
    }

    public void setIShareCallback(IShareCallback iShareCallback){
        this.iShareCallback = iShareCallback;
    }

    /**
     * rootLay only provides the window to attach to. Placement comes entirely from Gravity.RIGHT
     * with zero offsets.
     */
    public void showSharePopu(View rootLay){
        showAtLocation(rootLay, Gravity.RIGHT, 0, 0);
    }

    public void dismissSharePopu(){
        dismiss();
    }
}
