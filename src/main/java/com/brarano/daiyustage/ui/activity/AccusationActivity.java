/*
 * Screen for typing and sending a report text. xUtils sets the layout and fills the annotated
 * views in onCreate, and routes clicks on the back and send views to onClick. Sending creates an
 * AccusationModel bound to accusationHandler. On success the handler shows a toast and closes the
 * screen. On failure it only shows a toast, so the text stays in place for another try.
 */
package com.brarano.daiyustage.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.AccusationModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_accusation)
public class AccusationActivity extends BaseCompatActivity{

    @ViewInject(R.id.img_back)
    private ImageView back;//返回

    @ViewInject(R.id.et_content)
    private EditText content;//内容


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills the @ViewInject fields; content is null
        // until this runs.
        x.view().inject(this);

    }

    @Event(type = View.OnClickListener.class,value = {R.id.img_back,R.id.tv_send})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_send:
                toCommite();
                break;
        }
    }

    /*
   * 提交内容
   * */
    private void toCommite() {
        String con = content.getText().toString();

        // Text that is only whitespace counts as empty, so "   " shows the not-empty toast and
        // sends nothing.
        if (con ==null||con.trim().length()==0){
            //非空提示
            Toast.makeText(this,getResources().getString(R.string.setting__notnull),Toast.LENGTH_SHORT).show();
        }else{
            AccusationModel accusationModel = new AccusationModel(accusationHandler);
            // Sends type 1 and the current user's auth token with the text, so
            // MyApplication.userInfo must already be set when the user taps send.
            accusationModel.commitAccusation(con,1, MyApplication.userInfo.getUser_auth_token());
        }
    }


    /**
     * Built during construction on the main thread, so model results are handled on the thread
     * where toasts and finish can run.
     */
    private  Handler accusationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AccusationModel.MSG_COMMITEACCUSATION_SUCCESS://举报成功
                    Toast.makeText(AccusationActivity.this,getResources().getString(R.string.setting_accusation_success),Toast.LENGTH_SHORT).show();
                    AccusationActivity.this.finish();
                    break;
                case AccusationModel.MSG_COMMITEACCUSATION_FAILED://举报失败
                    Toast.makeText(AccusationActivity.this,getResources().getString(R.string.setting_accusation_fail),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
