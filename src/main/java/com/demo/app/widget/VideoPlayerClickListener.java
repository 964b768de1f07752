/*
 * Toggles a VideoPlayerView between play and pause when clicked.
 */
package com.demo.app.widget;

import android.view.View;

/**
 * 播放按钮：切换播放/暂停
 */
public class VideoPlayerClickListener implements View.OnClickListener {

    private final VideoPlayerView playerView;

    public VideoPlayerClickListener(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // The player exists only between surface creation and surface destruction; a tap outside
        // that time does nothing.
        if (playerView.mediaPlayer != null) {
            playerView.togglePlay();
        }
    }
}
