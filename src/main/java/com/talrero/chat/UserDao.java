/*
 * Keeps the contact list in a local SQLite table. getContactList reads every row into a map keyed
 * by userName, and saveContactList replaces the whole table in one transaction. Each call opens
 * and closes its own database through the shared helper.
 */
package com.talrero.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表保存在本地数据库 contact.db 的 tb_contact 表中
 */
public class UserDao {

	private DbHelper helper;

	public UserDao(Context context) {
		helper = new DbHelper(context);
	}

	/**
	 * 读出保存的好友，以 userName 为键
	 */
	public Map<String, User> getContactList() {
		// userName is the primary key, so each row lands under a distinct map key.
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select userName, alias, headimg, userId from tb_contact", null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUserName(cursor.getString(0));
			user.setAlias(cursor.getString(1));
			user.setHeadimg(cursor.getString(2));
			user.setUserId(cursor.getString(3));
			users.put(user.getUserName(), user);
		}
		cursor.close();
		db.close();
		return users;
	}

	/**
	 * 用新的好友列表替换保存的列表
	 */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Emptying the table first makes the stored list match the given one exactly; an empty
			// list leaves the table empty.
			db.execSQL("delete from tb_contact");
			for (User user : users) {
				// If the list holds two users with the same userName, the later one replaces the
				// earlier row.
				db.execSQL(
						"insert or replace into tb_contact (userName, alias, headimg, userId) values (?,?,?,?)",
						new Object[] { user.getUserName(), user.getAlias(),
								user.getHeadimg(), user.getUserId() });
			}
			// Without this mark endTransaction rolls back, so a failing insert keeps the previous
			// list intact.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Creates the table when contact.db is first made; the schema is version 1 and has no upgrade
	 * steps.
	 */
	static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "contact.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_contact"
					+ "(userName VARCHAR PRIMARY KEY, alias VARCHAR, headimg VARCHAR, userId VARCHAR)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
