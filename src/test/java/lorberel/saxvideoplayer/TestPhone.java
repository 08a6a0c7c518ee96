/*
 * Shared setup and helpers for the Robolectric tests. setUp installs the media store provider and
 * inserts one row per video through the content resolver, each with an empty file under root;
 * start, idle, list and row build activities and read their views.
 */
package lorberel.saxvideoplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import lorberel.saxvideoplayer.standin.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

//the stand-in phone for the tests, holding four videos: Camera/d, Movies/a, Movies/b and Movies/Sub/c;
//background tasks run in turn on the calling thread
class TestPhone {
    /**
     * Set again by each setUp, to a folder named phone in the app's cache dir; the tests check
     * files under it.
     */
    static File root;

    static final Executor IN_TURN = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    static void setUp() throws IOException {
        // Set first, so that tasks started by activities later on run inline.
        ShadowPausedAsyncTask.overrideExecutor(IN_TURN);
        // Has to come before addVideo, because the inserts go to the provider registered here.
        MediaStoreStandIn.install();
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone");
        addVideo("Camera/d.mp4", 3000, 5000, 360, 640);
        addVideo("Movies/a.mp4", 1000, 61000, 640, 360);
        addVideo("Movies/b.mp4", 2000, 3723000, 1920, 1080);
        addVideo("Movies/Sub/c.mp4", 500, 2000, 320, 240);
    }

    static File addVideo(String path, long size, int duration, int width, int height) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Files are created empty; the sizes shown in dialogs come from the SIZE value, such as
        // Movies/b's 2000 bytes shown as 2.0 KiB.
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // b.mp4 gets the title b, which the player shows.
        values.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; idle then
        // runs the work it posted, such as filling its list.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    //the text that a view of row shows
    static String row(ListView list, int row, int view) {
        // Passes no view to reuse, so the adapter builds the row's view itself.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(view)).getText().toString();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
