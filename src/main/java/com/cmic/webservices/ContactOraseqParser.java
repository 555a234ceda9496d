/*
 * Asks the server for a single "oraseq" value in the background and passes it to the hosting
 * context through ContactOraseqTaskInterface. The constructor fixes the URL from SettingsBundle,
 * and parseContactOraseqJsonData starts the task. doInBackground reads the "oraseq" key, and
 * onPostExecute uses jsonStr to choose between the callback and a timeout dialog that also closes
 * pDialog.
 */
package com.cmic.webservices;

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
import com.cmic.interfaces.ContactOraseqTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOraseqParser extends AsyncTask<Void, Void, String>
{
	public ContactOraseqTaskInterface callback;

	ProgressDialog pDialog;
	private String url;
	/**
	 * Stays null unless the response parses and holds "oraseq"; it is returned as the task result.
	 */
	private String oraseqValue;

	SharedPreferences sp;	
	String jsonStr;

	Context _context;

	public ContactOraseqParser(Context context, ProgressDialog pDialog)
	{
		this.pDialog = pDialog;
		oraseqValue = null;

		sp = PreferenceManager.getDefaultSharedPreferences(context);

		url = SettingsBundle.str_url	+ "/" + SettingsBundle.str_environment+"/"+"WSData/jersey/sys/System/functions/oraseq";		

		if (!url.startsWith("https://") && (!url.startsWith("http://")))
		{
			url = "https://" + url;
		}
		
		System.out.println("Partner url is"+url);
		
		_context = context;
		// The cast throws ClassCastException at construction if the context does not implement
		// ContactOraseqTaskInterface.
		callback = (ContactOraseqTaskInterface) context;
	}

	public void parseContactOraseqJsonData()
	{
		// Can be called only once per instance, because a second execute throws
		// IllegalStateException.
		ContactOraseqParser.this.execute();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
			// Making a request to url and getting response
			ServiceHandler sh = new ServiceHandler();

			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null)
			{
				try
				{						
                    JSONObject jsonObjMain = new JSONObject(jsonStr);
                    // getString throws when the key is absent, and that lands in the catch below.
                    oraseqValue = jsonObjMain.getString("oraseq");
                    
                    System.out.println("Oraseq value is "+oraseqValue);
                    
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// an answer without the oraseq is shown as a failed request
					jsonStr = null;
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return oraseqValue;

	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		try
		{			
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);

			// On failure pDialog is closed here before the timeout dialog is shown. On success it
			// is left open and the callback receives the value.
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
				callback.onContactOraseqTaskComplete(result);
			}
		}
		catch (Exception e)
		{
			Log.e("onPost", "" + e);
		}

	}
	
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
