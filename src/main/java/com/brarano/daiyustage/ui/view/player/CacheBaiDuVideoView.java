/*
 * Wraps a Baidu BVideoView in an inflated player layout with a title, play/pause button, time
 * labels, seek bar and gesture overlays. startPlay loads and starts a URL, and the player's
 * listener callbacks post messages to baiduPlayerHandler, which updates the labels and seek bar
 * and shows or hides the controller bars. Touches on the video go through a GestureDetector that
 * picks one gesture per drag: volume, brightness or seeking. The seek gesture and the position
 * callback share curPlayPostion, curDuration and isGestureSeeking. setCallback must be called
 * before any drag or back tap, since those read window size, activity and back handling from
 * iPlayerControlCallback.
 */
package com.brarano.daiyustage.ui.view.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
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

import com.baidu.cyberplayer.core.BVideoView;
import com.brarano.daiyustage.R;
import com.brarano.daiyustage.download.DownloadManager;
import com.brarano.daiyustage.download.DownloadService;
import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.StringUtil;

/**
 * 描述:缓存播放器--视频播放
 */
public class CacheBaiDuVideoView extends RelativeLayout implements IPlayerCacheViewCallback,
        BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
        BVideoView.OnCompletionWithParamListener, BVideoView.OnInfoListener,
        BVideoView.OnErrorListener, BVideoView.OnSeekCompleteListener,
        BVideoView.OnPlayingBufferCacheListener, BVideoView.OnNetworkSpeedListener,
        BVideoView.OnPositionUpdateListener, View.OnClickListener {
    /**
     * Message codes for baiduPlayerHandler; each posted code matches a case there, so a new code
     * needs a case or it is silently ignored.
     */
    public static final int MSG_UPDATE_DURATION = 0x1000;
    public static final int MSG_UPDATE_BUFFER_DURATION = 0x1001;
    public static final int MSG_PLAYER_START_BUFFER = 0x1002;
    public static final int MSG_PLAYER_END_BUFFER = 0x1003;
    public static final int MSG_GESTURE_END = 0x1004;
    public static final int MSG_GESTURE_SEEKTO = 0x1005;
    public static final int MSG_RESET_SEEKTO_TAG = 0x1006;
    public static final int MSG_HIDE_CONTROLLER = 0x1007;
    public static final int MSG_SHOW_CONTROOLER = 0x1008;
    public static final int MSG_TANMAKU_PREPARE = 0x1009;
    private Context mContext;
    private VideoStandardEntity curVideoStandardEntity;//当前播放播放资源信息
    private ImageView
            preview,//预览图
            img_center_speed,//中间快进和快退看图片
            mOperationBg,//缩略图
            mOperationPercent;//缩略图大小
    private ImageButton btnPlay;//启动按钮
    private ImageView fallback, fulScreen;
    private SeekBar seekBar;//进度条
    private LinearLayout screenControlBottom;
    private RelativeLayout screenControlTop;
    private IPlayerControlCallback iPlayerControlCallback;

    private TextView
            curPosi,//当前播放位置时间显示(小时,分钟, 秒: 00:00:00)
            allPosi,//总时间
            tv_title;//标题

    private View mVolumeBrightnessLayout;

    private boolean
            isFullScreen = false,
            isPause = false,
            isErrored = false, isGestureSeeking = false;
    /**
     * Values cached from player callbacks so the gesture seek and the seek bar can work without
     * querying the player; curPlayPostion is in seconds because it comes from the position
     * callback divided by 1000.
     */
    private int
            curDuration = 0,//总播放时间
            curCacheSize = 0,//缓冲百分比,
            curPlayPostion = 0;// 当前播放的位置（秒）
    private GestureDetector mGestureDetector;
    private DownloadManager downloadManager;

    private BVideoView bVideoView;
    private String
            curPlayUrl,//当前播放地址
            curPlay480pUrl,//当前播放地址
            curPlay720pUrl,//当前播放地址
            curPlay1080pUrl,//当前播放地址
            curTitle;//标题
    private AudioManager audioManger;
    private int mMaxVolume;
    /**
     * -1 marks "no gesture in progress"; the slide handlers read the system value only while these
     * hold -1, and endGesture resets them so each new drag starts from the current system level.
     */
    private int mVolume = -1;
    private float mBrightness = -1f;


    public CacheBaiDuVideoView(Context context) {
        super(context);
        init(context);
    }

    public CacheBaiDuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CacheBaiDuVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated into this view before initView, because every findViewById there
     * looks up children of the inflated layout.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_cache_video_player, this, true);
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        audioManger = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mGestureDetector = new GestureDetector(context, onGestureListener);
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        // 获取BVideoView实例对象
        bVideoView = (BVideoView) findViewById(R.id.view_cacheBViewView);
        // 设置解码模式
        bVideoView.setDecodeMode(1);
        BVideoView.setAK("YOUR_BAIDU_AK");

        // 设置缩放模式
        bVideoView.setVideoScalingMode(1);
        bVideoView.showCacheInfo(true);

        // Touches on the video feed the gesture detector, except finger lift, which resets the
        // per-drag counters and ends the gesture; without that reset the next drag would keep the
        // previous gesture type.
        bVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_UP lets the lift pass on; for other actions the
                // detector's answer decides, and onDown returning true keeps the rest of the
                // stream coming here.
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    number = 0;
                    flag = 0;
                    endGesture();
                } else {
                    result = mGestureDetector.onTouchEvent(event);
                }
                return result;
            }
        });
        screenControlTop = (RelativeLayout) findViewById(R.id.lay_cache_screen_control_top);
        screenControlBottom = (LinearLayout) findViewById(R.id.lay_cache_screen_control_bottom);
        seekBar = (SeekBar) findViewById(R.id.sb_cache_seekBar);
        fallback = (ImageView) findViewById(R.id.iv_cache_back);
        mVolumeBrightnessLayout = findViewById(R.id.cache_operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.cache_operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.cache_operation_percent);
        img_center_speed = (ImageView) findViewById(R.id.video_cache_img_center_speed);
        btnPlay = (ImageButton) findViewById(R.id.cache_btnPlay);
        curPosi = (TextView) findViewById(R.id.cache_curPosi);
        allPosi = (TextView) findViewById(R.id.cache_allPosi);
        tv_title = (TextView) findViewById(R.id.tv_cache_title);


    }

    /**
     * 描述:设置监听
     */
    private void initListener() {
        // One object serves as every player listener, so all player events end up in the methods
        // below and, through the handler, in one place for UI updates.
        bVideoView.setOnPreparedListener(this);
        bVideoView.setOnCompletionListener(this);
        bVideoView.setOnCompletionWithParamListener(this);
        bVideoView.setOnInfoListener(this);
        bVideoView.setOnErrorListener(this);
        bVideoView.setOnSeekCompleteListener(this);
        bVideoView.setOnPlayingBufferCacheListener(this);
        bVideoView.setOnNetworkSpeedListener(this);
        bVideoView.setOnPositionUpdateListener(this);
        // 全屏按钮不在此布局中初始化
        if (fulScreen != null) {
            fulScreen.setOnClickListener(this);
        }
        fallback.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }


    /**
     * 获取视图回调
     */
    public IPlayerViewCallback getIPlayerViewCallback() {
        return this;
    }


    /**
     * 描述:设置控制器的回调
     */
    public void setCallback(IPlayerControlCallback callback) {
        this.iPlayerControlCallback = callback;
    }

    /**
     * 描述:开始会放视频
     */
    @Override
    public void startPlay(String videoUrl,String title) {
        // After destroy sets bVideoView to null, this and the other guarded methods do nothing, so
        // a destroyed view cannot be restarted by calling startPlay again.
        if (bVideoView != null) {
            this.curPlayUrl = videoUrl;
            this.curTitle = title;
            tv_title.setText(title);
            bVideoView.setVideoPath(curPlayUrl);
            bVideoView.start();
        }
    }

    @Override
    public void pause() {
        if (bVideoView != null) {
            bVideoView.pause();
            btnPlay.setBackgroundResource(R.mipmap.ico_player_play);
        }
    }

    @Override
    public void restart() {
        // resume is used, not start, so playback continues from the paused point; the button image
        // is swapped by hand because nothing else tracks the play state.
        if (bVideoView != null) {
            bVideoView.resume();
            btnPlay.setBackgroundResource(R.mipmap.ico_player_pause);
        }
    }

    @Override
    public void destroy() {
        if (bVideoView != null) {
            // Nulling the reference after stopPlayback turns every later call guarded by the null
            // check into a no-op.
            bVideoView.stopPlayback();
            bVideoView = null;
        }
    }

    @Override
    public void seekToPlay(long position) {
        if (bVideoView != null) {
            bVideoView.seekTo(position);
        }
    }

    @Override
    public void setVideoCanvasRatio(int mode) {
        if (bVideoView != null) {
            bVideoView.setVideoScalingMode(mode);
        }
    }

    @Override
    public void onPrepared() {
        // Preparation is treated like the end of buffering, and startdismiss arms the 5 second
        // auto-hide of the controller bars once playback is ready.
        baiduPlayerHandler.sendEmptyMessage(MSG_PLAYER_END_BUFFER);
        startdismiss();
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void OnCompletionWithParam(int code) {
        // Playback is stopped only for the two completion codes listed; any other code leaves the
        // player as it is.
        if (bVideoView != null && (code == 307 || code == 0)) {
            bVideoView.stopPlayback();
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // The codes are matched by value, and per the notes below they mark buffering start
            // and end; both only post a log message to the handler for now.
            case 701:
                //视频开始缓冲
                MyLog.i("onInfo：视频缓冲开始.....");
                baiduPlayerHandler.sendEmptyMessage(MSG_PLAYER_START_BUFFER);
                break;
            case 702:
                //视频缓冲结束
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
    public void onSeekComplete() {

    }

    @Override
    public void onPlayingBufferCache(int percent) {
        MyLog.i("缓存区充盈度百分比:" + percent);
        // Stored for the next position update or seek gesture, which pass it to the handler as the
        // seek bar's secondary progress.
        curCacheSize = percent;
    }

    @Override
    public void onNetworkSpeedUpdate(int speed) {

    }

    /**
     * 视频时间位置更新
     *
     * @param pos 时间位置，单位ms
     */
    @Override
    public boolean onPositionUpdate(long pos) {
        // While a seek drag is active, player position reports are dropped so they do not
        // overwrite the position the finger is choosing; the flag is cleared 1200 ms after the
        // finger lifts.
        if (!isGestureSeeking) {
            // 当前播放的位置
            curPlayPostion = (int) pos / 1000;
            if (this.bVideoView != null)
                this.curDuration = bVideoView.getDuration();
            // Position is converted from ms to whole seconds; e.g. pos 65400 gives 65, shown as
            // the current time label.
            int postion = (int) (pos / 1000);
            Bundle bundle = new Bundle();
            bundle.putInt("position", postion);
            bundle.putInt("duration", this.curDuration);
            bundle.putInt("cache", this.curCacheSize);
            MyLog.i("postion:" + postion);
            baiduPlayerHandler.sendMessage(baiduPlayerHandler
                    .obtainMessage(MSG_UPDATE_DURATION, bundle));
        }
        return true;
    }

    /*
     * 点击按简
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cache_back://返回
                iPlayerControlCallback.getBack();
                break;
            case R.id.cache_btnPlay://开始暂停按钮
                playOrPause();
                break;
        }
    }

    /**
     * 开始或暂停
     */
    private void playOrPause() {
        if (bVideoView != null)
            if (bVideoView.isPlaying()) {
                pause();
            } else {
                restart();
            }
    }

    /**
     * A Handler made with no looper argument runs on the thread that built the view, so the UI
     * changes in handleMessage happen there whichever thread posts the message.
     */
    private Handler baiduPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DURATION:
                    try {
                        Bundle bundle = (Bundle) msg.obj;
                        int position = bundle.getInt("position");
                        int duration = bundle.getInt("duration");
                        int cache = bundle.getInt("cache");
                        curPosi.setText(StringUtil.stringForTime_BVideoView(position));
                        allPosi.setText(StringUtil.stringForTime_BVideoView(duration));
                        // Maps position onto the seek bar's range; e.g. position 30, duration 120,
                        // max 1000 gives (30/120)*1000 = 250. The float cast keeps 30/120 from
                        // becoming 0.
                        position = (int) ((float) position / duration * seekBar.getMax());
                        // Buffer percent scaled the same way: cache 40 with max 1000 gives a
                        // secondary progress of 400.
                        seekBar.setSecondaryProgress((int) (cache / 100.0f * seekBar.getMax()));
                        seekBar.setProgress(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_PLAYER_START_BUFFER:
                    MyLog.i("sssssssssssss开始缓冲");
                    break;
                case MSG_PLAYER_END_BUFFER:
                    MyLog.i("sssssssssssss结束缓冲");
                    break;
                case MSG_GESTURE_END:
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    img_center_speed.setVisibility(View.GONE);
                    break;
                case MSG_GESTURE_SEEKTO:
                    // The delayed seek from onVideoSpeed carries the target in msg.obj as a boxed
                    // Integer, in seconds as held in curPlayPostion.
                    int postion = (Integer) msg.obj;
                    CacheBaiDuVideoView.this.seekToPlay(postion);
                    break;
                case MSG_RESET_SEEKTO_TAG:
                    // Lets onPositionUpdate drive the seek bar again; posted 1200 ms after the
                    // finger lifts.
                    isGestureSeeking = false;
                    break;
                case MSG_HIDE_CONTROLLER:
                    screenControlTop.setVisibility(View.GONE);
                    screenControlBottom.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_CONTROOLER:
                    screenControlTop.setVisibility(View.VISIBLE);
                    screenControlBottom.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    // 滑动次数与手势类型（1:声音 2:亮度 3:进度）
    int number = 0;
    /**
     * flag stays 0 when the first scroll event fits no gesture (e.g. a mostly vertical drag
     * starting in the middle fifth), and then the rest of that drag does nothing.
     */
    int flag = 0;
    // 手势
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("videoPlayer", "按下");
            showController();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // e1 is the down event of the drag, so mOldX and mOldY are where the finger first
            // touched, not the previous scroll point.
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            int y = (int) e2.getY();
            int windowWidth = iPlayerControlCallback.getWindowWidth();
            int windowHeight = iPlayerControlCallback.getWindowHeight();
            // Only the first scroll event of a drag (number == 0) chooses the gesture; later
            // events apply it. number is reset on ACTION_UP in the touch listener.
            if (number != 0) {
                if (flag == 1) {
                    // 声音控制
                    onVolumeSlide((mOldY - y) / windowHeight);
                } else if (flag == 2) {
                    // 亮度控制
                    onBrightnessSlide((mOldY - y) / windowHeight);
                } else if (flag == 3) {
                    onVideoSpeed(distanceX);
                }

            } else {
                // With windowWidth 1000, a mostly vertical drag starting at x 700 (> 600) controls
                // volume, one starting at x 300 (< 400) controls brightness, and any drag whose
                // first step is mostly horizontal seeks.
                if (mOldX > windowWidth * 3.0 / 5.0 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    flag = 1;
                } else if (mOldX < windowWidth * 2.0 / 5.0 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    flag = 2;
                } else if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    flag = 3;
                    // Setting isGestureSeeking stops onPositionUpdate from overwriting the seek bar and
                    // position while the finger drags.
                    isGestureSeeking = true;
                }
            }
            // Counting up after classifying also makes the first scroll event do no adjusting; the
            // chosen action begins on the second event.
            number++;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }
    };

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // The first volume step of a drag reads the current system music volume as the base and
        // shows the volume overlay; later steps add to that same base.
        if (mVolume == -1) {
            mVolume = audioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            // 显示
            mOperationBg.setImageResource(R.mipmap.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // percent is the total vertical distance from the touch-down point over the window height,
        // so the volume follows the finger, not a running sum; e.g. max 15, base 5, finger 300 px
        // up in a 1000 px window gives (int)(0.3*15)+5 = 9, clamped to 0..max.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // 变更声音
        audioManger.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The bar width is a share of the full bar's set width; it only works when operation_full
        // has a fixed width in the layout, not a match_parent or wrap_content value.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            // The activity window's screenBrightness is negative when the window does not override
            // the system level, so a value of 0 or less starts the drag from 0.5 instead.
            mBrightness = iPlayerControlCallback.getActivity().getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
            // 显示
            mOperationBg.setImageResource(R.mipmap.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = iPlayerControlCallback.getActivity().getWindow().getAttributes();
        // Like volume, the offset is measured from the touch-down point; e.g. base 0.5 and a drag
        // 20% of the window height upward gives 0.7, clamped to 0.01..1.0.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        iPlayerControlCallback.getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The overlay bar shows brightness as a share of the full bar width; e.g. 0.7 of a 200 px
        // bar gives 140 px.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变视频进度
     *
     * @param distanceX
     */
    private void onVideoSpeed(float distanceX) {
        // GestureDetector's distanceX is previous x minus current x, so a positive value means the
        // finger moved left, which rewinds, and a negative one fast-forwards, 10 seconds per
        // scroll event.
        if (distanceX > 0) {
            img_center_speed.setVisibility(View.VISIBLE);
            img_center_speed.setImageResource(R.mipmap.retreat_video);
            curPlayPostion -= 10;
        } else if (distanceX < 0) {
            img_center_speed.setVisibility(View.VISIBLE);
            img_center_speed.setImageResource(R.mipmap.speed_video);
            curPlayPostion += 10;

        }
        // Clamped to 0..curDuration, so rapid drags cannot move the target past either end of the
        // video.
        if (curPlayPostion >= curDuration) {
            curPlayPostion = curDuration;
        } else if (curPlayPostion <= 0) {
            curPlayPostion = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", curPlayPostion);
        bundle.putInt("duration", curDuration);
        bundle.putInt("cache", curCacheSize);
        // Any pending position update is dropped, and the label and seek bar are redrawn right
        // away with the dragged position.
        baiduPlayerHandler.removeMessages(MSG_UPDATE_DURATION);

        baiduPlayerHandler.sendMessage(baiduPlayerHandler
                .obtainMessage(MSG_UPDATE_DURATION, bundle));
        // 定时器
        baiduPlayerHandler.removeMessages(MSG_GESTURE_SEEKTO);
        // The seek is debounced: each step cancels the pending seek and posts a new one 1000 ms
        // later, so only the last position of a drag is sent to the player.
        baiduPlayerHandler.sendMessageDelayed(baiduPlayerHandler.obtainMessage(MSG_GESTURE_SEEKTO, curPlayPostion), 1000);
    }

    /**
     * 结束手势
     */
    private void endGesture() {
        // Resetting to -1 makes the next volume or brightness drag re-read the system value as its
        // base.
        mVolume = -1;
        mBrightness = -1f;
        // 定时器
        baiduPlayerHandler.removeMessages(MSG_RESET_SEEKTO_TAG);
        // isGestureSeeking is cleared 1200 ms after lift, later than the 1000 ms seek, so position updates
        // resume only after the seek has been issued.
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_RESET_SEEKTO_TAG, 1200);

        // The volume/brightness overlay and the seek arrow are hidden 500 ms after the finger
        // lifts, and the controller bars go 5 seconds later through startdismiss.
        baiduPlayerHandler.removeMessages(MSG_GESTURE_END);
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_GESTURE_END, 500);
        startdismiss();
    }

    private void startdismiss() {
        // Removing both pending messages first means only the last call's 5 second timer counts,
        // and a pending show cannot reappear after the hide.
        baiduPlayerHandler.removeMessages(MSG_HIDE_CONTROLLER);
        baiduPlayerHandler.removeMessages(MSG_SHOW_CONTROOLER);
        baiduPlayerHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000);

    }

    private void showController() {
        // Shows the bars at once and cancels any pending hide; they stay visible until the next
        // startdismiss, which runs when the finger lifts.
        baiduPlayerHandler.removeMessages(MSG_HIDE_CONTROLLER);
        baiduPlayerHandler.removeMessages(MSG_SHOW_CONTROOLER);
        baiduPlayerHandler.sendEmptyMessage(MSG_SHOW_CONTROOLER);

    }

    /**
     * 当拖动视频条时，显示进度
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Before the first position update curDuration is 0, so the thumb snaps back to 0
            // instead of seeking.
            if (curDuration != 0) {
                int progress = seekBar.getProgress();
                // Turns the thumb position into a target in curDuration's units; e.g. progress 500
                // of max 1000 with curDuration 120 seeks to 60.
                progress = (int) ((float) progress / seekBar.getMax() * curDuration);
                seekToPlay(progress);
            } else
                seekBar.setProgress(0);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
}
