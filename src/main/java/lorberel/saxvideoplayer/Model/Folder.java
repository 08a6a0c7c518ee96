package lorberel.saxvideoplayer.Model;

//a folder that holds videos, with the count and total size of its videos
public class Folder {
    private String path;
    private String name;
    private int totalVideos;
    private long totalSize;
    private boolean selected;

    public Folder(String path, String name) {
        this.path = path;
        this.name = name;
    }

    //count one more video of the given size in this folder
    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
