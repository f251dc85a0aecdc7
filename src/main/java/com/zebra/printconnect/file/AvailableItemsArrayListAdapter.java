package com.zebra.printconnect.file;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.printconnect.R;
import com.zebra.printconnect.RecursiveFileListFragment;
import com.zebra.printconnect.TestPrintDialog;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageTemplateHelperInterface;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;

import java.util.List;

/**
 * Custom ArrayListAdapter
 */
public class AvailableItemsArrayListAdapter extends ArrayAdapter<FileInformationItem> {
    /**
     * This is the same list object handed to super. getItem, getView and the download task read it
     * directly.
     */
    private List<FileInformationItem> fileInfoItemList;
    /**
     * When false, no file row is ever selectable. Every file is drawn dimmed with no sync
     * listener, and only directories look active.
     */
    private boolean allowFiltering;
    private int itemLayoutResource;

    /**
     * Adapter for available items list view
     * @param context the context
     * @param layoutResourceId the layout resource ID
     * @param items the list of items
     * @param allowFiltering whether or not to allow filter
     */
    public AvailableItemsArrayListAdapter(Context context, int layoutResourceId, List<FileInformationItem> items, boolean allowFiltering) {
        super(context, layoutResourceId, items);
        this.fileInfoItemList = items;
        this.itemLayoutResource = layoutResourceId;
        this.allowFiltering = allowFiltering;
    }

    /**
     * Gets the item at a given position
     * @param position the current position
     * @return the FileInformationItem
     */
    @Override
    public FileInformationItem getItem(int position) {
        return fileInfoItemList.get(position);
    }

