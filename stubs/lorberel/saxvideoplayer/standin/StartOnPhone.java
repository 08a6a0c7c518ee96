/*
 * Stand-in for the phone that starts the app: it sets up the media store and decoder stand-ins over
 * the video files under -Dvideos=DIR, launches the manifest's launcher activity on Robolectric, follows
 * the splash to the folder list, and prints what that screen shows. Run it with
 * mvn -q test -Dtest=StartOnPhone -Dvideos=DIR (the plain test run leaves it out).
 */
package lorberel.saxvideoplayer.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import lorberel.saxvideoplayer.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOnPhone {

    @Test
    public void start() throws Exception {
        MediaStoreStandIn.install().scan(new File(System.getProperty("videos", ".")));
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity folders = launch(shadowOf(splash).getNextStartedActivity());
        ListView list = (ListView) folders.findViewById(R.id.listview);
        //the folders are read on a background thread, as on the phone
        for (int waited = 0; list.getAdapter() == null && waited < 10000; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(folders.getTitle());
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name1)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.videoCount)).getText());
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
