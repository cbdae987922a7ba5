/*
 * Shows the help and feedback screen: after the layout is set, xUtils injects the back image and
 * submit button and wires both to onClick, which closes the activity on back and calls toCommite
 * on submit.
 */
package com.brarano.daiyustage.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brarano.daiyustage.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpFeedbackActivity extends BaseCompatActivity {
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.btn_commite)
    private Button commite;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpfeedback);
        x.view().inject(this);
    }
    /**
     * Only the two listed ids reach this method; the default branch ignores anything else.
     */
    @Event(value = {R.id.img_back,R.id.btn_commite},type = View.OnClickListener.class)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_commite:
                toCommite();
                break;
            default:
                break;
        }
    }
    private void toCommite(){
    }
}
