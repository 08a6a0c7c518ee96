/*
 * Robolectric tests of multi-select on the folder and video lists. A row is checked to open the
 * list's selection action mode, further rows are tapped into it, then one of the mode's menu items
 * is run and the dialog it shows is read, cancelled or confirmed. After a confirmed delete, the
 * tests check the list's rows, the files under TestPhone.root and a newly started VideoActivity,
 * which reads the media store again, so a deletion has to reach both the disk and the store. One
 * helper holds back a delete's background work so that its result arrives while the list is being
 * scrolled.
 */
package lorberel.saxvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Executor;

import static lorberel.saxvideoplayer.TestPhone.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
    }

    //a long press on the first row, then a tap on each further one
    private static ActionMode select(ListView list, int... rows) {
        // Checking the first row is what opens the action mode; while the mode is open,
        // performItemClick toggles a row's check instead of opening the row.
        list.setItemChecked(rows[0], true);
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(null, rows[i], 0);
        }
        // The mode is kept in a private field of the list, read by reflection; it is null when no
        // selection mode is open.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    private static Dialog choose(ActionMode mode, int item) {
        // Runs the menu item as if it were tapped, with no flags.
        mode.getMenu().performIdentifierAction(item, 0);
        // The latest dialog is the one the menu item just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }

    //confirms a deletion whose thread ends while the user scrolls the list
    private static void deleteWhileScrolling(Dialog dialog, ListView list) {
        final Runnable[] background = new Runnable[1];
        // Keeps the delete's task instead of running it, so the test chooses when its background
        // part runs.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                background[0] = task;
            }
        });
        dialog.findViewById(R.id.btn_ok).performClick();
        // The background work runs here, and its result is posted to the paused main looper, where
        // it waits.
        background[0].run();
        // Later tasks run inline again, as TestPhone.setUp arranged.
        ShadowPausedAsyncTask.overrideExecutor(IN_TURN);
        // A press and a 90 px drag down, a scroll gesture that reaches the list before the
        // delete's result is handled.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        // Idling now delivers the held result on top of the scroll.
        idle();
    }

    @Test
    public void deletingTwoNeighbouringFoldersRemovesBothRowsAndTheirVideos() {
        FolderActivity activity = start(FolderActivity.class, intent(FolderActivity.class));
        ListView list = list(activity);
        // Rows 0 and 1 are Camera and Movies/Sub, as the files removed below show.
        ActionMode mode = select(list, 0, 1);
        assertEquals("2 selected", mode.getTitle().toString());
        Dialog dialog = choose(mode, R.id.menu_delete);
        assertEquals(activity.getString(R.string.delete_folder), text(dialog, R.id.title_text));
        deleteWhileScrolling(dialog, list);
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // Only Movies is left, and its own a.mp4 survives the removal of its subfolder Sub.
        assertEquals("Movies", row(list, 0, R.id.name1));
        assertFalse(new File(root, "Camera/d.mp4").exists());
        assertFalse(new File(root, "Movies/Sub/c.mp4").exists());
        assertTrue(new File(root, "Movies/a.mp4").exists());
        // A new video list reads the store again and finds only a and b.
        assertEquals(2, list(start(VideoActivity.class, intent(VideoActivity.class))).getAdapter().getCount());
    }

    @Test
    public void cancelKeepsTheFoldersAndVideos() {
        FolderActivity activity = start(FolderActivity.class, intent(FolderActivity.class));
        click(choose(select(list(activity), 0), R.id.menu_delete), R.id.btn_cancel);
        assertEquals(3, list(activity).getAdapter().getCount());
        assertTrue(new File(root, "Camera/d.mp4").exists());
    }

    @Test
    public void folderDetailsForOneAndForSeveral() {
        FolderActivity activity = start(FolderActivity.class, intent(FolderActivity.class));
        ActionMode mode = select(list(activity), 2);
        Dialog one = choose(mode, R.id.menu_details);
        assertEquals("Movies", text(one, R.id.folder_name));
        assertEquals(new File(root, "Movies").getPath(), text(one, R.id.folder_path));
        assertEquals("2", text(one, R.id.total_videos));
        // Movies holds a and b, 1000 + 2000 = 3000 bytes, and 3000/1024 = 2.93 shows as 2.9 KiB.
        assertEquals("2.9 KiB", text(one, R.id.size));
        click(one, R.id.btn_ok);
        assertFalse(one.isShowing());
        // The selection mode is still open after the dialog closes, so this tap adds row 0,
        // Camera, to it.
        list(activity).performItemClick(null, 0, 0);
        Dialog several = choose(mode, R.id.menu_details);
        assertEquals("2", text(several, R.id.total_selected));
        // Movies' 3000 bytes plus Camera's 3000 make 6000, and 6000/1024 = 5.86 shows as 5.9 KiB.
        assertEquals("5.9 KiB", text(several, R.id.video_size));
    }

    @Test
    public void deletingVideosRemovesTheirRowsAndFilesAndEndsTheSelection() {
        VideoActivity activity = start(VideoActivity.class, intent(VideoActivity.class));
        ListView list = list(activity);
        // Rows 0 and 2 are d and a.
        ActionMode mode = select(list, 0, 2);
        Dialog dialog = choose(mode, R.id.delete);
        assertEquals(activity.getString(R.string.this_will_delete_video), text(dialog, R.id.message));
        click(dialog, R.id.btn_cancel);
        // Cancel leaves all four rows.
        assertEquals(4, list.getAdapter().getCount());
        click(choose(mode, R.id.delete), R.id.btn_ok);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("c.mp4", row(list, 0, R.id.name));
        assertEquals("b.mp4", row(list, 1, R.id.name));
        assertFalse(new File(root, "Camera/d.mp4").exists());
        assertFalse(new File(root, "Movies/a.mp4").exists());
        // A confirmed delete also ends the selection mode.
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));
        assertEquals(2, list(start(VideoActivity.class, intent(VideoActivity.class))).getAdapter().getCount());
    }

    @Test
    public void videoInfoForOneAndForSeveral() {
        VideoActivity activity = start(VideoActivity.class, intent(VideoActivity.class));
        ActionMode mode = select(list(activity), 3);
        Dialog one = choose(mode, R.id.info);
        assertEquals("b", text(one, R.id.video_title));
        assertEquals("b.mp4", text(one, R.id.video_name));
        assertEquals(new File(root, "Movies/b.mp4").getPath(), text(one, R.id.video_path));
        assertEquals("video/mp4", text(one, R.id.video_mime));
        assertEquals("1920x1080", text(one, R.id.video_resolution));
        assertEquals("1:02:03", text(one, R.id.video_duration));
        // b's 2000 bytes are 1.95 KiB, shown as 2.0.
        assertEquals("2.0 KiB", text(one, R.id.video_size));
        click(one, R.id.btn_ok);
        assertFalse(one.isShowing());
        list(activity).performItemClick(null, 0, 0);
        Dialog several = choose(mode, R.id.info);
        assertEquals("2", text(several, R.id.total_selected));
        // b's 2000 bytes plus d's 3000 make 5000, and 5000/1024 = 4.88 shows as 4.9 KiB.
        assertEquals("4.9 KiB", text(several, R.id.video_size));
    }
}
