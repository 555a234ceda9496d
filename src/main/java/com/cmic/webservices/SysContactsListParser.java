/*
 * Fetches the system user contact list on a background thread, parses the row-based JSON into
 * SysUserContact objects, and delivers them on the UI thread. The URL is built from SettingsBundle
 * values. The JSON holds "rows", each with an "attrValues" array, and "rowDefinition.attrNames"
 * naming the columns; fields are looked up by column name rather than by fixed position. When the
 * service returns nothing, the task dismisses the progress dialog and shows an alert. Otherwise it
 * hands the list to the context, which must implement SysUserContactTaskInterface.
 */
package com.cmic.webservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.cmic.ObjectClass.SysUserContact;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.SysUserContactTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysContactsListParser extends AsyncTask<Void, Void, ArrayList<SysUserContact>>{
	
	/**
	 * Raw response, kept so onPostExecute can tell a failed call apart from a response with no
	 * rows.
	 */
	String jsonStr;
	private String url;
	Context _context;
	SysUserContact sysUserContactObj;
	private ProgressDialog pDialog;
	private SysUserContactTaskInterface callback;
	private ArrayList<SysUserContact> sysUserContactsList;
	
	public SysContactsListParser(Context context, ProgressDialog pDialog) {
		
		this.pDialog=pDialog;
		
		
		url= SettingsBundle.str_url+"/"+SettingsBundle.str_environment +"/"+    "WSData/jersey/sys/SysusercontactLov/select";
		
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		System.out.println("Contact url is"+url);
		this._context=context;
		sysUserContactsList = new ArrayList<SysUserContact>();
		// The cast throws ClassCastException here if the context does not implement the callback
		// interface.
		callback = (SysUserContactTaskInterface)_context;
	}
	public void parseSysUserContactListJsonData()
	{
		// An AsyncTask instance can be executed only once, so each fetch needs a new parser.
		this.execute();
	}
	protected void onPreExecute() 
	{
		
		super.onPreExecute();	
         
	}

	@Override
	protected ArrayList<SysUserContact> doInBackground(Void... params) 
	{
		
		ServiceHandler sh= new ServiceHandler();
		//Making service call
		jsonStr= sh.makeServiceCall(url, ServiceHandler.GET, _context);
		
		Log.d("Response: ", "> " + jsonStr);
		
		
		if (jsonStr != null) 
		{
			try {

			JSONObject jsonObjMain= new JSONObject(jsonStr);
			JSONArray jsonRowsArray=jsonObjMain.getJSONArray("rows");
			
			// Each row's attrValues array is collected first, because the column indexes are only
			// known after rowDefinition is read.
			ArrayList<JSONArray> _list = new ArrayList<JSONArray>();
			for(int i=0;i<jsonRowsArray.length();i++)
			{
				JSONObject jsobj=jsonRowsArray.getJSONObject(i);
				
				JSONArray jsonAttributesArray=jsobj.getJSONArray("attrValues");
				
				_list.add(jsonAttributesArray);
				
			}
			
			JSONObject jsonRowDefinitionObj=jsonObjMain.getJSONObject("rowDefinition");
			JSONArray jsonHeaderArray=jsonRowDefinitionObj.getJSONArray("attrNames");
			
			// Only these seven column names are indexed; any other columns are ignored.
			Set<String> requiredFieldSet = new HashSet<String>();
			requiredFieldSet.add("SyscContactCode"); 
			requiredFieldSet.add("SyscPartnCode"); 
			requiredFieldSet.add("SyscPartnTypeCode"); 
			requiredFieldSet.add("SyscContactOraseq"); 
			requiredFieldSet.add("SyscPartnName"); 
			requiredFieldSet.add("SyscFirstName"); 
			requiredFieldSet.add("SyscLastName"); 
			
			HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();
			
			// Maps each wanted name to its column index; for example, attrNames
			// ["SyscPartnCode","X","SyscContactCode"] gives SyscPartnCode to 0 and SyscContactCode
			// to 2.
			for(int i=0;i<jsonHeaderArray.length();i++){
				String headerName = jsonHeaderArray.get(i).toString();
				
				if (requiredFieldSet.contains(headerName)) {
					headerIndexMap.put(headerName, i);
				}
			}
			System.out.println("Employee size is" + _list.size());
		
			for(int j=0;j<_list.size();j++)
			{
	
				// All seven names must appear in attrNames; for a missing name get() returns null,
				// and unboxing it throws NullPointerException, which the JSONException handler
				// does not catch.
				String sysContactCode=_list.get(j).getString(headerIndexMap.get("SyscContactCode"));
				String sysPartnerCode=_list.get(j).getString(headerIndexMap.get("SyscPartnCode"));
				String sysPartnerTypeCode=_list.get(j).getString(headerIndexMap.get("SyscPartnTypeCode"));
				String sysContactOraseq=_list.get(j).getString(headerIndexMap.get("SyscContactOraseq"));
				String sysPartnerName=_list.get(j).getString(headerIndexMap.get("SyscPartnName"));
				String sysFirstName=_list.get(j).getString(headerIndexMap.get("SyscFirstName"));
				String sysLastName=_list.get(j).getString(headerIndexMap.get("SyscLastName"));
			
				// A new object for each row keeps every list entry distinct.
				sysUserContactObj= new SysUserContact();
				
				if(sysContactCode !=null)
				{
					sysUserContactObj.sysContactCode=sysContactCode;
				}
				
				if(sysPartnerCode !=null)
				{
					sysUserContactObj.sysPartnerCode=sysPartnerCode;
				}
				
				                if(sysPartnerTypeCode !=null)
								{
									sysUserContactObj.sysPartnerTypeCode=sysPartnerTypeCode;
								}
				                if(sysContactOraseq !=null)
								{
									sysUserContactObj.sysConatactOraseq=sysContactOraseq;
								}
				                
				                if(sysPartnerName !=null)
								{
									sysUserContactObj.sysPartnerName=sysPartnerName;
								}
				                
				                if(sysFirstName !=null)
								{
									sysUserContactObj.sysFirstName=sysFirstName;
								}
				                
				                if(sysLastName !=null)
								{
									sysUserContactObj.sysLastName=sysLastName;
								}
				                
				         sysUserContactsList.add(sysUserContactObj);        
			}
				
		}
            
            catch (JSONException e)
            {
			    // Rows parsed before the failure stay in the list and are still returned.
			    e.printStackTrace();	
                 
            }        
		}
	 else 
	  {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
			
	  }
	return sysUserContactsList;
}
	protected void onPostExecute(ArrayList<SysUserContact> result) {
		super.onPostExecute(result);

		try {

			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// The branch depends on jsonStr, not on the result, so a valid response with zero rows
			// still reaches the callback with an empty list.
			if (jsonStr == null) {
				if (this.pDialog.isShowing())
					this.pDialog.dismiss();

				// Shows this alert dialog if any of the services return a null
				// response
				
				viewDialog();
		
				
			} else {
				
				// The progress dialog is dismissed in this method only on the failure branch.
				callback.onSysContatcUserListTaskComplete(result);
			}

		}
		catch (Exception e) {
			// Exceptions thrown here, including those from the callback, are only logged.
			Log.e("onPost", "" + e);
		}

		}

	/**
	 * Shows a centered title and a "Request Time Out" message for any null response, since
	 * makeServiceCall returns null for every caught exception, not only timeouts.
	 */
	public void viewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		TextView title = new TextView(_context);
		title.setText("CMiC Time Tracker");

		// You Can Customise your Title here
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);
		TextView msg = new TextView(_context);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);

		msg.setTextSize(18);
		msg.setText("Request Time Out");

		builder.setCustomTitle(title).setView(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});
		builder.show();
	}
}
