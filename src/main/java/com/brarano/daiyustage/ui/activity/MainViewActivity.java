/*
 * Sets the main view layout and lets xUtils inject the layout's ViewPager into the viewPager
 * field; injection has to follow setContentView so the view can be found.
 */
package com.brarano.daiyustage.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.brarano.daiyustage.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainViewActivity extends BaseCompatActivity{
    @ViewInject(R.id.vp_mainview)
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainview);
        x.view().inject(this);
    }
}
