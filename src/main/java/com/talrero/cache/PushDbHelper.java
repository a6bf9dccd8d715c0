/*
 * Opens its own push.db at version 1 and makes sure tb_push, which holds a userId and a number per
 * accId, exists each time a writable handle is taken.
 */
package com.talrero.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "push.db";

	public PushDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_push"+
        "(accId INTEGER PRIMARY KEY, userId VARCHAR, number INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Running the IF NOT EXISTS create on every writable open keeps the table present even if
		// the file already existed without it.
		onCreate(db);
		return db;
	}

}
