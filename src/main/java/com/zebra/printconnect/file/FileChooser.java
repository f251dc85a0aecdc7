package com.zebra.printconnect.file;

import android.app.Activity;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.box.BoxStorageData;

import java.util.ArrayList;
import java.util.List;

/**
 * FileChooser is a fragment that displays the a storage type's file structure and allows the user to
 * navigate though the folders and choose a storage location.
 */
public class FileChooser extends ListFragment {

    public final static String STORAGE_TYPE_EXTRA_ID = "storage_type";

    private static final String TAG = "FILE_CHOOSER";

    private TextView pathTextView;
    private SharedPreferences prefs;

    private AvailableItemsArrayListAdapter fileChooserArrayListAdapter;

    private ProgressBar fileChooserEmptyViewSpinner;
    private TextView fileChooserEmptyViewText;

    private StorageDataInterface storageDataInterface;
    private String clickedItemStorageLocation;
    private String clickedItemDisplayPath;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View fileBrowserView = inflater.inflate(R.layout.file_browser_container, container, false);

        fileChooserEmptyViewSpinner = (ProgressBar) fileBrowserView.findViewById(
                R.id.fileChooserEmptyViewSpinner);
        fileChooserEmptyViewText = (TextView) fileBrowserView.findViewById(
                R.id.fileChooserEmptyViewText);

        resetEmptyView();

        // Get information about storage type associated with the fragment.
        storageDataInterface =
                (StorageDataInterface) getArguments().getSerializable(STORAGE_TYPE_EXTRA_ID);

        // Get preference which is the pathway of the original base folder of the storage type.
        prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // Stored base folder of this storage type, or its default when none has been chosen yet.
        final String storageLocation = prefs.getString(
                storageDataInterface.getBaseFolderStorageLocationPrefName(),
                storageDataInterface.getDefaultStorageLocation(getActivity()));

        String path;

        // Build display path to present to user for the current directory the user is viewing.
        if (storageDataInterface instanceof BoxStorageData) {
            // Box uses directory names for their storage location, which are not user friendly.
            path = prefs.getString(storageDataInterface.getBaseFolderDisplayPathPrefName(),
                    storageDataInterface.getDefaultDirectoryDisplayPath(getActivity()));
        } else {
            if (storageLocation != null && storageLocation.endsWith("/")) {
                path = storageLocation;
            } else {
                // Needs to end with / to ensure combined paths are not missing needed /.
                path = storageLocation + "/";
            }
        }

        // Create Cancel and Select button. Both actions so close view.
        fileBrowserView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the stored base folder unchanged.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        // The anonymous listener can only capture an effectively final local, and path is assigned
        // in two branches.
        final String currentDisplayPath = path;
        fileBrowserView.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = prefs.edit();

                // Both fields are set together only after a directory click, so Select without
                // navigating stores again the location and display path this screen opened with.
                if (clickedItemStorageLocation != null && clickedItemDisplayPath != null) {
                    editor.putString(storageDataInterface.getBaseFolderStorageLocationPrefName(),
                            clickedItemStorageLocation);
                    editor.putString(storageDataInterface.getBaseFolderDisplayPathPrefName(),
                            clickedItemDisplayPath);
                    // commit() writes synchronously, so the chosen folder is stored before the
                    // retrieval task below starts and before the activity finishes.
                    editor.commit();
                } else {
                    editor.putString(storageDataInterface.getBaseFolderStorageLocationPrefName(),
                            storageLocation);
                    editor.putString(storageDataInterface.getBaseFolderDisplayPathPrefName(),
                            currentDisplayPath);
                    editor.commit();
                }

                // The task is started and not waited for. A failure to start it is only logged,
                // and the selection is still saved and RESULT_OK returned.
                try {
                    new RecursiveFileRetrievalTask(getActivity(), storageDataInterface,
                            null).execute();
                } catch(Exception e) {
                    Log.e(TAG, "Sync failed");
                }

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Set initial location path information.
        pathTextView = (TextView) fileBrowserView.findViewById(R.id.displayPath);
        pathTextView.setText(path);

