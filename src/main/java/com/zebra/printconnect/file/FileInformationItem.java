package com.zebra.printconnect.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.zebra.printconnect.TestPrintDialog;
import com.zebra.printconnect.cloud.CloudAccountHelper;

import java.util.Locale;

/**
 * FileInformationItem is a class that comprises of all the necessary parameters that is displayed
 * in the file list. FileType specifies the type of file or directory with which a visual icon
 * will be presented for additional information to the user.
 */
public class FileInformationItem implements Comparable<FileInformationItem>, Parcelable {

    private String fileName;
    private String storageLocation;
    private String displayPath;
    private String fileSize;

    private FileType fileType;
    private CloudAccountHelper.CloudAccountType cloudAccountType;
    private String cloudStorageHash;
    private boolean isDownloading;

    // Determines if the file is of a type that is allowed to be printed.
    private boolean isEnabled;

    /**
     * Initializes a file information item. Whether the file is enabled is computed with the
     * isAllowedFileType function to determine if the file can be used in a print job. If no display
     * path is given, one is built from the storage location.
     *
     * @param fileName The file name displayed in the list along with the file type icon.
     * @param storageLocation The file's location on the storage type's file system.
     * @param fileSize The file's size information appended to the file name when displayed in the list.
     * @param fileType The file's type which determines the file type icon to be depicted.
     */
    public FileInformationItem(String fileName, String storageLocation, String displayPath,
                               String fileSize, FileType fileType,
                               CloudAccountHelper.CloudAccountType cloudAccountType,
                               String cloudStorageHash, boolean isDownloading) {
        this.fileName = fileName;
        this.storageLocation = storageLocation;
        this.displayPath = displayPath;
        // With no display path given, it is derived from the storage location. Example: FILE at
        // "/docs/a.zpl" gets "/docs/".
        if (this.displayPath == null)
        {
            this.displayPath = FileSetupHelper.buildDisplayPath(storageLocation, fileType);
        }
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.cloudAccountType = cloudAccountType;
        this.cloudStorageHash = cloudStorageHash;
        this.isDownloading = isDownloading;
        // isEnabled depends only on the file name; setFileName recomputes it, and it decides
        // ordering in compareTo.
        isEnabled = TestPrintDialog.isAllowedFileType(fileName);
    }

    public String getName() {
        return fileName;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    /**
    * @return The displayPath
    */
    public String getDisplayPath() {
        return displayPath;
    }

    public FileType getType() {
        return fileType;
    }

    public String getSize() {
        return fileSize;
    }

    public CloudAccountHelper.CloudAccountType getCloudAccountType()
    {
        return cloudAccountType;
    }

    public String getCloudStorageHash() {
        return cloudStorageHash;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Sets the file name to the provided file name. This is used by object that need to retrieve
     * FileInformationItem data items update the UI after modifying data within the item, such as a
     * cloud file item that needs to be synced with a local file.
     *
     * @param fileName The file name that should be associated with FileInformationItem object.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        isEnabled = TestPrintDialog.isAllowedFileType(fileName);
    }

    /**
     * Changing the type updates neither displayPath nor isEnabled.
     */
    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    /**
     * Sets the file's isDownloading status to allow for downloads to be viewed in the list UI display.
     *
     * @param isDownloading true if the file is being downloaded currently or false if the file download is completed.
     */
    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    /**
     * Compares two file items according to their file name values. In the file list, enabled
     * files are placed above disabled files.
     *
     * @param fileItem The other file item that is being compared to the object.
     * @return A negative number if this item comes before the other file item, a positive number
     *         if it comes after, otherwise 0.
     */
    @Override
    public int compareTo(FileInformationItem fileItem) {
        // A null name on this item fails the comparison, so sorting a list holding such an item
        // throws.
        if (this.fileName == null) {
            throw new IllegalArgumentException();
        }

        int compareResult;

        // Enabled file types are placed above disabled file types in lists and compared against each
        // other alphabetically.
        if (this.isEnabled != fileItem.isEnabled) {
            // Any enabled item sorts before any disabled one, whatever the names. Example: enabled
            // "z.zpl" comes before disabled "a.txt".
            compareResult = this.isEnabled ? -1 : 1;
        } else {
            // Names compare case-insensitively with a fixed locale, so the order does not change
            // with the device language.
            compareResult = this.fileName.toLowerCase(Locale.US).compareTo(
                    fileItem.getName().toLowerCase(Locale.US));
        }

        return compareResult;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. isEnabled is not in the
     * parcel; it is computed from the file name, as in the other constructor.
     */
    private FileInformationItem(Parcel in) {
        fileName = in.readString();
        isEnabled = TestPrintDialog.isAllowedFileType(fileName);
        storageLocation = in.readString();
        displayPath = in.readString();
        fileSize = in.readString();
        fileType = (FileType) in.readSerializable();
        cloudAccountType = (CloudAccountHelper.CloudAccountType) in.readSerializable();
        cloudStorageHash = in.readString();
        isDownloading = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInformationItem> CREATOR = new Creator<FileInformationItem>() {
        @Override
        public FileInformationItem createFromParcel(Parcel in) {
            return new FileInformationItem(in);
        }

        @Override
        public FileInformationItem[] newArray(int size) {
            return new FileInformationItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(storageLocation);
        dest.writeString(displayPath);
        dest.writeString(fileSize);
        dest.writeSerializable(fileType);
        dest.writeSerializable(cloudAccountType);
        dest.writeString(cloudStorageHash);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isDownloading ? 1 : 0));
    }
}
