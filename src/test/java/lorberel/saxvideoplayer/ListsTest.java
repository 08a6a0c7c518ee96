/*
 * Robolectric tests of the folder list, the video list, the player launch, the write-settings
 * request, size text and AutoScrollTextView. They use the helpers statically imported from
 * TestPhone (start, intent, list, row, root, context, idle), and the @Before method runs
 * TestPhone.setUp before each test.
 */
package lorberel.saxvideoplayer;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorberel.saxvideoplayer.Model.Video;
import lorberel.saxvideoplayer.Utils.TheUtility;

import static lorberel.saxvideoplayer.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
    }

    @Test
    public void folderListShowsEachFolderWithItsCountAndBackCloses() {
        FolderActivity activity = start(FolderActivity.class, intent(FolderActivity.class));
        ListView list = list(activity);
        // three folders; the count for each is its direct videos only, and Movies holds two
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Camera", row(list, 0, R.id.name1));
        assertEquals("1 Videos", row(list, 0, R.id.videoCount));
        assertEquals("Sub", row(list, 1, R.id.name1));
        assertEquals("Movies", row(list, 2, R.id.name1));
        assertEquals("2 Videos", row(list, 2, R.id.videoCount));
        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAFolderListsItsVideosButNotItsSubfolders() {
        FolderActivity folders = start(FolderActivity.class, intent(FolderActivity.class));
        // position 2 is Movies, and the started intent carries its path in the path extra
        list(folders).performItemClick(null, 2, 0);
        Intent opened = shadowOf(folders).getNextStartedActivity();
        assertEquals(new java.io.File(root, "Movies").getPath(), opened.getStringExtra("path"));
        VideoActivity videos = start(VideoActivity.class, opened);
        assertEquals("Movies", videos.getTitle().toString());
        ListView list = list(videos);
        // only the two videos directly in Movies; durations show as m:ss under an hour and h:mm:ss
        // from an hour on
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", row(list, 0, R.id.name));
        assertEquals("1:01", row(list, 0, R.id.duration));
        assertEquals("640x360", row(list, 0, R.id.resolution));
        assertEquals("1:02:03", row(list, 1, R.id.duration));
    }

    @Test
    public void withoutExtrasEveryVideoIsListed() {
        VideoActivity videos = start(VideoActivity.class, intent(VideoActivity.class));
        // with no path extra the title is All Videos and all four videos are listed
        assertEquals("All Videos", videos.getTitle().toString());
        assertEquals(4, list(videos).getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingAVideoOpensThePlayerOnceWithTheListAndIndex() {
        VideoActivity videos = start(VideoActivity.class, intent(VideoActivity.class));
        // nothing is started before the tap, and exactly one player intent after it
        assertNull(shadowOf(videos).getNextStartedActivity());
        list(videos).performItemClick(null, 1, 0);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        Bundle info = player.getBundleExtra("video_info");
        // the bundle carries the index and the whole list, so item 1 of the list is c.mp4
        assertEquals(1, info.getInt("video_index"));
        assertEquals("c.mp4", ((List<Video>) info.getSerializable("video_list")).get(1).getName());
        assertNull(shadowOf(videos).getNextStartedActivity());
    }

    @Test
    public void withoutWriteSettingsAccessTheSettingsScreenIsAskedFor() {
        // an errored write-settings mode leaves the app without the permission: the settings
        // screen is asked for on start, and again with a toast on a tap, but no player starts
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        VideoActivity videos = start(VideoActivity.class, intent(VideoActivity.class));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(videos).getNextStartedActivity().getAction());
        list(videos).performItemClick(null, 0, 0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(videos).getNextStartedActivity().getAction());
        assertNull(shadowOf(videos).getNextStartedActivity());
    }

    @Test
    public void sizesReadInBothUnitSystems() {
        // 999 stays in bytes; 1500 / 1000 = 1.5 kB; 1536 / 1024 = 1.5 KiB; 2 << 30 bytes is
        // exactly 2.0 GiB
        assertEquals("999 B", TheUtility.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", TheUtility.humanReadableByteCount(1500, true));
        assertEquals("1.5 KiB", TheUtility.humanReadableByteCount(1536, false));
        assertEquals("2.0 GiB", TheUtility.humanReadableByteCount(2L << 30, false));
    }

    @Test
    public void autoScrollTextViewScrollsEverySecondOnceStarted() {
        // expects 5 pixels of scroll once started and 5 more after each second on the main looper
        AutoScrollTextView text = new AutoScrollTextView(context(), null, 0);
        text.startScrolling();
        idle();
        assertEquals(5, text.getScrollX());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(10, text.getScrollX());
    }
}
