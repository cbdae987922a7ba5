/*
 * Base activity that adds each screen to AppManager's registry when it is created and removes it
 * when it is destroyed. Every screen extending it is therefore tracked from onCreate until
 * onDestroy.
 */
package com.brarano.daiyustage.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brarano.daiyustage.utils.AppManager;

/**
 * 界面基类:把自己登记到 AppManager,退出时移除,以便统一关闭
 */
public class BaseCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
