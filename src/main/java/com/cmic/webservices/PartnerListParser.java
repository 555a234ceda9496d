/*
 * Fetches the partners of one project from the PM web service on a background thread and turns
 * each row into a Partners object. The constructor builds a base URL that ends in the project
 * filter column. parsePartnerListJsonData adds the project key and optional sync-date filters and
 * starts the task. doInBackground issues the GET and maps row values by column position, and
 * onPostExecute passes the list to the Context or shows a timeout dialog. State flows through the
 * url, jsonStr and partnersList fields, so one instance serves one request.
 */
package com.cmic.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmic.ObjectClass.Partners;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.PartnerTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerListParser extends AsyncTask<Void, Void, ArrayList<Partners>> {
	String jsonStr; // Http Response in JSON format
	private String url; // Webservice url to Get JSON data
	private ArrayList<Partners> partnersList; // holds the parsed partners
	Context _context;
	private PartnerTaskInterface callback;
	Partners partnerObj; // Reference to Partners class
	String myjsonstring = "";
	private ProgressBar pBar;
	String partnerProjectOraseq="";

	// constructor
	public PartnerListParser(Context context, ProgressBar pBar) {
		this.pBar = pBar;
		url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment
				+ "/"
				+ "WSData/jersey/pm/Pmprojectpartner/select?1=PmppProjOraseq,";
		// A URL from settings without a scheme gets https; one that already starts with http or
		// https is kept as it is.
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		System.out.println("Partner url is" + url);
		_context = context;
		partnersList = new ArrayList<Partners>();
		// The Context must implement PartnerTaskInterface, otherwise this cast throws
		// ClassCastException during construction.
		callback = (PartnerTaskInterface) context;
	}

	// reads JSOn data from webservice url.
	public void parsePartnerListJsonData(String projectOraseq, String [] syncDates) {
		partnerProjectOraseq=projectOraseq;
		// The base URL ends with "PmppProjOraseq," so the key becomes the filter value, e.g. key
		// 42 gives "...select?1=PmppProjOraseq,42". The URL is appended to in place, so call this
		// once per instance; AsyncTask also allows execute only once.
		url = url + projectOraseq;
		if(syncDates!= null){
			// Index 0 holds the last-update date and index 1 the creation date; a blank or "null"
			// creation date drops the date filter altogether.
			String syncDateCreate=syncDates[1].trim();
			String syncDateUpdate=syncDates[0].trim();
			if(!syncDateCreate.equalsIgnoreCase("null")&& !syncDateCreate.equalsIgnoreCase("")){
				// A blank update date falls back to the creation date, so the OR term never
				// compares against an empty value.
				if ( syncDateUpdate.equalsIgnoreCase("null")
						|| syncDateUpdate.equalsIgnoreCase("")) {
					syncDateUpdate = syncDateCreate;
				}
				// Adds AND (created on or after OR updated on or after), which limits the result
				// to partners changed since the last sync.
				url = url + "&2=_AND&3=_GROUP&4=PmppCreateDateYYYYMMDD,ge,"+syncDateCreate+"&5=_OR&6=PmppLastUpdateDateYYYYMMDD,ge,"+syncDateUpdate;
			}
		}
		url= url.replace(" ", "%20");
		System.out.println("Partner url is" + url);
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	// after onPreExecute this method is executed which contains web service
	// response processing logic
	
	@Override
	protected ArrayList<Partners> doInBackground(Void... params) {

		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();

		// Making a GET request to url and getting response
		jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);

		Log.d("Response: ", "> " + jsonStr);

		// On a null response parsing is skipped and the empty list is returned; onPostExecute
		// reads the same null to show the dialog.
		if (jsonStr != null) {
			try {

				JSONObject jsonObjMain = new JSONObject(jsonStr);
			
				JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");

				ArrayList<JSONArray> _list = new ArrayList<JSONArray>();

				// Data reading
				for (int i = 0; i < jsonRowsArray.length(); i++) {
					JSONArray jsonAttributesArray = jsonRowsArray
							.getJSONObject(i).getJSONArray("attrValues");
					_list.add(jsonAttributesArray);
				}

				// Header reading
				JSONArray jsonHeaderArray = jsonObjMain.getJSONObject(
						"rowDefinition").getJSONArray("attrNames");
				
				
				Set<String> requiredFieldSet = new HashSet<String>() ;
				
				requiredFieldSet.add("PmppPartnOraseq");
				requiredFieldSet.add("PmppPartnCode");
				requiredFieldSet.add("PmppPartnTypeCode");
				requiredFieldSet.add("PmppPartnName");
				
				HashMap<String, Integer> headerIndexMap = 
						new HashMap<String, Integer>() ;
				
				// Records the position of each wanted column, e.g. attrNames [PmppProjOraseq,
				// PmppPartnCode, ...] maps PmppPartnCode to 1. Every required name must be
				// present, because the lookups below unbox the stored index to an int.
				for (int i = 0; i < jsonHeaderArray.length(); i++) {
					String headerName = jsonHeaderArray.get(i).toString() ;
					if(requiredFieldSet.contains(headerName))
					{
						headerIndexMap.put(headerName, i) ;
					}
				}
				
				System.out.println("Partner size is" + _list.size());
				String partnerOraseq = "";
				String partnerCode = "";
				String partnerTypeCode = "";
				String partnerName = "";
				
				// Storing data into list
				for (int i = 0; i < _list.size(); i++) {
					
					partnerOraseq = _list.get(i).getString(
							headerIndexMap.get("PmppPartnOraseq"));
					
					partnerCode = _list.get(i).getString(
							headerIndexMap.get("PmppPartnCode"));
					
					partnerTypeCode = _list.get(i).getString(
							headerIndexMap.get("PmppPartnTypeCode"));
					
					partnerName = _list.get(i).getString(
							headerIndexMap.get("PmppPartnName"));
					
					
					partnerObj = new Partners();
					
					if (partnerOraseq != null) {
						partnerObj.partnerOraseq = partnerOraseq;
					}
					
					if (partnerCode != null) {
						partnerObj.partnerCode = partnerCode;
					}
					
					if (partnerTypeCode != null) {
						partnerObj.partnerTypeCode = partnerTypeCode;
					}
					
					if (partnerName != null) {
						partnerObj.partnerName = partnerName;
					}
					
					partnerObj.projectOraseq = partnerProjectOraseq;
					
					// Rows are added as they are parsed, so a JSONException part way through still
					// leaves the earlier rows in the returned list.
					partnersList.add(partnerObj); // adding data into list.
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
		return partnersList;
	}

	// passes the parsed list to the callback, or shows a timeout dialog
	// when no response was received.
	@Override
	protected void onPostExecute(ArrayList<Partners> result) {
		super.onPostExecute(result);

		try {
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// A null jsonStr means no response at all; an empty or unparsable response still
			// reaches the callback with whatever list was built.
			if (jsonStr == null) {
				viewDialog();
			} else {
				callback.onPartnerListTaskComplete(result);
			}
		} catch (Exception e) {
			Log.e("onPost", "" + e);
		}

	}

	/**
	 * Shows a modal alert with a bold centred title, a request-timeout message and an OK button
	 * that only dismisses it; onPostExecute calls it on the main thread.
	 */
	public void viewDialog() {

		TextView title = new TextView(this._context);
		title.setText("CMiC Time Tracker");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		TextView msg = new TextView(this._context);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		msg.setText("Request Time Out");

		new AlertDialog.Builder(_context)
				.setCustomTitle(title)
				.setView(msg)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}
}
