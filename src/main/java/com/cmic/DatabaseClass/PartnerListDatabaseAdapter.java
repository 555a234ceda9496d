/*
 * Manages TBL_PARTNERS rows in ContactManager.db as Partners objects through single and batch
 * inserts, a per-project read, the latest create and update dates of a project, and deletes.
 * open() must run before any data method because each one uses db. Unlike the contact batch
 * insert, this batch lets a failing row abort and roll back the whole list. The per-project reader
 * shows a Toast and returns what it gathered when the query fails.
 */
package com.cmic.DatabaseClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.cmic.ObjectClass.Partners;

import java.util.ArrayList;

/*Class to add,update, delete rows in TBL_PARTNERS*/
public class PartnerListDatabaseAdapter {
	
	 public SQLiteDatabase db;
     private final Context context;
     private DataBaseHelper dbHelper;
     
     public PartnerListDatabaseAdapter(Context _context) {
		this.context   =_context;
        dbHelper   =   new DataBaseHelper(context,"ContactManager.db",null,1);
	}
	 
	 
	 public PartnerListDatabaseAdapter open() throws SQLException   {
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
      * CreateDate and LastUpdatedDate are left out, so they are NULL and MAX in
      * getPartnersMaxDateFromDateCreated ignores such partners; an existing PartnerOraseq makes
      * insert() return -1, which is discarded.
      */
     public void  insertSinglePartnerIntoDatabase(Partners obj) {
    	 ContentValues newValues = new ContentValues();
    	 newValues.put("PartnerOraseq", obj.partnerOraseq);
    	 newValues.put("PartnerCode", obj.partnerCode);
    	 newValues.put("PartnerTypeCode", obj.partnerTypeCode);
    	 newValues.put("PartnerName",obj.partnerName);
    	 newValues.put("ProjectOraseq", obj.projectOraseq);
    	 db.insert("TBL_PARTNERS", null, newValues);
		} 
     
     // Method to add a list of partners to database
     public void  insertPartnerListIntoDatabase(ArrayList<Partners> _list) {
    	 
  	   // The whole list commits together: stmt.execute() is not guarded, so a duplicate
  	   // PartnerOraseq throws out of the loop, setTransactionSuccessful is skipped and
  	   // endTransaction rolls back every row of the batch.
  	   db.beginTransaction();
	   try{
      
     String sql = "INSERT INTO TBL_PARTNERS(PartnerOraseq,PartnerCode,PartnerTypeCode,PartnerName,ProjectOraseq,CreateDate,LastUpdatedDate)"
      + " values(?,?,?,?,?,?,?)";

	 int i =0;
     SQLiteStatement stmt = db.compileStatement(sql);
     for(Partners _object:_list){
    	 System.out.println(i++);
    	 // A null field stays unbound and inserts NULL, which depends on clearBindings() wiping
    	 // the previous element's values after each execute.
    	 if(_object.partnerOraseq != null)
    		 stmt.bindString(1, _object.partnerOraseq);
    	 if(_object.partnerCode !=null)
    		 stmt.bindString(2, _object.partnerCode);
    	 if(_object.partnerTypeCode != null)
    		 stmt.bindString(3, _object.partnerTypeCode);
    	 if(_object.partnerName != null)
    		 stmt.bindString(4, _object.partnerName);
    	 if(_object.projectOraseq !=null)
    		 stmt.bindString(5, _object.projectOraseq);
    	 if(_object.partnerCreateDate!=null)
    		 stmt.bindString(6,_object.partnerCreateDate);
    	 if(_object.partnerLastUpdatedDate!=null)
    		 stmt.bindString(7,_object.partnerLastUpdatedDate);    
    	 stmt.execute();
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

     // Method to get partner list for a given project
     public ArrayList<Partners> getPartnerListDataFromDatabase(String projectOraseq)
  {
		
	  Cursor cursor = null; 
      ArrayList<Partners> partnerList =new ArrayList<Partners>(); //List to store data from db to object
      try{
      cursor =  db.query("TBL_PARTNERS",null, "ProjectOraseq = ?", new String[] { projectOraseq }, null, null,null);
   
      // No partner for the project returns null instead of an empty list.
      if (cursor.getCount() < 1){ 
          cursor.close();
          partnerList = null;
      }else{
      if (cursor.moveToFirst()){
    	do 
                {  
    		     Partners _object = new Partners();      		
                 _object.partnerOraseq  = cursor.getString(cursor.getColumnIndex("PartnerOraseq"));  
                 _object.partnerCode = cursor.getString(cursor.getColumnIndex("PartnerCode")); 
                 _object.partnerTypeCode= cursor.getString(cursor.getColumnIndex("PartnerTypeCode"));
                 _object.partnerName     = cursor.getString(cursor.getColumnIndex("PartnerName"));
                 _object.projectOraseq    = cursor.getString(cursor.getColumnIndex("ProjectOraseq"));
                 _object.partnerCreateDate  = cursor.getString(cursor.getColumnIndex("CreateDate"));
                 _object.partnerLastUpdatedDate = cursor.getString(cursor.getColumnIndex("LastUpdatedDate"));
                 partnerList.add(_object);                 
              } while (cursor.moveToNext());                           
          }
          cursor.close();
        
      }
    }catch(Exception e){
    	// On any exception the cursor is closed if it was opened, a message is shown through the
    	// stored context, and the list built so far is returned.
    	if(cursor!=null)
    	cursor.close();
    	Toast.makeText(context, "Please download partners from server", Toast.LENGTH_LONG).show();
    }
      return partnerList;	
	  
 }
     
     // Method to return last updated date and created date of the latest created partner of a project
     public String[] getPartnersMaxDateFromDateCreated(String projectOraseq)
     {    	
    	// Rows of the project whose CreateDate equals the project's largest, compared as text; no
    	// partners, or only NULL create dates, return null.
    	String selectQuery = "Select LastUpdatedDate,CreateDate From TBL_PARTNERS WHERE ProjectOraseq = ? AND  CreateDate = (SELECT Max(CreateDate) FROM TBL_PARTNERS WHERE ProjectOraseq = ?)";
    	Cursor cursor = null;     	
    	String latestUpdateDate =  null;
        String latestCreateDate = null;        
        String[] latestDatesArray = new String[2];
        cursor = db.rawQuery(selectQuery, new String[] { projectOraseq, projectOraseq });
        if (cursor.getCount() < 1){ 
            cursor.close();
            latestDatesArray = null;
        }
        else
        {
        if(cursor.moveToFirst()){
	        // When several partners share the largest CreateDate, each pass overwrites both values
	        // and the cursor's last row wins.
	        do 
	        {  
	        	 latestUpdateDate=cursor.getString(0);     		
	             latestCreateDate=cursor.getString(1);
	             System.out.println("last update date is "+latestUpdateDate);
	             System.out.println("last create date is "+latestCreateDate);
	        } while(cursor.moveToNext());  
        }
      cursor.close();
      // Result order is the last updated date, then the create date; a failed check leaves two
      // nulls.
      if(latestCreateDate!=null)
      {
    	  	latestDatesArray[0] = latestUpdateDate;
            latestDatesArray[1] = latestCreateDate;
      }
      }	        
      return latestDatesArray;
	   
   }
    
    // Method to delete partners from database of a particular project
	  public void deletePartnersOfProject(String projectOraseq){
		  // Only this project's partners are removed; contacts in TBL_CONTACTS that refer to them
		  // stay, but getContactListDataFromDatabase's inner join then omits those contacts.
		  db.delete("TBL_PARTNERS", "ProjectOraseq = ?",
                  new String[] { projectOraseq });
	  }
	 
	  // Method to delete all the partners in the database
	  public void  deleteAllPartnersList() {    
    	    
    	    // Empties the table for all projects, then VACUUM shrinks the file; contacts remain
    	    // but no longer join to any partner.
    	    db.execSQL("delete from TBL_PARTNERS");    	    
    	    db.execSQL("VACUUM");
    	    System.out.println("All deleted");
     } 

}
