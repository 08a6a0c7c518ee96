/*
 * Robolectric tests of the video player screen. play taps a row of the video list, builds the
 * player activity from the intent that tap produced, and fires the surface-created callbacks that
 * the window would fire. The tests then click controller views, send gestures built by touch or
 * move the seek bar, and advance the paused main looper so that playback, timed media events and
 * posted UI work run. Checks read the controller's texts, the surface's layout params, the
 * requested orientation, the system brightness setting and the music volume. Two tests build
 * ResizeSurfaceView on its own to check its sizing and zoom arithmetic.
 */
package lorberel.saxvideoplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;

import lorberel.saxvideoplayer.VideoPlayer.ResizeSurfaceView;
import lorberel.saxvideoplayer.VideoPlayer.ScreenUtil;

import static lorberel.saxvideoplayer.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
    }

    //opens the video at index of the all-videos list, then the window creates the surface
    private static VideoPlayActivity play(int index) {
        VideoActivity videos = start(VideoActivity.class, intent(VideoActivity.class));
        list(videos).performItemClick(null, index, 0);
        // The list's click only records the started intent, so the player activity is built from
        // it here. Row 3 is b (1920x1080, 3723000 ms) and row 0 is d (5000 ms), as the tests'
        // titles and timings show.
        return surfaceCreated(start(VideoPlayActivity.class, shadowOf(videos).getNextStartedActivity()));
    }

    private static VideoPlayActivity surfaceCreated(VideoPlayActivity player) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface))
                .getFakeSurfaceHolder();
        // Calls a copy of the callback list, so a callback that adds or removes callbacks while it
        // runs can't disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Playback starts from work posted by the callbacks, which the paused main looper runs
        // only when its clock is advanced or it is idled.
        wait(1);
        return player;
    }

    private static void wait(int seconds) {
        // Moves the paused main looper's clock forward and runs everything due by then, including
        // the media player's timed events such as a video's end; idle only runs what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(VideoPlayActivity player, int view) {
        return ((TextView) player.findViewById(view)).getText().toString();
    }

    private static void click(VideoPlayActivity player, int view) {
        player.findViewById(view).performClick();
        // Click handlers may post further work, which runs only once the looper is idled.
        idle();
    }

    //pointers down at the first position, moved through the others, then lifted: one pointer moves
    //along y at x, two spread or close along x, each the position's distance from x
    private static void touch(View view, float x, boolean pinch, float... positions) {
        long time = SystemClock.uptimeMillis();
        int pointers = pinch ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int p = 0; p < pointers; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
        }
        // One action per position, plus one more for each extra pointer going down and one for it
        // going up. One pointer at position 100 gives DOWN, UP; a pinch with 100, 150, 200 gives
        // DOWN, POINTER_DOWN, MOVE, MOVE, POINTER_UP, UP.
        int[] actions = new int[positions.length + 2 * pointers - 1];
        actions[0] = MotionEvent.ACTION_DOWN;
        for (int i = 1; i < actions.length; i++) {
            actions[i] = MotionEvent.ACTION_MOVE;
        }
        if (pinch) {
            // Pointer index 1 is packed into the action, telling the view that the second finger
            // goes down or lifts.
            actions[1] = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            actions[actions.length - 2] = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        }
        actions[actions.length - 1] = MotionEvent.ACTION_UP;
        for (int i = 0; i < actions.length; i++) {
            // Picks the position for action i, shifted by the second finger's down event and
            // clamped to the list. For the pinch above, actions 0 to 5 use 100, 100, 150, 200,
            // 200, 200, so the fingers start 200 px apart and end 400 px apart.
            float position = positions[Math.max(0, Math.min(positions.length - 1, i - pointers + 1))];
            // With one pointer, coords[0] and coords[pointers - 1] are the same object, so x stays
            // at x and y follows the position; with two, the fingers sit at x minus and x plus the
            // position, on the line y = 0.
            coords[0].x = pinch ? x - position : x;
            coords[0].y = pinch ? 0 : position;
            coords[pointers - 1].x = pinch ? x + position : x;
            // A pinch's first DOWN and last UP carry only the first finger, for the moments when
            // the second is not yet down or has already lifted.
            int count = pinch && (i == 0 || i == actions.length - 1) ? 1 : pointers;
            // Events are 10 ms apart from the same down time; the trailing arguments give
            // precision 1 and zero meta state, buttons, device, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], count, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle();
    }

    @Test
    public void playsTheTappedVideoWithItsTitleAndTimeAndTurnsTheScreenForAWideOne() {
        VideoPlayActivity player = play(3);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("b", text(player, R.id.controller_title));
        // b's 3723000 ms reads as 1:02:03, since 3723 s is 1 h 2 min 3 s, and its 1920x1080 frame,
        // wider than tall, asks for landscape.
        assertEquals("1:02:03", text(player, R.id.controller_total_time));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        View surface = player.findViewById(R.id.videoSurface);
        // A single position gives a DOWN and an UP at the same spot, a tap, which toggles the
        // controller: first hidden, then shown again.
        touch(surface, 100, false, 100);
        assertEquals(View.GONE, player.controller.getVisibility());
        touch(surface, 100, false, 100);
        assertEquals(View.VISIBLE, player.controller.getVisibility());
    }

    @Test
    public void pausePlayAndSeek() {
        VideoPlayActivity player = play(3);
        click(player, R.id.controller_pause);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals("Play", text(player, R.id.controller_pause));
        click(player, R.id.controller_pause);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("Pause", text(player, R.id.controller_pause));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.controller_seek);
        // The change is marked as coming from the user. Progress 500 lands at 1861500 ms, half of
        // b's 3723000 ms, shown as 31:01 because 1861.5 s is 31 min 1.5 s with the half second
        // dropped.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idle();
        assertEquals(1861500, player.mediaPlayer.getCurrentPosition());
        assertEquals("31:01", text(player, R.id.controller_current_time));
    }

    @Test
    public void nextPastTheLastWrapsToTheFirstAndPreviousOnTheFirstStays() {
        VideoPlayActivity player = play(3);
        // From b, the last of the four rows, next wraps to d at row 0; previous there stays on d
        // and playback goes on; next then reaches c at row 1.
        click(player, R.id.controller_next);
        assertEquals("d", text(player, R.id.controller_title));
        click(player, R.id.controller_previous);
        assertEquals("d", text(player, R.id.controller_title));
        assertTrue(player.mediaPlayer.isPlaying());
        click(player, R.id.controller_next);
        assertEquals("c", text(player, R.id.controller_title));
    }

    @Test
    public void backDoesNothingWhileLockedAndClosesOnceUnlocked() {
        VideoPlayActivity player = play(3);
        click(player, R.id.controller_lock);
        assertEquals(View.GONE, player.findViewById(R.id.controller_controls).getVisibility());
        // While locked, back neither finishes the activity nor stops playback.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertTrue(player.mediaPlayer.isPlaying());
        click(player, R.id.controller_lock);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Once unlocked, back finishes the activity and the player field is cleared.
        assertNull(player.mediaPlayer);
    }

    @Test
    public void rotateTurnsTheScreen() {
        VideoPlayActivity player = play(3);
        click(player, R.id.controller_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        click(player, R.id.controller_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void theScreenSizeControlStepsThroughTheModes() {
        VideoPlayActivity player = play(3);
        View surface = player.findViewById(R.id.videoSurface);
        int width = ScreenUtil.getDeviceWidth(player, "pixel");
        int height = ScreenUtil.getDeviceHeight(player, "pixel");
        // Each click steps to the next mode. The surface first fills the screen height with b's
        // 16:9 width, so it overflows sideways, then takes the whole screen, then fits the screen
        // width with the height scaled by 1080/1920.
        click(player, R.id.controller_size);
        assertEquals("Crop", text(player, R.id.controller_info));
        assertEquals(height * 1920 / 1080, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);
        click(player, R.id.controller_size);
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);
        click(player, R.id.controller_size);
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(width * 1080 / 1920, surface.getLayoutParams().height);
    }

    @Test
    public void eachModeSizesTheVideo() {
        ResizeSurfaceView view = new ResizeSurfaceView(context());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Screen 1000x500 with a 1080x1920 portrait video: 500*1080/1920 = 281.25 gives 281 by
        // 500, 1000*1920/1080 = 1777.7 gives 1000 by 1777, and the last mode stretches to the
        // whole 1000x500; sizes are truncated.
        int[][] expected = {{281, 500}, {1000, 1777}, {1000, 500}};
        for (int i = 0; i < expected.length; i++) {
            view.adjustSize(1000, 500, 1080, 1920, ResizeSurfaceView.SCREEN_SIZES[i]);
            assertEquals(expected[i][0], view.getLayoutParams().width);
            assertEquals(expected[i][1], view.getLayoutParams().height);
        }
    }

    @Test
    public void pinchZoomsInAndOutWithinItsBounds() {
        VideoPlayActivity player = play(3);
        View surface = player.findViewById(R.id.videoSurface);
        // The fingers spread from 200 to 400 px apart, one zoom step of 10%; closing them again
        // returns to 100%.
        touch(surface, 500, true, 100, 150, 200);
        assertEquals("110%", text(player, R.id.controller_info));
        touch(surface, 500, true, 200, 150, 100);
        assertEquals("100%", text(player, R.id.controller_info));
    }

    @Test
    public void zoomStaysWithinHalfTheSmallerAndTwiceTheLargerWidth() {
        ResizeSurfaceView view = new ResizeSurfaceView(context());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Fitting the 1920x1080 video into 1000x500 gives a width of 500*1920/1080 = 888.9,
        // truncated to 888, which is the 100% width for zooming.
        view.adjustSize(1000, 500, 1920, 1080, ResizeSurfaceView.FIT_SCREEN);
        view.saveMinMaxVideoSize(1920, 1080);
        for (int i = 0; i < 50; i++) {
            view.zoomVideo(1000, 500, 1920, 1080, ResizeSurfaceView.FIT_SCREEN, "in");
        }
        // Fifty steps in stop at 430%: round(888*4.3) = 3818 px stays within twice the 1920 video
        // width, 3840, while 440% would give 3907.
        assertEquals(430, view.getZoomPercentage());
        assertEquals(Math.round(888 * 4.3f), view.getLayoutParams().width);
        for (int i = 0; i < 50; i++) {
            view.zoomVideo(1000, 500, 1920, 1080, ResizeSurfaceView.FIT_SCREEN, "out");
        }
        // Fifty steps out stop at 50%, half of the smaller width 888, which is 444.
        assertEquals(50, view.getZoomPercentage());
        assertEquals(444, view.getLayoutParams().width);
    }

    @Test
    public void draggingOnTheLeftSetsTheBrightnessAndOnTheRightTheVolume() {
        VideoPlayActivity player = play(3);
        View surface = player.findViewById(R.id.videoSurface);
        // A drag up a quarter of the height at the left edge; the system brightness of 192 out of
        // 255, about 75.3%, reads as 75%.
        touch(surface, 0, false, surface.getHeight(), surface.getHeight() * 3 / 4f);
        assertEquals(192, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("Brightness 75%", text(player, R.id.controller_info));
        AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A drag up half the height at the right edge raises the music volume by half its range,
        // rounded and capped at the maximum.
        touch(surface, surface.getWidth() - 1, false, surface.getHeight(), surface.getHeight() / 2f);
        assertEquals(Math.min(max, volume + Math.round(max / 2f)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theEndOfAVideoResetsTheController() {
        VideoPlayActivity player = play(0);
        // Row 0 is d, 5000 ms long; six seconds runs past its end, which brings back the play
        // label, a zero seek bar and the controller.
        wait(6);
        assertTrue(player.isComplete());
        assertEquals("Play", text(player, R.id.controller_pause));
        assertEquals(0, ((SeekBar) player.findViewById(R.id.controller_seek)).getProgress());
        assertEquals(View.VISIBLE, player.controller.getVisibility());
    }

    @Test
    public void opensAVideoThatAnotherAppHandsIt() {
        // Row ids count from 1 in insertion order, so id 2 is Movies/a, the 61000 ms video, opened
        // as another app's view intent would open it.
        Uri video = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2");
        VideoPlayActivity player = surfaceCreated(start(VideoPlayActivity.class, new Intent(Intent.ACTION_VIEW, video)));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(61000, player.getDuration());
        // The duration stays at 61000 ms after loadNextVideo, and none of the other three videos
        // lasts that long, so the player stays on the video it was handed.
        player.loadNextVideo();
        assertEquals(61000, player.getDuration());
    }
}
