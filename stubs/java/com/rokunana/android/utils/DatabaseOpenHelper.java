/*
 * Stand-in for com.rokunana.android.utils.DatabaseOpenHelper, an outside library that no registry
 * serves. It is a SQLiteOpenHelper that, when the database does not exist yet, copies the one
 * shipped in assets into place; after that it opens it as it is.
 */
package com.rokunana.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context, String name, String assetName, int version) {
		super(context, name, null, version);
		File db = context.getDatabasePath(name);
		if (!db.exists()) {
			db.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(assetName);
					OutputStream out = new FileOutputStream(db)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				db.delete();
				throw new IllegalStateException("cannot copy " + assetName, e);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
