/*
 * Lists media folders and lets the user open, delete or inspect them. onCreate starts
 * getAllFolders, which gathers folders off the main thread and then hands them to a FolderAdapter
 * on the list. Tapping a row starts VideoActivity with that folder's path and name. A long press
 * enters a multiple-choice action mode whose listener keeps two parallel selections, paths and
 * Folder objects; Delete confirms in a dialog and runs DeleteFolders on the paths, while Details
 * shows a summary dialog built from the Folder objects.
 */
package lorberel.saxvideoplayer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import lorberel.saxvideoplayer.Adapter.FolderAdapter;
import lorberel.saxvideoplayer.Model.Folder;
import lorberel.saxvideoplayer.Utils.TheUtility;
import lorberel.saxvideoplayer.Utils.VideoandFoldersUtility;
import lorberel.saxvideoplayer.appsdata.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//folder list view
public class FolderActivity extends AppCompatActivity{
    /**
     * Holds the intent built by the latest folder tap; as a static field it is shared by every
     * instance of this activity in the process.
     */
    public static Intent intent;
    private boolean blnIsAdShow = false;

    //class variables
    private List<Folder> folders = new ArrayList<>();
    /**
     * Kept in step with selectedFolderPaths: every check adds the Folder here and its path there,
     * every uncheck removes from both, and both are cleared when a new action mode starts. Details
     * reads this list, deletion reads the paths.
     */
    private List<Folder> foldersSelected = new ArrayList<>();
    private ListView listView;
    private FolderAdapter folderAdapter;
    private Handler handler = new Handler();
    private Runnable runnable = new IdleRunnable();
    private List<String> selectedFolderPaths = new ArrayList<>();

