/*
 * Offers account login, registration, guest entry and third-party login through the QQ, Weibo and
 * WeChat SDKs. For QQ and Weibo it runs the SDK authorization, fetches the profile from the
 * provider, then calls ThirdLoginUserModel with the provider's user id and the device ID. The
 * model replies on qqLoginHandler or weiboLoginHandler. When the reply asks for a profile update,
 * the matching modify method sends the saved nickname, avatar and city with the token from
 * MyApplication.userInfo. A success in either step sets the login type and opens the main screen.
 * isQQLogin records which SDK was last started, so onActivityResult routes the returned data to
 * it.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.QQuserInfoEntity;
import com.brarano.daiyustage.entity.WeiboUserinfoEntity;
import com.brarano.daiyustage.model.ThirdLoginUserModel;
import com.brarano.daiyustage.model.WBserverModel;
import com.brarano.daiyustage.utils.AccessTokenKeeper;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserLoginAllActivity extends BaseCompatActivity {


    @ViewInject(R.id.bt_to_registerview)
    private Button register;
    @ViewInject(R.id.bt_to_loginview)
    private Button login;
    @ViewInject(R.id.bt_weibo_login)
    private Button weiboLogin;
    @ViewInject(R.id.bt_wechat_login)
    private Button wechatLogin;
    @ViewInject(R.id.bt_qq_login)
    private Button qqLogin;
    @ViewInject(R.id.tv_randomlook)
    private TextView randomLook;
    /**
     * Created in initTencent and again in toQQlogin before each QQ login; the login listener
     * stores the open id and token in it.
     */
    private Tencent mTencent;
    private IUiListener loginUiListener;
    public final static String APP_ID = "YOUR_QQ_APP_ID";
    private IUiListener userInfoListener;
    /**
     * Set on each QQ or Weibo click, and onActivityResult uses it to choose which SDK gets the
     * result. A WeChat click leaves it unchanged.
     */
    private boolean isQQLogin = false;
    /**
     * Profile parsed from the provider, kept for the modify step in case the server asks for it.
     */
    private QQuserInfoEntity qQuserInfoEntity = null;
    private WeiboUserinfoEntity weibouserInfo = null;
    /**
     * Set by the Weibo auth callback; its uid identifies the user to the app server.
     */
    private Oauth2AccessToken mAccessToken = null;
    //获取用户信息需要传到服务器端
    private WBserverModel.OnGetresultListener wbGetresultListener;
    /**
     * Kept in a field because authorizeCallBack in onActivityResult must reach the same handler
     * that started authorization.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_all);
        x.view().inject(this);
        // Both listener sets must exist before any login click, since the SDK callbacks refer to
        // them.
        initTencent();
        initWbserverListener();
    }

    private void initWbserverListener() {
        // Runs once WBserverModel has fetched the Weibo profile. It parses the JSON, then logs in
        // to the app server passing 3 and the Weibo uid, with replies going to weiboLoginHandler.
        wbGetresultListener = new WBserverModel.OnGetresultListener() {
            @Override
            public void sendResult(String result) {
                Log.e("demokey", "sendResult:weibo " + mAccessToken.getUid());
                weibouserInfo = new Gson().fromJson(result, WeiboUserinfoEntity.class);
                Log.e("demoweibouserinfo", "sendResult: " + result);
                ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(weiboLoginHandler);
                thirdLoginUserModel.thirdLoginUser(3, mAccessToken.getUid(),
                        MyApplication.DEVICE_ID, 2);
            }
        };
    }

    /**
     * Needs MyApplication.userInfo and qQuserInfoEntity to be set. It is called only from
     * qqLoginHandler when the server answers with MSG_USER_TOMODIFYUSERINFO.
     */
    private void modifyUserInfoqq() {
        ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(qqLoginHandler);
        thirdLoginUserModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(),
                qQuserInfoEntity.getNickname(), qQuserInfoEntity.getFigureurl_qq_1(),qQuserInfoEntity.getCity());
    }
    /**
     * Needs MyApplication.userInfo and weibouserInfo to be set; it sends the Weibo name, large
     * avatar and city.
     */
    private void modifyUserInfoweibo() {

        ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(weiboLoginHandler);
        thirdLoginUserModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(),
                weibouserInfo.getName(), weibouserInfo.getAvatar_large(),weibouserInfo.getCity());
    }

    /**
     * Either a direct login success or a successful profile update opens the main screen with QQ
     * as the login type; both failures only show a message.
     */
    Handler qqLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ThirdLoginUserModel.MSG_USER_LOGIN_SUCCEED:
                    toMainView(MyApplication.QQLOGIN);
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_FAILURE:
                    Toast.makeText(UserLoginAllActivity.this, getResources().getString(R.string.thirdloginfailure), Toast.LENGTH_SHORT).show();
                    break;
                case ThirdLoginUserModel.MSG_USER_TOMODIFYUSERINFO:
                    modifyUserInfoqq();
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED:
                    toMainView(MyApplication.QQLOGIN);
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE:
                    Toast.makeText(UserLoginAllActivity.this, getResources().getString(R.string.thirdlogin_modifyuserinfo_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the same codes as qqLoginHandler, with Weibo as the login type and the Weibo profile
     * used for the modify step.
     */
    Handler weiboLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ThirdLoginUserModel.MSG_USER_LOGIN_SUCCEED:
                    toMainView(MyApplication.WEIBOLOGIN);
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_FAILURE:
                    Toast.makeText(UserLoginAllActivity.this, getResources().getString(R.string.thirdloginfailure), Toast.LENGTH_SHORT).show();
                    break;
                case ThirdLoginUserModel.MSG_USER_TOMODIFYUSERINFO:
                    modifyUserInfoweibo();
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED:
                    toMainView(MyApplication.WEIBOLOGIN);
                    break;
                case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE:
                    Toast.makeText(UserLoginAllActivity.this, getResources().getString(R.string.thirdlogin_modifyuserinfo_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void toMainView(int loginType) {
        // Stores the login type globally before opening the main screen. This activity is not
        // finished.
        MyApplication.loginType = loginType;
        Intent intent = new Intent(UserLoginAllActivity.this,MainViewOriginalActivity.class);
        startActivity(intent);
    }

    private void initTencent() {
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());

        loginUiListener = new IUiListener() {
            @Override
            public void onComplete(Object value) {
                Log.e("demoqqdegnlu", "onComplete: ");
                System.out.println("有数据返回..");

                // A null result ends the flow without requesting the profile.
                if (value == null)
                    return;
                JSONObject jo;
                try {
                    jo = (JSONObject) value;
                    int ret = jo.getInt("ret");
                    System.out.println("ret=" + ret);
                    // Only ret 0 stores the open id and token. On other values or a JSON error,
                    // the profile request below still runs with whatever token mTencent already
                    // holds.
                    if (ret == 0) {
                        Toast.makeText(UserLoginAllActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        String openID = jo.getString("openid");
                        String accessToken = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        mTencent.setOpenId(openID);
                        Log.e("demokey", "sendResult:qq " + openID);
                        mTencent.setAccessToken(accessToken, expires);

                    }
                } catch (Exception e1) {
                }

                UserInfo info = new UserInfo(UserLoginAllActivity.this, mTencent.getQQToken());
                info.getUserInfo(userInfoListener);

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };

        // Parses the QQ profile into qQuserInfoEntity, then logs in to the app server passing 2
        // and the QQ open id. The flow continues in qqLoginHandler.
        userInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                qQuserInfoEntity = new Gson().fromJson(o.toString(), QQuserInfoEntity.class);
                Log.e("demoqq", "onComplete: " + "userinfo" +o.toString()+"-----------------" + qQuserInfoEntity.getFigureurl_qq_1());
                ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(qqLoginHandler);
                thirdLoginUserModel.thirdLoginUser(2, mTencent.getOpenId(),
                        MyApplication.DEVICE_ID, 2);
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(UserLoginAllActivity.this, "qq账号登陆失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        };
    }

    /**
     * Bound by xUtils to the six listed views once inject runs in onCreate.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.bt_to_registerview, R.id.bt_to_loginview, R.id.bt_qq_login
                    , R.id.bt_wechat_login, R.id.bt_weibo_login, R.id.tv_randomlook})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_to_registerview:
                toRegisteView();
                break;
            case R.id.bt_to_loginview:
                toLoginView();
                break;
            case R.id.bt_qq_login:
                isQQLogin = true;
                toQQlogin();
                break;
            case R.id.bt_wechat_login:
                toWxLogin();
                break;
            case R.id.bt_weibo_login:
                isQQLogin = false;
                toWeiBoLogin();
                break;
            case R.id.tv_randomlook:
                toMainViewforVisitor();
                break;
            default:
                break;
        }

    }

    /**
     * Guest entry opens the main screen without setting MyApplication.loginType.
     */
    private void toMainViewforVisitor() {
        Intent intent = new Intent(UserLoginAllActivity.this, MainViewOriginalActivity.class);
        startActivity(intent);
    }

    private void toWeiBoLogin() {

        /**
         * 创建Weibo实例
         */
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // The app key, redirect address and scope list set up the authorization. The handler is
        // stored for onActivityResult.
        mSsoHandler = new SsoHandler(UserLoginAllActivity.this, mAuthInfo);


        /*
        SSO 授权
         */
        mSsoHandler.authorize(new AuthListener());

    }

    /**
     * Receives Weibo authorization results. Only a valid session continues the flow; cancel and
     * errors do nothing.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            //授权完成，解析Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);

            // With a valid token, it saves the token, asks WBserverModel for the profile by token
            // and uid, and attaches wbGetresultListener to receive the result.
            if (mAccessToken.isSessionValid()) {
                //保存Token

                AccessTokenKeeper.writeAccessToken(UserLoginAllActivity.this, mAccessToken);
                WBserverModel wbmodel = new WBserverModel(null);
                wbmodel.getUserInfo(mAccessToken.getToken(), mAccessToken.getUid());
                wbmodel.setOnGetresultListener(wbGetresultListener);

            } else {
                String code = bundle.getString("code", "");
            }


        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out of QQ only when mTencent exists and has a valid session.
        qqLogout();


    }

    private void qqLogout() {
        if (mTencent != null && mTencent.isSessionValid()) {
            mTencent.logout(this);
        }
    }

    private void toWxLogin() {
        // The API object is kept in MyApplication.api. The request asks for the snsapi_userinfo
        // scope with a fixed state value.
        MyApplication.api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        MyApplication.api.sendReq(req);

    }

    private void toQQlogin() {
        // Creates the instance again before logging in with scope all; the result returns through
        // onActivityResult.
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
        mTencent.login(this, "all", loginUiListener);
    }

    private void toLoginView() {
        startActivity(new Intent(this, UserLoginActivity.class));

    }

    private void toRegisteView() {
        startActivity(new Intent(this, UserRegisterActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The two checks never both pass. With isQQLogin set, the data goes to the QQ login
        // listener; otherwise it goes to the Weibo handler, if a Weibo login was started.
        if (isQQLogin){
            Tencent.onActivityResultData(requestCode, resultCode, data, loginUiListener);
        }
        if (mSsoHandler != null && !isQQLogin) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
