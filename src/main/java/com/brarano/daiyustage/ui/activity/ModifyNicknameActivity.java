/*
 * Lets a logged-in user change their nickname or head icon and sends the change to the server
 * through ModifyUserInfoModel. The confirm button submits the typed nickname along with the
 * current head image. Tapping the icon starts a chain of activity results: camera or gallery, then
 * a square crop into MyApplication.imageUri, then an upload of that file. modifyUserinfoHandler
 * receives every model result on the UI thread. After an upload succeeds it submits the new image
 * reference, and after a submit succeeds it closes the screen. Without a logged-in user, both
 * actions open the registration page instead.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.ModifyUserInfoModel;
import com.brarano.daiyustage.ui.view.CircularImage;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.PhotoHelper;
import com.brarano.daiyustage.utils.ProgressBarForLoading;

import java.io.File;
import java.io.FileNotFoundException;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifyNicknameActivity extends BaseCompatActivity {

    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.img_headicon)
    private CircularImage headicon;
    @ViewInject(R.id.et_nickname)
    private EditText nickname;
    @ViewInject(R.id.bt_confirm)
    private Button confirm;
    /**
     * Holds the text last read by tomidifyNickName; the upload-success path ignores it and sends
     * the nickname stored in MyApplication.userInfo.
     */
    private String nickName;
    /**
     * Created lazily on the first confirm or the first upload success, then reused; toUploadImg
     * builds its own separate instance with the same handler.
     */
    private ModifyUserInfoModel modifyUserInfoModel;
    /**
     * Replaced on every showPopupWindowProgress call, so the handlers can dismiss only the most
     * recently shown popup.
     */
    private ProgressBarForLoading progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifynickname);
        // Binds the @ViewInject fields and the @Event click method; it must follow setContentView
        // so the views exist, and precede initView, which uses headicon.
        x.view().inject(this);
        initView();
    }


    private void initView() {
        if (MyApplication.userInfo != null) {
            // Draws the stored head image URL as a circle, with the default head icon as
            // placeholder.
            ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
        }
    }

    @Event(value = {R.id.img_back, R.id.bt_confirm, R.id.img_headicon}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bt_confirm:
                if (MyApplication.userInfo == null) {
                    toRegisterView();
                } else {
                    tomidifyNickName();
                }
                break;
            case R.id.img_headicon:
                // Without a logged-in user there is no one to upload the head icon for either
                if (MyApplication.userInfo == null) {
                    toRegisterView();
                } else {
                    showPopupWindow();
                }
                break;
        }
    }


    private void showPopupWindow() {
        final PhotoHelper photoHelper = new PhotoHelper(this, headicon);
        photoHelper.showPopupWindow(R.layout.pop_choosephoto);
        photoHelper.setOnPopupWindowClickListener(new PhotoHelper.PopupWindowClickListener() {
            @Override
            public void takePhoto() {
                // The camera writes the full-size photo to imageUri rather than returning it;
                // request code 999 makes onActivityResult pass that file to the crop step.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定拍照后的Uri地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MyApplication.imageUri);
                //启动拍照
                startActivityForResult(intent, 999);
                photoHelper.dissmiss();
            }

            @Override
            public void choosePhoto() {
                // The gallery result comes back under request code 2, with the picked image's
                // content URI in data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MyApplication.imageUri);
                startActivityForResult(intent, 2);
                photoHelper.dissmiss();
            }
        });
    }

    private void showPopupWindowProgress() {
        progressBar = new ProgressBarForLoading(this, headicon);
        progressBar.showPopupWindow(R.layout.view_progress);
    }


    /**
     * 跳转到注册页面
     */
    private void toRegisterView() {
        Intent intent = new Intent(this, UserRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 修改昵称
     */
    private void tomidifyNickName() {
        //判断输入框是否为空
        nickName = nickname.getText().toString();
        // toString never yields null here, so the trim test is what rejects blank input such as "
        // ".
        if (nickName == null || nickName.trim().length() == 0) {
            Toast.makeText(ModifyNicknameActivity.this, getResources().getString(R.string.verify_nickname_null_tip), Toast.LENGTH_SHORT).show();
        } else {
            if (modifyUserInfoModel == null) {
                modifyUserInfoModel = new ModifyUserInfoModel(modifyUserinfoHandler);
            }
            // Shown before the request goes out; the handler dismisses it on success or failure.
            showPopupWindowProgress();
            // Resends the existing head image with the new nickname, or a fixed string when none
            // is stored, so that only the nickname changes.
            if (MyApplication.userInfo.getHeadimg() != null) {
                modifyUserInfoModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(), nickName, MyApplication.userInfo.getHeadimg(), MyApplication.userInfo.getCitycode());
            } else {
                modifyUserInfoModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(), nickName, "123", MyApplication.userInfo.getCitycode());
            }
        }

    }

