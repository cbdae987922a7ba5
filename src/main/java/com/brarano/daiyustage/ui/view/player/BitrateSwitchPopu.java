/*
 * Shows a popup, placed at the right edge of a window, that lists the available video qualities as
 * radio buttons and reports the one the user picks. setCurPlayData should run before the popup is
 * shown. It shows only the qualities whose address is present and stores those addresses for later
 * use. setCallback must be called before the user picks, because onCheckedChanged calls the
 * callback directly. A pick passes the quality type and its stored address to the callback, then
 * closes the popup.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;

public class BitrateSwitchPopu extends PopupWindow implements RadioGroup.OnCheckedChangeListener{
    private Context context;

    private final  View contentView;
    private final RadioGroup rg_bitrate;
    private final RadioButton rb_yuanhua;
    private final RadioButton rb_720p;
    private final RadioButton rb_480p;
    private IPlayerVODViewCallback iPlayerVODViewCallback;
    private VideoStandardEntity curVideoStandardEntity;
    private String curPlay480pUrl;
    private String curPlay720pUrl;
    private String curPlay1080pUrl;
    public BitrateSwitchPopu(Context context) {
        this.context=context;
        setFocusable(true);
        // The width wraps the options while the height fills the parent, so the panel spans the
        // full height at its right-side position.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        contentView= LayoutInflater.from(context).inflate(R.layout.popu_video_bitrate, null);
        this.setContentView(contentView);
        rg_bitrate=contentView.findViewById(R.id.rg_bitrate);
        rb_yuanhua=contentView.findViewById(R.id.rb_yuanhua);
        rb_720p=contentView.findViewById(R.id.rb_720p);
        rb_480p=contentView.findViewById(R.id.rb_480p);
        rg_bitrate.setOnCheckedChangeListener(this);
        // An alpha of 0xb0 is 176 out of 255, so the popup sits on black that is roughly 69%
        // opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000); // 最高两位表示透明度
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.ShareHorizontalPopuAnimation);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This only fires when the checked button changes, so tapping the quality that is already
        // checked does not call the callback again.
        switch (checkedId){
            case R.id.rb_yuanhua://原画
                iPlayerVODViewCallback.switchBitrate(EBitRateType.BIT_YUANHUA,curPlay1080pUrl);
                break;
            case R.id.rb_720p://720P
                iPlayerVODViewCallback.switchBitrate(EBitRateType.BIT_720P,curPlay720pUrl);
                break;
            case R.id.rb_480p://480P
                iPlayerVODViewCallback.switchBitrate(EBitRateType.BIT_480P,curPlay480pUrl);
                break;
        }
        // Every checked change closes the popup, including an id that matches none of the cases
        // above.
        dismiss();
    }

    public void setCallback(IPlayerVODViewCallback iPlayerVODViewCallback) {
        this.iPlayerVODViewCallback=iPlayerVODViewCallback;
    }

    /**
     * 设置当前播放的播放数据
     * @param curVideoStandardEntity
     */
    public void setCurPlayData(VideoStandardEntity curVideoStandardEntity) {
        this.curVideoStandardEntity=curVideoStandardEntity;
        // Each quality is checked on its own, so any mix of the three buttons can be visible; for
        // example, if only the 720 address is non-null, only the 720P button shows.
        if(curVideoStandardEntity.getVideosrc()!=null){//判断是否存在原画地址
            curPlay1080pUrl=curVideoStandardEntity.getVideosrc();
            rb_yuanhua.setVisibility(View.VISIBLE);
        }else{
            rb_yuanhua.setVisibility(View.GONE);
        }
        if(curVideoStandardEntity.getVideo720()!=null){//判断是否存在高清地址
            curPlay720pUrl=curVideoStandardEntity.getVideo720();
            rb_720p.setVisibility(View.VISIBLE);
        }else{
            rb_720p.setVisibility(View.GONE);
        }
        if(curVideoStandardEntity.getVideo480()!=null){//判断是否存在普清地址
            curPlay480pUrl=curVideoStandardEntity.getVideo480();
            rb_480p.setVisibility(View.VISIBLE);
        }else{
            rb_480p.setVisibility(View.GONE);
        }
    }
    public void showPopu(View rootLay) {
        // Gravity.RIGHT with zero offsets puts the popup against the right edge of the window that
        // holds rootLay.
        showAtLocation(rootLay,Gravity.RIGHT,0,0);
    }

    public void dismissPopu() {
        dismiss();
    }
}