        // Request the file retriever instance of the associated storage type of the screen to obtain
        // a list of files available from the storage type.
        List<FileInformationItem> fileList = storageDataInterface.populateFileList(getActivity(),
                this, storageLocation);

        // Create the array adapter for the list view and set the adapter of the list view.
        fileChooserArrayListAdapter = new AvailableItemsArrayListAdapter(getActivity(),
                R.layout.available_file_item,
                fileList,
                false);
        setListAdapter(fileChooserArrayListAdapter);

        return fileBrowserView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final FileInformationItem fileInfoItemClicked = fileChooserArrayListAdapter.getItem(position);

        // Only directory entries navigate; clicks on file entries are ignored.
        if (fileInfoItemClicked.getType() == FileType.DIRECTORY ||
                fileInfoItemClicked.getType() == FileType.DIRECTORY_UP) {
            // Obtain the full path of the newly selected directory.
            clickedItemStorageLocation = fileInfoItemClicked.getStorageLocation();

            clickedItemDisplayPath = fileInfoItemClicked.getDisplayPath();
            // Only a DIRECTORY entry gets its own name appended; a DIRECTORY_UP entry's display
            // path already names the parent folder it leads to. Example: entry "reports" with
            // display path "/docs/" gives "/docs/reports/".
            if (fileInfoItemClicked.getType() != FileType.DIRECTORY_UP) {
                clickedItemDisplayPath += fileInfoItemClicked.getName() + "/";
            }

            // Update path text with new path.
            pathTextView.setText(clickedItemDisplayPath);

            // The spinner shows again while the new folder loads. The list returned here is shown
            // at once; updateListOnPostExecute replaces it when it is called with results.
            resetEmptyView();

            // Request the file retriever instance of the associated storage type of the screen to obtain
            // a list of files available from the storage type.
            List<FileInformationItem> fileList =
                    storageDataInterface.populateFileList(getActivity(),
                            this,
                            clickedItemStorageLocation);

            // Update the list adapter based on the selected directory.
            fileChooserArrayListAdapter.clear();
            fileChooserArrayListAdapter.addAll(fileList);
            fileChooserArrayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the empty-view widgets bound, so it may only run after they are looked up in
     * onCreateView.
     */
    private void resetEmptyView() {
        // Update the empty view to show a loading spinner while data is retrieved from the interface
        fileChooserEmptyViewSpinner.setVisibility(View.VISIBLE);
        // Hide the default "no files" message.
        fileChooserEmptyViewText.setVisibility(View.GONE);
    }

    /**
     * Updates the list on the fragment with newly retrieved items, or shows a message in the empty
     * view if no items were found.
     *
     * @param fileInformationItems A list of new file information items to populate the list.
     */
    public void updateListOnPostExecute(List<FileInformationItem> fileInformationItems) {
        if (fileInformationItems.size() > 0) {
            // Create a temporary shallow copy of fileInformationItems.
            List<FileInformationItem> fileList = new ArrayList<>(fileInformationItems);

            // Remove all items from the existing adapter and add the new items to the list adapter.
            fileChooserArrayListAdapter.clear();
            // Adding from the copy means that if the passed list is the one the adapter holds,
            // clear() above does not empty it before it is re-added.
            fileChooserArrayListAdapter.addAll(fileList);
            fileChooserArrayListAdapter.notifyDataSetChanged();
        } else {
            // No items: the spinner gives way to a message. areFilesAccessible checks the storage
            // type selected in preferences, which gives the no-connection text only for a cloud
            // type while offline.
            fileChooserEmptyViewSpinner.setVisibility(View.GONE);
            fileChooserEmptyViewText.setVisibility(View.VISIBLE);
            if (!FileSetupHelper.areFilesAccessible(getActivity())) {
                fileChooserEmptyViewText.setText(getString(R.string.no_internet_connection_short));
            } else {
                fileChooserEmptyViewText.setText(getString(R.string.warning_no_files_found));
            }
        }
    }
}