    //method to return back
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    //instanciate class variables
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the ic_back button and the listview used below.
        setContentView(R.layout.fragment_folders);
        findViewById(R.id.ic_back).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );
        // Started before listView is assigned on the next line; this works because onPostExecute
        // is posted to the main thread, which is still inside onCreate, so listView is set by the
        // time the adapter is attached.
        new getAllFolders().execute();
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new FolderItemClickListener());
        listView.setOnItemLongClickListener(new FolderLongClickListener());

        // In modal multiple-choice mode a long press starts an action mode whose callbacks go to
        // FolderMultiChoiceListener; while the mode is open, taps toggle checks rather than
        // reaching FolderItemClickListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new FolderMultiChoiceListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //AsyncTask to fetch and load available folders
    private class getAllFolders extends AsyncTask<Void, Void, Void> {
        @Override
        //fetch available folders in the background
        protected Void doInBackground(Void... params) {
            //extract videos and folders from the background
            VideoandFoldersUtility fileExtractor = new VideoandFoldersUtility(FolderActivity.this);
            // fetchAllVideos runs first and its return value is not kept; the list shown comes
            // only from fetchAllFolders on the next line.
            fileExtractor.fetchAllVideos();
            // Written on the worker thread and read in onPostExecute; AsyncTask makes the result
            // visible to the main thread once doInBackground returns. The click listener indexes
            // into this list by position, so its order has to match the adapter's rows.
            folders = fileExtractor.fetchAllFolders();
            return null;
        }

        @Override
        //show the fetched folders
        protected void onPostExecute(Void aVoid) {
            // The adapter exists only after this runs, so folderAdapter is null until the first
            // load completes; the selection callbacks and DeleteFolders all call through it.
            folderAdapter = new FolderAdapter(FolderActivity.this, folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(aVoid);
        }
    }

    //deleting the selected folders
    private class DeleteFolders extends AsyncTask<Void, Void, Void> {
        @Override
        //delete in the background
        protected Void doInBackground(Void... params) {
            VideoandFoldersUtility fileExtractor = new VideoandFoldersUtility(FolderActivity.this);
            // selectedFolderPaths holds the paths gathered during selection. Storage and, once this
            // is done, the adapter both work from it.
            fileExtractor.deleteFolders(selectedFolderPaths);
            return null;
        }

        @Override
        //notify data set of updates
        protected void onPostExecute(Void aVoid) {
            // The adapter's data changes here on the main thread, where the list reads it, and
            // the list is redrawn.
            folderAdapter.deleteFolder(selectedFolderPaths);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }

    //runnable that does nothing
    class IdleRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    //listener for folder item clicks
    class FolderItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // VideoActivity reads the path and name extras, using the path to pick the folder's
            // videos and the name as its title.
            intent = new Intent(getApplicationContext(), VideoActivity.class);
            intent.putExtra("path", folders.get(position).getPath());
            intent.putExtra("name", folders.get(position).getName());
            startActivity(intent);
            SplashScreenActivity.showAdmobInterstitial();
        }
    }

    //listener for folder item long click
    class FolderLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns false, reporting the long press as unhandled; selection itself is run by the
            // list's modal choice mode.
            return false;
        }
    }

    //selection for the folders
    class FolderMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        /**
         * Number of checked rows, used only to build the action mode title; set back to 0 in
         * onCreateActionMode.
         */
        private int selectedCount = 0;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectedCount = 0;
            //the list view clears its checks without callbacks, so start from an empty selection
            selectedFolderPaths.clear();
            foldersSelected.clear();
            // Inflates the folder action menu with the items handled in onActionItemClicked;
            // returning true lets the mode start.
            getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
            return true;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Tells the adapter the selection is over. The two selection lists are left as they
            // are, so a DeleteFolders started from the dialog can still read selectedFolderPaths.
            folderAdapter.endSelection();
        }
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // Example: checking positions 2 and 5 gives a count of 2 and the title "2 selected";
            // unchecking 2 removes the first equal path and Folder from the two lists and the
            // title becomes "1 selected".
            if (checked) {
                selectedCount++;
                selectedFolderPaths.add(((Folder) folderAdapter.getItem(position)).getPath());
                foldersSelected.add((Folder) folderAdapter.getItem(position));
            } else {
                selectedFolderPaths.remove(((Folder) folderAdapter.getItem(position)).getPath());
                foldersSelected.remove(folderAdapter.getItem(position));
                selectedCount--;
            }
            // The row's new state goes to the adapter as well as to the two lists.
            folderAdapter.setSelection(position, checked);
            mode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    selectedCount = 0;
                    //delete dialog and click events
                    LayoutInflater inflater = LayoutInflater.from(FolderActivity.this);
                    View customDeleteFolder = inflater.inflate(R.layout.dialog_box_delete, null);
                    final TextView messageText = (TextView) customDeleteFolder.findViewById(R.id.message);
                    TextView titleText = (TextView) customDeleteFolder.findViewById(R.id.title_text);
                    titleText.setText(getResources().getString(R.string.delete_folder));
                    messageText.setText(getResources().getString(R.string.this_will_delete_folder));
                    final Button deleteButton = (Button) customDeleteFolder.findViewById(R.id.btn_ok);
                    Button cancelButton = (Button) customDeleteFolder.findViewById(R.id.btn_cancel);
                    // A plain Dialog shows the inflated layout over a transparent window
                    // background.
                    final Dialog dialog = new Dialog(FolderActivity.this);
                    dialog.setContentView(customDeleteFolder);
                    dialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Looks up the platform's titleDivider id by name; the null check covers the
                    // case where the dialog has no such view.
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId); if (divider != null) {divider.setBackgroundColor(Color.TRANSPARENT); }
                    dialog.show();
                    dialog.show();
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DeleteFolders reads selectedFolderPaths later, on its own thread.
                            // Finishing the mode below does not clear that list; only the next
                            // onCreateActionMode does.
                            new DeleteFolders().execute();
                            // Dismissal and mode.finish run within this click, before
                            // DeleteFolders' onPostExecute can run, since that is posted to this
                            // same main thread.
                            dialog.dismiss();
                            mode.finish();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {dialog.dismiss();
                        }
                    });
                    break;

                case R.id.menu_details:
                    LayoutInflater mLayoutInfo;
                    Button cancelInfo;
                    View customInfoFolder;
                    // Exactly one selected folder gets the detailed layout; any other count, zero
                    // included, takes the summary branch that adds up sizes.
                    if (foldersSelected.size() == 1) {
                        mLayoutInfo = LayoutInflater.from(FolderActivity.this);
                        customInfoFolder = mLayoutInfo.inflate(R.layout.dialog_box_details_folder, null);
                        TextView folderPath = (TextView) customInfoFolder.findViewById(R.id.folder_path);
                        TextView totalVideos = (TextView) customInfoFolder.findViewById(R.id.total_videos);
                        TextView size = (TextView) customInfoFolder.findViewById(R.id.size);
                        cancelInfo = (Button) customInfoFolder.findViewById(R.id.btn_ok);
                        TextView folderName = (TextView) customInfoFolder.findViewById(R.id.folder_name);
                        folderName.setText(foldersSelected.get(0).getName());
                        folderPath.setText(foldersSelected.get(0).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale.
                        totalVideos.setText(String.format(Locale.US, "%d", foldersSelected.get(0).getTotalVideos()));
                        size.setText(TheUtility.humanReadableByteCount(foldersSelected.get(0).getTotalSize(), false));

                    } else {
                        mLayoutInfo = LayoutInflater.from(FolderActivity.this);
                        customInfoFolder = mLayoutInfo.inflate(R.layout.dialog_box_details_multiple_folder, null);
                        cancelInfo = (Button) customInfoFolder.findViewById(R.id.btn_ok);
                        TextView totalSize = (TextView) customInfoFolder.findViewById(R.id.video_size);
                        TextView totalSelected = (TextView) customInfoFolder.findViewById(R.id.total_selected);
                        totalSelected.setText("" + foldersSelected.size());
                        // Sizes are summed in a long; e.g. folders of 1,200,000 and 3,000,000
                        // bytes give 4,200,000, which humanReadableByteCount formats with its
                        // second argument false.
                        long totalBytes = 0;
                        for (int i = 0; i < foldersSelected.size(); i++) {
                            totalBytes += foldersSelected.get(i).getTotalSize();
                        }
                        totalSize.setText(TheUtility.humanReadableByteCount(totalBytes, false));
                    }
                    final Dialog dialogInfo = new Dialog(FolderActivity.this);
                    dialogInfo.setContentView(customInfoFolder);
                    dialogInfo.getWindow().addFlags(Window.FEATURE_NO_TITLE);
                    dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int infoDividerId = dialogInfo.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View infoDivider = dialogInfo.findViewById(infoDividerId); if (infoDivider != null) { infoDivider.setBackgroundColor(Color.TRANSPARENT);}
                    dialogInfo.show();
                    cancelInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogInfo.dismiss();
                        }
                    });
                    break;
            }
            // Returns false for both items, so standard menu item handling may continue after the
            // dialogs open.
            return false;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no refresh when the mode is invalidated.
            return false;
        }
    }
}
