/*
 * Shows the videos of one folder, or of every folder when no extras arrive, and lets the user
 * play, delete or inspect them. onCreate reads the path and name extras and starts getAllVideos,
 * which loads the videos and one thumbnail per video behind a progress dialog; on Android M and
 * later it also asks for the write-settings permission. A tap opens VideoPlayActivity with the
 * whole list and the tapped index, but on M and later only once that permission is granted. A
 * modal multiple-choice action mode collects checked Video objects; Delete confirms and runs
 * DeleteVideos, and Info shows a detail or summary dialog.
 */
package lorberel.saxvideoplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorberel.saxvideoplayer.Adapter.VideoAdapter;
import lorberel.saxvideoplayer.Model.Video;
import lorberel.saxvideoplayer.Utils.TheUtility;
import lorberel.saxvideoplayer.Utils.VideoandFoldersUtility;
import lorberel.saxvideoplayer.appsdata.SplashScreenActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//video activity
//video operations and manipulations and control perfomed on this activity class
public class VideoActivity extends AppCompatActivity{
    /**
     * Holds the intent of the latest player launch; static, so one field for all instances in the
     * process. The permission branch of the click listener uses a local variable and leaves this
     * field unchanged.
     */
    public static Intent intent;
    //initialize class variables
    private String path;
    private ListView listView;
    private String name;
    /**
     * Built in getAllVideos.onPostExecute, so it is null until loading finishes.
     */
    private VideoAdapter videoAdapter;

