/*
 * Holds process-wide static state that activities read and write directly: the logged-in user
 * (null means visitor), login type, screen size, device ID and the shared head-icon temp file. At
 * startup it posts a server timestamp request, initializes xUtils with debug logging and reads the
 * device ID. The request's result comes back to appHanlder, which stores the timestamp or shows a
 * network error toast. isUserLogin and isLogin both report only whether userInfo is set.
 */
package com.brarano.daiyustage.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.model.ServersTimeStampModel;
import com.brarano.daiyustage.utils.MyLog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.xutils.x;

public class MyApplication extends Application {


    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//与公众平台相匹配

    public static IWXAPI api;
    /**
     * 登录类型  0:账户登录  1:QQ登录  2:微信登录  3:微博登录  4:游客登录
     */
    public static int loginType = 4;
    //账户登录
    public static final int ACCOUNTLOGIN = 0;
    //QQ登录
    public static final int QQLOGIN = 1;
    //微信登录
    public static final int WECHATLOGIN = 2;
    //微博登录
    public static final int WEIBOLOGIN = 3;
    //游客登录
    public static final int VISITORLOGIN = 4;


    //更新失败
    public static final int MSG_SET_CACHE_TIME_STAMP_FAILURE = 0x0111;
    //更新时间戳成功
    public static final int MSG_SET_CACHE_TIME_STAMP_SUCCEED = 0x0110;
    /**
     * Stays 0 until appHanlder receives the success message, then holds the server timestamp.
     */
    public static long cacheTimeStamp = 0;

    //屏幕的宽度
    public static int windowWidth;
    //屏幕的高度
    public static int windowHeight;
    //下载apk的id
    public static long downloadApkId;
    //用户信息
    public static UserInfoEntity userInfo;
    //应用实例
    protected static MyApplication instance;
    //设备ID
    public static String DEVICE_ID;

    //头像缓存文件的名称
    public final static String filename = "icontemp.jpg";

    /**
     * The URI is a special URI constructed with scheme "file" and 3 forward slashes, such as "file:///sdcard/output.jpg".
     * This file name is parsed by FILE protocol and opened as a normal file.
     * 所以图片URI必须要是file开头
     */
    //头像缓存文件
    public final static Uri imageUri = Uri.parse("file:///sdcard/" + filename);

    /**
     * The success case casts msg.obj to Long and the failure case calls toString on it, so senders
     * must supply a Long and a non-null object respectively.
     */
    public Handler appHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //获取时间戳成功
                case MSG_SET_CACHE_TIME_STAMP_SUCCEED:
                    cacheTimeStamp = (Long) msg.obj;
                    MyLog.i("时间戳获取成功:" + cacheTimeStamp);
                    break;
                //获取时间戳失败
                case MSG_SET_CACHE_TIME_STAMP_FAILURE:
                    Toast.makeText(MyApplication.this, "数据请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    MyLog.e(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * On any uncaught exception it skips the default handling and calls restartApp.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            restartApp();
        }
    };





    @Override
    public void onCreate() {
        super.onCreate();
        // Because the request is posted rather than run here, it executes only after onCreate
        // returns, by which point initXutils3 has already run.
        getCacheTimeStamp();
        //xutils
        initXutils3();
        initHeadicon();
        // ANDROID_ID is read once per process and kept in a static field.
        DEVICE_ID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private void initHeadicon() {

    }

    private void getCacheTimeStamp() {
        appHanlder.post(new Runnable() {
            @Override
            public void run() {
                new ServersTimeStampModel(appHanlder).getServersTimeStamp();
            }
        });
    }


    private void initXutils3() {
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
    }


    /**
     *
     * @return
     *  App的登陆状态  true:已登陆  false:游客状态
     */
    public static boolean isUserLogin() {
        return userInfo != null;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context; the
     * process is then killed so that only the freshly started splash screen survives.
     */
    public void restartApp() {
        Intent intent = new Intent(instance, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * 用来快速判断当前用户是否已经登陆
     */
    public static boolean isLogin () {
        return userInfo != null;
    }
}
