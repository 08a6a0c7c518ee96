/*
 * a layer put over the video that shows title, times, seek bar and buttons, and turns touches on
 * the surface into brightness, volume and zoom changes. Every playback action goes out through
 * MediaPlayerControlListener, so the controller holds no player of its own. Builder gathers the
 * options, and build adds the view to a container and calls show. One Handler runs three delayed
 * tasks: hiding the controls, repeating the progress update while visible and playing, and hiding
 * the info text. Most button actions end with show, which restarts the hide timer.
 */
package lorberel.saxvideoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lorberel.saxvideoplayer.R;
import lorberel.saxvideoplayer.Utils.TheUtility;

//the player's controls over the video, and its gestures: a vertical drag on the left sets the
//brightness, on the right the volume, a pinch zooms and a tap shows or hides the controls
public class VideoControllerView extends FrameLayout {
    private static final int HIDE_MILLIS = 3000;
    private static final int INFO_MILLIS = 1000;
    private static final int PROGRESS_MILLIS = 1000;
    /**
     * the seek bar runs 0 to 1000, and positions map to it in proportion: 60000 ms into a 200000
     * ms video reads 300
     */
    private static final int SEEK_MAX = 1000;
    /**
     * a pinch must scale past 1.1 or below about 0.909 since the last step before it counts as one
     * zoom step
     */
    private static final float ZOOM_STEP = 1.1f;

    //what the controller asks of the player
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        void changeScreenSize(String screenSize);

        void zoomVideo(String zoom);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    private final Activity activity;
    private final MediaPlayerControlListener listener;
    /**
     * set only through the Builder; false unless asked for
     */
    private final boolean canControlBrightness;
    private final boolean canControlVolume;
    private final Handler handler = new Handler();
    private final AudioManager audioManager;

    private View controls;
    private TextView title;
    private Button pauseButton;
    private Button lockButton;
    private Button sizeButton;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar seekBar;
    private TextView info;

    private boolean locked;
    /**
     * index into ResizeSurfaceView.SCREEN_SIZES; 0 is Fit Screen, matching the size button's first
     * text
     */
    private int screenSizeIndex;
    /**
     * the brightness and volume at the start of a drag, read in onDown; each scroll moves from
     * these values, not from the last one set
     */
    private float gestureBrightness;
    private float gestureVolume;
    /**
     * the pinch factor gathered since the last zoom step
     */
    private float scale;

