/*
 * Stores and reads region code and name pairs in the TBL_REGIONS table of the ContactManager.db
 * database. It follows the same open, use, close order as the project adapter: open fills db,
 * which every other method needs. Regions are inserted in one batch, listed sorted by name, looked
 * up by code, or all deleted at once.
 */
package com.cmic.DatabaseClass;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cmic.ObjectClass.Region;

import java.util.ArrayList;

public class RegionListDatabaseAdapter
{
	 public SQLiteDatabase db;

	private final Context context; 

	private DataBaseHelper dbHelper;

	public  RegionListDatabaseAdapter(Context _context) 
	{
		this.context = _context;
		dbHelper = new DataBaseHelper(context, "ContactManager.db", 
	            null, 1);
	}

	public  RegionListDatabaseAdapter open() throws SQLException 
	{
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		db.close();
	}

	public SQLiteDatabase getDatabaseInstance()
	{
		return db;
	}

	/**
	 * Inserts all regions in one transaction with a single compiled statement reused for each row,
	 * so any failure rolls back the whole batch.
	 */
	public void insertRegionListIntoDatabase(ArrayList<Region> _list)
	{
		db.beginTransaction();
		try 
		{
			String sql = "INSERT INTO TBL_REGIONS(RegionCode,RegionName) " +
					"values(?,?)";
			SQLiteStatement stmt = db.compileStatement(sql);
			
				int lineCount =0;
				for(Region obj: _list)
				{
					System.out.println(lineCount++);
					if(obj.regionCode != null)
						stmt.bindString(1, obj.regionCode);
					if(obj.regionName != null)
						stmt.bindString(2, obj.regionName);
					stmt.execute();
					// Clearing after each row stops a null field in the next region from reusing
					// the previous region's value. Cleared parameters insert NULL.
					stmt.clearBindings();
				}
				stmt.close();
			db.setTransactionSuccessful();
		}
		finally 
		{
			db.endTransaction();
		}
	}
	
	public ArrayList<Region> getRegionListDataFromDatabase()
	{
		ArrayList<Region> regionList=null;
		regionList = new ArrayList<Region>();

		// Sorted by RegionName. An empty table returns null, not an empty list.
		Cursor cursor = db.query("TBL_REGIONS", null, null, null, null, null, "RegionName");

		if(cursor.getCount()< 1) // Cursor is empty
		{
			cursor.close();
		}
		else
		{
			if (cursor.moveToFirst()) 
			{
				do 
				{
					Region _object= new Region();

					_object.regionCode = cursor.getString(cursor.getColumnIndex("RegionCode"));
					_object.regionName = cursor.getString(cursor.getColumnIndex("RegionName"));
					regionList.add(_object);

				} 
				while (cursor.moveToNext());
			}
			cursor.close();
			return regionList; 
		}
		return null;
	}
	
	/**
	 * Returns the region for the given code, or null when none matches. With duplicate codes, the
	 * last row read wins.
	 */
	public Region isRegionCodeValid(String regionCode)
	{
		String where = "RegionCode = ?";
		String[] whereArgs={regionCode};
		Region regionObject=null;
		Cursor cursor = db.query("TBL_REGIONS", null, where, whereArgs, null, null, null);
		if(cursor.getCount()> 0)
		{
			if (cursor.moveToFirst()) 
			{
				do 
				{
					regionObject = new Region();

					regionObject.regionCode = cursor.getString(cursor.getColumnIndex("RegionCode"));
					regionObject.regionName = cursor.getString(cursor.getColumnIndex("RegionName"));
				} 
				while (cursor.moveToNext());
			}
		}
		cursor.close();
		return regionObject;
	}
	
	public void deleteAllRegionList()
	{
		db.execSQL("delete from TBL_REGIONS");
		// Shrinks the file after the delete; like the project adapter's version, this cannot run
		// inside an open transaction.
		db.execSQL("VACUUM");
		System.out.println("All deleted");
	}
		
}
