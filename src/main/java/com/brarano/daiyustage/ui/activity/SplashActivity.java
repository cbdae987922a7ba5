/*
 * Shows a launch screen that waits about 2.1 seconds, then loads the stored user from the local
 * database, requests up to three advertisements and shows them in a ViewPager with a skip
 * countdown. The advertisement model reports back through mHanlder with message codes, and the
 * handler cases drive loading, the countdown label and the fallback when loading fails. The two
 * CountDownTimer fields run in turn: the short one reveals the advertisement views, and the long
 * one opens the next screen when it ends. startMainActivity chooses the login chooser or the main
 * screen by whether a stored user was found, then finishes this activity.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.entity.AdvertiseEntity;
import com.brarano.daiyustage.model.AdvertisementModel;
import com.brarano.daiyustage.ui.adapter.AdvertisementViewPagerAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 启动页面
 */
public class SplashActivity extends BaseCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = SplashActivity.class.getSimpleName();
    private boolean isStartTimer = false;       //是否开启计时器
    private TextView countDownText;

    private AdvertisementViewPagerAdapter adAdapter = null;
    /**
     * Passed to the adapter at creation; toLoadImg clears and refills this same object in place
     * rather than replacing it.
     */
    private ArrayList<AdvertiseEntity> list = new ArrayList<AdvertiseEntity>();
    public static final int MSG_LOADING_ADVER = 0x100;      //获取latest广告数据
    private static final int MSG_UPDATE_SKIP_TIME = 0x101;
    public static final int MSG_LOADING_ADVER_FAIL = 0x102; //获取广告数据失败
    public static final int MSG_LOADING_ADVER_SUCCEED = 0x103;  //latest广告获取成功
    private static final int MSG_TIMEOUT_START_ACTIVITY = 0x104;
    public static final int MSG_LOADING_ADVER_LOADIMG = 0x105;
    public static final int MSG_LOADING_ADVER_NETWRONG = 0x106;

    @ViewInject(R.id.vp_advertisement)
    private ViewPager advertisementViewPager;
    @ViewInject(R.id.rg_dotindicator)
    private RadioGroup dotindicator;
    @ViewInject(R.id.ll_indicator)
    private LinearLayout indicator;
    @ViewInject(R.id.rb_first)
    private RadioButton first;
    @ViewInject(R.id.rb_second)
    private RadioButton second;
    @ViewInject(R.id.rb_third)
    private RadioButton third;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Started before view injection; its onFinish touches injected views, which are bound long
        // before 2.1 s pass.
        timerToshowSplash.start();
        x.view().inject(this);
        initVIew();
    }

    private void initVIew() {

        adAdapter = new AdvertisementViewPagerAdapter(this, list );
        // The adapter starts in first-display mode with an empty list; both load paths switch it
        // off with setFirst(false) before refreshing.
        adAdapter.setFirst(true);
        advertisementViewPager.setAdapter(adAdapter);
        advertisementViewPager.setOnPageChangeListener(this);
        countDownText = (TextView) findViewById(R.id.CountDownText);
        countDownText.setOnClickListener(this);

    }

    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_ADVER_FAIL:        //广告加载失败
                    if (isFinishing()) {    //已退出启动页,不再重新开始倒计时
                        break;
                    }
                    countDownText.setVisibility(View.VISIBLE);
                    // start() restarts the 10.1 s countdown from the beginning, so a failure
                    // reported after MSG_LOADING_ADVER gives the user a full countdown again.
                    timer.start();

                    toLoadImgnoNet();
                    break;
                case MSG_LOADING_ADVER_NETWRONG:    //网络错误
                    toLoadImgnoNet();
                    break;
                case MSG_LOADING_ADVER_SUCCEED:
                    break;
                case MSG_UPDATE_SKIP_TIME:
                    // msg.obj is the remaining milliseconds from timer.onTick. Subtracting 1000
                    // before dividing makes the first tick, at about 10100 ms, show 9 s and a tick
                    // near 1100 ms show 0 s.
                    countDownText.setText("跳过广告 " + ((long) msg.obj - 1000) / 1000 + " s");
                    break;
                // Sent once by showSplash. It starts the request and the skip countdown together,
                // so the countdown runs whether or not advertisements arrive.
                case MSG_LOADING_ADVER:
                    getAdvertisement();
                    countDownText.setVisibility(View.VISIBLE);
                    timer.start();

                    break;
                case MSG_LOADING_ADVER_LOADIMG:
                    // The sender must put an ArrayList of AdvertiseEntity in obj, or this cast
                    // throws.
                    ArrayList<AdvertiseEntity> newList = (ArrayList<AdvertiseEntity>) msg.obj;

                    //4.加载图片
                    toLoadImg(newList);
                    break;
            }
        }
    };

    /**
     * Keeps the current list and only takes the adapter out of first-display mode, then posts
     * MSG_LOADING_ADVER_SUCCEED, which the handler ignores.
     */
    private void toLoadImgnoNet() {

        adAdapter.setFirst(false);

        adAdapter.notifyDataSetChanged();

        Message msg = new Message();
        msg.what = MSG_LOADING_ADVER_SUCCEED;
        mHanlder.sendMessage(msg);
    }
    private void toLoadImg(ArrayList<AdvertiseEntity> list) {
        if (list != null && list.size() > 0) {
            // Removing the list from itself empties it before the new entries go in.
            this.list.removeAll(this.list);
            // With five entries, indexes 0 to 2 are kept; with two entries, both are copied.
            if (list.size() <= 3) {
                this.list.addAll(list);
            } else {
                // 最多只显示前三条广告
                ArrayList<AdvertiseEntity> afterList = new ArrayList<AdvertiseEntity>();
                for (int i = 0; i < 3; i++) {
                    afterList.add(list.get(i));
                }
                this.list.addAll(afterList);

            }
            adAdapter.setFirst(false);

            adAdapter.notifyDataSetChanged();

            Message msg = new Message();
            msg.what = MSG_LOADING_ADVER_SUCCEED;
            mHanlder.sendMessage(msg);
        } else {
            // A null or empty result takes the no-network path, so the entries shown before stay.
            toLoadImgnoNet();
        }
    }

    private void getAdvertisement() {
        AdvertisementModel advertisementModel = new AdvertisementModel(mHanlder);
        // Asks for three advertisements; the results come back as messages to mHanlder.
        advertisementModel.getAdvertisement(3);

    }

    /**
     * Runs 10100 ms with a tick every 1000 ms. Each tick reaches the label only through mHanlder,
     * and onFinish moves on exactly as the skip label does.
     */
    private CountDownTimer timer = new CountDownTimer(2 * 5000 + 100, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            mHanlder.sendMessage(Message.obtain(mHanlder, MSG_UPDATE_SKIP_TIME, millisUntilFinished));
            Log.i(TAG, "time:" + ((millisUntilFinished - 1000) / 1000));
        }

        @Override
        public void onFinish() {
            startMainActivity();
        }
    };

    /**
     * A 2100 ms delay with no work per tick; only onFinish matters, and it reveals the
     * advertisement views through showSplash.
     */
    private CountDownTimer timerToshowSplash = new CountDownTimer(2100, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            showSplash();
        }
    };
    @Override
    protected void onDestroy() {
        // 退出启动页(如按返回键)后计时器不再打开下一个界面
        timerToshowSplash.cancel();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CountDownText:
                startMainActivity();
                break;
            default:
                break;
        }
    }

    public void startMainActivity() {
        // 主界面
        timer.cancel(); // 关闭计时器
        isStartTimer = true;
        // userInfo is filled by showSplash from the database; null means no stored user, so the
        // login chooser opens instead of the main screen.
        if (MyApplication.userInfo == null) {
            startActivity(new Intent(this, UserLoginAllActivity.class));
        } else {
            startActivity(new Intent(this, MainViewOriginalActivity.class));
        }

        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        // Finishing leads to onDestroy, which also cancels the splash timer.
        finish();
    }

    /**
     * Checks the dot for the page being scrolled on every scroll step. Child index position*2
     * means page 1 checks child 2, so the group's dots must sit at even indices and each must be a
     * RadioButton, or the cast fails.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        ((RadioButton) dotindicator.getChildAt(position * 2 )).setChecked(true);
        Log.e("demopage", "onPageScrolled: "+position );


    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void showSplash() {
        // A zero delay still goes through the message queue, so the request starts after this
        // method returns.
        mHanlder.sendEmptyMessageDelayed(MSG_LOADING_ADVER, 0);

        // Reads the stored user before the countdown can end, so that startMainActivity sees it.
        MyApplication.userInfo = DBHelper.getInstance().findUserInfo(UserInfoEntity.class);

        advertisementViewPager.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

}
