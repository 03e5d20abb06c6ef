/*
 * Looks up the vendor name for a MAC address prefix in a SQLite file shipped in the app assets.
 * The constructor runs initialize(), which deletes the local copy when the version stored in
 * Config differs from DB_VERSION, and then copies the asset again through createDatabase() when no
 * file is present. openDataBase() is the only method that sets db, so it must run before
 * getMacVendor(); close() releases it.
 */
package com.belvevia.universalremotecontrol.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvevia.universalremotecontrol.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {

	private static final String TAG = "DbHelper";
	public static final String DB_NAME = "MacVendor.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_VENDOR = "Corporation";
	private static final String KEY_VENDOR = "corporation";
	private static final String KEY_MAC_PREFIX = "MACprefix";
	/**
	 * Static, so each constructor call overwrites it; only openDataBase() reads it.
	 */
	private static String DB_PATH;

	private SQLiteDatabase db;
	private Context ctx;

	//---constructor---
	public DbHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		this.ctx = ctx;
		String filesPath = ctx.getFilesDir().getPath();
		// Drops the last path segment of the files directory and appends /databases/ in its place.
		DB_PATH = filesPath.substring(0, filesPath.lastIndexOf("/")) + "/databases/";
		initialize();
	}

	//---close database---
	public synchronized void close() {
		if (db!=null) db.close();
		SQLiteDatabase.releaseMemory();
		super.close();
	}

	public String getMacVendor(String mac) {
		// Normalises the address to the stored key form. For example, 00:1a:2b:3c:4d:5e becomes
		// 00-1a-2b-3c-4d-5e, is cut to 00-1a-2b and is upper-cased to 00-1A-2B. Input shorter than
		// eight characters throws from substring.
		mac = mac.replace(":", "-");
		mac = mac.substring(0, 8);
		mac = mac.toUpperCase(Locale.getDefault());
		Cursor cur = db.query(TABLE_VENDOR, new String[]{KEY_VENDOR}, KEY_MAC_PREFIX + "=?",
				new String[]{mac}, null, null, null, null);
		// Stays null when no row has this prefix; otherwise the first matching row's vendor is
		// returned.
		String res = null;
		if (cur != null && cur.moveToFirst()) {
			res = cur.getString(0);
		}
		if (cur != null) cur.close();
		return res;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean openDataBase() throws SQLException {
		String path = DB_PATH + DB_NAME;
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		return db.isOpen();
	}

	private void createDatabase() {
		String parentPath = ctx.getDatabasePath(DB_NAME).getParent();
		String path = ctx.getDatabasePath(DB_NAME).getPath();

		File file = new File(parentPath);
		// Without the directory the copy cannot be written, so the method returns and no version
		// is recorded.
		if (!file.exists() && !file.mkdir()) {
			Log.w(TAG, "Unable to create database directory");
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = ctx.getAssets().open(DB_NAME);
			os = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			// Reached only when the whole asset was copied without an IOException: the copy's
			// version is stored for initialize() to compare.
			Config.getInstance(ctx).setVendorDbVersion(DB_VERSION);
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass for the database on later runs.
			new File(path).delete();
		} finally {
			if (is != null) try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (os != null) try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean databaseExists() {
		File dbFile = ctx.getDatabasePath(DB_NAME);
		return dbFile.exists();
	}

	private void initialize() {
		// A file whose recorded version differs from DB_VERSION is deleted, so the check below
		// copies a fresh one from assets. If deletion fails, the old file stays and is used as is.
		if (databaseExists()) {
			int dbVersion = Config.getInstance(ctx).getVendorDbVersion();
			if (DB_VERSION != dbVersion) {
				File dbFile = ctx.getDatabasePath(DB_NAME);
				if (!dbFile.delete())
					Log.w(TAG, "Unable to update database");
			}
		}
		if (!databaseExists()) {
			createDatabase();
		}
	}
}
