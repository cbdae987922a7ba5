/*
 * Non-fullscreen share popup: a focusable, full-width bar at the bottom of the screen, inflated
 * from popu_share_vertical. It registers itself as click listener on five share icons and stores
 * the IPlayerControlCallback passed to its constructor. showSharePopu and dismissSharePopu open
 * and close it.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brarano.daiyustage.R;

/**
 * 非全屏时的分享功能实现
 */
public class ShareVerticalPopu extends PopupWindow implements View.OnClickListener {

    private final ImageView share_wechat;
    private final ImageView share_wxcircle;
    private final ImageView share_qq;
    private final ImageView share_qzone;
    private final ImageView share_sina;
    private  Context context;
    private final View contentView;
    /**
     * Set once in the constructor.
     */
    private IPlayerControlCallback iPlayerControlCallback;

    public ShareVerticalPopu(Context context, IPlayerControlCallback iPlayerControlCallback){
        this.context = context;
        this.iPlayerControlCallback = iPlayerControlCallback;
        setFocusable(true);
        // Full width and wrap height, shown with Gravity.BOTTOM, give a bar across the bottom
        // edge.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_share_vertical, null);
        setContentView(contentView);

        share_qq = (ImageView) contentView.findViewById(R.id.share_v_qq);
        share_qzone = (ImageView) contentView.findViewById(R.id.share_v_qzone);
        share_sina = (ImageView) contentView.findViewById(R.id.share_v_sina);
        share_wechat = (ImageView) contentView.findViewById(R.id.share_v_wechat);
        share_wxcircle = (ImageView) contentView.findViewById(R.id.share_v_wxcircle);

        // All five icons route to onClick, which switches on the view id.
        share_qq.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_sina.setOnClickListener(this);
        share_wechat.setOnClickListener(this);
        share_wxcircle.setOnClickListener(this);


        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ShareVerticalPopuAnimation);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.share_v_wechat:
                break;
            case R.id.share_v_wxcircle:
                break;
            case R.id.share_v_qq:
                break;
            case R.id.share_v_qzone:
                break;
            case R.id.share_v_sina:
                break;
            default:
                break;
        }
    }

    /**
     * Placement comes from Gravity.BOTTOM with zero offsets. rootLay supplies only the window.
     */
    public void showSharePopu(View rootLay){
        showAtLocation(rootLay, Gravity.BOTTOM, 0, 0);
    }

    public void dismissSharePopu(){
        dismiss();
    }
}
