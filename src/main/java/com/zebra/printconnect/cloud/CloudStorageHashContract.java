package com.zebra.printconnect.cloud;

import android.provider.BaseColumns;

/**
 * This class contains information needed to manage the database that's used to store table entries
 * with information related to a cloud storage file's location and hash
 */

public final class CloudStorageHashContract {

	/**
	 * The leading space is needed because this is appended directly after a column name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";

	/**
	 * Retrieve a SQLite command for creating the {@link CloudStorageHashEntry} table
	 * @return
	 */

	public static String getSqlCreateEntries() {
		return SQL_CREATE_ENTRIES;
	}

	/**
	 * Retrieve a SQLite command for dropping the {@link CloudStorageHashEntry} table
	 * @return
	 */

	public static String getSqlDeleteEntries() {
		return SQL_DELETE_ENTRIES;
	}

	/**
	 * Empty constructor to prevent someone from accidentally instantiating a this class
	 */

	private CloudStorageHashContract() {}

	/**
	 * {@link BaseColumns} implementing class specifying the different columns to be used for each record
	 * maintained in a SQLite database used to hold information for all cloud storage files.
	 */

	public static abstract class CloudStorageHashEntry implements BaseColumns {
		/**
		 * These names are also used in queries. Changing them changes the schema, which needs a
		 * higher DATABASE_VERSION to reach installed databases.
		 */
		public static final String TABLE_NAME = "fileHashEntry";
		public static final String COLUMN_NAME_INTERNAL_STORAGE_DIR = "internalStorageDir";
		public static final String COLUMN_NAME_FILE_NAME = "fileName";
		public static final String COLUMN_NAME_STORAGE_LOCATION = "storageLocation";
		public static final String COLUMN_NAME_STORAGE_LOCATION_HASH = "storageLocationHash";
		public static final String COLUMN_NAME_HASH = "hash";
	}

	/**
	 * The two UNIQUE constraints are what make CONFLICT_REPLACE in updateHashInDatabase overwrite
	 * an existing location instead of adding a row. IF NOT EXISTS makes repeated calls harmless.
	 */
	private static final String SQL_CREATE_ENTRIES =
		"CREATE TABLE IF NOT EXISTS " + CloudStorageHashEntry.TABLE_NAME + " (" +
		CloudStorageHashEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
		CloudStorageHashEntry.COLUMN_NAME_INTERNAL_STORAGE_DIR + TEXT_TYPE + COMMA_SEP +
		CloudStorageHashEntry.COLUMN_NAME_FILE_NAME + TEXT_TYPE + COMMA_SEP +
		CloudStorageHashEntry.COLUMN_NAME_STORAGE_LOCATION + TEXT_TYPE + " UNIQUE" + COMMA_SEP +
		CloudStorageHashEntry.COLUMN_NAME_STORAGE_LOCATION_HASH + TEXT_TYPE + " UNIQUE" + COMMA_SEP +
		CloudStorageHashEntry.COLUMN_NAME_HASH + TEXT_TYPE + ")";

	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + CloudStorageHashEntry.TABLE_NAME;

}
