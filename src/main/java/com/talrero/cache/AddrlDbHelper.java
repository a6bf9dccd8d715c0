/*
 * Opens pub_cache.db at version 1 and makes sure tb_addr_list, holding one text result per userId,
 * exists.
 */
package com.talrero.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AddrlDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pub_cache.db";

	public AddrlDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_addr_list"+
        "(userId INTEGER PRIMARY KEY, result Text(10000))");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Other helpers open the same pub_cache.db file, and onCreate runs only when the file is
		// first made, so this table may be missing; rerunning the IF NOT EXISTS statement on each
		// open adds it when needed.
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