    private Handler handler = new Handler();
    private Runnable runnable = new VideoIdleRunnable();
    /**
     * Set only when Delete is picked, so DeleteVideos can close the mode after removing the rows;
     * onPause also finishes it if set.
     */
    private ActionMode actionMode;
    /**
     * Checked videos in check order; cleared when a mode starts, filled and emptied by check
     * changes, and read by Info and by DeleteVideos.
     */
    private List<Video> videoSelected = new ArrayList<>();
    /**
     * Replaced by getAllVideos; the click listener passes this whole list to the player, so rows
     * and list positions have to correspond.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * Filled in the same order as videos, one entry per video; MediaStore returns null when it has
     * no thumbnail, so an entry may be null.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();//thumbnails for all files

    //method to return back to the previous activity
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //Get the activity result from return operations
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Settings.System.canWrite(VideoActivity.this)) {
        }else {
            // Only a toast; the permission is checked again when a video is tapped.
            Toast.makeText(VideoActivity.this, "This permission is required.", Toast.LENGTH_SHORT).show();
        }
    }
    //instanciate class variables
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the folder screen layout for its ic_back button and listview.
        setContentView(R.layout.fragment_folders);
        //get folder and getting the name of the file from the intent

        Bundle bundle = getIntent().getExtras();
        // With no extras both fields stay null, which selects all videos and the "All Videos"
        // title.
        if (bundle != null) {
            path = bundle.getString("path");
            name = bundle.getString("name");
        }
        // Loading starts before the permission request and does not wait for it; the adapter is
        // attached in onPostExecute, after listView is assigned below.
        new getAllVideos().execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(getApplicationContext())) {
                // Opens the system screen for this package's write-settings permission with
                // request code 200; the answer arrives in onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), 200);
            }
        }
        findViewById(R.id.ic_back).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );
        listView = (ListView) findViewById(R.id.listview);
        if (name != null)
            setTitle(name);

        listView.setOnItemClickListener(new VideoItemClickListener());

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new VideoMultiChoiceListener());

    }
    //finish the action mode when the activity goes to the background
    @Override
    public void onPause() {
        // Closes an action mode saved by the Delete case before the activity is paused.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    //set the title
    public void onResume() {
        // Runs on every resume, restoring the folder name or the fixed "All Videos" title.
        if (name != null) {
            setTitle(name);
        } else {
            setTitle("All Videos");
        }
        super.onResume();
    }
    //get all videos available from the background
    private class getAllVideos extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the task, which is constructed in onCreate, so it uses this activity as its
         * window context.
         */
        ProgressDialog progress = new ProgressDialog(VideoActivity.this);
        @Override
        //Method to show the progress of fetching all videos
        protected void onPreExecute() {
            // Shown before the background work and not cancelable, so it stays until onPostExecute
            // dismisses it.
            progress.show();
            progress.setMessage("Get Video List");
            progress.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        //do it in the background
        protected Void doInBackground(Void... params) {//fetch all videos
            // All videos are fetched only when both extras are missing; if just one is set, e.g.
            // name present but path null, fetchVideosByFolder receives a null path.
            if (path == null && name == null) {
                videos = new VideoandFoldersUtility(VideoActivity.this).fetchAllVideos();
            } else {
                videos = new VideoandFoldersUtility(VideoActivity.this).fetchVideosByFolder(path);
            }
            for (int i = 0; i < videos.size(); i++) {
                // Asks for decoding at half width and height (inSampleSize 2) for the mini
                // thumbnail.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // get_ID is used as the MediaStore video id; the call blocks while the thumbnail
                // is fetched, which is why it sits in doInBackground.
                Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                        videos.get(i).get_ID(), MediaStore.Images.Thumbnails.MINI_KIND,
                        options);
                // Appended, so entry i matches videos entry i; the task runs once per activity,
                // starting from an empty list.
                bitmapList.add(thumbnail);//add the thumbnail to the list
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            videoAdapter = new VideoAdapter(VideoActivity.this, videos, bitmapList);
            listView.setAdapter(videoAdapter);
            progress.dismiss();
            super.onPostExecute(aVoid);
        }
    }
    //delete the selected videos in the background
    private class DeleteVideos extends AsyncTask<Void, Void, Void>{
        @Override
        //do it in the background
        protected Void doInBackground(Void... voids) {

            VideoandFoldersUtility videoExtractor = new VideoandFoldersUtility(VideoActivity.this);
            // The same videoSelected list is read here on the worker thread; it is not cleared
            // until the next action mode starts.
            videoExtractor.deleteVideos(videoSelected);
            return null;
        }
        @Override
        //notify when done with updates
        protected void onPostExecute(Void aVoid) {
            // The adapter's data changes on the main thread, where the list reads it.
            videoAdapter.deleteVideo(videoSelected);
            videoAdapter.notifyDataSetChanged();
            // actionMode was set when Delete was picked, so it is the mode that led here;
            // finishing it runs onDestroyActionMode and ends the adapter's selection after the
            // rows are removed.
            actionMode.finish();
            super.onPostExecute(aVoid);
        }
    }
    //Runnable that does nothing
    class VideoIdleRunnable implements Runnable {
        @Override
        public void run() {
        }
    }
    //listener for on item click
    class VideoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Below Android M there is no write-settings permission to check, so the player opens
            // at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                // The index and the whole video list travel in a nested Bundle under "video_info";
                // the cast requires the fetched list to be Serializable.
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
                SplashScreenActivity.showAdmobInterstitial();
            } else if (Settings.System.canWrite(VideoActivity.this)) {

                intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
                SplashScreenActivity.showAdmobInterstitial();
            } else {
                // Without the permission the video is not opened: a toast shows and the settings
                // screen opens with request code 0, and the user must tap the video again after
                // granting.
                Toast.makeText(VideoActivity.this, "Permission is required", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
    }
    //video actions mode clicks
    class VideoMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        /**
         * Count of checked rows, shown as the mode title; reset when a mode is created.
         */
        private int selectedCount = 0;

        @Override
        //create action mode
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectedCount = 0;
            //the list view clears its checks without callbacks, so start from an empty selection
            videoSelected.clear();
            // Inflates the video action menu with the items handled in onActionItemClicked; true
            // lets the mode start.
            getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ends the adapter's selection; videoSelected is kept, so a running DeleteVideos still
            // sees it.
            videoAdapter.endSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Example: checking rows 0 and 3 gives "2 selected"; unchecking row 0 removes the
            // first element equal to that Video and the title becomes "1 selected".
            if (checked) {
                videoSelected.add((Video) videoAdapter.getItem(position));
                selectedCount++;
            } else {
                videoSelected.remove(videoAdapter.getItem(position));
                selectedCount--;
            }
            videoAdapter.setSelection(position, checked);
            mode.setTitle(selectedCount + " selected");

        }
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    LayoutInflater inflater = LayoutInflater.from(VideoActivity.this);
                    // Shares the delete dialog layout with FolderActivity, with the video strings
                    // filled in.
                    View customDeleteVideo = inflater.inflate(R.layout.dialog_box_delete, null);
                    final TextView messageText = (TextView) customDeleteVideo.findViewById(R.id.message);
                    TextView titleText = (TextView) customDeleteVideo.findViewById(R.id.title_text);
                    titleText.setText(getResources().getString(R.string.delete_video));
                    messageText.setText(getResources().getString(R.string.this_will_delete_video));
                    final Button okButton = (Button) customDeleteVideo.findViewById(R.id.btn_ok);
                    Button noButton = (Button) customDeleteVideo.findViewById(R.id.btn_cancel);
                    final Dialog dialog = new Dialog(VideoActivity.this);
                    dialog.setContentView(customDeleteVideo);
                    dialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Finds the platform title divider by name, if the dialog has one, and makes
                    // it transparent.
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId); if (divider != null) {divider.setBackgroundColor(Color.TRANSPARENT);}
                    dialog.show();
                    // The mode stays open while the dialog shows and, after confirmation, while
                    // deletion runs; DeleteVideos finishes it through this field.
                    actionMode = mode;
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the dialog closes here; the selection stays on screen until
                            // DeleteVideos finishes the mode.
                            new DeleteVideos().execute();
                            dialog.dismiss();
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the dialog and leaves the mode and its checks
                            // unchanged.
                            dialog.dismiss();
                        }
                    });

                    break;
                case R.id.info:
                    LayoutInflater mLayoutInfo;
                    FloatingActionButton cancelInfo;
                    View customInfoVideo;
                    // Exactly one selected video gets the detail layout; any other count, zero
                    // included, uses the summary layout.
                    if (videoSelected.size() == 1) {
                        mLayoutInfo = LayoutInflater.from(VideoActivity.this);
                        customInfoVideo = mLayoutInfo.inflate(R.layout.dialog_box_details_video, null);
                        TextView title = (TextView) customInfoVideo.findViewById(R.id.video_title);
                        TextView name = (TextView) customInfoVideo.findViewById(R.id.video_name);
                        TextView path = (TextView) customInfoVideo.findViewById(R.id.video_path);
                        TextView dateAdded = (TextView) customInfoVideo.findViewById(R.id.video_date_added);
                        TextView mimeType = (TextView) customInfoVideo.findViewById(R.id.video_mime);
                        TextView resolution = (TextView) customInfoVideo.findViewById(R.id.video_resolution);
                        TextView duration = (TextView) customInfoVideo.findViewById(R.id.video_duration);
                        TextView size = (TextView) customInfoVideo.findViewById(R.id.video_size);
                        // These detail layouts use a FloatingActionButton as btn_ok, unlike the
                        // folder dialogs' Button.
                        cancelInfo = (FloatingActionButton) customInfoVideo.findViewById(R.id.btn_ok);

                        // If the single entry is null, the fields stay empty and a toast shows the
                        // list size instead.
                        if (videoSelected.get(0) != null) {
                            title.setText(videoSelected.get(0).getTitle());
                            name.setText(videoSelected.get(0).getName());
                            path.setText(videoSelected.get(0).getData());
                            dateAdded.setText(videoSelected.get(0).getDateAdded());
                            mimeType.setText(videoSelected.get(0).getMime());
                            resolution.setText(videoSelected.get(0).getResolution());
                            duration.setText(videoSelected.get(0).getDuration());
                            size.setText(videoSelected.get(0).getSizeReadable());
                        } else {
                            Toast.makeText(VideoActivity.this, "Size " + videoSelected.size(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mLayoutInfo = LayoutInflater.from(VideoActivity.this);
                        customInfoVideo = mLayoutInfo.inflate(R.layout.dialog_box_details_multiple_video, null);
                        TextView size = (TextView) customInfoVideo.findViewById(R.id.video_size);
                        cancelInfo = (FloatingActionButton) customInfoVideo.findViewById(R.id.btn_ok);
                        TextView totalSelected = (TextView) customInfoVideo.findViewById(R.id.total_selected);
                        totalSelected.setText("" + videoSelected.size());
                        // Sizes add up in a long; e.g. 700,000,000 and 1,500,000,000 bytes give
                        // 2,200,000,000, past the int range, before humanReadableByteCount formats
                        // it.
                        long totalBytes = 0;
                        for (Video video : videoSelected) {
                            totalBytes += video.getSize();
                        }
                        size.setText(TheUtility.humanReadableByteCount(totalBytes, false));
                    }
                    final Dialog dialogInfo = new Dialog(VideoActivity.this);
                    dialogInfo.setContentView(customInfoVideo);
                    dialogInfo.getWindow().addFlags(Window.FEATURE_NO_TITLE);
                    dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int infoDividerId = dialogInfo.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View infoDivider = dialogInfo.findViewById(infoDividerId); if (infoDivider != null) {infoDivider.setBackgroundColor(Color.TRANSPARENT);}
                    dialogInfo.show(); cancelInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogInfo.dismiss();
                        }
                    });break;
            }
            // Returns false for both items, so standard menu handling may continue after the
            // dialogs open.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // No menu refresh is reported when the mode is invalidated.
            return false;
        }
    }
}
