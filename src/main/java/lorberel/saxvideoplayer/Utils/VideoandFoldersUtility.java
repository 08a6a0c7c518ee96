/*
 * reads the media store's video rows into Video objects through one query helper, groups a full
 * list by parent directory into Folder totals, and deletes files together with their rows.
 * fetchAllFolders works only on the list kept by the latest fetchAllVideos, so it returns an empty
 * list until fetchAllVideos has run. fetchVideosByFolder and both delete methods query the media
 * store afresh on each call instead of using that kept list.
 */
package lorberel.saxvideoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import lorberel.saxvideoplayer.Model.Folder;
import lorberel.saxvideoplayer.Model.Video;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//reads videos and their folders from the media store, and deletes them
public class VideoandFoldersUtility {
    /**
     * the column order here fixes the cursor indexes 0 to 8 that query reads
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE};

    private ContentResolver resolver;
    //the videos that fetchAllVideos found last, which fetchAllFolders groups
    private ArrayList<Video> videos = new ArrayList<>();

    public VideoandFoldersUtility(Context context) {
        resolver = context.getContentResolver();
    }

    //every video in the media store
    public ArrayList<Video> fetchAllVideos() {
        // replaces the kept list, which fetchAllFolders groups next
        videos = query(null, null);
        return videos;
    }

    //one folder for each folder that holds videos, from the videos that fetchAllVideos found
    public ArrayList<Folder> fetchAllFolders() {
        // keyed by parent path; the linked map keeps first-seen order, so folders come out in the
        // order their first video appears in the path-sorted list
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : videos) {
            File parent = new File(video.getData()).getParentFile();
            Folder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new Folder(parent.getPath(), parent.getName());
                folders.put(parent.getPath(), folder);
            }
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    //the videos in the folder at path, not those in its subfolders
    public ArrayList<Video> fetchVideosByFolder(String path) {
        ArrayList<Video> inFolder = new ArrayList<>();
        // the pattern path/% also matches deeper files such as path/Sub/b.mp4, so the parent check
        // below keeps only the folder's direct children
        for (Video video : query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"})) {
            if (path.equals(new File(video.getData()).getParent())) {
                inFolder.add(video);
            }
        }
        return inFolder;
    }

    //deletes each video's file and its media store row
    public void deleteVideos(List<Video> videos) {
        for (Video video : videos) {
            // the row is deleted next whatever File.delete returns
            new File(video.getData()).delete();
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
                    new String[]{String.valueOf(video.get_ID())});
        }
    }

    //deletes the videos of each folder
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            // each folder's videos are looked up again from the media store, so both its files and
            // its rows go
            deleteVideos(fetchVideosByFolder(path));
        }
    }

    private ArrayList<Video> query(String selection, String[] selectionArgs) {
        ArrayList<Video> found = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection,
                selectionArgs, MediaStore.Video.Media.DATA + " ASC");
        if (cursor == null) {
            return found;
        }
        // DATE_ADDED holds seconds, hence the * 1000 below before it becomes a Date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        while (cursor.moveToNext()) {
            // DURATION holds milliseconds: 61000 becomes "1:01" and 3723000 becomes "1:02:03"
            found.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    TheUtility.formatDuration(cursor.getLong(4)), cursor.getString(5),
                    dateFormat.format(new Date(cursor.getLong(6) * 1000)), cursor.getString(7), cursor.getLong(8)));
        }
        // closed only after every row has been read; a null cursor above gives an empty list
        cursor.close();
        return found;
    }
}
