/*
 * Plays one stage show video in a portrait layout, with a tab for the programme introduction and a
 * tab for comments, and lets the viewer share it to Weibo, QQ, Qzone or WeChat. onCreate reads the
 * serialized entry from the intent, registers the share SDKs, wires the views and sends two model
 * requests. Both requests answer through VideoPlayerHandler on the main thread: the detail result
 * starts playback and fills the introduction, and the comment result rebuilds the comment list.
 * The player view calls back through IPlayerControlCallback for full screen and back, and through
 * IShareCallback for the share targets, each of which does nothing until curDetailsData has
 * arrived. Lifecycle hooks restart, pause and destroy playback through iPlayerViewCallback.
 */
package com.brarano.daiyustage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.StageEntity.StageCommentListItem;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;
import com.brarano.daiyustage.model.StageCommentlistModel;
import com.brarano.daiyustage.model.StageDetailModel;
import com.brarano.daiyustage.model.StagePraiseModel;
import com.brarano.daiyustage.ui.view.player.BaiDuVideoView;
import com.brarano.daiyustage.ui.view.player.IPlayerControlCallback;
import com.brarano.daiyustage.ui.view.player.IPlayerVODViewCallback;
import com.brarano.daiyustage.ui.view.player.IShareCallback;
import com.brarano.daiyustage.ui.view.player.ShareVerticalPopu;
import com.brarano.daiyustage.utils.DensityUtils;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.TimeParser;
import com.brarano.daiyustage.utils.WXUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * 竖屏播放界面
 */
public class VerticalVideoPlayerActivity extends BaseFragmentActivity implements IPlayerControlCallback,IShareCallback,IWeiboHandler.Response,View.OnClickListener {

    /**
     * These are the msg.what values VideoPlayerHandler switches on. The models created in
     * getPlayData and in the praise listener are all handed that handler, but only the detail and
     * comment list codes have cases there.
     */
    public static final int MSG_STAGE_DETAIL_SUCCEED = 0x100;// 获取舞台秀节目详情，成功
    public static final int MSG_STAGE_DETAIL_FAILURE = 0x101;// 获取舞台秀节目详情，失败
    public static final int MSG_STAGE_COMMENTLIST_SUCCEED = 0x102;// 获取节目的评论列表
    public static final int MSG_STAGE_COMMENTLIST_FALLURE = 0x103;// 获取节目的评论列表
    public static final int MSG_STAGE_PRAISE_SUCCEED = 0x104;// 点赞成功
    public static final int MSG_STAGE_PRAISE_FALLURE = 0x105;// 点赞失败
    public static final int MSG_STAGE_COMMENT_SUCCEED = 0x106;// 评论节目成功
    public static final int MSG_STAGE_COMMENT_FALLURE = 0x107;// 评论节目失败
    /**
     * Only switchFullScreen reads or changes this flag, and it uses the flag to decide which way
     * to switch. onConfigurationChanged does not update it.
     */
    private boolean isLandscape = false;//标记是否是横屏
    private BaiDuVideoView baiduVideoView;
    //记录baiduVideoView原来的布局样式
    private RelativeLayout.LayoutParams bLayoutParams;
    //用于回调的 赋值和操作
    private IPlayerVODViewCallback iPlayerViewCallback;
    //屏幕的宽和高
    public int windowWidth;
    /**
     * Measured once in initView. getWindowWidth and getWindowHeight measure again on each call
     * instead of returning these fields.
     */
    public int windowHeight;
    //上个界面穿过来的该视频的 信息
    private StageVideoSearchForOneEntity videoEntity;

    /**
     * Holds the default 0 when the intent carries no entry. getPlayData passes it to both
     * requests.
     */
    private int reid;// 节目id

    public Tencent mTencent;
    private IWXAPI wxapi;
    private IWeiboShareAPI mWeiboShareAPI;
    private ShareVerticalPopu shareVerticalPopu;// 分享
    /**
     * Null until the detail request succeeds. All five share entry points check it, so a share
     * tapped before then does nothing.
     */
    private VideoStandardEntity curDetailsData;// 该节目对应的信息
    private ArrayList<StageCommentListItem> commentLists;// 节目对应的评论

