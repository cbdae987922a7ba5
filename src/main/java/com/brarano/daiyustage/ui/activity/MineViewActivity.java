/*
 * Shows the signed-in user's profile from MyApplication.userInfo and sends taps on to the login,
 * nickname, collection, settings and download screens. Changing the head image runs a chain of
 * steps. A popup offers camera or gallery, and the chosen image goes to a system crop activity
 * that writes a 1000x1000 JPEG to MyApplication.imageUri. onActivityResult then uploads that file
 * through ModifyUserInfoModel. The model answers through handler: on upload success it submits the
 * returned image value with the user's other info, and on the final reply it redraws the head
 * image and closes the progress popup.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.ModifyUserInfoModel;
import com.brarano.daiyustage.ui.view.CircularImage;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.PhotoHelper;
import com.brarano.daiyustage.utils.ProgressBarForLoading;
import com.brarano.daiyustage.utils.ToastHelper;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：.我的
 */
@ContentView(R.layout.activity_mineview)
public class MineViewActivity extends BaseCompatActivity {

    @ViewInject(R.id.img_back)
    private ImageView back;

    @ViewInject(R.id.fl_headicon)
    private FrameLayout headiconFramlayout;

    @ViewInject(R.id.img_headicon)
    private CircularImage headicon;
    @ViewInject(R.id.mineview_nickname)
    private TextView nickName;

    @ViewInject(R.id.ll_myconcerned)
    private LinearLayout myConcerned;

    @ViewInject(R.id.ll_setting)
    private LinearLayout settingLayout;

    @ViewInject(R.id.tv_userid)
    private TextView userId;

    @ViewInject(R.id.tv_jewel)
    private TextView jewel;

    /**
     * Set by toUploadImg before an upload starts; the handler's upload-success case calls
     * thirdLoginModifyUserinfo on this same instance, so it is non-null whenever that case follows
     * an upload started here.
     */
    private ModifyUserInfoModel model;

    /**
     * Created by showPopupWindowProgress when an upload starts and dismissed by the handler on
     * upload failure or on either reply to the info update, so after an upload success it stays
     * visible until the second request answers; the handler null-checks it for messages that
     * arrive before any upload.
     */
    private ProgressBarForLoading progressbar;


