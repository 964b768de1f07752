/*
 * Plays videoUri on a full-size SurfaceView with a centered play/pause icon. A MediaPlayer is
 * created when the surface is created and released when the surface is destroyed. The view does
 * not register itself on surfaceHolder, so the surface callbacks run only after a caller adds it
 * as that holder's callback. activity and videoUri must be set before the surface appears.
 * togglePlay starts playback, either from onPrepared when autoPlay is set or from a click handler
 * that checks mediaPlayer for null.
 */
package com.demo.app.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

/**
 * 视频播放控件：在自己的SurfaceView上用MediaPlayer播放videoUri，中间的按钮切换播放/暂停
 */
public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    public interface VideoPlayerCallback {
    }

    public Activity activity;
    public ImageView playButton;
    public Uri videoUri;
    public boolean autoPlay;
    public SurfaceHolder surfaceHolder;
    public VideoPlayerCallback callback;
    MediaPlayer mediaPlayer;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        surfaceHolder = surfaceView.getHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a new player, so playback starts over after the surface is
        // recreated.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Right after preparation the player is not playing, so togglePlay starts it and
                // shows the pause icon.
                if (autoPlay) {
                    togglePlay();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(activity, videoUri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.release();
        // Nulling the field after release makes the click listener's null check skip taps, and the
        // icon goes back to play to match.
        mediaPlayer = null;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /** 播放中则暂停，否则开始播放 */
    void togglePlay() {
        // Needs a non-null mediaPlayer.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            mediaPlayer.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }
}
