/*
 * Shows a list of folders: getView builds a new row for each position with the folder's name and
 * video count, and paints the row grey when the folder is flagged selected and black otherwise.
 * The adapter keeps the caller's list reference, so setSelection, endSelection and deleteFolder
 * all change that same list. The first two then call notifyDataSetChanged to redraw. deleteFolder
 * does not, so the caller has to refresh the view after deleting.
 */
package lorberel.saxvideoplayer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorberel.saxvideoplayer.Model.Folder;
import lorberel.saxvideoplayer.R;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    private Context context;
    private List<Folder> list;

    public FolderAdapter(Context context, List<Folder> list) {
        this.context = context;
        this.list = list;

    }

    // Removes every folder whose path is in paths, in whatever order the paths were selected.
    public void deleteFolder(List<String> paths) {
        // Walking from the end keeps the indexes of the folders still to be compared.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (paths.contains(list.get(i).getPath())) {
                list.remove(i);
            }
        }
    }

    /**
     * Clears the flag on every folder and redraws once at the end, rather than once per folder.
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


    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // convertView is ignored, so a new row is inflated on every call. Inflating with a null
        // parent means the row root's layout params from XML are not applied.
        View rowView = LayoutInflater.from(context).inflate(R.layout.folder_item, null);
        TextView name = (TextView) rowView.findViewById(R.id.name1);
        TextView videoCount = (TextView) rowView.findViewById(R.id.videoCount);

        LinearLayout background = (LinearLayout) rowView.findViewById(R.id.background);

        // The row's own background is cleared: below Lollipop its drawable's alpha is set to 0,
        // and from Lollipop on it gets the transparent colour. The inner background layout then
        // carries the selection colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            rowView.getBackground().setAlpha(0);
        }
        else {
            rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
        if(list.get(position).isSelected()){
            background.setBackgroundColor(Color.parseColor("#939393"));
        } else {
            background.setBackgroundColor(Color.parseColor("#000000"));
        }

        // A TextView only scrolls a marquee-ellipsized label while it is selected, so this matters
        // only if the layout uses marquee.
        name.setSelected(true);
        name.setText(list.get(position).getName());
        // The count is joined to a fixed suffix. A folder with 3 videos shows "3 Videos", and one
        // with 1 video shows "1 Videos".
        videoCount.setText(list.get(position).getTotalVideos() + " Videos");

        return rowView;
    }

    /**
     * pos must be a valid index into the list. The change is redrawn at once.
     */
    public void setSelection(int pos, boolean selection) {
        list.get(pos).setSelected(selection);
        notifyDataSetChanged();
    }

}
