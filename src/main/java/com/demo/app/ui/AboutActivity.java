/*
 * Shows the app's version screen: the version name comes from the application object's package
 * info and fills a format string, and the back icon finishes the activity.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.demo.app.AppContext;
import com.sjin.sign.demo.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The cast requires the application class to be AppContext, or it throws
        // ClassCastException.
        AppContext appContext = (AppContext) getApplication();
        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        // versionName fills the placeholder in the about_version string resource.
        versionText.setText(getString(R.string.about_version, appContext.getPackageInfo().versionName));
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