    private View view = null;

    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the @ViewInject fields and the @Event click handler, and initView reads
        // those fields, so it must run first.
        x.view().inject(this);
        initView();
    }

    /**
     * Copies the cached user fields into the views, and does nothing when no user info is loaded,
     * which leaves the layout's defaults; it runs from onCreate and again from onResume, so a
     * nickname edited in another screen shows on return.
     */
    private void initView() {
        if (MyApplication.userInfo != null) {
            ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
            Log.e("devlogcache", "initView: " + MyApplication.userInfo.getHeadimg());
            // A null nickname leaves the previous text in place instead of showing null.
            if (MyApplication.userInfo.getNickname() != null) {
                nickName.setText(MyApplication.userInfo.getNickname());
            }
            Log.e("devloguid", "initView: " + MyApplication.userInfo.getUid());
            // Concatenating with an empty string turns the value into text before it reaches
            // setText.
            userId.setText(MyApplication.userInfo.getUid() + "");
            jewel.setText(MyApplication.userInfo.getJewel() + "");
        }

    }

    /**
     * One handler serves all six views listed in the annotation; a view added here needs a
     * matching case below, or it falls to default and does nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_back, R.id.fl_headicon, R.id.mineview_nickname, R.id.ll_myconcerned, R.id.ll_setting, R.id.ll_mycache})
    private void onClick(View view) {
        Log.e("devlog", "onClick: ");
        switch (view.getId()) {

            case R.id.img_back:
                finish();
                break;

            // Editing the head image or nickname requires login; signed-out users are sent to
            // UserLoginAllActivity instead.
            case R.id.fl_headicon:
                if (!MyApplication.isLogin()) {
                    Intent intent = new Intent(this, UserLoginAllActivity.class);
                    startActivity(intent);
                } else {
                    showPopupWindow();
                }
                break;

            case R.id.mineview_nickname:
                if (!MyApplication.isLogin()) {
                    Intent intent = new Intent(this, UserLoginAllActivity.class);
                    startActivity(intent);
                } else {
                    toModifyNickNameView();
                }
                break;


            // toMyconcerned does its own login check and shows a toast instead of opening login,
            // while settings and the download list open without any check.
            case R.id.ll_myconcerned:
                toMyconcerned();
                break;

            case R.id.ll_setting:
                toSettingActivity();
                break;


            case R.id.ll_mycache:
                startActivity(new Intent(this,DownloadListActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Shows the progress popup, then hands the file behind imageUri to a new ModifyUserInfoModel
     * whose replies come to handler; imageUri.getPath() is used directly as a file path, so the
     * URI must name a local file.
     */
    private void toUploadImg(Uri imageUri, String filename) {
        showPopupWindowProgress();
        model = new ModifyUserInfoModel(handler);
        model.upLoadHeadIcon(new File(imageUri.getPath()), filename);
        Log.e("devlogpath", "toUploadImg: "+imageUri.toString()+"------"+filename);
    }


    /**
     * Created with the activity on the main thread, so the toasts and view changes here run on the
     * UI thread; an upload success does not end the flow but starts a second request that carries
     * msg.obj as the new image value, with the current token, nickname and city code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 头像上传成功，提交用户信息
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_SUCCESS:
                    Log.e("devloghandler", "handleMessage: "+msg.obj.toString());
                    Toast.makeText(MineViewActivity.this,getResources().getString(R.string.thirdlogin_modifyuserinfo_uploadfile_success),Toast.LENGTH_SHORT).show();
                    // msg.obj is read with toString, so a message with this code must carry a
                    // non-null object.
                    model.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(),MyApplication.userInfo.getNickname(),msg.obj.toString(),MyApplication.userInfo.getCitycode());
                    break;

                // 头像上传失败
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_FAILED:
                    Toast.makeText(MineViewActivity.this, getResources().getString(R.string.thirdlogin_modifyuserinfo_uploadfile_fail), Toast.LENGTH_SHORT).show();
                    if(progressbar!=null){
                        progressbar.dismiss();
                    }
                    break;

                // 用户信息修改成功
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED:
                    // Redraws the head image from the value now held in MyApplication.userInfo.
                    ImageUtils.loadingImageCircleUrl(MineViewActivity.this,MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
                    Toast.makeText(MineViewActivity.this,getResources().getString(R.string.thirdlogin_modifyuserinfo_success),Toast.LENGTH_SHORT).show();
                    if(progressbar!=null){
                        progressbar.dismiss();
                    }
                    break;
                // 用户信息修改失败
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE:
                    Toast.makeText(MineViewActivity.this,getResources().getString(R.string.thirdlogin_modifyuserinfo_failure),Toast.LENGTH_SHORT).show();
                    if(progressbar!=null){
                        progressbar.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * PhotoHelper is given headicon and shows pop_choosephoto; each choice launches its picker and
     * then dismisses the popup. Camera results come back with code 999 and gallery results with 2,
     * and onActivityResult sends each one on to cropping.
     */
    private void showPopupWindow() {
        final PhotoHelper photoHelper = new PhotoHelper(MineViewActivity.this, headicon);
        photoHelper.showPopupWindow(R.layout.pop_choosephoto);
        photoHelper.setOnPopupWindowClickListener(new PhotoHelper.PopupWindowClickListener() {
            @Override
            public void takePhoto() { //拍照
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes the full picture to MyApplication.imageUri, which the 999
                // branch then crops in place.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MyApplication.imageUri);

                startActivityForResult(intent, 999);
                photoHelper.dissmiss();
            }

            @Override
            public void choosePhoto() {//相册
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MyApplication.imageUri);
                startActivityForResult(intent, 2);
                photoHelper.dissmiss();
            }
        });
    }


    /**
     * Overwrites any earlier progress reference, so only the newest popup is the one the handler
     * dismisses.
     */
    private void showPopupWindowProgress() {
        progressbar = new ProgressBarForLoading(this, headicon);
        progressbar.showPopupWindow(R.layout.view_progress);
    }

    private void toModifyNickNameView() {
        Intent intent = new Intent(this, ModifyNicknameActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * The request codes form two chains: gallery 2 then crop 4, and camera 999 then crop 3. Codes
     * 3 and 4 both end in the same upload of MyApplication.imageUri as icontemp.jpg. Each branch
     * tests its code on its own, so only one matches a given result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册选图后裁剪
        if(requestCode==2){
            Log.e("devlogImgView", "xiangce1: ");
            // RESULT_OK is tested first, so data is only dereferenced after a successful pick; a
            // cancelled pick or a missing URI ends here without cropping.
            if (resultCode == RESULT_OK&&data.getData()!=null) {
                if(resultCode== RESULT_OK) {
                    // Crops the picked image and asks for the output in imageUri, square
                    // 1000x1000, answering with code 4.
                    cropImageUri(data.getData(), 1, 1, 1000, 1000, 4);
                }
            }

        }
        // Unlike code 3, this path also requires MyApplication.imageUri to be non-null before
        // uploading.
        if (requestCode == 4 && MyApplication.imageUri!=null) {
            Log.e("devlogImgView", "xiangce1: ");
            if (resultCode == RESULT_OK) {
                Log.e("devlogImgView", "onActivityResult: "+MyApplication.imageUri.toString());
                // Shows the head image still stored in userInfo while the upload runs; the handler
                // redraws it after the update succeeds.
                ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
                Log.e("devlogcache", "onActivityResult: " + MyApplication.userInfo.getHeadimg());
                toUploadImg(MyApplication.imageUri, "icontemp.jpg");

            }
        }
        // 拍照后裁剪
        if (requestCode == 999) {
            Log.e("devlogImgView", "paizhao1: ");
            if(resultCode==RESULT_OK){
                // Crops the camera file in place, since both the input and the output are
                // MyApplication.imageUri.
                cropImageUri( MyApplication.imageUri, 1, 1, 1000, 1000, 3);
            }
        }
        if (requestCode == 3) {
            Log.e("devlogImgView", "paizhao2: ");
            if (resultCode == RESULT_OK) {
                ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
                Log.e("devlogcache", "onActivityResult: " + MyApplication.userInfo.getHeadimg());
                toUploadImg(MyApplication.imageUri, "icontemp.jpg");
            }
        }


    }

    /**
     * aspectX:aspectY sets the frame shape and outputX by outputY sets the pixel size, so 1, 1,
     * 1000, 1000 gives a square 1000x1000 image. With return-data false the result is written to
     * MyApplication.imageUri as JPEG instead of coming back in the intent, which is why the crop
     * branches read that URI and ignore data.
     */
    private void cropImageUri(Uri uri, int aspectX, int aspectY,
                              int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyApplication.imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }


    private void toMyconcerned() {
        if(MyApplication.isLogin()){
            Intent intent=new Intent(this, CollectionActivity.class);
            startActivity(intent);
        }else {
            ToastHelper.toastForLongtime(this,getResources().getString(R.string.notlogin));
        }
    }

    private void toSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

}