//主线程的Handler用于更新UI
    Handler modifyUserinfoHandler = new Handler() {
        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // creates the activity, the main thread; models can post here and the toasts and finish()
        // run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //头像上传成功，再提交用户信息
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_SUCCESS:
                    Toast.makeText(ModifyNicknameActivity.this, ModifyNicknameActivity.this.getResources().getString(R.string.thirdlogin_modifyuserinfo_uploadfile_success), Toast.LENGTH_SHORT).show();
                    if (modifyUserInfoModel == null) {
                        modifyUserInfoModel = new ModifyUserInfoModel(modifyUserinfoHandler);
                    }
                    // Second step of an avatar change: msg.obj carries the uploaded image
                    // reference, which is submitted with the stored nickname and city code; the
                    // resulting SUCCEED message then closes the screen.
                    modifyUserInfoModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(), MyApplication.userInfo.getNickname(), msg.obj.toString(), MyApplication.userInfo.getCitycode());
                    break;

                //头像上传失败
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_FAILED:
                    Toast.makeText(ModifyNicknameActivity.this, ModifyNicknameActivity.this.getResources().getString(R.string.thirdlogin_modifyuserinfo_uploadfile_fail), Toast.LENGTH_SHORT).show();
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    break;
                //修改用户信息成功
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED:
                    Toast.makeText(ModifyNicknameActivity.this, ModifyNicknameActivity.this.getResources().getString(R.string.thirdlogin_modifyuserinfo_success), Toast.LENGTH_SHORT).show();
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    finish();
                    break;

                //修改用户信息失败
                case ModifyUserInfoModel.MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE:
                    Toast.makeText(ModifyNicknameActivity.this, ModifyNicknameActivity.this.getResources().getString(R.string.thirdlogin_modifyuserinfo_failure), Toast.LENGTH_SHORT).show();
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes form two chains: 999 (camera) leads to crop 3, and 2 (gallery) leads
        // to crop 4; both crops write their output to imageUri.
        if (requestCode == 2) {
            Log.e("wangshengImgView", "xiangce1: " );
            // This check and the one two lines down test the same thing.
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    if (resultCode == RESULT_OK) {
                        // Crops the picked image to a 1:1, 1000 by 1000 JPEG saved at imageUri,
                        // and comes back as request 4.
                        cropImageUri(data.getData(), 1, 1, 1000, 1000, 4);
                    }
                }
            }
        }
        if (requestCode == 4) {
            if (MyApplication.imageUri != null) {
                Log.e("wangshengImgView", "xiangce1: " );
                if (resultCode == RESULT_OK) {
                    //裁剪完成
                    Log.e("wangshengImgView", "onActivityResult: "+MyApplication.imageUri.toString());
                    // Redraws headicon from the stored URL, not from the cropped file, and then
                    // uploads the cropped file.
                    ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
                    toUploadImg(MyApplication.imageUri, MyApplication.filename);
                }
            }
        }
        // Request codes are distinct, so at most one branch of this chain or of the checks above
        // runs per result.
        if (requestCode == 999) {
            Log.e("wangshengImgView", "paizhao1: " );
            if (resultCode == RESULT_OK) {
                // The photo is cropped in place, because the crop's input and output are both
                // imageUri.
                cropImageUri(MyApplication.imageUri, 1, 1, 1000, 1000, 3);
            }
        } else if (requestCode == 3) {
            Log.e("wangshengImgView", "paizhao2: " );
            if (resultCode == RESULT_OK) {
                //裁剪完成
                ImageUtils.loadingImageCircleUrl(this, MyApplication.userInfo.getHeadimg(), R.mipmap.mineview_defaultheadicon, headicon);
                toUploadImg(MyApplication.imageUri, MyApplication.filename);
            }
        }
    }

    private void toUploadImg(Uri imageUri, String fileName) {
        // On upload failure the handler dismisses this popup; on upload success it stays up
        // through the follow-up submit.
        showPopupWindowProgress();
        ModifyUserInfoModel uploadModel = new ModifyUserInfoModel(modifyUserinfoHandler);
        // The file is taken from the URI path, for example "/sdcard/icontemp.jpg", and fileName is
        // passed separately as the upload name.
        uploadModel.upLoadHeadIcon(new File(imageUri.getPath()), fileName);
    }


    //裁剪剪切图片
    private void cropImageUri(Uri uri, int aspectX, int aspectY, int outputX,
                              int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 才能出现裁剪的小方框，不然只有放大功能
        // 裁剪框比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("output", MyApplication.imageUri);//URL
        // With return-data false, the crop delivers its result only through the output file, which
        // is why onActivityResult reads imageUri and not the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 头像识别
        startActivityForResult(intent, requestCode);


    }

    /**
     * Returns null when the stream cannot be opened; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
}
