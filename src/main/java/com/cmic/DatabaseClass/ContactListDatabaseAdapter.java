/*
 * Wraps a writable SQLite handle on ContactManager.db to insert, read, update and delete
 * TBL_CONTACTS rows, each row mapping to one Contacts object with its nested Address. A caller
 * constructs the adapter, calls open() to obtain db, runs the data methods, then calls close().
 * Every data method dereferences db, so calling one before open() throws a NullPointerException.
 * Both insert methods bind the same nineteen columns in the same order inside a transaction. The
 * reader joins TBL_PARTNERS to add the partner name, and single rows are addressed by the primary
 * key ContactOraseq.
 */
package com.cmic.DatabaseClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.cmic.ObjectClass.Address;
import com.cmic.ObjectClass.Contacts;

import java.util.ArrayList;

/* Class to add, update, delete rows in TBL_CONTACTS.*/
public class ContactListDatabaseAdapter {
	
	 /**
	  * Null until open() assigns it; getDatabaseInstance() returns this same object, so close()
	  * also closes any reference a caller obtained that way.
	  */
	 public SQLiteDatabase db;
     private final Context context;
     private DataBaseHelper dbHelper;
     
     /**
      * Only stores the context and builds the helper for the shared file name at version 1; no
      * database is opened until open() is called.
      */
     public ContactListDatabaseAdapter(Context _context) {
		this.context   =_context;
        dbHelper   =   new DataBaseHelper(context,"ContactManager.db",null,1);
	}
	 
	 
	 public ContactListDatabaseAdapter open() throws SQLException   {
         db = dbHelper.getWritableDatabase();
         return this;
     }
     
     /**
      * Closes the handle from open(); calling it before open() throws because db is still null.
      */
     public void    close() {
    	 db.close();
     }

