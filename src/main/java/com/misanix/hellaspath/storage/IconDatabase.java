/*
 * Stores and looks up icon bitmaps in a SQLite table keyed by a component string plus a numeric
 * reference id. insert turns a Bitmap into PNG bytes through Helper.newContentValues and
 * flattenBitmap. fetch decodes the first matching blob back into a Bitmap, and delete removes rows
 * by reference id across all components. One IconDatabase is shared through getInstance and owns
 * the Helper that opens icons.db.
 */
package com.misanix.hellaspath.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class IconDatabase {
	Helper helper;

	public static final String TAG = IconDatabase.class.getSimpleName();

	static IconDatabase instance;

	/**
	 * Only the Context from the first call is used; later calls ignore their argument.
	 */
	static public IconDatabase getInstance(Context ctx) {
		if ( instance == null ) instance = new IconDatabase(ctx);
		return instance;
	}

	IconDatabase(Context ctx){
		helper = new Helper(ctx);
	}


	/**
	 * Component and ref form the primary key, so inserting a pair that already exists makes
	 * SQLiteDatabase.insert return -1 instead of throwing, and the stored icon stays as it was.
	 */
	public void insert(Bitmap b, String component, long refId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = helper.newContentValues(b, component, refId);
		db.insert(Helper.TABLE_NAME, null, cv);
	}


	/**
	 * Matches on ref alone, so for each listed id the icons of every component are removed. An
	 * empty list returns before the database is opened.
	 */
	public void delete(List<Long> ids) {
		if ( ids.isEmpty() ) return;

		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(Helper.TABLE_NAME, "ref IN (" + TextUtils.join(",", ids ) + ")", null);
	}

	/**
	 * Returns null when no row matches, when the blob cannot be decoded, or when reading fails,
	 * which is logged at debug level. The finally block closes the cursor on every path.
	 */
	public Bitmap fetch(String component, long refId) {

		String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? LIMIT 1", Helper.COLUMN_ICON, Helper.TABLE_NAME,
				Helper.COLUMN_COMPONENT, Helper.COLUMN_REF_ID);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {component, String.valueOf(refId)});

		Bitmap bitmap = null;

		try {
			if (cursor.moveToFirst()) {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex(Helper.COLUMN_ICON));
				bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, null);
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to get posts from database");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return bitmap;

	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. The buffer is pre-sized to the raw
	 * ARGB size, for example 64 × 64 × 4 = 16384 bytes. Returns null if writing fails.
	 */
	static public byte[] flattenBitmap(Bitmap image) {
		byte[] blob = null;
		int size = image.getWidth() * image.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			blob = out.toByteArray();
		} catch (IOException e) {
			Log.w(TAG, "Could not write bitmap");
		}
		return blob;
	}



	static class Helper extends SQLiteOpenHelper {

		private static final int RELEASE_VERSION = 1;
		public static final String TABLE_NAME = "icons";
		public static final String COLUMN_ICON = "icon";
		public static final String COLUMN_ROWID = "rowid";
		public static final String COLUMN_REF_ID = "ref";
		public static final String COLUMN_COMPONENT = "component";


		public Helper(Context ctx) {
			super(ctx, "icons.db", null, RELEASE_VERSION);
		}

		private ContentValues newContentValues(Bitmap bitmap, String component, long refId){
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ICON, flattenBitmap(bitmap));
			cv.put(COLUMN_COMPONENT, component);
			cv.put(COLUMN_REF_ID, refId);
			return cv;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite primary key allows one icon per component and ref pair.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_COMPONENT + " TEXT NOT NULL, " +
					COLUMN_REF_ID + " INTEGER NOT NULL, " +	COLUMN_ICON + " BLOB, PRIMARY KEY (" +
					COLUMN_COMPONENT + ", " + COLUMN_REF_ID + ") );");

		}

		/**
		 * Only version 1 exists; rerunning the IF NOT EXISTS create leaves an existing table
		 * untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}

}
