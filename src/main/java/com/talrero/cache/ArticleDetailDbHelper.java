/*
 * Opens pub_cache.db at version 1 and makes sure tb_article_detail, which holds a userId and a
 * number per accId, exists whenever a writable handle is taken.
 */
package com.talrero.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArticleDetailDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pub_cache.db";

	public ArticleDetailDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_article_detail(accId INTEGER PRIMARY KEY, userId VARCHAR, number INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// onCreate fires only when the shared file is first created, possibly by another helper,
		// so the IF NOT EXISTS statement is rerun here to add this table if it is absent.
		onCreate(db);
		return db;
	}

}
