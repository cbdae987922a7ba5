/*
 * Wraps a BVideoView in a player layout with top and bottom controller bars, a seek bar, play,
 * bitrate, share and download buttons, and touch gestures that change volume, brightness or
 * position. Player callbacks and gesture steps update the time labels and seek bar only by posting
 * messages to baiduPlayerHandler, which runs on the thread that built the view and also carries
 * the delayed work: the seek after a drag, hiding the controllers after 5000 ms and clearing the
 * seek lock. Playback starts with startPlay, which stores the entity and URL later used by bitrate
 * switching, completion restarts and downloads. A bitrate switch saves the position in
 * curBitratePostion, and onPrepared seeks the new stream back to it.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.brarano.daiyustage.R;
import com.brarano.daiyustage.download.DownloadManager;
import com.brarano.daiyustage.download.DownloadRequestCallBack;
import com.brarano.daiyustage.download.DownloadService;
import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.StringUtil;
import org.xutils.ex.DbException;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class BaiDuVideoView extends RelativeLayout
        implements IPlayerVODViewCallback,BVideoView.OnPreparedListener,BVideoView.OnCompletionListener,BVideoView.OnCompletionWithParamListener,BVideoView.OnInfoListener,BVideoView.OnErrorListener,BVideoView.OnSeekCompleteListener,BVideoView.OnPlayingBufferCacheListener,BVideoView.OnNetworkSpeedListener
        ,BVideoView.OnPositionUpdateListener,View.OnClickListener{
    private Context mContext;
    /**
     * Message codes for baiduPlayerHandler; 4096 to 4099 equal 0x1000 to 0x1003, so the nine codes
     * are distinct consecutive values from 0x1000 to 0x1008.
     */
    public static final int MSG_UPDATE_DURATION = 4096;
    public static final int MSG_UPDATE_BUFFER_DURATION = 4097;
    public static final int MSG_PLAYER_START_BUFFER = 4098;
    public static final int MSG_PLAYER_END_BUFFER = 4099;
    public static final int MSG_GESTURE_END = 0x1004;
    public static final int MSG_GESTURE_SEEKTO = 0x1005;
    public static final int MSG_RESET_SEEKTO_TAG = 0x1006;
    public static final int MSG_HIDE_CONTROLLER = 0x1007;
    public static final int MSG_SHOW_CONTROOLER = 0x1008;

    private RelativeLayout videoRootLayout;//根布局
    private BVideoView bVideoView;
    private ImageView preview;//准备界面显示图片
    private ImageView fulScreen;//全屏播放按钮
    private ImageView fallback;//返回按钮
    private AVLoadingIndicatorView bufferView;//缓冲进度指示器
    private LinearLayout screenControlBottom;//底部控制部分
    private RelativeLayout screenControlTop;//头部控制部分
    private SeekBar seekBar;//拖动跳转进度条
    private ImageButton btnPlay;
    private TextView curPosi;//当前播放时间位置
    private TextView allPosi;//全部播放时间位置
    private TextView tv_bitRate;//码率切换按钮
    private ImageView tv_shara;//分享按钮
    private ImageView tv_download;//缓存按钮
    private ImageView img_center_speed;//中间快进快退的图片指示器
    private RelativeLayout lay_bitRate;//码率切换按钮

    private AudioManager audioManger;
    private GestureDetector mGestureDetector;
    private View mVolumeBrightnessLayout;//改变音量和亮度图层
    private ImageView mOperationBg;//改变音量和亮度背景图标
    private ImageView mOperationPercent;//改变音量和亮度进度条长度

    private IPlayerControlCallback iPlayerControlCallback;//播放控制接口,主要实现返回和全屏功能
    private IShareCallback iShareCallback;//分享功能接口

    private boolean isFullScreen = false;

    private boolean isPause = false;
    private boolean isErrored = false;
    private boolean isGestureSeeking = false;//手势滑动时，进度更新扣押
    private boolean isTanmakuPrepare = false;

    //当前的码率类型
    private EBitRateType curBitRateType = EBitRateType.BIT_YUANHUA;
    private String curPlayUrl;//当前播放的视频源地址
    private int curDuration = 0;//当前视频的总时间
    private int curCacheSize = 0;//视频缓冲大小
    /**
     * Holds the value from onPositionUpdate divided by 1000; onVideoSpeed moves it in steps of 10
     * and clamps it to 0..curDuration before using it as the gesture seek target.
     */
    private int curPlayPostion = 0; //当前播放位置
    /**
     * Copied from curPlayPostion by switchBitrate and sought to by every onPrepared; it stays 0
     * until the first switch and is not cleared afterwards, so a later prepare, such as the
     * restart from OnCompletionWithParam, seeks to the same stored value.
     */
    private int curBitratePostion = 0; //码率切换时播放位置
    private ShareHorizontalPopu shareHorizontalPopu;
    private BitrateSwitchPopu bitrateSwitchPopu;
    private VideoStandardEntity curVideoStandardEntity;//当前视频的标准信息
    private DownloadManager downloadManager;//视频缓存管理器

    private int mMaxVolume;
    /**
     * mVolume and mBrightness use -1 to mean no slide in progress: the first slide step of a drag
     * reads the current system value into them, and endGesture puts -1 back so the next drag reads
     * it again.
     */
    private int mVolume = -1;
    private float mBrightness = -1f;

    public BaiDuVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaiDuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaiDuVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        // The layout is inflated before initView because initView finds every child with
        // findViewById; listeners are attached last, once all view fields are set.
        LayoutInflater.from(context).inflate(R.layout.view_video_player,this,true);
        initView(context);
        initListener();
    }

    private void initView(Context context){
        audioManger = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume slides are scaled against this maximum, so a drag over the full window height
        // spans the whole music volume range.
        mMaxVolume = audioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mGestureDetector = new GestureDetector(context,onGestureListener);
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());

        bVideoView = (BVideoView) findViewById(R.id.view_bViewView);
        bVideoView.setDecodeMode(1);
        BVideoView.setAK("YOUR_BAIDU_AK");
        bVideoView.setVideoScalingMode(1);
        bVideoView.showCacheInfo(true);

        // ACTION_UP never reaches the gesture detector: it resets number and flag so the next drag
        // chooses its mode again, and calls endGesture. Every other action goes to
        // mGestureDetector, whose onDown returns true so the rest of the gesture keeps arriving
        // here.
        bVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled=false;
                if (event.getAction() == MotionEvent.ACTION_UP){
                    number = 0;
                    flag = 0;
                    endGesture();
                }else{
                    handled = mGestureDetector.onTouchEvent(event);
                }
                return handled;
            }
        });
        shareHorizontalPopu = new ShareHorizontalPopu(context);
        bitrateSwitchPopu = new BitrateSwitchPopu(context);

        videoRootLayout = (RelativeLayout) findViewById(R.id.videoRootLayout);
        screenControlTop = (RelativeLayout) findViewById(R.id.lay_screen_control_top);
        screenControlBottom = (LinearLayout) findViewById(R.id.lay_screen_control_bottom);
        seekBar = (SeekBar) findViewById(R.id.sb_seekBar);
        bufferView = (AVLoadingIndicatorView)findViewById(R.id.pg_bufferView);
        bufferView.hide();
        preview = (ImageView) findViewById(R.id.iv_preview);
        fulScreen = (ImageView) findViewById(R.id.iv_fullScreen);
        fallback = (ImageView) findViewById(R.id.iv_back);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
        img_center_speed = (ImageView) findViewById(R.id.video_img_center_speed);

        tv_shara = (ImageView) findViewById(R.id.tv_shara);
        tv_download = (ImageView) findViewById(R.id.tv_download);
        lay_bitRate = (RelativeLayout) findViewById(R.id.lay_bitRate);
        tv_bitRate = (TextView) findViewById(R.id.tv_bitRate);
        btnPlay = (ImageButton)findViewById(R.id.btnPlay);
        curPosi = (TextView) findViewById(R.id.curPosi);
        allPosi = (TextView) findViewById(R.id.allPosi);
    }

    private void initListener(){
        initVideoListener();

        fulScreen.setOnClickListener(this);
        fallback.setOnClickListener(this);
        tv_shara.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        lay_bitRate.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void initVideoListener(){
        bVideoView.setOnPreparedListener(this);
        bVideoView.setOnCompletionListener(this);
        bVideoView.setOnCompletionWithParamListener(this);
        bVideoView.setOnInfoListener(this);
        bVideoView.setOnErrorListener(this);
        bVideoView.setOnSeekCompleteListener(this);
        bVideoView.setOnPlayingBufferCacheListener(this);
        bVideoView.setOnNetworkSpeedListener(this);
        bVideoView.setOnPositionUpdateListener(this);
    }

    private void removeVideoListener(){
        bVideoView.setOnPreparedListener(null);
        bVideoView.setOnCompletionListener(null);
        bVideoView.setOnCompletionWithParamListener(null);
        bVideoView.setOnInfoListener(null);
        bVideoView.setOnErrorListener(null);
        bVideoView.setOnSeekCompleteListener(null);
        bVideoView.setOnPlayingBufferCacheListener(null);
        bVideoView.setOnNetworkSpeedListener(null);
        bVideoView.setOnPositionUpdateListener(null);
    }


    public IPlayerViewCallback getIPlayerViewCallback() {
        return this;
    }

    public void setCallback(IPlayerControlCallback iPlayerControlCallback) {
        this.iPlayerControlCallback = iPlayerControlCallback;
    }

    public void setShareCallback(IShareCallback iShareCallback) {
        this.iShareCallback = iShareCallback;
        // The share popup exists from initView onward, so the callback is passed on to it as soon
        // as it is set.
        if(shareHorizontalPopu!=null){
            shareHorizontalPopu.setIShareCallback(iShareCallback);
        }
    }


    @Override
    public void startPlay(VideoStandardEntity videoStandardEntity) {
        // A null entity is ignored, and after destroy has cleared bVideoView nothing happens. The
        // entity is kept so OnCompletionWithParam can replay it and downloadView can read its
        // title, image and id; the bitrate popup gets this view as its callback and the entity as
        // its data.
        if(videoStandardEntity!=null&&bVideoView!=null){
            curVideoStandardEntity = videoStandardEntity;
            curPlayUrl = videoStandardEntity.getVideosrc();
            bitrateSwitchPopu.setCallback(this);
            bitrateSwitchPopu.setCurPlayData(videoStandardEntity);
            bVideoView.setVideoPath(curPlayUrl);
            bVideoView.start();
        }
    }

    @Override
    public void switchBitrate(EBitRateType bitType,String switchUrl) {
        // A null URL or the type already playing is ignored, so choosing the current quality again
        // does not reload the stream. Because curBitRateType starts as BIT_YUANHUA, a first
        // request for BIT_YUANHUA is ignored too.
        if(switchUrl!=null&&curBitRateType!=bitType){
            curBitRateType = bitType;
            switch (bitType){
                case BIT_YUANHUA:
                    Toast.makeText(mContext, "正在切换到原画", Toast.LENGTH_SHORT).show();
                    tv_bitRate.setText(R.string.bitrate_yuanhua);
                    break;
                case BIT_720P:
                    Toast.makeText(mContext, "正在切换到720P", Toast.LENGTH_SHORT).show();
                    tv_bitRate.setText(R.string.bitrate_720p);
                    break;
                case BIT_480P:
                    Toast.makeText(mContext, "正在切换到480p", Toast.LENGTH_SHORT).show();
                    tv_bitRate.setText(R.string.bitrate_480p);
                    break;
            }
            // The position is saved before the stream is replaced so onPrepared can seek back to
            // it; e.g. switching at 125 reloads switchUrl and seeks to 125 once the new stream is
            // prepared.
            curBitratePostion = curPlayPostion;
            curPlayUrl = switchUrl;
            switchVideoStream(switchUrl);
        }
    }

    @Override
    public void pause() {
        // Only the play button icon is changed alongside the player; playOrPause chooses between
        // pause and restart from isPlaying, not from a stored flag.
        if(bVideoView!=null){
            bVideoView.pause();
            //暂停成功后，初始化时播放按钮也转换
            btnPlay.setBackgroundResource(R.mipmap.ico_player_play);
        }
    }

    @Override
    public void restart() {
        if(bVideoView!=null){
            bVideoView.resume();
            //播放成功后，初始化时播放按钮也转换为暂停状态
            btnPlay.setBackgroundResource(R.mipmap.ico_player_pause);
        }
    }

    @Override
    public void destroy() {
        // Dropping the reference makes the null checks in startPlay, pause, restart, seekToPlay,
        // setVideoCanvasRatio and playOrPause turn later calls into no-ops.
        if(bVideoView!=null){
            bVideoView.stopPlayback();
            bVideoView = null;
        }
    }

    @Override
    public void seekToPlay(long position) {
        if(bVideoView!=null){
            bVideoView.seekTo(position);
        }
    }

    @Override
    public void setVideoCanvasRatio(int ratio) {
        if(bVideoView!=null){
            bVideoView.setVideoScalingMode(ratio);
        }
    }

    @Override
    public void onPrepared() {
        // The end-buffer message only logs; the seek uses curBitratePostion, which is 0 before any
        // bitrate switch, and startdismiss schedules the controllers to hide 5000 ms later.
        baiduPlayerHandler.sendEmptyMessage(MSG_PLAYER_END_BUFFER);
        if(bVideoView!=null){
            bVideoView.seekTo(curBitratePostion);
        }
        startdismiss();
    }

    @Override
    public void onCompletion() {}

    @Override
    public void OnCompletionWithParam(int param) {
        if(bVideoView!=null){
            // For param 307 or 0 the stream is stopped and startPlay runs again with the stored
            // entity, which also sets curPlayUrl back to that entity's videosrc; other values
            // leave playback alone.
            if(param == 307||param==0){
                bVideoView.stopPlayback();
                startPlay(curVideoStandardEntity);
            }
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Only codes 701 and 702 are passed on, and the handler only logs both; every code returns
        // true.
        switch (what) {
            case 701://缓冲开始
                MyLog.i("onInfo：视频缓冲开始.....");
                baiduPlayerHandler.sendEmptyMessage(MSG_PLAYER_START_BUFFER);
                break;
            case 702://缓冲结束
                MyLog.i("onInfo：视频缓冲结束.....");
                baiduPlayerHandler.sendEmptyMessage(MSG_PLAYER_END_BUFFER);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onError(int what, int extra) {
        return true;
    }

    @Override
    public void onSeekComplete() {}

    @Override
    public void onPlayingBufferCache(int percent) {
        MyLog.i("缓存区充盈度百分比:"+percent);
        curCacheSize = percent;
    }

    @Override
    public void onNetworkSpeedUpdate(int speed) {}

    @Override
    public boolean onPositionUpdate(long pos) {
        // curDuration is asked from the player only while it is still 0, so once a non-zero value
        // is read it is kept for later streams too; a 0 result is retried on the next update.
        if (!isGestureSeeking) {
            curPlayPostion = (int)pos/1000;
            if(bVideoView!=null&&curDuration==0){
                curDuration = bVideoView.getDuration();
            }
            int postion = (int) (pos / 1000);
            Bundle bundle = new Bundle();
            bundle.putInt("position",postion);
            bundle.putInt("duration",curDuration);
            bundle.putInt("cache",curCacheSize);
            // The labels and seek bar are not touched here; the values travel in a Bundle to
            // baiduPlayerHandler, the same path the gesture preview uses.
            baiduPlayerHandler.sendMessage(baiduPlayerHandler.obtainMessage(MSG_UPDATE_DURATION, bundle));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Back and full screen call iPlayerControlCallback, which has to be set through
        // setCallback before those buttons are tapped; opening the bitrate popup also hides the
        // controllers at once.
        switch (v.getId()){
            case R.id.iv_back:
                iPlayerControlCallback.getBack();
                break;
            case R.id.lay_bitRate:
                bitrateSwitchPopu.showPopu(videoRootLayout);
                baiduPlayerHandler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
                break;
            case R.id.tv_shara:
                shareHorizontalPopu.showSharePopu(videoRootLayout);
                break;
            case R.id.tv_download:
                downloadView();
                break;
            case R.id.btnPlay:
                playOrPause();
                break;
            case R.id.iv_fullScreen:
                if(fulScreen!=null){
                    iPlayerControlCallback.switchFullScreen(fulScreen);
                }
                break;
        }
    }

    private void playOrPause(){
        if(bVideoView!=null){
            if (bVideoView.isPlaying()) {
                pause();
            } else {
                restart();
            }
        }
    }


    /*
    * 缓存视频
    * */
    private void downloadView(){
        //获得存储卡的路径
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // The target is the external storage root plus /daiyustage/videocache/ plus the
            // current millisecond count and cachevideo.mp4, so each tap gets a new name; a count
            // of 123456 gives 123456cachevideo.mp4.
            File file = Environment.getExternalStorageDirectory();
            String path = file.getPath();
            path = path+"/daiyustage/videocache/";
            path = path + System.currentTimeMillis() + "cachevideo.mp4";
            try {
                // curPlayUrl is downloaded, so after a bitrate switch the switched stream is
                // saved; curVideoStandardEntity must already be set by startPlay. A false result
                // and a DbException show the same failure toast.
                boolean isAddSuccess = downloadManager.addNewDownload(curPlayUrl,curVideoStandardEntity.getTitle(),path,true,true,curVideoStandardEntity.getTitle(),curVideoStandardEntity.getVideoimgsrc(),curVideoStandardEntity.getReid(),new DownloadRequestCallBack());
                if(isAddSuccess){
                    Toast.makeText(mContext, "视频已添加到缓存列表", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, "添加到缓存列表失败", Toast.LENGTH_SHORT).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "添加到缓存列表失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, "请安装外部存储设备", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Drag state shared by the touch listener and onScroll: number counts scroll calls in the
     * current drag and flag holds its mode, 1 volume, 2 brightness, 3 seek, 0 none; ACTION_UP
     * resets both.
     */
    int number = 0;
    int flag = 0;

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("videoPlayer", "按下");
            // Any touch shows the controllers right away and cancels the pending hide; the release
            // then queues a new hide through endGesture.
            showController();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {}

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The mode is chosen only on the first scroll call of a drag (number 0), and that call
            // changes nothing; later calls apply it. A mostly vertical drag starting in the right
            // 2/5 of the window sets volume, in the left 2/5 brightness, and a mostly horizontal
            // drag anywhere seeks. E.g. in a 1000 px wide window a vertical drag from x 700 picks
            // volume, while one from x 500 picks nothing, so flag stays 0 and the whole drag does
            // nothing.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getY();
            // Both sizes come from iPlayerControlCallback, so it has to be set before the first
            // drag; the width picks the region and the height scales the slide fraction.
            int windowWidth = iPlayerControlCallback.getWindowWidth();
            int windowHeight = iPlayerControlCallback.getWindowHeight();
            if (number != 0) {
                if (flag == 1) {//记录是否是音量更改
                    // The fraction is (start y - current y) / window height, so dragging
                    // upward gives a positive value. A 300 px upward drag in a 1000 px window
                    // gives 0.3.
                    onVolumeSlide((mOldY - y) / windowHeight);
                } else if (flag == 2) {//记录是否是亮度更改
                    onBrightnessSlide((mOldY - y) / windowHeight);
                }else if(flag == 3){
                    onVideoSpeed(distanceX);
                }
            } else {
                if (mOldX > windowWidth * 3.0 / 5 && Math.abs(distanceY) > Math.abs(distanceX)){
                    flag = 1;
                }else if (mOldX < windowWidth * 2.0 / 5 && Math.abs(distanceY) > Math.abs(distanceX)){
                    flag = 2;
                }else if(Math.abs(distanceX)>Math.abs(distanceY)) {
                    flag = 3;
                    // Seeking mode sets isGestureSeeking, which makes onPositionUpdate skip updates so
                    // the player's own position does not overwrite the dragged preview on the
                    // seek bar.
                    isGestureSeeking = true;
                }
            }
            number++;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {}

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        //刚开始滑动
        if (mVolume == -1) {
            // percent is measured from the drag's start point, so it is added to the volume
            // captured on the first call rather than accumulated per event.
            mVolume = audioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0){
                mVolume = 0;
            }
            mOperationBg.setImageResource(R.mipmap.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // E.g. with mMaxVolume 15, a starting volume of 5 and percent 0.3, index = (int) 4.5 + 5 =
        // 9; results outside 0..mMaxVolume are clamped.
        int index = (int) (mMaxVolume * percent) + mVolume;
        if (index > mMaxVolume){
            index = mMaxVolume;
        } else if (index < 0){
            index = 0;
        }

        // 变更声音
        audioManger.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // Multiplying before dividing keeps integer precision; e.g. a full width of 200 at index 9
        // of 15 gives 120.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            // A window brightness of 0 or below, including the negative value that means the
            // window follows the system setting, starts the slide from 0.5; a positive value under
            // 0.01 starts from 0.01.
            mBrightness = iPlayerControlCallback.getActivity().getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f){
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f){
                mBrightness = 0.01f;
            }
            mOperationBg.setImageResource(R.mipmap.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = iPlayerControlCallback.getActivity().getWindow().getAttributes();
        // Like volume, the fraction is added to the starting value, not to the last step; e.g. 0.5
        // plus 0.3 gives 0.8, while 0.5 plus 0.7 gives 1.2 and is clamped to 1.0.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f){
            lpa.screenBrightness = 1.0f;
        }
        else if (lpa.screenBrightness < 0.01f){
            lpa.screenBrightness = 0.01f;
        }
        iPlayerControlCallback.getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The bar is the full bar's width times the new brightness; e.g. 200 at 0.8 gives 160.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变 进度调。快进快退
     *
     * @param distanceX 水平滑动距离
     */
    private void onVideoSpeed(float distanceX) {

        // GestureDetector reports distanceX as previous x minus current x, so a positive value is
        // a leftward move and steps back 10, a rightward move steps forward 10. Each scroll call
        // moves a fixed 10 however far the finger went.
        if(distanceX>0){
            img_center_speed.setVisibility(View.VISIBLE);
            img_center_speed.setImageResource(R.mipmap.retreat_video);
            curPlayPostion -=10;
        }else if(distanceX<0){
            img_center_speed.setVisibility(View.VISIBLE);
            img_center_speed.setImageResource(R.mipmap.speed_video);
            curPlayPostion +=10;
        }

        // While curDuration is still 0 the first branch pins the position to 0.
        if (curPlayPostion >= curDuration) {
            curPlayPostion = curDuration;
        } else if (curPlayPostion <= 0) {
            curPlayPostion = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position",curPlayPostion);
        bundle.putInt("duration",curDuration);
        bundle.putInt("cache",curCacheSize);
        //消息改变当前滚动条,当前滚动条设置进度发送
        baiduPlayerHandler.removeMessages(MSG_UPDATE_DURATION);
        baiduPlayerHandler.sendMessage(baiduPlayerHandler.obtainMessage(MSG_UPDATE_DURATION, bundle));
        //发送跳转消息
        baiduPlayerHandler.removeMessages(MSG_GESTURE_SEEKTO);
        baiduPlayerHandler.sendMessageDelayed(baiduPlayerHandler.obtainMessage(MSG_GESTURE_SEEKTO, curPlayPostion), 1000);
    }

    private void switchVideoStream(String streamUrl) {
        // The old stream is stopped before the new URL is loaded; the seek to the saved position
        // waits for onPrepared.
        reset();
        bVideoView.setVideoPath(streamUrl);
        bVideoView.start();
    }

    public void reset() {
        if (bVideoView != null) {
            bVideoView.pause();
            bVideoView.stopPlayback();
        }
    }

    private Handler baiduPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DURATION://改变共有部分UI
                    try {
                        Bundle bundle = (Bundle) msg.obj;
                        int position = bundle.getInt("position");
                        int duration = bundle.getInt("duration");
                        int cache = bundle.getInt("cache");
                        curPosi.setText(StringUtil.stringForTime_BVideoView(position));
                        allPosi.setText(StringUtil.stringForTime_BVideoView(duration));
                        // The position becomes a seek bar value as position / duration * max; e.g.
                        // 30 of 120 with max 100 gives 25, and cache 40 gives a secondary progress
                        // of 40.
                        position = (int) ((float) position / duration * seekBar.getMax());
                        seekBar.setSecondaryProgress((int)(cache / 100.0f * seekBar.getMax()));
                        seekBar.setProgress(position);
                    } catch (Exception e) {
                        // Any exception is printed and that single update is skipped; later
                        // messages are handled normally.
                        e.printStackTrace();
                    }
                    break;
                case MSG_PLAYER_START_BUFFER://开始缓冲
                    MyLog.i("sssssssssssss开始缓冲");
                    break;
                case MSG_PLAYER_END_BUFFER:// 结束缓冲
                    MyLog.i("sssssssssssss结束缓冲");
                    break;
                case MSG_GESTURE_END:// 手势结束
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    img_center_speed.setVisibility(View.GONE);
                    break;
                case MSG_GESTURE_SEEKTO://手势滑动
                    // obj is the Integer boxed in onVideoSpeed, the clamped curPlayPostion from
                    // the last scroll step.
                    int postion = (Integer) msg.obj;
                    seekToPlay(postion);
                    break;
                case MSG_RESET_SEEKTO_TAG:
                    // Clearing the flag lets onPositionUpdate drive the seek bar again.
                    isGestureSeeking = false;
                    break;
                case MSG_HIDE_CONTROLLER:
                    screenControlTop.setVisibility(View.GONE);
                    screenControlBottom.setVisibility(View.GONE);break;
                case MSG_SHOW_CONTROOLER:
                    screenControlTop.setVisibility(View.VISIBLE);
                    screenControlBottom.setVisibility(View.VISIBLE);break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the release of the thumb seeks; the progress is mapped back as progress / max *
            // curDuration, e.g. 25 of 100 with curDuration 120 gives 30. While curDuration is 0
            // there is nothing to map onto, so the thumb goes back to 0.
            if (curDuration != 0) {
                int progress = seekBar.getProgress();
                progress = (int) ((float) progress / seekBar.getMax() * curDuration);
                seekToPlay(progress);
            } else {
                seekBar.setProgress(0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
    };

    private void endGesture() {
        // Runs on every ACTION_UP, plain taps included, so the next slide reads fresh volume and
        // brightness values.
        mVolume = -1;
        mBrightness = -1f;
        baiduPlayerHandler.removeMessages(MSG_RESET_SEEKTO_TAG);
        // Clearing isGestureSeeking is delayed to 1200 ms, later than the 1000 ms gesture seek. Position
        // updates therefore resume only after that seek has been issued.
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_RESET_SEEKTO_TAG, 1200);
        // The volume and brightness overlay and the centre seek icon disappear 500 ms after
        // release, and startdismiss restarts the 5000 ms controller hide timer.
        baiduPlayerHandler.removeMessages(MSG_GESTURE_END);
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_GESTURE_END, 500);
        startdismiss();
    }

    /**
     * 控制器的自动隐藏
     */
    private void startdismiss() {
        // Dropping pending show and hide messages first keeps at most one hide queued, so each
        // call moves hiding to 5000 ms from now.
        baiduPlayerHandler.removeMessages(MSG_HIDE_CONTROLLER);
        baiduPlayerHandler.removeMessages(MSG_SHOW_CONTROOLER);
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000);
    }

    private void showController() {
        // A queued hide is cancelled as well, so controllers shown by a touch stay visible until
        // the release queues a new hide through endGesture.
        baiduPlayerHandler.removeMessages(MSG_HIDE_CONTROLLER);
        baiduPlayerHandler.removeMessages(MSG_SHOW_CONTROOLER);
        baiduPlayerHandler.sendEmptyMessage(MSG_SHOW_CONTROOLER);
    }
}
