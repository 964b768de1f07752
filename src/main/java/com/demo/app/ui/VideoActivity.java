/*
 * Plays a remote video in a VideoPlayerView. The URL depends on the logged-in user: user type 3
 * gets the second file, and every other type gets the first. onCreate sets the view's activity,
 * play-button listener, URI and autoplay flag. It then adds the view as its own surface-holder
 * callback and gives it an empty callback object.
 */
package com.demo.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.demo.app.AppContext;
import com.demo.app.bean.UserInfo;
import com.demo.app.widget.VideoPlayerClickListener;
import com.demo.app.widget.VideoPlayerView;
import com.sjin.sign.demo.R;

public class VideoActivity extends AppCompatActivity {
    private AppContext appContext;
    private VideoPlayerView playerView;
    private UserInfo.UserInfoModel userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);
        appContext = (AppContext) this.getApplication();
        userInfo = appContext.loadUserInfo();
        String playUrl = "http://203.0.113.10:8080/upload/001.mp4";
        // The default URL is kept unless the type is exactly 3.
        if (userInfo.getUserType() == 3) {
            playUrl = "http://203.0.113.10:8080/upload/002.mp4";
        }
        playerView = (VideoPlayerView) findViewById(R.id.mp_video);
        playerView.activity = this;
        playerView.playButton.setOnClickListener(new VideoPlayerClickListener(playerView));
        playerView.videoUri = Uri.parse(playUrl);
        playerView.autoPlay = true;
        // Added after the URI and autoplay flag are set, and the view itself receives the surface
        // holder's callbacks.
        playerView.surfaceHolder.addCallback(playerView);
        // no player events are handled here
        playerView.callback = new VideoPlayerView.VideoPlayerCallback() {
        };
    }
}
