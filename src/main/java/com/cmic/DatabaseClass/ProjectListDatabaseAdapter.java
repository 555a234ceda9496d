/*
 * Stores and reads project records in the TBL_PROJECTS table of a SQLite database named
 * ContactManager.db, opened through DataBaseHelper. A caller builds the adapter, calls open to put
 * the writable database into the shared db field, runs inserts, queries or deletes, and finally
 * calls close. Every data method uses db, so calling one before open fails. Rows map one-to-one
 * onto Project fields, and the isProjectDownloaded column is read back as false for 0 and true for
 * any other value.
 */
package com.cmic.DatabaseClass;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cmic.ObjectClass.Project;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ProjectListDatabaseAdapter
{
	 /**
	  * Null until open assigns it. It is public, so callers can reach it directly as well as
	  * through getDatabaseInstance.
	  */
	 public SQLiteDatabase db;

		private final Context context; 

		private DataBaseHelper dbHelper;

		public  ProjectListDatabaseAdapter(Context _context) 
		{
			this.context = _context;
			// Uses the same file name and version as the region adapter, so both classes work on
			// one database.
			dbHelper = new DataBaseHelper(context, "ContactManager.db", 
		            null, 1);
		}

		public  ProjectListDatabaseAdapter open() throws SQLException 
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
		 * Inserts one project inside a transaction. If execute throws, setTransactionSuccessful is
		 * skipped and endTransaction rolls the insert back.
		 */
		public void insertSingleProjectIntoDatabase(Project obj)
		{
			db.beginTransaction();
			try 
			{
				String sql = "INSERT INTO TBL_PROJECTS(ProjectOraseq,ProjectCode,ProjectName,ProjectCreatedDate,CompanyCode,isProjectDownloaded) " +
						"values(?,?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(sql);
				
					System.out.println(0);
					System.out.println(obj.projectOraseq);
					// A null field leaves its parameter unbound, so SQLite stores NULL in that
					// column.
					if(obj.projectOraseq != null)
						stmt.bindString(1, obj.projectOraseq);
					if(obj.projectCode != null)
						stmt.bindString(2, obj.projectCode);
					if(obj.projectName != null)
						stmt.bindString(3, obj.projectName);
					if(obj.projectCreateDate != null)
						stmt.bindString(4, obj.projectCreateDate);
					if(obj.companyCode != null)
						stmt.bindString(5, obj.companyCode);
					// Every inserted project is marked downloaded. The text "1" is read back by
					// getInt as 1, which makes isProjectDownloaded true.
					stmt.bindString(6, String.valueOf(1));
					stmt.execute();
					stmt.clearBindings();
					stmt.close();
				db.setTransactionSuccessful();
			}
			finally 
			{
				db.endTransaction();
			}
		}
		
		/**
		 * Reads every row into a Project list in query order. An empty table yields null rather
		 * than an empty list, so callers must check for null.
		 */
		public ArrayList<Project> getProjectListDataFromDatabase()
		{
			ArrayList<Project> projectList=null;
			projectList = new ArrayList<Project>();
			
			Cursor cursor = db.query("TBL_PROJECTS", null, null, null, null, null, null);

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
						Project _object= new Project();
						
						_object.projectOraseq = cursor.getString(cursor.getColumnIndex("ProjectOraseq"));
						_object.projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
						_object.projectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
						_object.projectCreateDate = cursor.getString(cursor.getColumnIndex("ProjectCreatedDate"));
						_object.companyCode = cursor.getString(cursor.getColumnIndex("CompanyCode"));
						int downloadedStatus = cursor.getInt(cursor.getColumnIndex("isProjectDownloaded"));
						if(downloadedStatus == 0)
							_object.isProjectDownloaded = false;
						else
							_object.isProjectDownloaded = true;
						projectList.add(_object);

					} 
					while (cursor.moveToNext());
				}
				cursor.close();
				return projectList; 
			}
			return null;
		}
		
		
		/**
		 * Collects the ProjectOraseq of every row, sorted by isProjectDownloaded, into a HashSet,
		 * which drops duplicates and keeps no order. Returns null for an empty table.
		 */
		public Set<String> getDownloadedProjectOraseqSetFromDatabase()
		{
			Set<String> downlodedProjectOraseqSet=null;
			downlodedProjectOraseqSet = new HashSet<String>();
			
			Cursor cursor = db.query("TBL_PROJECTS", new String[]{"ProjectOraseq"}, null, null, null, null, "isProjectDownloaded");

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
						downlodedProjectOraseqSet.add(cursor.getString(cursor.getColumnIndex("ProjectOraseq")));
					} 
					while (cursor.moveToNext());
				}
				cursor.close();
				return downlodedProjectOraseqSet; 
			}
			return null;
		}
		
		/**
		 * Looks up a project by ProjectOraseq. A null key returns null without querying, and no
		 * match also returns null. With several matching rows, each one overwrites p, so the last
		 * row read is returned.
		 */
		public Project getSingleProjectDataFromDatabase(String projectOraseq)
		{
			String where = "ProjectOraseq = ?";
			String[] whereArgs={projectOraseq};
			Project p=null;
			System.out.println("Orraseq is "+projectOraseq);
			if(projectOraseq !=null )
			{
				Cursor cursor = db.query("TBL_PROJECTS", null, where, whereArgs, null, null, null);

				if(cursor.getCount()< 1) // Cursor is empty
				{
					cursor.close();
					System.out.println("P is " + p);
				}
				else
				{
					if (cursor.moveToFirst()) 
					{
						do 
						{
							p = new Project();
							// Taken from the argument rather than the cursor, since the where
							// clause makes the two equal.
							p.projectOraseq = projectOraseq;
							p.projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
							p.projectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
							p.projectCreateDate = cursor.getString(cursor.getColumnIndex("ProjectCreatedDate"));
							p.companyCode = cursor.getString(cursor.getColumnIndex("CompanyCode"));
							int downloadedStatus = cursor.getInt(cursor.getColumnIndex("isProjectDownloaded"));
							if(downloadedStatus == 0)
								p.isProjectDownloaded = false;
							else
								p.isProjectDownloaded = true;
						} 
						while (cursor.moveToNext());
					}
					cursor.close();
					return p; 
				}
			}
			return null;
		}
		
		
		public void deleteAllProjectsList()
		{
			// VACUUM runs after the delete to shrink the database file. SQLite rejects VACUUM
			// inside an open transaction, so this must not be called within one.
			db.execSQL("delete from TBL_PROJECTS");
			db.execSQL("VACUUM");
			System.out.println("All deleted");
		}
		
		public void deleteSingleProject(String projectOraseq)
		{
			String where = "ProjectOraseq = ?";
			String[] whereArgs={projectOraseq};
			// Removes every row whose ProjectOraseq matches; finding no matching row is not an
			// error.
			db.delete("TBL_PROJECTS", where, whereArgs);
		}
		
}
