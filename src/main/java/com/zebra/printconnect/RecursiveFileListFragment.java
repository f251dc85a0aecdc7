/*
 * Shows a sorted list of stored file entries in a ListView that sits inside one swipe-to-refresh
 * layout, with a second swipe-to-refresh layout as its empty view that carries the error or
 * loading message. A Serializable helper taken from the fragment arguments supplies the layout and
 * view ids, so tablet and phone share this logic. The adapter, views, scroll position and
 * refreshing flags are static, so the public static updateFileListView and updateEmptyViewError
 * can repaint whichever views the latest instance bound. Views are bound in onViewCreated and the
 * network receiver lives from onResume to onPause. refreshList starts a RecursiveFileRetrievalTask
 * when files are reachable.
 */
package com.zebra.printconnect;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.file.AvailableItemsArrayListAdapter;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.RecursiveFileRetrievalTask;
import com.zebra.printconnect.file.StorageDataInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecursiveFileListFragment extends Fragment {
    private static final String TAG = "RCRSVE_FILE_LIST_FRGMNT";

    /**
     * Argument key under which the caller must store a RecursiveFileListFragmentInterface;
     * onCreateView reads it without a null check, so a fragment created without it fails there.
     */
    public static final String RECURSIVE_FILE_LIST_HELPER = "recursiveFileListHelper";

    private RecursiveFileListFragmentInterface recursiveFileListHelper;

    /**
     * Status codes used by updateFileListTitle and updateEmptyViewError; the value from the
     * storage data interface's getErrorCode is passed through against these same codes.
     */
    public static final int ERROR_INVALID_PATH = 1001;
    public static final int ERROR_NO_PATH_SELECTED = 1002;
    public static final int ERROR_NO_FILES_FOUND = 1003;
    public static final int ERROR_NO_INTERNET_CONNECTION = 1004;
    public static final int LOADING_FILES = 2001;

    /**
     * Bundle keys for the scroll position and the two spinner states, written in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private static final String FILE_LIST_FIRST_VISIBLE_POS = "fileListFirstVisiblePos";
    private static final String FILE_LIST_FIRST_VISIBLE_ITEM_OFFSET_TOP = "fileListFirstVisibleItemOffsetTop";

    private static final String SWIPE_REFRESH_FILE_LIST_REFRESHING = "swipeRefreshFileListRefreshing";
    private static final String SWIPE_REFRESH_EMPTY_VIEW_REFRESHING = "swipeRefreshEmptyViewRefreshing";
    /**
     * Static so the static update methods can reach them. They are shared by every instance of
     * this fragment: each onViewCreated rebinds the view fields to the newest layout, while the
     * adapter is kept unless onCreateView rebuilds it from a saved list.
     */
    private static AvailableItemsArrayListAdapter availableItemsArrayListAdapter;
    private static TextView fileListHeader;
    private static TextView availableFileCount;
    private static ListView fileList;
    private static SwipeRefreshLayout swipeRefreshFileList;
    private static SwipeRefreshLayout swipeRefreshEmptyView;
    private static boolean setListViewFirstItemWithBundle = false;//have a position to restore when restoring from a bundle so we don't set it elsewhere
    private static boolean swipeRefreshFileListRefreshing = false;
    private static boolean swipeRefreshEmptyViewRefreshing = false;
    /**
     * Scroll state as the index of the first visible row and that row's top in pixels below the
     * list padding; applied through setSelectionFromTop after every content change.
     */
    private static int fileListFirstVisiblePosition;
    private static int fileListFirstVisibleItemOffsetTop;
    /**
     * Created for each view in onCreateView and registered only while the fragment is resumed.
     */
    private BroadcastReceiver networkChangeReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        recursiveFileListHelper = (RecursiveFileListFragmentInterface) getArguments().getSerializable(RECURSIVE_FILE_LIST_HELPER);
        View rootView = inflater.inflate(recursiveFileListHelper.getContainerLayoutRes(), container, false);
        // After a recreation the saved item list replaces any adapter left in the static field, so
        // the list shows its old content before any refresh; without a saved list the existing
        // static adapter, if any, stays.
        if (savedInstanceState != null) {
            ArrayList<FileInformationItem> values = savedInstanceState.getParcelableArrayList("fileInfoItemList");
            if (values != null) {
                availableItemsArrayListAdapter = new AvailableItemsArrayListAdapter(getActivity(), recursiveFileListHelper.getListItemLayoutRes(), values, true);
            }
        }
        networkChangeReceiver = new NetworkChangeReceiver();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These three views are looked up in the activity, not in the fragment's own view.
        // swipeRefreshFileList is used without a null check, so the activity layout must contain
        // it; the other two are null-checked before use.
        availableFileCount = (TextView) getActivity().findViewById(R.id.availableFileCount);
        fileListHeader = (TextView) getActivity().findViewById(R.id.fileListHeader);
        swipeRefreshFileList = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshFileList);

        fileList = (ListView) view.findViewById(recursiveFileListHelper.getFileListListViewId());
        swipeRefreshEmptyView = (SwipeRefreshLayout) view.findViewById(recursiveFileListHelper.getFileListEmptyViewId());
        // The ListView shows the empty-view layout in place of itself whenever the adapter has no
        // items, which is where updateEmptyView writes its messages.
        fileList.setEmptyView(swipeRefreshEmptyView);
        // A fresh empty adapter is made only when no earlier instance or saved state has left one
        // behind.
        if (availableItemsArrayListAdapter == null)
            availableItemsArrayListAdapter = new AvailableItemsArrayListAdapter(getActivity(), recursiveFileListHelper.getListItemLayoutRes(), new ArrayList<FileInformationItem>(), true);
        fileList.setAdapter(availableItemsArrayListAdapter);

        fileList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the list is at its very top. Example: first
                // row scrolled 10 px up gives getTop -10, so the gesture is disabled and the swipe
                // scrolls the list instead; with no children the top counts as 0, so refresh is
                // allowed.
                int topRowVerticalPosition =
                        (fileList.getChildCount() == 0) ?
                                0 : fileList.getChildAt(0).getTop();
                swipeRefreshFileList.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only allowed file types open the test print dialog; others do nothing, but the
                // long click is still consumed by returning true.
                String fileName = availableItemsArrayListAdapter.getItem(position).getName();
                if (TestPrintDialog.isAllowedFileType(fileName)) {
                    showTestPrintDialog(fileName);
                }
                return true;
            }
        });
        fileList.setLongClickable(true);
        // Restores the scroll position into the static fields and sets the flag so the next
        // updateAvailableItemsList applies it instead of reading the position of the freshly
        // created list.
        if (savedInstanceState != null) {
            fileListFirstVisiblePosition = savedInstanceState.getInt(FILE_LIST_FIRST_VISIBLE_POS);
            fileListFirstVisibleItemOffsetTop = savedInstanceState.getInt(FILE_LIST_FIRST_VISIBLE_ITEM_OFFSET_TOP);
            swipeRefreshFileListRefreshing = savedInstanceState.getBoolean(SWIPE_REFRESH_FILE_LIST_REFRESHING);
            swipeRefreshEmptyViewRefreshing = savedInstanceState.getBoolean(SWIPE_REFRESH_EMPTY_VIEW_REFRESHING);
            // Posted to each layout's message queue, so the saved spinner state is applied once
            // the view is attached rather than during onViewCreated.
            swipeRefreshFileList.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshFileList.setRefreshing(swipeRefreshFileListRefreshing);
                }
            });
            swipeRefreshEmptyView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshEmptyView.setRefreshing(swipeRefreshEmptyViewRefreshing);
                }
            });
            setListViewFirstItemWithBundle = true;
        }
        swipeRefreshFileList.setColorSchemeResources(R.color.zebra_blue);
        // Both layouts trigger the same refresh; the layout passed in is the one whose spinner is
        // turned on and later turned off.
        swipeRefreshFileList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(swipeRefreshFileList);
            }
        });
        swipeRefreshEmptyView.setColorSchemeResources(R.color.zebra_blue);
        swipeRefreshEmptyView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(swipeRefreshEmptyView);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is resumed; the two calls must stay paired, because unregistering a receiver
        // that is not registered throws.
        getActivity().registerReceiver(networkChangeReceiver, intentFilter);

        // Shows the stored items at once. When there are none, a refresh is started with a null
        // layout, so it runs without showing a spinner.
        List<FileInformationItem> items = FileSetupHelper.getFileInformationItems(getActivity());
        updateFileListView(getActivity(), items, null);
        if (items.size() == 0)
            refreshList(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The offset is the first child's top minus the list's top padding, the form
        // setSelectionFromTop expects. Example: a child top of 40 with padding 16 stores 24; an
        // empty list stores 0.
        fileListFirstVisiblePosition = fileList.getFirstVisiblePosition();
        View view = fileList.getChildAt(0);
        fileListFirstVisibleItemOffsetTop = (view == null) ? 0 : view.getTop() - fileList.getPaddingTop();

        // The cast requires the adapter to hand back an ArrayList; the items are saved as
        // Parcelables and reloaded by onCreateView.
        ArrayList<FileInformationItem> fileInfoItemList = (ArrayList<FileInformationItem>) availableItemsArrayListAdapter.getFileInfoItemList();
        outState.putParcelableArrayList("fileInfoItemList", fileInfoItemList);
        outState.putInt(FILE_LIST_FIRST_VISIBLE_POS, fileListFirstVisiblePosition);
        outState.putInt(FILE_LIST_FIRST_VISIBLE_ITEM_OFFSET_TOP, fileListFirstVisibleItemOffsetTop);
        // The live spinner states are saved, not the static flags, so a refresh that is running at
        // recreation shows its spinner again.
        outState.putBoolean(SWIPE_REFRESH_FILE_LIST_REFRESHING, swipeRefreshFileList.isRefreshing());
        outState.putBoolean(SWIPE_REFRESH_EMPTY_VIEW_REFRESHING, swipeRefreshEmptyView.isRefreshing());
    }

    private void showTestPrintDialog(String selectedFileName) {
        // Any dialog already shown under the same tag is removed in the same transaction that
        // shows the new one, so the earlier dialog is replaced. Disallowed names get a snackbar
        // with the name formatted into its message.
        if (TestPrintDialog.isAllowedFileType(selectedFileName)) {
            Bundle bundle = new Bundle();
            bundle.putString("selectedFileName", selectedFileName);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TestPrintDialog testPrintDialog = (TestPrintDialog) getFragmentManager().findFragmentByTag("test_print_dialog");
            if (testPrintDialog != null) {
                ft.remove(testPrintDialog);
            }

            testPrintDialog = new TestPrintDialog();
            testPrintDialog.setArguments(bundle);
            testPrintDialog.show(ft, "test_print_dialog");
        } else {
            String testPrintNotAvailableMessage = String.format(getString(R.string.test_print_not_available), selectedFileName);
            CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), testPrintNotAvailableMessage);
        }
    }

    private void refreshList(SwipeRefreshLayout swipeRefreshLayout) {
        // A null layout means the refresh runs without a spinner; every branch that ends without
        // starting the task turns the spinner off again.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored storage selection nothing can be fetched, so only the spinner is stopped.
        String storageTypeSelection = sharedPref.getString("storage_type_selection", null);
        if (storageTypeSelection != null) {
            try {
                StorageDataInterface storageDataInterface = FileSetupHelper.getSelectedStorageTypeDataInterface(getActivity());
                // The retrieval task runs only when files are reachable and a data interface
                // exists. It receives the layout, and this method leaves that spinner running.
                if (FileSetupHelper.areFilesAccessible(getActivity()) && storageDataInterface != null) {
                    RecursiveFileRetrievalTask recursiveFileRetrievalTask = new RecursiveFileRetrievalTask(getActivity(), storageDataInterface, swipeRefreshLayout);
                    recursiveFileRetrievalTask.execute();
                } else {
                    // This branch also covers a reachable store with a null data interface; in
                    // both cases the stored items are shown again and the no-internet message is
                    // given.
                    List<FileInformationItem> items = FileSetupHelper.getFileInformationItems(getActivity());
                    updateFileListView(getActivity(), items, null);

                    String snackbarMessage = getString(R.string.no_internet_connection_short);
                    CloudAccountHelper.showSnackbar(getActivity(), getActivity().findViewById(android.R.id.content), snackbarMessage);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the spinner stopped; the list keeps its current content.
                Log.e(TAG, "Refreshing file list failed", e);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private static ArrayList<FileInformationItem> updateAvailableItemsList(Context context, List<FileInformationItem> items) {
        // Works on a sorted copy, so the caller's list is not reordered; sorting relies on the
        // items' natural ordering.
        ArrayList<FileInformationItem> itemsList = new ArrayList<>(items);
        Collections.sort(itemsList);

        // With no bound list or adapter, the sorted copy is only returned, so callers can run this
        // before any view exists.
        if (availableItemsArrayListAdapter != null && fileList != null) {
            // Unless a restored position is pending, the current scroll position is captured
            // first, so replacing the data does not jump the list back to the top.
            if (!setListViewFirstItemWithBundle) {
                fileListFirstVisiblePosition = fileList.getFirstVisiblePosition();
                View view = fileList.getChildAt(0);
                fileListFirstVisibleItemOffsetTop = (view == null) ? 0 : view.getTop() - fileList.getPaddingTop();
            }
            // When files are not reachable, the passed items are ignored and the cached list is
            // shown and returned instead, so the count then reflects the cache.
            if (FileSetupHelper.areFilesAccessible(context)) {
                availableItemsArrayListAdapter.clear();
                availableItemsArrayListAdapter.addAll(itemsList);
                availableItemsArrayListAdapter.notifyDataSetChanged();
            } else {
                itemsList = FileSetupHelper.retrieveCachedFileList(context);
                Collections.sort(itemsList);
                availableItemsArrayListAdapter.clear();
                availableItemsArrayListAdapter.addAll(itemsList);
                availableItemsArrayListAdapter.notifyDataSetChanged();
            }
            // Reapplies the captured or restored position, then clears the flag, so a bundle
            // position is used only once.
            fileList.setSelectionFromTop(fileListFirstVisiblePosition, fileListFirstVisibleItemOffsetTop);
            setListViewFirstItemWithBundle = false;
        }
        return itemsList;
    }

    private static void updateFileListCount(int itemsSize) {
        if (availableFileCount != null) {
            // Example: 12 items show "(12)"; zero hides the count with INVISIBLE, which keeps its
            // space in the layout.
            if (itemsSize > 0) {
                availableFileCount.setVisibility(View.VISIBLE);
                availableFileCount.setText("(" + itemsSize + ")");
            } else {
                availableFileCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void updateFileListTitle(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String fileListTitle;
        int errorCode = 0;
        String storageTypeSelection = sharedPref.getString("storage_type_selection", null);
        if (storageTypeSelection != null) {
            StorageDataInterface storageDataInterface = FileSetupHelper.getSelectedStorageTypeDataInterface(context);

            // The stored selection is matched against the localized titles, so it must equal one
            // of them exactly; an unmatched value leaves the header text as it was.
            if (storageTypeSelection.equals(context.getString(R.string.zebra_storage_selection_title))) {
                fileListTitle = context.getString(R.string.available_files_zebra);
            } else if (storageTypeSelection.equals(context.getString(R.string.local_storage_selection_title))) {
                fileListTitle = context.getString(R.string.available_files_local);
            } else if (storageTypeSelection.equals(context.getString(R.string.dropbox_storage_selection_title))) {
                fileListTitle = context.getString(R.string.available_files_dropbox);
            } else if (storageTypeSelection.equals(context.getString(R.string.box_storage_selection_title))) {
                fileListTitle = context.getString(R.string.available_files_box);
            } else {
                fileListTitle = null;
            }
            // The interface's error code is used; 0 becomes LOADING_FILES, and unreachable files
            // override everything with ERROR_NO_INTERNET_CONNECTION. With no selection stored, or
            // one that names no storage type, the code stays 0 and the "no storage type" message
            // is shown.
            errorCode = (storageDataInterface != null) ? storageDataInterface.getErrorCode() : 0;
            if (fileListHeader != null && fileListTitle != null) {
                fileListHeader.setText(fileListTitle);
            }
            if (errorCode == 0 && storageDataInterface != null) {
                errorCode = LOADING_FILES;
            }
            if (!FileSetupHelper.areFilesAccessible(context)) {
                errorCode = ERROR_NO_INTERNET_CONNECTION;
            }
        }
        updateEmptyViewError(context, errorCode);
    }

    /**
     * Public entry point for repainting the list. It sorts and shows the items, updates the count,
     * then sets the header and the empty-view message. Passing a layout also clears both saved
     * refreshing flags and stops that spinner; null leaves the spinner states alone.
     */
    public static void updateFileListView(Context context, List<FileInformationItem> items, SwipeRefreshLayout swipeRefreshLayout) {
        ArrayList<FileInformationItem> itemsList = updateAvailableItemsList(context, items);
        updateFileListCount(itemsList.size());
        updateFileListTitle(context);
        if (swipeRefreshLayout != null) {
            swipeRefreshFileListRefreshing = false;
            swipeRefreshEmptyViewRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Maps a code to one empty-view message; 0 and any unknown code fall to the no-storage-type
     * text.
     */
    public static void updateEmptyViewError(Context context, int errorCode) {
        switch (errorCode) {
            case ERROR_INVALID_PATH:
                updateEmptyViewInvalidPath(context);
                break;
            case ERROR_NO_PATH_SELECTED:
                updateEmptyViewNoPath(context);
                break;
            case ERROR_NO_FILES_FOUND:
                updateEmptyViewNoFilesFound(context);
                break;
            // Unreachable files show the no-cached-files message, matching
            // updateAvailableItemsList, which falls back to the cache in that case.
            case ERROR_NO_INTERNET_CONNECTION:
                updateEmptyViewNoCachedFilesFound(context);
                break;
            case LOADING_FILES:
                updateEmptyViewLoadingFiles(context);
                break;
            default:
                updateEmptyViewNoStorageType(context);
        }
    }

    /**
     * Each of these helpers loads a title, a help text and an icon and hands them to
     * updateEmptyView. The storage-type and path errors use the error icon, while the no-files,
     * no-cache and loading states use the warning icon.
     */
    private static void updateEmptyViewNoStorageType(Context context) {
        String error_no_storage_type_selected_msg = context.getResources().getString(R.string.error_no_storage_type_selected);
        String please_update_storage_settings = context.getResources().getString(R.string.please_update_storage_settings);
        Drawable ic_dialog_error = ContextCompat.getDrawable(context, R.drawable.ic_dialog_error);

        updateEmptyView(error_no_storage_type_selected_msg, please_update_storage_settings, ic_dialog_error);
    }

    private static void updateEmptyViewNoPath(Context context) {
        String error_no_path_selected_msg = context.getResources().getString(R.string.error_no_path_selected);
        String please_update_storage_settings = context.getResources().getString(R.string.please_update_storage_settings);
        Drawable ic_dialog_error = ContextCompat.getDrawable(context, R.drawable.ic_dialog_error);

        updateEmptyView(error_no_path_selected_msg, please_update_storage_settings, ic_dialog_error);
    }

    private static void updateEmptyViewInvalidPath(Context context) {
        String error_invalid_path_msg = context.getResources().getString(R.string.error_invalid_path);
        String please_update_storage_settings = context.getResources().getString(R.string.please_update_storage_settings);
        Drawable ic_dialog_error = ContextCompat.getDrawable(context, R.drawable.ic_dialog_error);

        updateEmptyView(error_invalid_path_msg, please_update_storage_settings, ic_dialog_error);
    }

    private static void updateEmptyViewNoFilesFound(Context context) {
        String warning_no_files_found_msg = context.getResources().getString(R.string.warning_no_files_found);
        String warning_no_files_found_help_msg = context.getResources().getString(R.string.warning_no_files_found_help);
        Drawable ic_dialog_warning = ContextCompat.getDrawable(context, R.drawable.ic_dialog_warning);

        updateEmptyView(warning_no_files_found_msg, warning_no_files_found_help_msg, ic_dialog_warning);
    }

    private static void updateEmptyViewNoCachedFilesFound(Context context) {
        String warning_no_cached_files_found_msg = context.getResources().getString(R.string.warning_no_cached_files_found);
        String warning_no_cached_files_found_help_msg = context.getResources().getString(R.string.warning_no_cached_files_found_help);
        Drawable ic_dialog_warning = ContextCompat.getDrawable(context, R.drawable.ic_dialog_warning);

        updateEmptyView(warning_no_cached_files_found_msg, warning_no_cached_files_found_help_msg, ic_dialog_warning);
    }

    private static void updateEmptyViewLoadingFiles(Context context) {
        String loading_files_msg = context.getResources().getString(R.string.loading_files);
        String loading_files_help_msg = context.getResources().getString(R.string.loading_files_help);
        Drawable ic_dialog_warning = ContextCompat.getDrawable(context, R.drawable.ic_dialog_warning);

        updateEmptyView(loading_files_msg, loading_files_help_msg, ic_dialog_warning);
    }

    /**
     * Does nothing until onViewCreated has bound the empty view. After that, the empty layout must
     * contain the three ids, because the looked-up views are used without null checks.
     */
    private static void updateEmptyView(String errorTitle, String errorSubtitle, Drawable errorIcon) {
        if (swipeRefreshEmptyView != null) {
            TextView fileListErrorTitleTextView = (TextView) swipeRefreshEmptyView.findViewById(R.id.fileListErrorTitle);
            fileListErrorTitleTextView.setText(errorTitle);

            TextView fileListErrorSubtitleTextView = (TextView) swipeRefreshEmptyView.findViewById(R.id.fileListErrorSubtitle);
            fileListErrorSubtitleTextView.setText(errorSubtitle);

            ImageView fileListErrorIconImageView = (ImageView) swipeRefreshEmptyView.findViewById(R.id.fileListErrorIcon);
            fileListErrorIconImageView.setImageDrawable(errorIcon);
        }
    }

    /**
     * Extends Serializable so an implementation can travel in the fragment's argument Bundle. The
     * list and empty-view ids must name views inside the layout from getContainerLayoutRes,
     * because onViewCreated finds them in the fragment's own view.
     */
    public interface RecursiveFileListFragmentInterface extends Serializable {
        int getContainerLayoutRes();

        int getListItemLayoutRes();

        int getFileListListViewId();

        int getFileListEmptyViewId();
    }

    /**
     * Tablet layouts; uses the same empty-view id as the phone helper.
     */
    public static class TabletRecursiveFileListHelper implements RecursiveFileListFragmentInterface {

        @Override
        public int getContainerLayoutRes() {
            return R.layout.tablet_file_listing;
        }

        @Override
        public int getListItemLayoutRes() {
            return R.layout.tablet_file_listing_item;
        }

        @Override
        public int getFileListListViewId() {
            return R.id.tabletFileList;
        }

        @Override
        public int getFileListEmptyViewId() {
            return R.id.swipeRefreshEmptyView;
        }
    }

    /**
     * Phone layouts and list id; the empty-view id is the same one the tablet helper returns.
     */
    public static class PhoneRecursiveFileListHelper implements RecursiveFileListFragmentInterface {

        @Override
        public int getContainerLayoutRes() {
            return R.layout.available_file_container;
        }

        @Override
        public int getListItemLayoutRes() {
            return R.layout.available_file_item;
        }

        @Override
        public int getFileListListViewId() {
            return R.id.availableFileList;
        }

        @Override
        public int getFileListEmptyViewId() {
            return R.id.swipeRefreshEmptyView;
        }
    }
}