     public SQLiteDatabase getDatabaseInstance() {
        return db;
     }
	 
     
     // Method to insert a list of contacts into database table
     public void insertContactListIntoDatabase(ArrayList<Contacts> _list)
     {
    	 // All rows of the list are written in one transaction, committed only after the loop
    	 // finishes; endTransaction in the finally block rolls back if an exception escapes, such
    	 // as a NullPointerException from a null list or null element.
    	 db.beginTransaction();
		 try{

	     // Placeholder positions 1 to 19 follow this column list, so the bindString indexes below
	     // must keep the same order or values land in the wrong columns.
	     String sql = "INSERT INTO TBL_CONTACTS(ContactOraseq,ProjectOraseq,ContactCode,FirstName,LastName,CompanyCode,PartnerCode,PartnerTypeCode,Email,MobilePhone,WorkPhone,CreateDate,LastUpdatedDate,AddressLine1,AddressLine2,AddressLine3,RegionCode,PostalCode,Country)"
	      + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		 int i =0;
	     SQLiteStatement stmt = db.compileStatement(sql);
	     for(Contacts _object:_list){
	    	 System.out.println(i++);
	    	 // A null field is skipped rather than bound, so its placeholder stays unbound and
	    	 // SQLite stores NULL; this relies on clearBindings() having reset the previous
	    	 // element's values.
	    	 if(_object.contactOraseq != null)
	    		 stmt.bindString(1, _object.contactOraseq);
	    	 if(_object.projectOraseq !=null)
	    		 stmt.bindString(2, _object.projectOraseq);
	    	 if(_object.contactCode != null)
	    		 stmt.bindString(3, _object.contactCode);
	    	 if(_object.firstName != null)
	    		 stmt.bindString(4, _object.firstName);
	    	 if(_object.lastName !=null)
	    		 stmt.bindString(5, _object.lastName);
	    	 if(_object.companyCode!=null)
	    		 stmt.bindString(6,_object.companyCode);
	    	 if(_object.partnerCode!=null)
	    		 stmt.bindString(7,_object.partnerCode);
	    	 if(_object.partnerTypeCode!=null)
	    		 stmt.bindString(8,_object.partnerTypeCode);
	    	 if(_object.email!=null)
	    		 stmt.bindString(9,_object.email);
	    	 if(_object.mobilePhone!=null)
	    		 stmt.bindString(10,_object.mobilePhone);
	    	 if(_object.workPhone!=null)
	    		 stmt.bindString(11,_object.workPhone);
	    	 if(_object.createdDate!=null)
	    		 stmt.bindString(12,_object.createdDate);
	    	 if(_object.lastUpdatedDate!=null)
	    		 stmt.bindString(13,_object.lastUpdatedDate);
	    	Address _addressObject = _object.addressObject;
	    	 // With no Address, positions 14 to 19 stay unbound and the row gets NULL address
	    	 // columns.
	    	 if(_addressObject!=null){
		    	 if(_addressObject.addressLine1!=null)	    		 
		    		 stmt.bindString(14, _addressObject.addressLine1);
		    	 if(_addressObject.addressLine2!=null)
		    		 stmt.bindString(15, _addressObject.addressLine2);
		    	 if(_addressObject.addressLine3!=null)
		    		 stmt.bindString(16, _addressObject.addressLine3);
		    	 if(_addressObject.regionCode!=null)
		    		 stmt.bindString(17, _addressObject.regionCode);
		    	 if(_addressObject.postalCode!=null)
		    		 stmt.bindString(18, _addressObject.postalCode);
		    	 if(_addressObject.country!=null)
		    		 stmt.bindString(19, _addressObject.country);	    			    	
	    	 }
	    	else
	    	System.out.println("Address object is null");
	    	 // Catch Multiple entries of same data while inserting
	    	 try {
					// Each row executes separately so a failure affects only that element; for
					// example, a second element whose ContactOraseq is already stored breaks the
					// primary key, is printed and skipped, and the remaining elements are still
					// inserted and committed.
					stmt.execute();
					}
				catch (SQLiteConstraintException e) {
					System.out.println("contacts constraint exception");
				}
				catch(SQLiteException e){
					System.out.println("already inserted");
				}
	    	 // Without this reset, a null field in the next element would reuse this element's
	    	 // bound value instead of inserting NULL.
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
     
     
     /**
      * Same binding and error handling as the list insert, for one object in its own transaction;
      * a duplicate ContactOraseq is printed and ignored, so the caller cannot tell whether a row
      * was added.
      */
     public void insertSingleContactIntoDatabase(Contacts _object)
     {
    	 db.beginTransaction();
	     try{
	      
	     String sql = "INSERT INTO TBL_CONTACTS(ContactOraseq,ProjectOraseq,ContactCode,FirstName,LastName,CompanyCode,PartnerCode,PartnerTypeCode,Email,MobilePhone,WorkPhone,CreateDate,LastUpdatedDate,AddressLine1,AddressLine2,AddressLine3,RegionCode,PostalCode,Country) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";				
	     SQLiteStatement stmt = db.compileStatement(sql);
	     	    	 if(_object.contactOraseq != null)
		    		 stmt.bindString(1, _object.contactOraseq);
		    	 if(_object.projectOraseq !=null)
		    		 stmt.bindString(2, _object.projectOraseq);
		    	 if(_object.contactCode != null)
		    		 stmt.bindString(3, _object.contactCode);
		    	 if(_object.firstName != null)
		    		 stmt.bindString(4, _object.firstName);
		    	 if(_object.lastName !=null)
		    		 stmt.bindString(5, _object.lastName);
		    	 if(_object.companyCode!=null)
		    		 stmt.bindString(6,_object.companyCode);
		    	 if(_object.partnerCode!=null)
		    		 stmt.bindString(7,_object.partnerCode);
		    	 if(_object.partnerTypeCode!=null)
		    		 stmt.bindString(8,_object.partnerTypeCode);
		    	 if(_object.email!=null)
		    		 stmt.bindString(9,_object.email);
		    	 if(_object.mobilePhone!=null)
		    		 stmt.bindString(10,_object.mobilePhone);
		    	 if(_object.workPhone!=null)
		    		 stmt.bindString(11,_object.workPhone);
		    	 if(_object.createdDate!=null)
		    		 stmt.bindString(12,_object.createdDate);
		    	 if(_object.lastUpdatedDate!=null)
		    		 stmt.bindString(13,_object.lastUpdatedDate);
		    	Address _addressObject = _object.addressObject;
		    	 if(_addressObject!=null){
			    	 if(_addressObject.addressLine1!=null)	    		 
			    		 stmt.bindString(14, _addressObject.addressLine1);
			    	 if(_addressObject.addressLine2!=null)
			    		 stmt.bindString(15, _addressObject.addressLine2);
			    	 if(_addressObject.addressLine3!=null)
			    		 stmt.bindString(16, _addressObject.addressLine3);
			    	 if(_addressObject.regionCode!=null)
			    		 stmt.bindString(17, _addressObject.regionCode);
			    	 if(_addressObject.postalCode!=null)
			    		 stmt.bindString(18, _addressObject.postalCode);
			    	 if(_addressObject.country!=null)
			    		 stmt.bindString(19, _addressObject.country);	    			    	
		    	 }
		    	else
		    	System.out.println("Address object is null");
	    	 // Catch Multiple entries of same data while inserting
	    	 try {
					stmt.execute();
					}
				catch (SQLiteConstraintException e) {
					System.out.println("contacts constraint exception");
				}
				catch(SQLiteException e){
					System.out.println("already inserted");
				}
	    	 stmt.clearBindings();
	    	 stmt.close();
		    // Reached even when execute failed and was caught, so the transaction then commits
		    // with no row added.
		    db.setTransactionSuccessful();
	     }
	     finally
	     {
	     db.endTransaction();
	     }
     }
     
     //Method to retrieve list of contacts for a particular project from database
     public ArrayList<Contacts> getContactListDataFromDatabase(String projectOraseq)
	  {
			
		  Cursor cursor = null; 
	      ArrayList<Contacts> contactList =new ArrayList<Contacts>(); //List to store data from db to object
	      // An inner join: only contacts whose PartnerCode matches a partner of the same project
	      // are returned, sorted by FirstName then LastName; a contact with no matching partner is
	      // left out. The project key is bound twice, once for each table.
	      String selectQuery ="SELECT TBL_CONTACTS.*, TBL_PARTNERS.PartnerName FROM TBL_CONTACTS JOIN TBL_PARTNERS ON TBL_CONTACTS.PartnerCode = TBL_PARTNERS.PartnerCode WHERE TBL_CONTACTS.ProjectOraseq = ? AND TBL_PARTNERS.ProjectOraseq = ? ORDER BY FirstName ASC,LastName ASC;";
	      cursor = db.rawQuery(selectQuery, new String[] {projectOraseq,projectOraseq});
	      // No matching row yields null, not an empty list, so callers must check for null.
	      if (cursor.getCount() < 1){ 
              cursor.close();
              contactList = null;
	      }else{
	      if (cursor.moveToFirst()){
	    	do {  
	    		Contacts _object = new Contacts();  
	    		_object.projectOraseq = projectOraseq;    		
                _object.contactOraseq= cursor.getString(cursor.getColumnIndex("ContactOraseq"));  
                _object.contactCode  = cursor.getString(cursor.getColumnIndex("ContactCode")); 
                _object.firstName    = cursor.getString(cursor.getColumnIndex("FirstName"));
                _object.lastName     = cursor.getString(cursor.getColumnIndex("LastName"));
                _object.companyCode  = cursor.getString(cursor.getColumnIndex("CompanyCode"));
                _object.partnerCode  = cursor.getString(cursor.getColumnIndex("PartnerCode"));
                _object.partnerTypeCode = cursor.getString(cursor.getColumnIndex("PartnerTypeCode"));
                _object.email        = cursor.getString(cursor.getColumnIndex("Email"));
                _object.mobilePhone  = cursor.getString(cursor.getColumnIndex("MobilePhone"));
                _object.workPhone    = cursor.getString(cursor.getColumnIndex("WorkPhone"));
                _object.createdDate  = cursor.getString(cursor.getColumnIndex("CreateDate"));
                _object.lastUpdatedDate = cursor.getString(cursor.getColumnIndex("LastUpdatedDate"));
                // PartnerName is the one column taken from TBL_PARTNERS; the others come from
                // TBL_CONTACTS.*.
                _object.partnerName =   cursor.getString(cursor.getColumnIndex("PartnerName"));
                
                // An Address is created for every row, even when all six address columns are NULL,
                // so objects read here never have a null addressObject.
                Address _addressObject = new Address();
                _addressObject.addressLine1 = cursor.getString(cursor.getColumnIndex("AddressLine1"));
                _addressObject.addressLine2 = cursor.getString(cursor.getColumnIndex("AddressLine2"));
                _addressObject.addressLine3 = cursor.getString(cursor.getColumnIndex("AddressLine3"));
                _addressObject.regionCode   = cursor.getString(cursor.getColumnIndex("RegionCode"));
                _addressObject.postalCode   = cursor.getString(cursor.getColumnIndex("PostalCode"));
                _addressObject.country      = cursor.getString(cursor.getColumnIndex("Country"));             
                _object.addressObject = _addressObject; 
                contactList.add(_object);  
	        } while (cursor.moveToNext());  
	       }
	      cursor.close();
	      }
	      return contactList;
	  }
     
     
     
     // Method to return last updated date and created date of the latest created contact of a project
     public String[] getContactsMaxDateFromDateCreated(String projectOraseq)
     {
    	
    	// The subquery finds the project's largest CreateDate, compared as text since the column
    	// is declared text, and the outer query returns every contact of the project with that
    	// value.
    	String selectQuery = "Select LastUpdatedDate,CreateDate From TBL_CONTACTS WHERE ProjectOraseq = ? AND  CreateDate = (SELECT Max(CreateDate) FROM TBL_CONTACTS WHERE ProjectOraseq = ?)";
    	Cursor cursor = null;     	
    	String latestUpdateDate = null;
        String latestCreateDate = null;       
        String[] latestDatesArray = new String[2];
        cursor = db.rawQuery(selectQuery, new String[]{projectOraseq, projectOraseq});
        // Null is returned when the project has no contacts or none has a non-null CreateDate,
        // since MAX is then NULL and the equality matches nothing.
        if (cursor.getCount() < 1){ 
            cursor.close();
            latestDatesArray = null;
        }else{
        if (cursor.moveToFirst()){
	        // Several contacts can share the largest CreateDate; each pass overwrites both values,
	        // so the last row the cursor returns supplies the result.
	        do {  
	        	latestUpdateDate = cursor.getString(0);
	        	latestCreateDate = cursor.getString(1);       	
	        } while (cursor.moveToNext());  
        }
        cursor.close();
        // Index 0 holds the last updated date and index 1 the create date; if the check fails, a
        // two-element array of nulls is returned instead.
        if(latestCreateDate!=null)
	    {
	    	latestDatesArray[0] = latestUpdateDate;
	        latestDatesArray[1] = latestCreateDate;
        }	    
      }	        
      return latestDatesArray;
	   
   }
     

     // Method to Update a single row of contact
	 public int updateSingleContactObject(Contacts entryObject)
     {
	    // put() with a null field stores NULL, so every non-address column is overwritten,
	    // including with nulls.
	    ContentValues updatedValues = new ContentValues();
	    updatedValues.put("ContactOraseq", entryObject.contactOraseq);
	    updatedValues.put("ProjectOraseq", entryObject.projectOraseq);
	    updatedValues.put("ContactCode", entryObject.contactCode);
	    updatedValues.put("FirstName", entryObject.firstName);
	    updatedValues.put("LastName", entryObject.lastName);
	    updatedValues.put("CompanyCode", entryObject.companyCode);
	    updatedValues.put("PartnerCode", entryObject.partnerCode);
	    updatedValues.put("PartnerTypeCode", entryObject.partnerTypeCode);
	    updatedValues.put("Email", entryObject.email);
	    updatedValues.put("MobilePhone", entryObject.mobilePhone);
	    updatedValues.put("WorkPhone", entryObject.workPhone);
	    updatedValues.put("CreateDate", entryObject.createdDate);
	    updatedValues.put("LastUpdatedDate", entryObject.lastUpdatedDate);
	    Address _addressObject = entryObject.addressObject; 
	    // With no Address, the six address columns are left out of the update and keep their
	    // stored values, unlike the null fields above.
	    if(_addressObject!=null){
	    updatedValues.put("AddressLine1", _addressObject.addressLine1);
	    updatedValues.put("AddressLine2", _addressObject.addressLine2);
	    updatedValues.put("AddressLine3", _addressObject.addressLine3);
	    updatedValues.put("RegionCode", _addressObject.regionCode);
	    updatedValues.put("PostalCode", _addressObject.postalCode);
	    updatedValues.put("Country", _addressObject.country);
	    } 
	    else
        System.out.println("Update address object is null");
	    // Matches by the primary key ContactOraseq and returns the number of rows changed: 0 when
	    // no contact has that key, otherwise 1.
	    return	db.update("TBL_CONTACTS", updatedValues, "ContactOraseq = ?", new String[] { String.valueOf(entryObject.contactOraseq) });    
     }

	 
	 // Method to delete all the contacts for a given project
	  public void deleteContactsOfProject(String projectOraseq)
	  {
		  // Removes only this project's contacts; the count returned by delete() is discarded.
		  db.delete("TBL_CONTACTS", "ProjectOraseq = ?",new String[] { projectOraseq });
	  }
	
	  
	  // Method to delete values from database table
	  public void   deleteAllContactsList() {    
    	    
    	    // Empties the table for all projects; the VACUUM that follows rebuilds the file to
    	    // release the freed space, and SQLite refuses VACUUM inside an open transaction.
    	    db.execSQL("delete from TBL_CONTACTS");    	    
    	    db.execSQL("VACUUM");
    	    System.out.println("All deleted");
  }


}
