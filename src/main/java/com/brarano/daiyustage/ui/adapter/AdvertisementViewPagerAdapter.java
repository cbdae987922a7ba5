/*
 * Pager adapter for splash ads that reads the list the splash screen fills. The page count depends
 * on the list and on the first flag: while first is true, an empty list shows no pages; once it is
 * false, an empty list shows one local default image. Each page is a fresh ImageView loaded
 * through xUtils. getItemPosition makes notifyDataSetChanged rebuild every page.
 */
package com.brarano.daiyustage.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.AdvertiseEntity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 启动页广告:每页一张图,最多3页;
 * 广告结果出来后(setFirst(false))没有广告时显示一张本地默认图
 */
public class AdvertisementViewPagerAdapter extends PagerAdapter {
    private static final int MAX_PAGES = 3;    //与启动页的3个指示点对应

    private final Context context;
    private final ArrayList<AdvertiseEntity> list;   //启动页持有并修改的同一个列表
    /**
     * Starts false, so until setFirst(true) is called, an empty list already yields the default
     * page.
     */
    private boolean first;                           //true:广告结果还没出来
    private final ImageOptions imageOptions = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setConfig(android.graphics.Bitmap.Config.ARGB_8888)
            .setFailureDrawableId(R.mipmap.splash_default)
            .build();

    public AdvertisementViewPagerAdapter(Context context, ArrayList<AdvertiseEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public int getCount() {
        if (list.isEmpty()) {
            // Example: an empty list gives 0 pages while first is true and 1 otherwise; five ads
            // give min(5, 3) = 3.
            return first ? 0 : 1;
        }
        return Math.min(list.size(), MAX_PAGES);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (list.isEmpty()) {
            imageView.setImageResource(R.mipmap.splash_default);
        } else {
            AdvertiseEntity ad = list.get(position);
            imageView.setContentDescription(ad.getTitle());
            // If the image fails to load, imageOptions falls back to the same default image.
            x.image().bind(imageView, ad.getImgsrc(), imageOptions);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //数据变化后重建所有页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
