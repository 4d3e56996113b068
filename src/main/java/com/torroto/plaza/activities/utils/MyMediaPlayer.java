package com.torroto.plaza.activities.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torroto.plaza.R;
import com.torroto.plaza.activities.MediaActivity;
import com.torroto.utils.Log;

/**
 * A MediaPlayer that drives a play/stop icon and a loading view. Clicking the icon stops playback.
 */
public class MyMediaPlayer extends MediaPlayer implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    private final MediaActivity parent;
    private final String url;
    private final ImageView icon;
    private final Handler mediaPlayerHandler = new Handler();
    private View loading;

    public MyMediaPlayer(MediaActivity activity, String url, ImageView playImage, View loadingView) {
        super();
        icon = playImage;
        icon.setOnClickListener(this);
        parent = activity;
        this.url = url;
        loading = loadingView;
    }

    /**
     * Runs through a Handler bound to the thread that built this player. prepareAsync() returns at
     * once; onPrepared or onError follows on that thread when the source is ready or has failed.
     */
    private final Runnable mediaPlayerThread = new Runnable() {

        @Override
        public void run() {


            // ---play the audio---
            try {
                setDataSource(url);
                setOnPreparedListener(MyMediaPlayer.this);
                setOnErrorListener(MyMediaPlayer.this);
                prepareAsync();
            } catch (Exception e) {
                Log.e("DE_PLAZA_COM", "Player exception", e);
                loading.setVisibility(View.GONE);
                ActivityUtils.showError(parent, parent.getString(R.string.fileDoesntSupport));
                icon.setVisibility(View.GONE);
                stop();
            }


        }

    };

    @Override
    public void onClick(View v) {
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Calls super.start() because this class's start() only shows the loading view and posts
        // the runnable again.
        super.start();
        icon.setImageResource(R.drawable.stop);
        icon.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loading.setVisibility(View.GONE);
        ActivityUtils.showError(parent, parent.getString(R.string.fileDoesntSupport));
        icon.setVisibility(View.GONE);
        // false: the completion listener runs next and lets go of this player
        return false;
    }

    @Override
    public void release() {
        icon.setImageResource(R.drawable.play);
        icon.setVisibility(View.GONE);
        super.release();
    }

    @Override
    public void reset() {
        icon.setImageResource(R.drawable.play);
        icon.setVisibility(View.GONE);
        super.reset();
    }

    @Override
    public void start() {
        // Playback begins later, once the posted runnable has prepared the source.
        loading.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        mediaPlayerHandler.post(mediaPlayerThread);
    }

    @Override
    public void stop() {
        icon.setImageResource(R.drawable.play);
        icon.setVisibility(View.GONE);
        super.stop();
    }

}
