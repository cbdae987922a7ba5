/*
 * Plays one video, whose address and title arrive in a "videoInfo" bundle extra, inside a
 * CacheBaiDuVideoView. onCreate reads both strings, registers the activity as the view's control
 * callback, and then posts a message whose handler starts playback. The lifecycle methods forward
 * to the view's IPlayerCacheViewCallback: onResume restarts, onPause pauses, and onDestroy and
 * back destroy. The view calls back into the activity to toggle fullscreen, to read the window
 * size, and to go back.
 */
package com.brarano.daiyustage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.ui.view.player.CacheBaiDuVideoView;
import com.brarano.daiyustage.ui.view.player.IPlayerCacheViewCallback;
import com.brarano.daiyustage.ui.view.player.IPlayerControlCallback;
import com.brarano.daiyustage.utils.MyLog;

public class CacheVideoPlayerActivity extends BaseCompatActivity implements IPlayerControlCallback {


    /**
     * Codes for VideoPlayerHandler. SUCCEED starts playback with the stored address and title.
     * FAILURE shows a toast with the text of msg.obj.
     */
    public final static int MSG_STAGE_DETAIL_SUCCEED =0x100,MSG_STAGE_DETAIL_FAILURE=0x101;

    //播放器布局
    private CacheBaiDuVideoView baiduVideoView ;
    //接口
    private IPlayerCacheViewCallback iPlayerViewCallback;

    private String videoUrl = "";
    private String videotitle = "";
    /**
     * Flipped on every switchFullScreen call. It starts false to match the portrait layout the
     * screen opens in.
     */
    private boolean isLandscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_video_player);
        initIntent();
        initView();
    }

    /**
     * Both strings are required. If either one is missing, the screen shows a toast and finishes,
     * and initView's isFinishing check then stops playback from being posted.
     */
    private void initIntent(){
        Bundle bundle = getIntent().getBundleExtra("videoInfo");
        videoUrl = bundle.getString("videoUrl");
        videotitle = bundle.getString("videoTitle");
        if(videoUrl == null || videotitle ==null){
            Toast.makeText(this, "视频播放出错", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initView(){
        baiduVideoView =(CacheBaiDuVideoView) findViewById(R.id.cacheBaiduVideoView) ;
        baiduVideoView.setCallback(this);
        // Every lifecycle method forwards through this reference, so it has to be set here in
        // onCreate, before onResume first runs.
        iPlayerViewCallback = (IPlayerCacheViewCallback)baiduVideoView.getIPlayerViewCallback();
        // Start is posted to the handler rather than called directly, so startPlay() runs on a
        // later turn of the main loop, after onCreate has returned. A finishing screen plays nothing.
        if(!isFinishing()){
            VideoPlayerHandler.sendEmptyMessage(MSG_STAGE_DETAIL_SUCCEED);
        }
    }
    /**
     * Created while the activity is being constructed on the main thread, so it handles its
     * messages on the main looper.
     */
    private Handler VideoPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_STAGE_DETAIL_SUCCEED:
                    iPlayerViewCallback.startPlay(videoUrl,videotitle);
                    break;
                case MSG_STAGE_DETAIL_FAILURE:
                    // With no text attached, the toast falls back to the string resource.
                    if(msg.obj==null){
                        Toast.makeText(CacheVideoPlayerActivity.this, getResources().getString(R.string.user_login_failure), Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(CacheVideoPlayerActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        }
    };
    /**
     * 方向改变时的监听
     * @param newConfig 改变后的屏幕状态
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation. The orientation itself is requested in switchFullScreen.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MyLog.i("切换成横排");//切换为横排

        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MyLog.i("切换成竖排");

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {

        iPlayerViewCallback.restart();
        super.onResume();
    }

    @Override
    protected void onPause() {

        iPlayerViewCallback.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        iPlayerViewCallback.destroy();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        iPlayerViewCallback.destroy();
        super.onBackPressed();
    }

    @Override
    public void switchFullScreen(ImageView fullView) {
        // The first press from portrait shows icon_full, sets canvas ratio 2 and requests
        // landscape. The next press shows icon_fullscreen, sets ratio 1 and requests portrait
        // again.
        if(isLandscape){
            isLandscape = false;
            fullView.setImageResource(R.mipmap.icon_fullscreen);
            iPlayerViewCallback.setVideoCanvasRatio(1);
            setRequestedOrientation ( ActivityInfo. SCREEN_ORIENTATION_PORTRAIT );

        }else{
            isLandscape = true;
            fullView.setImageResource(R.mipmap.icon_full);
            iPlayerViewCallback.setVideoCanvasRatio(2);
            setRequestedOrientation ( ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE );
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getWindowWidth() {
        // Display metrics are read fresh on each call, so the width and height swap after the
        // screen rotates.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public int getWindowHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    @Override
    public void getBack() {
        // The view's back control goes through onBackPressed, so the player is destroyed exactly
        // as it is for the hardware back key.
        this.onBackPressed();
    }



    /**
     * 判断当前wifi状态
     */
    private boolean isWifiConnected(Context context){
        boolean isWifiConnect = false;
        if (context != null)  {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();
            if(wifiState == WifiManager.WIFI_STATE_ENABLED) {
                isWifiConnect = true;
            } else {
                isWifiConnect = false;
            }
        }
        return isWifiConnect;
    }


}
