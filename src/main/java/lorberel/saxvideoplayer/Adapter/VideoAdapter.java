/*
 * Shows a list of videos. Each row is drawn from the Video at a position in list and the thumbnail
 * at the same position in bitmapList. Both lists are the caller's references and are read by the
 * same index, so they must stay the same length and order. Selection flags live on the Video
 * objects: setSelection and endSelection change them and redraw. deleteVideo removes matching
 * videos together with their thumbnails but does not redraw.
 */
package lorberel.saxvideoplayer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorberel.saxvideoplayer.Model.Video;
import lorberel.saxvideoplayer.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter {


    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    private Context context;
    private List<Video> list;
    private List<Bitmap> bitmapList;

    public VideoAdapter(Context context, List<Video> list, List<Bitmap> bitmapList) {
        this.context = context;
        this.bitmapList = bitmapList;
        this.list = list;

    }

    /**
     * Each video is removed with its thumbnail, so bitmapList stays in step with list.
     */
    public void deleteVideo(List<Video> videos) {

        for (int i = 0; i < videos.size(); i++) {
            // indexOf matches by Video.equals and finds only the first match. A video given once
            // removes one entry, and a video that is not found is skipped.
            int index = this.list.indexOf(videos.get(i));
            if (index >= 0) {
                this.list.remove(index);
                // The thumbnail is removed at the index the video had before its removal, which
                // keeps both lists aligned.
                bitmapList.remove(index);
            }
            Log.d("Check this out", "Removed");
        }

    }

    /**
     * Clears the flag on every video, then redraws once.
     */
    public void endSelection() {
        for (int i = 0; i < getCount(); i++) {
            list.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    private void setThumbs(long id, ImageView imageView) {

    }



    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // A new row is inflated on every call because convertView is not reused. The null parent
        // drops the row root's XML layout params.
        View rowView = LayoutInflater.from(context).inflate(R.layout.video_item, null);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView duration = (TextView) rowView.findViewById(R.id.duration);
        TextView resolution = (TextView) rowView.findViewById(R.id.resolution);
        ImageView thumb = (ImageView) rowView.findViewById(R.id.thumb);
        LinearLayout background = (LinearLayout) rowView.findViewById(R.id.background);


        // Color.parseColor reads an eight-digit string as alpha followed by red, green and blue,
        // so the selection tint is partly see-through. Unselected rows are fully transparent.
        if(list.get(position).isSelected()){
            background.setBackgroundColor(Color.parseColor("#D6635E5E"));
        } else {
            background.setBackgroundColor(Color.TRANSPARENT);
        }

        // Selecting the name view lets a marquee-ellipsized title scroll, if the layout uses
        // marquee.
        name.setSelected(true);
        name.setText(list.get(position).getName());
        duration.setText(list.get(position).getDuration());
        resolution.setText(list.get(position).getResolution());
        // This throws if bitmapList is shorter than list, which is why deletions must remove from
        // both lists.
        thumb.setImageBitmap(bitmapList.get(position));

        return rowView;
    }

    /**
     * pos must be a valid index. The flag is stored on the Video, so it survives a redraw.
     */
    public void setSelection(int pos, boolean selection) {
        list.get(pos).setSelected(selection);
        notifyDataSetChanged();
    }

}
