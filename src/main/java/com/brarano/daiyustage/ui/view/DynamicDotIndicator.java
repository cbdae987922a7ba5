/*
 * Builds a row of 10dp dot images inside a LinearLayout and highlights one of them. The number of
 * dots comes from the dotNum XML attribute, defaulting to 3, when the view is built. setDotNum can
 * replace that count later, which rebuilds every dot. setSelected then swaps backgrounds so the
 * chosen index gets the red image and every other dot the white one. imgList is filled in the same
 * order as the child views, so entry i in the list is child view i.
 */
package com.brarano.daiyustage.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.utils.DpPxtransformUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicDotIndicator extends LinearLayout{

    /**
     * Holds the dots in the order they were added; setSelected indexes into it up to dotNum, so
     * its size must stay equal to dotNum.
     */
    private List<ImageView> imgList = null;
    private int dotNum;
    private Context context;
    public DynamicDotIndicator(Context context) {
        this(context, null);
    }

    public DynamicDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        imgList = new ArrayList<ImageView>();
        this.context = context;
        //获取自定义属性
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicDotIndicator);
        //获取点数量
        dotNum  = mTypeArray.getInteger(R.styleable.DynamicDotIndicator_dotNum,3);
        // Recycle only after dotNum has been read, since the TypedArray must not be used once
        // recycled.
        mTypeArray.recycle();
        addDot();
    }

    //添加点
    private void addDot() {
        for(int i=0;i<dotNum;i++){
            ImageView img = new ImageView(context);
            img.setBackgroundResource(R.mipmap.checkbox_unchecked);
            // Both sides are 10dp, converted to pixels for the current screen density, so the dots
            // stay the same physical size on every display.
            img.setLayoutParams(new LayoutParams(DpPxtransformUtils.dip2px(context,10),DpPxtransformUtils.dip2px(context,10)));
            imgList.add(img);
            addView(img);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    //设置点数量
    public void setDotNum(int num){
        dotNum = num;
        // Old dots are removed from both the layout and the list before rebuilding; otherwise the
        // new dots would be appended after the old ones.
        removeAllViews();
        imgList.clear();
        addDot();
    }

    //选中第index个点
    public void setSelected(int index){
        // An index outside 0 to dotNum-1 matches no dot, so all dots turn white. For example, with
        // 3 dots and index 1, dot 1 becomes red while dots 0 and 2 become white.
        for(int i =0;i<dotNum;i++){

            if(i==index){
                imgList.get(i).setBackgroundResource(R.mipmap.icon_lunbo_red);
                Log.e("dotindicator1","toLoadImg:zhixing ");
            }else{
                imgList.get(i).setBackgroundResource(R.mipmap.icon_lunbo_white);
            }

        }

    }

}
