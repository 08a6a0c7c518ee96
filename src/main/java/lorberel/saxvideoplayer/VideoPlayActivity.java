/*
 * Plays video full screen, either a playlist passed in a bundle or a single URI from the launching
 * intent. onCreate only resolves the URI and registers for surface callbacks. The MediaPlayer and
 * VideoControllerView are built in setupMediaPlayer once the surface exists; it prepares
 * synchronously and starts playback. The controller drives playback through the listener methods,
 * most of which forward to mediaPlayer and return defaults when it is null. Next and previous
 * change videoIndex and call loadVideo, which reuses the player after a reset. onPrepared picks
 * the orientation from the video's shape.
 */
package lorberel.saxvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lorberel.saxvideoplayer.Model.Video;
import lorberel.saxvideoplayer.Utils.ExtractThumbUtility;
import lorberel.saxvideoplayer.VideoPlayer.ResizeSurfaceView;
import lorberel.saxvideoplayer.VideoPlayer.ScreenUtil;
import lorberel.saxvideoplayer.VideoPlayer.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends Activity implements
        OnCompletionListener,
        OnPreparedListener,
        OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControlListener {

    private String mVideoTitle;
    private View mLoadingView;
    private ResizeSurfaceView videoSurfaceView;
    private View mContentView;

    /**
     * Content URI resolved from the file path, or the raw intent data when no bundle was given.
     */
    private Uri mVideoUri;

    /**
     * Stay 0 until onPrepared sets them. The checks for values above 0 hold off resizing until
     * then.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    VideoControllerView controller;
    /**
     * Set by onCompletion and cleared by start and onPrepared. The controller reads it through
     * isComplete.
     */
    private boolean mIsComplete;
    private String mVideoPath;
    /**
     * Fit mode passed to every resize and zoom. changeScreenSize replaces it.
     */
    private String mScreenSize = ResizeSurfaceView.FIT_SCREEN;
    MediaPlayer mediaPlayer;

    private ImageView playButton;
    FrameLayout playButtonLayout;

    /**
     * Stays empty when the activity is opened with only a URI, so next and previous return without
     * doing anything.
     */
    private List<Video> videos = new ArrayList<>();

    private int videoIndex;


    /**
     * Plays videos[videoIndex]. If no player exists yet, setupMediaPlayer builds, prepares and
     * starts one. Otherwise the existing player is reloaded in place.
     */
    private void loadVideo(){
        mVideoPath = videos.get(videoIndex).getData();
        mVideoTitle= videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this,new File(mVideoPath));
        controller.setVideoTitle(mVideoTitle);
        if(mediaPlayer==null){
            setupMediaPlayer();
            return;
        }
        // MediaPlayer accepts setDataSource only in its idle state, and reset returns it there
        // from playing, paused or completed.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(this,mVideoUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();

    }

    /**
     * Nulls the field after release so the null checks elsewhere treat the player as gone.
     */
    private void resetPlayer() {
        if (mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer =null;
        }
    }

    /**
     * Listeners and the display are attached before the synchronous prepare, then playback starts
     * at once. The controller built here is used later by onPrepared, onCompletion and the tap
     * listener.
     */
    private void setupMediaPlayer() {

        videoSurfaceView.getHolder().addCallback(this);


        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);



        // The controller calls back into this activity for play, seek, zoom, rotation and exit.
        controller= new VideoControllerView.Builder(this,this)
                .withVideoTitle(mVideoTitle)
                .withVideoSurfaceView(videoSurfaceView)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .build((FrameLayout) findViewById(R.id.videoSurfaceContainer));


        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, mVideoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            // The surface is attached before prepare so that decoded frames have somewhere to be
            // drawn.
            mediaPlayer.setDisplay(videoSurfaceView.getHolder());

            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaPlayer.start();
    }


    /**
     * Stores the new fit mode and resizes the surface from the device's pixel size and the video's
     * size.
     */
    @Override
    public void changeScreenSize(String screenSize) {
        mScreenSize = screenSize;
        videoSurfaceView.adjustSize(
                ScreenUtil.getDeviceWidth(this, "pixel"),
                ScreenUtil.getDeviceHeight(this, "pixel"),
                mVideoWidth,
                mVideoHeight,
                mScreenSize);
    }

    @Override
    public void exit() {
        resetPlayer();
        finish();
    }

    /**
     * Returns 0 when there is no player, and getDuration below does the same.
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    // True while portrait is requested; toggleRotateScreen then switches to landscape.
    @SuppressLint("WrongConstant")
    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    /**
     * Wraps to the start. With 3 videos and videoIndex 2, index 3 is out of range, so videoIndex
     * becomes 0 and the first video loads.
     */
    public void loadNextVideo(){
        if(videos.size() == 0){
            return;
        }
        if( (videoIndex+1 < videos.size()) && videos.size() != 0){
            ++videoIndex;
            loadVideo();
        }else {
            videoIndex = 0;
            loadVideo();
        }

    }
    /**
     * Does not wrap. At index 0 it stays at 0 and reloads the first video.
     */
    public void loadPreviousVideo(){
        if(videos.size() == 0){
            return;
        }
        if( (videoIndex-1 >= 0) ){
            --videoIndex;
            loadVideo();
        }else {
            videoIndex = 0;
            loadVideo();
        }

    }


    /**
     * While the controller is locked, or after it has been nulled, back does nothing. Otherwise
     * the player is stopped and released, and the controller is nulled. A later surfaceDestroyed
     * then takes the resetPlayer branch, which finds no player.
     */
    @Override
    public void onBackPressed() {
        if (controller != null) {
            if (!controller.isLocked()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                controller = null;
                super.onBackPressed();
            }
        }
    }

    /**
     * The controller is reset so it can offer a restart. isComplete then reports true.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsComplete = true;
        controller.resetMediaController();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped until the video's size is known. The surface view's current width and height are
        // passed as the video size.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            videoSurfaceView.adjustSize(
                    ScreenUtil.getDeviceWidth(this, "pixel"),
                    ScreenUtil.getDeviceHeight(this, "pixel"),
                    videoSurfaceView.getWidth(),
                    videoSurfaceView.getHeight(),
                    mScreenSize);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        playButton = (ImageView) findViewById(R.id.vidostart);
        playButtonLayout = (FrameLayout) findViewById(R.id.btnlayot);

        // The overlay button resumes playback and hides itself. It relies on the player already
        // existing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.start();
                playButtonLayout.setVisibility(View.INVISIBLE);
            }
        });

        Bundle bundle = getIntent().getBundleExtra("video_info");
        if(bundle !=null){
            // The list comes from a serialized bundle, and video_index chooses the starting entry.
            videos = (List<Video>) bundle.getSerializable("video_list");
            videoIndex = bundle.getInt("video_index");
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle= videos.get(videoIndex).getTitle();
            if(mVideoPath!=null && !mVideoPath.isEmpty()){
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this,new File(mVideoPath));
            } else {
                // finish only schedules closing, so the rest of onCreate still runs.
                finish();
            }
        } else {
            // Opened with a URI only: no title or path, and videos stays empty.
            mVideoUri = getIntent().getData();
        }

        videoSurfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);


        // Playback is set up in surfaceCreated, not here.
        videoSurfaceView.getHolder().addCallback(this);
        mContentView.setOnClickListener(new ToggleControllerClickListener(this));
    }

    /**
     * Hides the loading view and records the video's size. A wider-than-tall video requests
     * landscape, for example 1920x1080. Any other shape requests portrait, for example 720x1280 or
     * 500x500.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mLoadingView.setVisibility(View.GONE);
        videoSurfaceView.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mediaPlayer.getVideoHeight();
        mVideoWidth = mediaPlayer.getVideoWidth();
        if (mVideoWidth > mVideoHeight)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        controller.togglePausePlay();
    }

    /**
     * Works only after onPrepared has stored the dimensions. The surface is fitted to the content
     * view, and the size is handed to the surface view for later zooming.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            videoSurfaceView.adjustSize(
                    mContentView.getWidth(),
                    mContentView.getHeight(),
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight(),
                    ResizeSurfaceView.FIT_SCREEN
            );
            videoSurfaceView.saveMinMaxVideoSize(
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight()
            );
        }
    }

    /**
     * pause is called only while playing, so it is never issued in a state the player rejects.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        // Starting again clears the completion flag, so the controller stops treating playback as
        // finished.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mIsComplete = false;
        }
    }

    /**
     * The first surface builds the player. When the surface is recreated, the existing player gets
     * the new holder and resumes.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer == null) {
            setupMediaPlayer();
            return;
        }

        mediaPlayer.setDisplay(videoSurfaceView.getHolder());
        mediaPlayer.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Without a controller the player is released. With one it is only paused, so surfaceCreated
     * can resume it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (controller == null) {
            resetPlayer();
        } else {
            if (mediaPlayer != null) mediaPlayer.pause();
        }
    }

    /**
     * isLandscape is true while portrait is requested, so each call flips the requested
     * orientation.
     */
    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void zoomVideo(String zoom) {
        // Zooms from the device's pixel size, the video's size and the current fit mode. The
        // resulting percentage is then shown through the controller.
        videoSurfaceView.zoomVideo(
                ScreenUtil.getDeviceWidth(this, "pixel"),
                ScreenUtil.getDeviceHeight(this, "pixel"),
                mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight(),
                mScreenSize,
                zoom);
        controller.showInfo(videoSurfaceView.getZoomPercentage() + "%");
    }

    /**
     * Always reports 0 percent buffered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }


    /**
     * Touches reaching the activity are never consumed. Taps on the content view are handled by
     * its click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * Static, and holds the activity explicitly. It reads controller at click time, so it toggles
     * whichever controller currently exists.
     */
    static class ToggleControllerClickListener implements View.OnClickListener {
        final VideoPlayActivity activity;

        ToggleControllerClickListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.controller.toggleControllerView();
        }
    }

}
