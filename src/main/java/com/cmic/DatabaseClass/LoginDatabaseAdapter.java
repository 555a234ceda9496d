/*
 * Reads and writes the credential rows of TBL_USER_INFO in ContactManager.db and can also wipe
 * every table the app stores. Callers construct the adapter, call open() before any other method
 * since each one uses db, and call close() when done. UserName is the primary key, so each name
 * maps to at most one password.
 */
package com.cmic.DatabaseClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/* Class to add, update, delete rows in TBL_USER_INFO.*/
public class LoginDatabaseAdapter {	
	
	 public SQLiteDatabase db;
     private final Context context;    
     private DataBaseHelper dbHelper;
     
    
	public LoginDatabaseAdapter(Context _context) {
		this.context   =_context;    	
        dbHelper       =   new DataBaseHelper(context,"ContactManager.db",null,1);
	}

	
	public LoginDatabaseAdapter open() throws SQLException   {
		
         db = dbHelper.getWritableDatabase();
         return this;
     }
        
     public void    close() {
    	 db.close();
     }

     public SQLiteDatabase getDatabaseInstance() {
        return db;
     }
  
	 /**
	  * db.insert() reports failures such as an existing UserName through its return value, which
	  * is discarded here, so a duplicate insert leaves the stored password unchanged.
	  */
	 public void insertEntry(String userName,String password) {
		 			
		    ContentValues newValues = new ContentValues();		  
		    newValues.put("UserName", userName);
		    newValues.put("Password", password);	
		    db.insert("TBL_USER_INFO", null, newValues);
    }
	 
	 public String  getSinlgeEntry(String userName) {		 
		    Cursor cursor=db.query("TBL_USER_INFO",null, " UserName=?", new String[]{userName}, null, null, null);
		    // An unknown user yields the empty string, not null.
		    String password ="";
		    if (cursor.getCount() < 1) {
		        cursor.close();
	        } else{
		          cursor.moveToFirst();
		          password= cursor.getString(cursor.getColumnIndex("Password"));
		          cursor.close();
	        }	
	            return password;
	 }
	 
	 // Method to count the entries in user_info table
	 public int getLoginRecordCount() {
		    // Counts rows by fetching them all; the result equals the number of stored users, 0
		    // when none.
		    String countQuery = "SELECT * FROM TBL_USER_INFO";
		    Cursor cursor= db.rawQuery(countQuery, null);
		    int cnt = cursor.getCount();
		    cursor.close();
		    return cnt;
	}
	 
	 // Method to update the detailsEntry for particular user using the userName
	 public void updateEntry(String userName,String password)
     {
	    // setting the detail to be updated
	    ContentValues updatedValues = new ContentValues();
	    updatedValues.put("UserName", userName);
	    updatedValues.put("Password", password);
	    String where="UserName = ?";
	    db.update("TBL_USER_INFO",updatedValues, where, new String[] { userName });	 //updating row
     }
	 
	 // Method to delete user details and all stored data
	 public void   deleteAllLoginUserData() {    
    	    // Clears the five app tables, then VACUUM compacts the file; no transaction wraps
    	    // these statements, so a failure partway leaves the earlier tables already emptied.
    	    db.execSQL("delete from TBL_USER_INFO");
    	    db.execSQL("delete from TBL_CONTACTS");
    	    db.execSQL("delete from TBL_PROJECTS");
    	    db.execSQL("delete from TBL_PARTNERS");
    	    db.execSQL("delete from TBL_REGIONS");
    	    db.execSQL("VACUUM");
    	    System.out.println("All deleted");
  }
	 
}
