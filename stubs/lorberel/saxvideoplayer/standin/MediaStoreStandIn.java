/*
 * Stand-in for the phone's media store and media scanner: a ContentProvider registered for the
 * authority "media" that keeps MediaStore.Video.Media.EXTERNAL_CONTENT_URI's rows in SQLite, and
 * fills them from the video files under a folder. It also tells Robolectric's ShadowMediaPlayer, the
 * stand-in for the phone's video decoder, each row's duration and frame size. It serves no thumbnails.
 */
package lorberel.saxvideoplayer.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private static final String TABLE = "video";
    private static final String MEDIA_PATH = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath();

    private SQLiteDatabase db;
    private ShadowMediaPlayer lastPlayer;

    //registers the media store and the decoder; Robolectric forgets both after each test
    public static MediaStoreStandIn install() {
        final MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                store.lastPlayer = shadow;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return store.decode(source);
            }
        });
        return store;
    }

    @Override
    public boolean onCreate() {
        // The database lives in memory, so its rows last only as long as this provider; the
        // phone's media store keeps its rows in a database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, _size INTEGER, date_added INTEGER, mime_type TEXT, duration INTEGER,"
                + " width INTEGER, height INTEGER, resolution TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection(uri, selection), selectionArgs(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rowId(uri);
        // Only the given values are stored, so a row inserted without date_added keeps it null,
        // whereas the phone's media store fills date_added in itself.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the phone's media store answers with a MIME type for its video uris.
        return null;
    }

    //adds a row for each video file under folder and its subfolders, as the media scanner would
    public void scan(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                scan(files[i]);
                continue;
            }
            try {
                Metadata metadata = ImageMetadataReader.readMetadata(files[i]);
                FileTypeDirectory type = metadata.getFirstDirectoryOfType(FileTypeDirectory.class);
                String mime = type == null ? null : type.getString(FileTypeDirectory.TAG_DETECTED_FILE_MIME_TYPE);
                Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
                Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
                if (mime == null || !mime.startsWith("video/") || movie == null || video == null) {
                    continue;
                }
                String name = files[i].getName();
                int width = video.getInt(Mp4VideoDirectory.TAG_WIDTH);
                int height = video.getInt(Mp4VideoDirectory.TAG_HEIGHT);
                ContentValues values = new ContentValues();
                values.put("_data", files[i].getAbsolutePath());
                values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                values.put("_display_name", name);
                values.put("_size", files[i].length());
                values.put("date_added", files[i].lastModified() / 1000);
                values.put("mime_type", mime);
                values.put("duration", movie.getLong(Mp4Directory.TAG_DURATION) * 1000
                        / movie.getLong(Mp4Directory.TAG_TIME_SCALE));
                values.put("width", width);
                values.put("height", height);
                values.put("resolution", width + "x" + height);
                db.insert(TABLE, null, values);
            } catch (Exception notAVideo) {
                //files that the reader can't read are not videos to the scanner
            }
        }
    }

    //the decoder's view of a data source: its row's duration and frame size, or null when unknown;
    //the frame size is reported to the size listener once playback starts
    private ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        Cursor rows = db.query(TABLE, new String[]{"_id", "_data", "duration", "width", "height"},
                null, null, null, null, null);
        try {
            while (rows.moveToNext()) {
                Uri row = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.getLong(0));
                Uri file = Uri.fromFile(new File(rows.getString(1)));
                if (source.equals(DataSource.toDataSource(getContext(), row))
                        || source.equals(DataSource.toDataSource(getContext(), file))) {
                    final int width = rows.getInt(3);
                    final int height = rows.getInt(4);
                    ReflectionHelpers.setField(lastPlayer, "videoWidth", width);
                    ReflectionHelpers.setField(lastPlayer, "videoHeight", height);
                    ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(rows.getInt(2), 0);
                    info.scheduleEventAtOffset(1, new ShadowMediaPlayer.MediaEvent() {
                        @Override
                        public void run(MediaPlayer player, ShadowMediaPlayer shadow) {
                            MediaPlayer.OnVideoSizeChangedListener listener =
                                    ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
                            if (listener != null) {
                                listener.onVideoSizeChanged(player, width, height);
                            }
                        }
                    });
                    return info;
                }
            }
            return null;
        } finally {
            rows.close();
        }
    }

    //the row's _id in uri, or null for the whole table; other uris than the video table's are refused
    private static String rowId(Uri uri) {
        if (uri.getPath().equals(MEDIA_PATH)) {
            return null;
        }
        if (!uri.getPath().equals(MEDIA_PATH + "/" + uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getLastPathSegment();
    }

    private static String selection(Uri uri, String selection) {
        return rowId(uri) == null ? selection : "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }
}
