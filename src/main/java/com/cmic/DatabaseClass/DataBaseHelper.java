package com.cmic.DatabaseClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/* Opens the app database and creates its tables. */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBQueries.create_user_info);
		db.execSQL(DBQueries.create_contact_info);
		db.execSQL(DBQueries.create_project_info);
		db.execSQL(DBQueries.create_partners_table);
		db.execSQL(DBQueries.create_region_table);
	}

	// Every statement is CREATE TABLE IF NOT EXISTS, so an upgrade only adds missing tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
