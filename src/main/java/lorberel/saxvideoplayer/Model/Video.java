/*
 * one video's media store row kept as plain values: the row id, title, file name, path,
 * resolution, MIME type and size in bytes, with the duration and date already turned into text by
 * VideoandFoldersUtility.query; the selection mark is not a constructor argument, so it starts
 * false.
 */
package lorberel.saxvideoplayer.Model;

import lorberel.saxvideoplayer.Utils.TheUtility;

import java.io.Serializable;

//one video of the media store; Serializable so that a list of them travels in the player's bundle
public class Video implements Serializable {
    /**
     * the media store row id; deleteVideos deletes the row whose _ID equals it
     */
    private long _ID;
    private String title;
    private String name;
    private String data;
    /**
     * text already formatted as m:ss or h:mm:ss, not milliseconds
     */
    private String duration;
    private String resolution;
    /**
     * text in the form yyyy-MM-dd HH:mm, made from the row's seconds
     */
    private String dateAdded;
    private String mime;
    private long size;
    private boolean selected;

    public Video(long _ID, String title, String name, String data, String duration, String resolution,
                 String dateAdded, String mime, long size) {
        this._ID = _ID;
        this.title = title;
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.resolution = resolution;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.size = size;
    }

    public long get_ID() {
        return _ID;
    }

    public String getTitle() {
        return title;
    }

    //the display name, the file's name
    public String getName() {
        return name;
    }

    //the file's path
    public String getData() {
        return data;
    }

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public long getSize() {
        return size;
    }

    /**
     * binary units, so 1536 bytes reads "1.5 KiB", while a size under 1024 stays in bytes, as in
     * "999 B"
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
