/*
 * Launch screen that starts AppService if it is not running, then routes the user. On the first
 * start, recorded by a boolean in the "phone" preferences, it clears the flag and opens
 * GuideActivity at once. Later starts show the splash layout for splashDelay milliseconds. They
 * then open LoginActivity when no session is logged in, TeacherActivity for user type 3, or
 * MainActivity for every other type.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.demo.app.AppContext;
import com.demo.app.AppService;
import com.demo.app.ServiceUtils;
import com.sjin.sign.demo.R;

public class SplashActivity extends Activity {
    
    /** 闪屏显示时间 */
    private final int splashDelay = 3000;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AppContext appContext;
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext)getApplication();
        
        //仅第一次安装时，进入引导页面
        prefs = getSharedPreferences("phone", Context.MODE_PRIVATE);
        boolean firstStart = prefs.getBoolean("firststart", true);
        
        // The service is looked up by its class name as a string, so renaming AppService means
        // changing this string as well.
        if (!ServiceUtils.isServiceRunning(appContext, "com.demo.app.AppService"))
            startService(new Intent(SplashActivity.this, AppService.class));
        
        if(firstStart){
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("firststart", false);
            // commit writes synchronously, so the flag is stored before the guide opens and the
            // next launch skips the guide.
            prefsEditor.commit();
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else { 
            setContentView(R.layout.activity_splash);
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay keeps running after the user leaves, so this check stops
                    // navigation once the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    // 判断是否登录
                    appContext.loadUserSession();
                    Intent intent;
                    if (!appContext.loggedIn) {
                    	intent = new Intent(SplashActivity.this,
                    			LoginActivity.class);
                    } else {
                    	appContext.loadUserSession();
                    	//根据用户类型跳转
                    	userType = appContext.loadUserInfo().getUserType();
                    	// Only type 3 differs; 1, 2, 4 and any other value all open MainActivity.
                    	switch (userType) {
                    	case 1:
                    		intent = new Intent(SplashActivity.this,
                    				MainActivity.class);
                    		break;
                    	case 2:
                    		intent = new Intent(SplashActivity.this,
                    				MainActivity.class);
                    		break;
                    	case 3:
                    		intent = new Intent(SplashActivity.this,
                    				TeacherActivity.class);
                    		
                    		break;
                    	case 4:
                    		intent = new Intent(SplashActivity.this,
                    				MainActivity.class);
                    		break;
                    	default:
                    		intent = new Intent(SplashActivity.this,
                    				MainActivity.class);
                    		break;
                    	}
                    }
    
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so back does not return to
                    // it.
                    SplashActivity.this.finish();
                }
    
            }, splashDelay);
        }

    }
}
