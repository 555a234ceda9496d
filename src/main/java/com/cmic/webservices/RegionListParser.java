/*
 * Downloads the list of regions from the system web service on a background thread and converts
 * each row into a Region with a code and a name. parseRegionListJsonData starts the task, and
 * doInBackground finds the RegCode and RegName columns by header name and reads them from each
 * row. onPostExecute then passes the list to the Context through RegionTaskInterface, or shows a
 * timeout dialog when the request got no response.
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

import com.cmic.ObjectClass.Region;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.RegionTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListParser extends AsyncTask<Void, Void, ArrayList<Region>> {

	private ArrayList<Region> regionList; // holds the parsed regions
	String jsonStr; // Http Response in JSON format
	private String url; // Webservice url to Get JSON data
	Context _context;
	Region regionObj; // Reference to Region class
	String myjsonstring = "";
	private ProgressBar pBar;
	private RegionTaskInterface callback;

	// constructor
	public RegionListParser(Context context, ProgressBar pBar) {
		this.pBar = pBar;
		url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment
				+ "/" + "WSData/jersey/sys/Region/select";
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		System.out.println("Contact url is" + url);
		_context = context;
		regionList = new ArrayList<Region>();
		// The cast requires the Context to implement RegionTaskInterface; onPostExecute calls it
		// to deliver the results.
		callback = (RegionTaskInterface) context;
	}

	// reads JSOn data from webservice url.
	public void parseRegionListJsonData() {

		// Runs once per instance, because AsyncTask rejects a second execute with
		// IllegalStateException.
		this.execute();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	// after onPreExecute this method is executed which contains web service
	// response processing logic
	@Override
	protected ArrayList<Region> doInBackground(Void... params) {

		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();

		// Making a GET request to url and getting response
		jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);

		Log.d("Response: ", "> " + jsonStr);

		// Without a response the list stays empty and jsonStr stays null, which onPostExecute uses
		// to pick the dialog.
		if (jsonStr != null) {
			try {

				JSONObject jsonObjMain = new JSONObject(jsonStr);
				// Getting JSON Array node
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

				Set<String> requiredFieldSet = new HashSet<String>();

				requiredFieldSet.add("RegCode");
				requiredFieldSet.add("RegName");
				

				HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();

				// Maps RegCode and RegName to their positions in attrNames, e.g. [RegName,
				// RegCode] gives RegName -> 0 and RegCode -> 1. Both must be present, because each
				// lookup below unboxes the position to an int.
				for (int i = 0; i < jsonHeaderArray.length(); i++) {
					String headerName = jsonHeaderArray.get(i).toString();
					if (requiredFieldSet.contains(headerName)) {
						headerIndexMap.put(headerName, i);
					}
				}

				System.out.println("Employee size is" + _list.size());
				String regionCode = "";
				String regionName = "";
				

				// Storing data into list
				for (int i = 0; i < _list.size(); i++) {
					regionCode = _list.get(i).getString(
							headerIndexMap.get("RegCode"));

					regionName = _list.get(i).getString(
							headerIndexMap.get("RegName"));

					regionObj = new Region();

					// The literal text "null" is not copied either, so such a field is left as the
					// new Region holds it.
					if (regionCode != null
							&& !regionCode.equalsIgnoreCase("null")) {
						regionObj.regionCode = regionCode;
					}

					if (regionName != null
							&& !regionName.equalsIgnoreCase("null")) {
						regionObj.regionName = regionName;
					}

					// Appended per row, so rows parsed before a JSONException are still returned.
					regionList.add(regionObj); // adding data into list.

				}

			} catch (JSONException e) {
				// Parse errors are only printed; the callback still gets the list built so far.
				e.printStackTrace();
			}

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
		return regionList;
	}

	// passes the parsed list to the callback, or shows a timeout dialog
	// when no response was received.
	@Override
	protected void onPostExecute(ArrayList<Region> result) {
		super.onPostExecute(result);

		try {
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// A null jsonStr means the service call returned nothing; any other outcome, including
			// a parse failure, goes to the callback.
			if (jsonStr == null) {

				viewDialog();
			} else {
				callback.onRegionListTaskComplete(result);
			}
		} catch (Exception e) {
			Log.e("onPost", "" + e);
		}

	}

	/**
	 * Shows a modal alert with a bold title and a timeout message; its OK button only dismisses
	 * the dialog.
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
