/*
 * Shows the page named by the intent's "url" extra in a ProgressWebView with JavaScript enabled.
 * The title bar always shows the fixed text set here. The back layout closes the screen.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.demo.app.common.StringUtils;
import com.demo.app.widget.ProgressWebView;
import com.sjin.sign.demo.R;

public class WebActivity extends Activity {
    private ProgressWebView webView;
    private String url = "";
    private String title = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent =this.getIntent();
        url = intent.getStringExtra("url");
        // Both extras may be null when the starting intent does not supply them.
        title = intent.getStringExtra("name");

        webView = (ProgressWebView)findViewById(R.id.web_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Any exception from truncating is printed and ignored, leaving title as the raw extra.
        try {
            title = StringUtils.truncate(title,12);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.tv_title)).setText("详情");

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.iv_backlist);
        backLayout.setOnClickListener(backClickListener);//返回上一层事件

        // Without a url, neither the client nor a load is set, so the view stays empty.
        if(url!=null){
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load clicked links itself instead of
                    // passing them to another app.
                    return false;
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * A field initializer, so it is assigned when the activity is constructed and is already set
     * when onCreate attaches it.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    WebActivity.this.finish();
                    break;
            }
        }
    };

}
