package com.zebra.printconnect.file;

/**
 *  FileType are the possible types of entries a user can see in a storage directory.
 */
public enum FileType {
    /** An actual file that the user can select to print */
    FILE,

    /** An actual file on a cloud storage service, but not locally cached yet */
    FILE_CLOUD_UNCACHED,

    /** An actual file on a cloud storage service that is locally cached, but not yet synced */
    FILE_CLOUD_UNSYNCED,

    /** An actual file on a cloud storage service that is in sync */
    FILE_CLOUD_SYNCED,

    /** A directory that has additional folders/files listed */
    DIRECTORY,

    /**
     * A directory that has additional folders/files listed
     *
     * NOTE: This represents a single purpose entry to allow navigating back up to the parent
     * directory, so the Path associated with this entry is the parent directory that the
     * user will be taken to, but that should not be an actual directory in the file system.
     */
    DIRECTORY_UP,

    /** Which represents every other type of directory entry */
    UNKNOWN
}
