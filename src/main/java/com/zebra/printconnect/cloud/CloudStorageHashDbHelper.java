package com.zebra.printconnect.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class that governs how a SQLite database is opened and maintained for reading and writing
 * cloud storage file hashes.
 */

public class CloudStorageHashDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this runs onUpgrade, which drops every stored hash. Cached files then have no row
	 * and show as unsynced until their hashes are recorded again.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "PrintConnectCloudStorageHash.db";

	public CloudStorageHashDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Create the {@link CloudStorageHashEntry} table in the SQLite database
	 * @param db The database to create the table in
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CloudStorageHashContract.getSqlCreateEntries());
	}

	/**
	 * Should the database get upgraded, drop the {@link CloudStorageHashEntry} table
	 * and create the {@link CloudStorageHashEntry} again using the updated versions
	 * @param db The database holding the table to be dropped and updated
	 * @param oldVersion The version of the current database
	 * @param newVersion The version to update to database to
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(CloudStorageHashDbHelper.class.getName(), "Table upgraded from version "
			+ oldVersion + " to version "
			+ newVersion + " and dropped old database");

		// The drop must come first: the create statement uses IF NOT EXISTS, so it would otherwise
		// keep the old table.
		db.execSQL(CloudStorageHashContract.getSqlDeleteEntries());
		onCreate(db);
	}
}