    private RadioGroup rg_detaAndComment;// 节目介绍、评论、花絮 标签切换
    private RadioButton rb_introduce;
    private RadioButton rb_comment;
    private ArrayList<Fragment> pagerFragments;
    private RelativeLayout lay_details;// 节目 介绍
    private TextView tv_details;// 节目介绍内容
    private LinearLayout lay_comment_edit;// 评论编辑
    private TextView bt_send_comment;// 发送
    private EditText et_comment;// 输入框
    /**
     * 60dp converted to pixels. It is the height of the spacer appended below the comments.
     */
    private int etCommentHeight;
    /**
     * A single spacer view reused on every rebuild. setCommentListDate empties lay_comment before
     * adding it again, so the spacer is never added while it still has a parent.
     */
    private View occupyViewOne;

    private LinearLayout lay_comment;// 评论列表
    private LayoutInflater inflater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_video_player);
        // This order matters. initIntent sets reid before getPlayData sends it, and initView binds
        // tv_details, lay_comment and iPlayerViewCallback, which the handler writes to when
        // responses arrive.
        initIntent();// 获取上一页穿过来的数据
        initShare(savedInstanceState);// 初始化各个平台的分享
        initView(savedInstanceState);// 初始化界面
        getPlayData();// 发送获取播放数据请求
    }

    /**
     * @param savedInstanceState 初始化 分享
     * */
    private void initShare(Bundle savedInstanceState) {
        // 微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
        mWeiboShareAPI.registerApp();

        // The launching intent is handed to the Weibo SDK only when the activity is recreated. On
        // a normal launch, share responses come in through onNewIntent.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        // QQ、QQ空间分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());

        // The WeChat API is created and then registered under the same app id.
        wxapi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", true);
        wxapi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     *  获取上一页穿过来的数据1
     * */
    private void initIntent() {
        // If the extra is missing, only a toast is shown and reid keeps its default.
        videoEntity = (StageVideoSearchForOneEntity) getIntent().getSerializableExtra("VideoData");
        if(videoEntity == null){
            Toast.makeText(this,"\u64ad\u653e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_SHORT).show();
        }else {
            this.reid = videoEntity.getReid();
        }

    }

    /**
     *  初始化界面2
     * */
    private void initView(Bundle savedInstanceState) {

        // Kept as a field for addCommentView, which inflates one layout per comment.
        inflater = LayoutInflater.from(this);

        //屏幕宽和高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

        //百度视频播放
        baiduVideoView = (BaiDuVideoView) findViewById(R.id.baiduVideoView);

        bLayoutParams = (RelativeLayout.LayoutParams) baiduVideoView.getLayoutParams();
        // Gives a 16:9 player area by deriving the height from the width. A 1080 px wide screen
        // gives 1080 * 9 / 16 = 607 after integer division. switchFullScreen changes this same
        // params object later.
        bLayoutParams.height = windowWidth * 9 / 16;

        //百度视频播放回调
        baiduVideoView.setCallback(this);
        baiduVideoView.setShareCallback(this);
        //百度视频赋值和操作
        iPlayerViewCallback = (IPlayerVODViewCallback) baiduVideoView.getIPlayerViewCallback();
        shareVerticalPopu = new ShareVerticalPopu(this,this);

        rg_detaAndComment = (RadioGroup)findViewById(R.id.rg_detaAndComment);
        rb_introduce = (RadioButton) findViewById(R.id.rb_introduce);
        rb_comment = (RadioButton) findViewById(R.id.rb_comment);
        // Checked before the listener is attached, so the listener does not fire for this initial
        // state and the starting visibility of the panels comes from the layout.
        rb_introduce.setChecked(true);
        rg_detaAndComment.setOnCheckedChangeListener(onCheckedChangeListener);
        lay_details = (RelativeLayout)findViewById(R.id.lay_details);
        lay_comment = (LinearLayout)findViewById(R.id.lay_comment);
        lay_comment_edit = (LinearLayout)findViewById(R.id.lay_comment_edit);
        bt_send_comment = (TextView) findViewById(R.id.bt_send_comment);
        et_comment = (EditText)findViewById(R.id.et_comment);
        tv_details = (TextView)findViewById(R.id.tv_details);
        et_comment.setHintTextColor(getResources().getColor(R.color.player_comment_edit_hint_text));
        bt_send_comment.setOnClickListener(this);
        etCommentHeight = DensityUtils.dp2px(this,60.0F);
        occupyViewOne = new View(this);
        // LinearLayout params are used because the spacer is placed inside lay_comment, which is a
        // LinearLayout.
        LinearLayout.LayoutParams linearParams =  new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,etCommentHeight
        );
        occupyViewOne.setLayoutParams(linearParams); //把布局参数应用到评论列表底部的占位控件
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_send_comment:  // 发表评论

                break;
        }
    }

    /**
     * 播放器 详情、评论、花絮 切换
     * */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The comment editor is shown only together with the comment tab and is hidden with
            // the introduction.
            switch (checkedId) {
                case R.id.rb_introduce: // 节目介绍
                    lay_comment.setVisibility(View.GONE);
                    lay_details.setVisibility(View.VISIBLE);
                    lay_comment_edit.setVisibility(View.GONE);
                    break;
                case R.id.rb_comment:   // 评论
                    lay_details.setVisibility(View.GONE);
                    lay_comment.setVisibility(View.VISIBLE);
                    lay_comment_edit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 处理横竖屏切换
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation. The player area is resized in switchFullScreen, not here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MyLog.i("\u5207\u6362\u6210\u6a2a\u6392");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MyLog.i("\u5207\u6362\u6210\u7ad6\u6392");

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Also runs on the first resume after onCreate, before the detail response has called
        // startPlay.
        iPlayerViewCallback.restart();//重新播放
        super.onResume();
    }

    @Override
    protected void onPause() {
        iPlayerViewCallback.pause();//暂停播放
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        iPlayerViewCallback.destroy();
        super.onDestroy();
    }

    /**
     * 此处为按系统back按钮处理
     */
    @Override
    public void onBackPressed() {
        // Destroys the player before the activity finishes. When back finishes the activity,
        // onDestroy then calls destroy a second time.
        iPlayerViewCallback.destroy();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code marked for QQ is forwarded to the Tencent SDK. It reports the
        // outcome to a new ShareUiListener, which shows a toast.
        if (requestCode == 10103) { // QQ
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareUiListener());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, the Weibo share result arrives here
        // and is passed on to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 添加横竖屏切换的点击监听
     */
    @Override
    public void switchFullScreen(ImageView fullView) {
        // Going portrait to landscape sets canvas ratio 2, sets the full screen flag, hides
        // navigation, forces landscape and makes the player fill the parent. Going back sets ratio
        // 1, clears the flag, forces portrait and recomputes the 16:9 height from windowWidth,
        // which was measured in portrait.
        if (isLandscape) {// 当前是横屏，点击切换成竖屏
            isLandscape = false;
            fullView.setImageResource(R.mipmap.icon_fullscreen);
            iPlayerViewCallback.setVideoCanvasRatio(1);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bLayoutParams.height = windowWidth * 9 / 16;
        } else {// 当前是竖屏，点击切换成横屏
            isLandscape = true;
            fullView.setImageResource(R.mipmap.icon_full);
            iPlayerViewCallback.setVideoCanvasRatio(2);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            baiduVideoView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            bLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getWindowWidth() {
        // Measured on each call, so after a rotation it returns the current width, whereas the
        // windowWidth field keeps the first reading.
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

    /**
     * 播放器返回按钮
     */
    @Override
    public void getBack() {
        // Sends the player's back button through onBackPressed, so the player is destroyed the
        // same way as with the system key.
        onBackPressed();
    }

    @Override
    public void shareToSinaWeibo() { // 新浪微博
        // The same null guard appears in each share target below. Each one hands the stored detail
        // entity to its platform method.
        if(curDetailsData != null){
            shareInfoToSina(curDetailsData);
        }
    }

    @Override
    public void shareToQQ() {// QQ好友
        if(curDetailsData != null){
            shareInfoToQQ(curDetailsData);
        }
    }

    @Override
    public void shareToQZone() {// QQ空间
        if(curDetailsData != null){
            shareInfoToQzone(curDetailsData);
        }
    }

    @Override
    public void shareToWechar() {// 微信好友
        if(curDetailsData != null){
            // WeChat friends and Moments share one method. The boolean chooses the scene: true for
            // a session, false for the timeline.
            shareInfoToWechar(curDetailsData,true);
        }
    }

    @Override
    public void shareToWxcircle() {// 微信朋友圈
        if(curDetailsData != null){
            shareInfoToWechar(curDetailsData,false);
        }
    }

    // ———————————————————————————————————————————————————————
    // 发送获取节目信息，和评论请求
    public void getPlayData() {
        // Shows a toast when the id is -1. The two requests below are sent in either case.
        if(reid == -1){
            Toast.makeText(VerticalVideoPlayerActivity.this,"\u83b7\u53d6\u8282\u76ee\u4fe1\u606f\u9519\u8bef",Toast.LENGTH_SHORT).show();
        }
        // 发送获取视频信息 的请求
        new StageDetailModel(VideoPlayerHandler).getStageDetail(reid);
        // 发送获取视频的评论列表 的请求
        new StageCommentlistModel(VideoPlayerHandler).getStageCommentlist(reid,1,Integer.MAX_VALUE);
    }

    /**
     * @param： 判断是否是WI-FI 连接网络
     * */
    private boolean isWifiConnected(Context context) {
        // Returns true when the Wi-Fi adapter state is WIFI_STATE_ENABLED. That is the radio
        // state, not whether a network is joined. A null context gives false.
        if (context != null) {
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = mWifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理，获取节目信息，获取评论，点赞，等等消息
     *
     */
    private Handler VideoPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_STAGE_DETAIL_SUCCEED:  // 获取节目信息成功
                    // Stored first so the share callbacks become active. Then the introduction is
                    // filled and the whole entity is handed to the player to start.
                    curDetailsData = (VideoStandardEntity) msg.obj;
                    tv_details.setText(curDetailsData.getAbout());// 节目介绍
                    // 开始播放
                    iPlayerViewCallback.startPlay(curDetailsData);
                    break;
                case MSG_STAGE_DETAIL_FAILURE:  // 获取节目信息失败
                    // A failure message with no obj falls back to the generic request-failure
                    // string. Otherwise the obj's text is shown.
                    if(msg.obj == null){
                        Toast.makeText(VerticalVideoPlayerActivity.this,getResources().getString(R.string.data_request_failure),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(VerticalVideoPlayerActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_STAGE_COMMENTLIST_SUCCEED:  // 获取评论列表成功
                    // An unchecked cast: the model is expected to post an ArrayList of comment
                    // items as obj.
                    commentLists = (ArrayList<StageCommentListItem>) msg.obj;
                    setCommentListDate(commentLists);
                    break;
                case MSG_STAGE_COMMENTLIST_FALLURE:  // 获取评论列表失败

                    break;

            }
        }
    };


    // ———————————————————————————————————————————————————————
    // 微博分享，回调
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Error codes 0, 1 and 2 map to success, cancel and failure toasts. Any other code, or
            // a null response, shows nothing.
            switch (baseResp.errCode) {
                case 0: // 成功
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                    break;
                case 1: // 取消
                    Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                    break;
                case 2: // 失败
                    Toast.makeText(this,
                            getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * QQ分享回调类
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(VerticalVideoPlayerActivity.this,R.string.weibosdk_demo_toast_share_success,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(VerticalVideoPlayerActivity.this,R.string.weibosdk_demo_toast_share_failed,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(VerticalVideoPlayerActivity.this,R.string.weibosdk_demo_toast_share_canceled,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到新浪微博
     * @param curDetailsData
     */
    private void shareInfoToSina(VideoStandardEntity curDetailsData) {
        if(mWeiboShareAPI != null){
            Toast.makeText(this,"\u6b63\u5728\u542f\u52a8\u5fae\u535a",Toast.LENGTH_SHORT).show();
            String shareUrl = curDetailsData.getVideosrc();
            String videoImgUrl = curDetailsData.getVideoimgsrc();
            String title =  curDetailsData.getTitle();
            String desc =  curDetailsData.getAbout();

            WebpageObject mediaObject = new WebpageObject();
            // The thumbnail is the app logo decoded from resources, not the video image. Title and
            // description come from the entity.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            mediaObject.setThumbImage(thumb);
            mediaObject.title = title;
            mediaObject.actionUrl = "https://www.baidu.com/";
            mediaObject.description = desc;
            // identify gets a fresh random UUID, and the transaction below gets the current time
            // in milliseconds, so every share request is distinct.
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.defaultText = "Webpage \u9ed8\u8ba4\u6587\u6848";

            TextObject textObject = new TextObject();
            textObject.text = title;

            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            weiboMultiMessage.mediaObject = mediaObject;// 网页
            weiboMultiMessage.textObject = textObject;// 内容

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMultiMessage;

            // A false return means the request could not be sent, so the failure toast appears at
            // once. Otherwise the result arrives later in onResponse.
            if (!mWeiboShareAPI.sendRequest(this, request)) {
                Toast.makeText(this, getText(R.string.weibosdk_demo_toast_share_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 分享到 QQ好友
     */
    private void shareInfoToQQ(VideoStandardEntity curDetailsData) {
        if(mTencent != null){
            String videoImgUrl = curDetailsData.getVideoimgsrc();
            String title =  curDetailsData.getTitle();
            String desc =  curDetailsData.getAbout();
            final Bundle params = new Bundle();
            // Default-type QQ share: title, summary and image URL come from the entity, and the
            // target address is fixed.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 标题
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,desc );// 摘要 描述
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, videoImgUrl);// 图片
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.stage-share.example");// 用户点击该分享时跳转到的目标地址
            mTencent.shareToQQ(this, params, new ShareUiListener());
        }
    }

    /**
     * 分享到 QQ空间
     * @param curDetailsData
     */
    private void shareInfoToQzone(VideoStandardEntity curDetailsData) {
        if(mTencent != null){
            String videoImgUrl = curDetailsData.getVideoimgsrc();
            String title =  curDetailsData.getTitle();
            String desc =  curDetailsData.getAbout();

            // Qzone image-text shares take a list of image URLs. Here the list holds just the one
            // video image.
            ArrayList<String> imageList = new ArrayList<String>();
            imageList.add(videoImgUrl);
            Bundle params = new Bundle();
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE,title);//必填
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);//选填
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.stage-share.example");//必填
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,imageList);
            mTencent.shareToQzone(this, params,  new ShareUiListener());
        }
    }

    /**
     * 评论分享到微信好友或朋友圈
     * @param isWxHaoYou true 为微信好友，false 为朋友圈
     */
    private void shareInfoToWechar(final VideoStandardEntity curDetailsData, final  boolean isWxHaoYou) {
        if(wxapi != null){
            // Runs on a worker thread because the thumbnail is downloaded over the network, and
            // Android does not allow network access on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int WX_THUMB_SIZE = 150;
                    String videoUrl = curDetailsData.getVideosrc();
                    String videoImageUrl = curDetailsData.getVideoimgsrc();
                    String title =  curDetailsData.getTitle();
                    String desc =  curDetailsData.getAbout();

                    try {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = videoUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = desc;
                        Bitmap thumb = BitmapFactory.decodeStream(new URL(videoImageUrl).openStream());
                        // Scaled to exactly 150 by 150 whatever the source aspect ratio is. The
                        // full-size bitmap is recycled once the scaled copy is encoded.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                        msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
                        thumb.recycle();

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // The flag chosen by shareToWechar and shareToWxcircle picks the session
                        // or timeline scene.
                        req.scene = isWxHaoYou ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        wxapi.sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private String buildTransaction(final String type) {
        // Prefixes the current milliseconds with the type: "webpage" and 12345 give
        // "webpage12345". A null type gives the bare number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // ——————————————————————————————————————————————————
    // 展示评论列表
    /**
     *
     * @param commentLists
     */
    private void setCommentListDate(ArrayList<StageCommentListItem> commentLists) {
        // A null list leaves the existing views untouched. A non-null list is rebuilt from
        // scratch, and an empty one leaves only the spacer.
        if(commentLists != null){
            lay_comment.removeAllViews();
            Iterator it = commentLists.iterator();
            while (it.hasNext()){
                StageCommentListItem item = (StageCommentListItem) it.next();
                addCommentView(item);
            }
            // The spacer goes last so the final comment is not hidden under the 60dp comment
            // editor.
            lay_comment.addView(occupyViewOne);
        }
    }

    /**
     * @param item// 添加一个评论布局
     * */
    private void addCommentView( StageCommentListItem item) {
        View commentView = inflater.inflate(R.layout.iten_video_comment, null);
        ImageView iv_headPic = (ImageView) commentView.findViewById(R.id.iv_headPic);
        TextView tv_userName = (TextView) commentView.findViewById(R.id.tv_userName);
        TextView tv_date = (TextView) commentView.findViewById(R.id.tv_date);
        TextView tv_comment = (TextView) commentView.findViewById(R.id.tv_comment);
        CheckBox cb_praise = (CheckBox) commentView.findViewById(R.id.cb_praise);
        TextView tv_praise_count = (TextView) commentView.findViewById(R.id.tv_praise_count);
        ImageUtils.loadingImageCircleUrl(VerticalVideoPlayerActivity.this,item.getHeadimg(),iv_headPic);
        tv_userName.setText(item.getNickname());
        // The value is multiplied by 1000 and passed as a string. The 1000L keeps the product in
        // long arithmetic, because an int product would pass 2147483647 once the value exceeds
        // 2147483.
        tv_date.setText(TimeParser.getStrTimeAllOne("" + item.getDateline() * 1000L));
        tv_comment.setText(item.getContent());
        tv_praise_count.setText(item.getPraisenum()+"");
        // An already praised comment is checked and disabled before the listener is attached
        // below, so this setChecked does not send a praise request.
        if(item.getIspraise() == 1){// 0为没点赞，1为已点赞
            cb_praise.setChecked(true);
            cb_praise.setClickable(false);
            cb_praise.setEnabled(false);
        }
        cb_praise.setOnCheckedChangeListener(onPraiseCheckedChangeListener);
        // The item is stored as the tag so the shared listener can tell which comment was tapped.
        cb_praise.setTag(item);
        lay_comment.addView(commentView);

    }

    /**
     * 判断是否已经点赞了
     * 如果是没点赞，禁用按钮并发送点赞请求
     * 如果是已经点赞过了，不做处理
     * */
    private CompoundButton.OnCheckedChangeListener onPraiseCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Reads the comment back from the tag set in addCommentView.
            StageCommentListItem item = (StageCommentListItem) buttonView.getTag();
            if(item.getIspraise()== 1){// 0为没点赞，1为已点赞

            }else {// 没有点赞
                // 发送点赞请求
                buttonView.setClickable(false);
                buttonView.setEnabled(false);
                Toast.makeText(VerticalVideoPlayerActivity.this,"\u70b9\u8d5e\u8bf7\u6c42\u4e2d",Toast.LENGTH_SHORT).show();;
                new StagePraiseModel(VideoPlayerHandler).requestPraise(item.getCoid(),buttonView);
            }
        }
    };
}