    /**
     * hides only while playing, so controls shown over a paused video stay until tapped away
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener.isPlaying()) {
                hide();
            }
        }
    };

    /**
     * reposts itself each second only while visible and playing; once it stops, show posts it
     * again
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (getVisibility() == VISIBLE && listener.isPlaying()) {
                handler.postDelayed(this, PROGRESS_MILLIS);
            }
        }
    };

    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            info.setVisibility(GONE);
        }
    };

    /**
     * only Builder.build calls this; the video_controller layout must hold every id looked up
     * below, or the later calls on these views fail
     */
    private VideoControllerView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        listener = builder.listener;
        canControlBrightness = builder.canControlBrightness;
        canControlVolume = builder.canControlVolume;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(activity).inflate(R.layout.video_controller, this);
        controls = findViewById(R.id.controller_controls);
        title = (TextView) findViewById(R.id.controller_title);
        pauseButton = (Button) findViewById(R.id.controller_pause);
        lockButton = (Button) findViewById(R.id.controller_lock);
        sizeButton = (Button) findViewById(R.id.controller_size);
        currentTime = (TextView) findViewById(R.id.controller_current_time);
        totalTime = (TextView) findViewById(R.id.controller_total_time);
        seekBar = (SeekBar) findViewById(R.id.controller_seek);
        info = (TextView) findViewById(R.id.controller_info);
        setVideoTitle(builder.videoTitle);
        // the button starts on Fit Screen to match screenSizeIndex 0
        sizeButton.setText(ResizeSurfaceView.SCREEN_SIZES[0]);
        seekBar.setMax(SEEK_MAX);
        // with canSeekVideo left false the bar only shows progress
        seekBar.setEnabled(builder.canSeekVideo);
        findViewById(R.id.controller_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.exit();
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isPlaying()) {
                    listener.pause();
                } else {
                    listener.start();
                }
                show();
            }
        });
        findViewById(R.id.controller_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadPreviousVideo();
                show();
            }
        });
        findViewById(R.id.controller_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadNextVideo();
                show();
            }
        });
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // while locked, onScroll and onScaleBegin ignore drags and pinches, but a single
                // tap still shows or hides the view
                locked = !locked;
                lockButton.setText(locked ? R.string.unlock : R.string.lock);
                controls.setVisibility(locked ? GONE : VISIBLE);
                show();
            }
        });
        findViewById(R.id.controller_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleRotateScreen();
                show();
            }
        });
        sizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // cycles 0, 1, 2, 0: Fit Screen, Crop, Stretch, then Fit Screen again
                screenSizeIndex = (screenSizeIndex + 1) % ResizeSurfaceView.SCREEN_SIZES.length;
                String screenSize = ResizeSurfaceView.SCREEN_SIZES[screenSizeIndex];
                sizeButton.setText(screenSize);
                listener.changeScreenSize(screenSize);
                showInfo(screenSize);
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // multiplied in long so a long video can't overflow int: bar 500 of a 7200000
                    // ms video seeks to 3600000
                    int position = (int) ((long) listener.getDuration() * progress / SEEK_MAX);
                    listener.seekTo(position);
                    currentTime.setText(TheUtility.formatDuration(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // keeps the controls up during the drag; onStopTrackingTouch calls show, which
                // restarts the timer
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        // without a surface the controller gets no gestures
        if (builder.surfaceView != null) {
            listenToGestures(builder.surfaceView);
        }
    }

    private void listenToGestures(final SurfaceView surfaceView) {
        final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // 128 is used when the setting can't be read
                gestureBrightness = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128);
                gestureVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // returning true lets the detector go on to report the scroll or tap that follows
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControllerView();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent e, float distanceX, float distanceY) {
                // an upward drag gives a positive fraction of the surface height: dragging up half
                // the height adds round(0.5 * 255) = 128 to the starting brightness
                float dragged = (start.getY() - e.getY()) / surfaceView.getHeight();
                // ignored while locked, with more than one finger, or when the drag so far is more
                // horizontal than vertical
                if (locked || start.getPointerCount() > 1 || e.getPointerCount() > 1
                        || Math.abs(e.getY() - start.getY()) < Math.abs(e.getX() - start.getX())) {
                    return false;
                }
                // the side is judged by where the drag began: left half brightness, right half
                // volume
                if (start.getX() < surfaceView.getWidth() / 2f) {
                    if (canControlBrightness) {
                        setBrightness(Math.round(gestureBrightness + dragged * 255));
                    }
                } else if (canControlVolume) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // with max 15, a start of 5 and a drag up a fifth of the height: round(5 + 3)
                    // = 8
                    setVolume(Math.round(gestureVolume + dragged * max), max);
                }
                return true;
            }
        });
        final ScaleGestureDetector pinch = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // returning false while locked makes the detector skip the whole pinch
                        scale = 1f;
                        return !locked;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scale *= detector.getScaleFactor();
                        // resetting after each step lets one long pinch send several zoom calls
                        if (scale > ZOOM_STEP || scale < 1 / ZOOM_STEP) {
                            listener.zoomVideo(scale > 1 ? "in" : "out");
                            scale = 1f;
                        }
                        return true;
                    }
                });
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // the pinch detector sees every event, but the gesture detector only when no pinch
                // runs, so two fingers aren't also read as a drag or tap; returning true keeps the
                // whole touch stream coming
                pinch.onTouchEvent(event);
                if (!pinch.isInProgress()) {
                    gestures.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    private void setBrightness(int brightness) {
        // clamped to 0..255; the info shows a percentage, so 128 reads 128 * 100 / 255 = 50
        brightness = Math.max(0, Math.min(255, brightness));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        showInfo(activity.getString(R.string.brightness, brightness * 100 / 255));
    }

    private void setVolume(int volume, int max) {
        // clamped to 0..max; the info shows the raw step, not a percentage
        volume = Math.max(0, Math.min(max, volume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        showInfo(activity.getString(R.string.volume, volume));
    }

    //shows the controls, and hides them after a while when the video plays
    public void show() {
        setVisibility(VISIBLE);
        togglePausePlay();
        // removing before posting keeps only one queued copy of each task; the progress updates at
        // once and the hide timer starts its 3 s again
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_MILLIS);
    }

    public void hide() {
        setVisibility(GONE);
        // stops the progress task; an info message still hides on its own timer
        handler.removeCallbacks(progressRunnable);
    }

    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    public boolean isLocked() {
        return locked;
    }

    //the pause button names what it does next: Pause while the video plays, else Play
    public void togglePausePlay() {
        pauseButton.setText(listener.isPlaying() ? R.string.pause : R.string.play);
    }

    //after the video's end: back to its start, with Play showing, until the user acts
    public void resetMediaController() {
        // both timers stop, so the controls stay visible with Play and 0:00 until the user acts
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
        togglePausePlay();
        seekBar.setProgress(0);
        currentTime.setText(TheUtility.formatDuration(0));
    }

    public void showInfo(String text) {
        info.setText(text);
        info.setVisibility(VISIBLE);
        // restarting the timer gives each new message its full second
        handler.removeCallbacks(hideInfoRunnable);
        handler.postDelayed(hideInfoRunnable, INFO_MILLIS);
    }

    private void updateProgress() {
        // once the player reports completion nothing here changes, so the zeroed bar from
        // resetMediaController stays
        if (listener.isComplete()) {
            return;
        }
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        // before the duration is known it is 0, and the bar keeps its value rather than dividing
        // by zero
        if (duration > 0) {
            seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // the buffer percentage in bar units: 40% becomes 400
        seekBar.setSecondaryProgress(listener.getBufferPercentage() * SEEK_MAX / 100);
        currentTime.setText(TheUtility.formatDuration(position));
        totalTime.setText(TheUtility.formatDuration(duration));
        togglePausePlay();
    }

    /**
     * every option starts off or null; without withVideoSurfaceView the controller has no gestures
     */
    public static class Builder {
        private Activity activity;
        private MediaPlayerControlListener listener;
        private String videoTitle;
        private SurfaceView surfaceView;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        //puts the controller over the video in the container
        public VideoControllerView build(FrameLayout container) {
            VideoControllerView controller = new VideoControllerView(this);
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // shown at once, so the progress task and hide timer start as soon as it is added
            controller.show();
            return controller;
        }
    }
}
