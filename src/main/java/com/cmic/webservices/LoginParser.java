/*
 * Checks whether a user name appears in the server's settings rows and, on a match, saves that
 * user's partner, contact and partner-type codes to the default SharedPreferences. The constructor
 * also writes the server URL and environment from preferences into SettingsBundle's static fields,
 * and the other parsers in this package read those fields when they build their URLs.
 * parseLoginJsonData stores the user name and starts the task. onPostExecute passes the boolean
 * result to LoginTaskInterface, or shows the timeout dialog when no response came back.
 */
package com.cmic.webservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.LoginTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends AsyncTask<Void, Void, Boolean>
{
	public LoginTaskInterface callback;

	ProgressDialog pDialog;
	private String url;
	/**
	 * Starts false and becomes true only when a matching row is found, so a failed or unparsable
	 * request yields false.
	 */
	private boolean success;

	SharedPreferences sp;
	private SharedPreferences.Editor edit;
	String jsonStr;

	String username = "";
	Context _context;

	public LoginParser(Activity activity, ProgressDialog progressDialog)
	{
		this.pDialog = progressDialog;
		success = false;

		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		edit = sp.edit();	


		// Missing preferences fall back to built-in defaults, and the results become the shared
		// SettingsBundle values.
		SettingsBundle.str_url = sp.getString("URL", "appserver.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "cmicprod");

		// Only one trailing slash is removed, and trim runs after the cut. So "host/" becomes
		// "host", but "host/ " keeps its slash because it does not end with "/".
		if (SettingsBundle.str_url.endsWith("/"))
		{
			SettingsBundle.str_url = SettingsBundle.str_url.substring(0, SettingsBundle.str_url.length() - 1)
					.trim();
		}		
		if (SettingsBundle.str_environment.endsWith("/"))
		{
			SettingsBundle.str_environment = SettingsBundle.str_environment.substring(0, SettingsBundle.str_environment.length() - 1)
					.trim();
		}
		
		url	= SettingsBundle.str_url + "/" + SettingsBundle.str_environment+"/"+"WSData/jersey/pm/Pmset/select/authenticated";

		if (!url.startsWith("https://") && (!url.startsWith("http://"))) 
		{
			url = "https://" + url;
		}
		
		System.out.println("Login url is"+url);
		
		_context = activity;
		// The cast throws ClassCastException at construction if the activity does not implement
		// LoginTaskInterface.
		callback = (LoginTaskInterface) activity;
	}

	public void parseLoginJsonData(String user)
	{
		username = user;
		// Can be called only once per instance, because a second execute throws
		// IllegalStateException.
		LoginParser.this.execute();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		// Making a request to url and getting response
		ServiceHandler sh = new ServiceHandler();
		// An empty stored URL or environment skips the request. jsonStr is set to "" rather than
		// null, so onPostExecute calls the callback with false instead of showing the timeout
		// dialog.
		if (sp.getString("URL", "appserver.example:7004").equals("")
				|| sp.getString("ENVIRONMENT", "cmicprod").equals(""))
		{
			jsonStr = "";
		}
		else
		{
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null)
			{
				try
				{
					
					JSONObject jsonObjMain = new JSONObject(jsonStr);
					
					JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");					
					ArrayList<JSONArray> _list = new ArrayList<JSONArray>();
					
					for(int i=0;i<jsonRowsArray.length();i++)
					{
						JSONObject jsonRowsObject = jsonRowsArray.getJSONObject(i);
						JSONArray jsonAttributesArray = jsonRowsObject.getJSONArray("attrValues");
						_list.add(jsonAttributesArray);					
					}					
					
					JSONObject jsonRowDefinition = jsonObjMain.getJSONObject("rowDefinition");
					JSONArray jsonHeaderArray = jsonRowDefinition.getJSONArray("attrNames");						
					Set<String> requiredFieldSet = new HashSet<String>();

					requiredFieldSet.add("PmsetUser");
					requiredFieldSet.add("PmsetPartnCode");
					requiredFieldSet.add("PmsetContactCode");
					requiredFieldSet.add("PmsetPartnTypeCode");

					// Maps each wanted column name to its position in attrNames, so the row values
					// below are read by position.
					HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();

					for (int i = 0; i < jsonHeaderArray.length(); i++)
					{
						String headerName = jsonHeaderArray.get(i).toString();
						if (requiredFieldSet.contains(headerName))
						{
							headerIndexMap.put(headerName, i);
						}
					}
					
					
										
						System.out.println("Project size is"+_list.size());
						
						for(int j=0;j<_list.size();j++)
						{
							// Rows are scanned in order until the first one whose PmsetUser equals
							// the entered name, ignoring case.
							String pmsetUser = _list.get(j).getString(headerIndexMap.get("PmsetUser"));
							
							if(pmsetUser.toLowerCase(Locale.getDefault()).equals(username.toLowerCase()))
							{
								String partnercode = _list.get(j).getString(headerIndexMap.get("PmsetPartnCode"));	
								String contactcode = _list.get(j).getString(headerIndexMap.get("PmsetContactCode"));	
								String partnerTypeCode = _list.get(j).getString(headerIndexMap.get("PmsetPartnTypeCode"));	
								
								
								// We have to put obtained data to shared preference and it need to obtain later.
								edit.putString("UserPartnerCode", partnercode);
								// Each value is committed on its own, so the three codes are
								// written to disk in three separate commits.
								edit.commit();
								
								edit.putString("UserContactCode", contactcode);
								edit.commit();
								
								edit.putString("UserPartnerTypeCode", partnerTypeCode);
								edit.commit();
								
								success = true;
								// break stops at the first match, so a later non-matching row
								// cannot reset success to false.
								break;
							}
							else
							{
								success = false;
							}							
						}					
				}
				catch (JSONException e)
				{
					// A parse error is logged and leaves success as it was. jsonStr is non-null,
					// so the callback still runs with that result.
					e.printStackTrace();
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

		}
		System.out.println("success" + success);

		return success;

	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		try
		{
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// On a null response pDialog is closed and the timeout dialog is shown. Otherwise the
			// callback receives the result, and its return value overwrites success.
			if (jsonStr == null)
			{
				if (pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				viewDialog();
			}
			else
			{
				success = callback.onLoginTaskComplete(result);
			}
		}
		catch (Exception e)
		{
			// Exceptions from the callback or the dialog are logged and not rethrown.
			Log.e("onPost", "" + e);
		}

	}
	
	/**
	 * Shows the same OK-only timeout alert as the other parsers, built on _context from
	 * onPostExecute on the UI thread.
	 */
	public void viewDialog()
	{		
		TextView title = new TextView(_context);
		title.setText("Acme Timesheet");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD); // Set Typeface
		
		TextView msg = new TextView(_context); 
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		msg.setText("Request Time Out");
		new AlertDialog.Builder(_context).setCustomTitle(title).setView(msg).setPositiveButton(R.string.OK,
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog , int id)
			{
				dialog.dismiss();
			}
		}).show();		
	}
}