    /**
     * Gets the current view
     * @param position the position
     * @param convertView the convertview
     * @param parent the view
     * @return The view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Views are inflated only for new rows. Recycled rows reuse the ViewHolder kept in the
        // tag, so every field set below must be reset on each bind.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(itemLayoutResource, parent, false);

            viewHolder = new ViewHolder();

            // Initialize views
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            viewHolder.directoryPath = (TextView) convertView.findViewById(R.id.directoryPath);
            viewHolder.fileSizeHeader = (TextView) convertView.findViewById(R.id.fileSizeHeader);
            viewHolder.fileSizeValue = (TextView) convertView.findViewById(R.id.fileSizeValue);
            viewHolder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.fileTypeIcon);
            viewHolder.fileTypeCloudForegroundIcon = (ImageView) convertView.findViewById(R.id.fileTypeCloudForegroundIcon);

            // Set animations
            viewHolder.downloadTranslateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_download);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        FileInformationItem currentFileInfoItem = fileInfoItemList.get(position);
        viewHolder.fileInformationItem = currentFileInfoItem;

        if(currentFileInfoItem != null){
            // Set file name
            viewHolder.fileName.setText(currentFileInfoItem.getName());

            // Set file display path
            viewHolder.directoryPath.setText(currentFileInfoItem.getDisplayPath());

            // Set item view based on file type
            setAvailableItemView(viewHolder, currentFileInfoItem);

            // Start animation based on whether or not this file is being downloaded
            viewHolder.fileTypeCloudForegroundIcon.clearAnimation();
            // The animation is cleared first because a recycled view may still be running one from
            // another row. isDownloading restarts it when a downloading row is rebound after
            // scrolling.
            if(currentFileInfoItem.isDownloading()){
                viewHolder.fileTypeCloudForegroundIcon.startAnimation(viewHolder.downloadTranslateAnim);
            }

        }

        return convertView;
    }

    /**
     * Sets the item view
     * @param viewHolder the view holder
     * @param currentFileInfoItem the current file item
     */
    private void setAvailableItemView(ViewHolder viewHolder, FileInformationItem currentFileInfoItem){
        int textColor;
        float imageAlpha;
        int fileSizeVisibility;
        // Stays false unless filtering is on and the name passes the allowed file-type check.
        boolean isSelectableItem = false;

        // If file filtering is enabled, check if this file type is allowed
        if(this.allowFiltering){
            isSelectableItem = (TestPrintDialog.isAllowedFileType(currentFileInfoItem.getName()));
        }

        // Handle the case when the sync icon is clicked
        View.OnClickListener cloudSyncOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items with a cloud account type react. Types other than Dropbox and Box
                // leave the helper null, so the tap does nothing.
                if (currentFileInfoItem.getCloudAccountType() != null) {
                    CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface = null;

                    // Cloud types
                    if (currentFileInfoItem.getCloudAccountType().equals(CloudAccountHelper.CloudAccountType.DROPBOX)) {
                        cloudStorageTemplateHelperInterface = new DropboxStorageTemplateHelper();
                    } else if (currentFileInfoItem.getCloudAccountType().equals(CloudAccountHelper.CloudAccountType.BOX)){
                        cloudStorageTemplateHelperInterface = new BoxStorageTemplateHelper();
                    }

                    if(cloudStorageTemplateHelperInterface != null) {
                        // The arrow icon and animation start before the task runs, so the row
                        // reacts at once to the tap.
                        viewHolder.fileTypeCloudForegroundIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_arrow));
                        viewHolder.fileTypeCloudForegroundIcon.startAnimation(viewHolder.downloadTranslateAnim);
                        // Marks the item so later getView calls keep animating while the task
                        // runs.
                        currentFileInfoItem.setIsDownloading(true);

                        // Start downloading file
                        AvailableItemDownloadTask availableItemDownloadTask =
                                new AvailableItemDownloadTask(cloudStorageTemplateHelperInterface,
                                currentFileInfoItem, viewHolder);
                        // The task keeps this ViewHolder and updates its icons when the download
                        // completes, if the row still shows this item.
                        availableItemDownloadTask.execute();
                    }
                }
            }
        };

        // Each branch sets textColor, imageAlpha and fileSizeVisibility and resets the
        // click listener and foreground icon, because recycled rows carry over earlier values.
        switch (currentFileInfoItem.getType()) {
            case DIRECTORY:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.directory_icon));

                // Set foreground icon (to null)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable(null);

                // Disable on click listener on file type icon
                viewHolder.fileTypeIcon.setOnClickListener(null);

                // Directories are always shown as active
                textColor = getContext().getResources().getColor(R.color.text_default);

                // Directories ignore isSelectableItem and never show a size.
                imageAlpha = 1.0f;
                fileSizeVisibility = View.GONE;
                break;
            case DIRECTORY_UP:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_folderup));

                // Set foreground icon (to null)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable(null);

                // Disable on click listener on file type icon
                viewHolder.fileTypeIcon.setOnClickListener(null);

                // Directories are always shown as active
                textColor = getContext().getResources().getColor(R.color.text_default);

                imageAlpha = 1.0f;
                fileSizeVisibility = View.GONE;
                break;
            // Already synced, so there is no click listener; the check mark shows only for
            // selectable files.
            case FILE_CLOUD_SYNCED:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_base));

                // Set foreground icon (based on whether the item is selectable)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable((isSelectableItem) ?
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_check) : null);

                // Disable on click listener on file type icon
                viewHolder.fileTypeIcon.setOnClickListener(null);

                // Set item color based on whether the item is selectable
                textColor = (isSelectableItem) ? getContext().getResources().getColor(R.color.text_default) :
                        getContext().getResources().getColor(R.color.disabled_text);

                // 0.1875 is 3/16 opacity, used for unselectable items.
                imageAlpha = (isSelectableItem) ? 1.0f : 0.1875f;
                fileSizeVisibility = View.VISIBLE;
                break;
            // Unsynced and uncached files differ only in the foreground icon. Both start a
            // download when tapped, but only if selectable.
            case FILE_CLOUD_UNSYNCED:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_base));

                // Set foreground icon (based on whether the item is selectable)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable((isSelectableItem) ?
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_refresh) : null);

                // Set on click listener on file type icon only for selectable items
                viewHolder.fileTypeIcon.setOnClickListener((isSelectableItem) ? cloudSyncOnClickListener : null);

                // Set item color based on whether the item is selectable
                textColor = (isSelectableItem) ? getContext().getResources().getColor(R.color.text_default) :
                        getContext().getResources().getColor(R.color.disabled_text);

                imageAlpha = (isSelectableItem) ? 1.0f : 0.1875f;
                fileSizeVisibility = View.VISIBLE;
                break;
            case FILE_CLOUD_UNCACHED:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_base));

                // Set foreground icon (based on whether the item is selectable)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable((isSelectableItem) ?
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_arrow) : null);

                // Set on click listener on file type icon only for selectable items
                viewHolder.fileTypeIcon.setOnClickListener((isSelectableItem) ? cloudSyncOnClickListener : null);

                // Set item color based on whether the item is selectable
                textColor = (isSelectableItem) ? getContext().getResources().getColor(R.color.text_default) :
                        getContext().getResources().getColor(R.color.disabled_text);

                imageAlpha = (isSelectableItem) ? 1.0f : 0.1875f;
                fileSizeVisibility = View.VISIBLE;
                break;
            // Any other type gets the generic file icon and never a sync listener.
            default:
                // Set file type icon
                viewHolder.fileTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_file));

                // Set foreground icon (to null)
                viewHolder.fileTypeCloudForegroundIcon.setImageDrawable(null);

                // Disable on click listener on file type icon
                viewHolder.fileTypeIcon.setOnClickListener(null);

                // Set item color based on whether the item is selectable
                textColor = (isSelectableItem) ? getContext().getResources().getColor(R.color.text_default) :
                        getContext().getResources().getColor(R.color.disabled_text);

                imageAlpha = (isSelectableItem) ? 1.0f : 0.1875f;
                fileSizeVisibility = View.VISIBLE;
                break;
        }

        // Set visibility of item related to file size display
        viewHolder.fileSizeValue.setVisibility(fileSizeVisibility);
        // Not every item layout has a size header, so it is null-checked. fileSizeValue,
        // directoryPath and fileName are expected in every layout.
        if(viewHolder.fileSizeHeader != null){
            viewHolder.fileSizeHeader.setVisibility(fileSizeVisibility);
        }

        // Set file size text
        if(fileSizeVisibility == View.VISIBLE) {
            // Size text is written only when shown; hidden rows keep whatever text the recycled
            // view held.
            viewHolder.fileSizeValue.setText(currentFileInfoItem.getSize());
        }

        // Set available item text color
        setAvailableItemTextColor(viewHolder, textColor);

        // Set available item image alpha
        viewHolder.fileTypeIcon.setAlpha(imageAlpha);

        // If files are not accessible, set item as disabled
        if(!FileSetupHelper.areFilesAccessible(getContext())) {
            // Runs last so it overrides the alpha, listener and foreground icon set above; the
            // text color is left as computed.
            viewHolder.fileTypeIcon.setAlpha(0.1875f);
            viewHolder.fileTypeIcon.setOnClickListener(null);

            // Set foreground icon (to null)
            viewHolder.fileTypeCloudForegroundIcon.setImageDrawable(null);
        }
    }

    /**
     * Sets the available item text color.
     * @param viewHolder the view holder
     * @param textColor the text color
     */
    private void setAvailableItemTextColor(ViewHolder viewHolder, int textColor){
        if(viewHolder.fileSizeHeader != null){
            viewHolder.fileSizeHeader.setTextColor(textColor);
        }
        viewHolder.fileSizeValue.setTextColor(textColor);
        viewHolder.directoryPath.setTextColor(textColor);
        viewHolder.fileName.setTextColor(textColor);
    }

    /**
     * Gets the file information item list
     * @return the file information item list
     */
    public List<FileInformationItem> getFileInfoItemList(){ return this.fileInfoItemList; }

    /**
     * Viewholder class
     */
    private class ViewHolder{
        /**
         * One holder per inflated row, stored in the view's tag, so lookups and the animation are
         * not repeated on rebind.
         */
        public TextView fileName;
        public TextView directoryPath;
        public TextView fileSizeHeader;
        public TextView fileSizeValue;
        public ImageView fileTypeIcon;
        public ImageView fileTypeCloudForegroundIcon;
        public Animation downloadTranslateAnim;
        // The item the row shows now; a recycled row shows another one.
        public FileInformationItem fileInformationItem;
    }

    /**
     * Task to download available item from the cloud
     */
    private class AvailableItemDownloadTask extends AsyncTask<Void, Void, byte[]> {
        private static final String TAG = "AVLBLE_ITEM_DL_TASK";
        private CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface;
        private FileInformationItem currentFileInfoItem;
        private ViewHolder viewHolder;

        private ImageView fileTypeIcon;
        private ImageView fileTypeCloudForegroundIcon;

        /**
         * An AsyncTask instance runs only once, so each tap builds a new task.
         */
        public AvailableItemDownloadTask(CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface,
                                         FileInformationItem currentFileInfoItem,
                                         ViewHolder viewHolder){
            this.cloudStorageTemplateHelperInterface = cloudStorageTemplateHelperInterface;
            this.currentFileInfoItem = currentFileInfoItem;
            this.viewHolder = viewHolder;

            fileTypeIcon = viewHolder.fileTypeIcon;
            fileTypeCloudForegroundIcon = viewHolder.fileTypeCloudForegroundIcon;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // Stays null on any failure; null is the failure signal for onPostExecute.
            byte[] templateByteArray = null;

            try {
                templateByteArray = CloudAccountHelper.downloadFileToCache(getContext(), cloudStorageTemplateHelperInterface, currentFileInfoItem.getStorageLocation(), currentFileInfoItem.getCloudStorageHash());
            }catch (Exception e){
                // Every exception is swallowed, so a failed download shows only as the animation
                // stopping with the item type unchanged.
                Log.e(TAG, "Available item download task failed");
            }

            return templateByteArray;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Runs on the main thread, so the views below can be changed directly.
            super.onPostExecute(result);

            // Stop cloud file download animation, unless the row now shows another item
            if (viewHolder.fileInformationItem == currentFileInfoItem) {
                fileTypeCloudForegroundIcon.clearAnimation();
            }
            // Cleared on success and failure alike, so a later rebind won't restart the animation.
            currentFileInfoItem.setIsDownloading(false);

            // If download succeeded, then handle
            if(result != null){
                // Set file type to synced
                currentFileInfoItem.setFileType(FileType.FILE_CLOUD_SYNCED);

                // Set sync icon, unless the row now shows another item
                if (viewHolder.fileInformationItem == currentFileInfoItem) {
                    fileTypeCloudForegroundIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_cloudfile_check));
                }

                // Update the list
                RecursiveFileListFragment.updateFileListView(getContext(), fileInfoItemList, null);
            }
        }
    }
}
