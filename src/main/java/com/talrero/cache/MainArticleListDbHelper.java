/*
 * Opens pub_cache.db at version 1 and makes sure two cache tables exist: tb_article_main_list
 * keyed by userId and tb_article_personal keyed by accId, each holding a text data value and a
 * time string.
 */
package com.talrero.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainArticleListDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pub_cache.db";

	public MainArticleListDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_article_main_list"+
        "(userId INTEGER PRIMARY KEY NOT NULL, data Text(10000),time VARCHAR)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_article_personal"+
                "(accId INTEGER PRIMARY KEY NOT NULL, data Text(10000),time VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Both CREATE statements use IF NOT EXISTS, so running them on every writable open does no
		// harm and adds the tables when another helper created the shared file first.
		onCreate(db);
		return db;
	}
}
