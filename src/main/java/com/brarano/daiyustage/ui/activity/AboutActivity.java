/*
 * Shows the app's label and version name on the About screen. xUtils injects the layout and views,
 * and the back button closes the screen.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brarano.daiyustage.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于:应用名称和版本号
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseCompatActivity {

    @ViewInject(R.id.tv_appname)
    private TextView appName;
    @ViewInject(R.id.tv_version)
    private TextView version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the fields are used below, or appName and version would still
        // be null.
        x.view().inject(this);
        PackageManager pm = getPackageManager();
        appName.setText(pm.getApplicationLabel(getApplicationInfo()));
        try {
            // Flag 0 asks for no extra package data. If the lookup fails, the version text stays
            // as the layout set it.
            String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClick(View view) {
        finish();
    }
}
