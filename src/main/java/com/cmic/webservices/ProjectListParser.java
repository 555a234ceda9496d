/*
 * Loads the project list from the PM web service on a background thread and turns each returned
 * row into a Project object. parseProjectListJsonData starts the task, and doInBackground makes
 * the unfiltered GET and copies five columns out of each row by position. onPostExecute then
 * delivers the list to the Context through ProjectTaskInterface, or shows a timeout dialog if no
 * response arrived. The shared fields url, jsonStr and projectsList link these steps.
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

import com.cmic.ObjectClass.Project;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.ProjectTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListParser extends AsyncTask<Void, Void, ArrayList<Project>> {
	String jsonStr; // Http Response in JSON format
	private String url; // Webservice url to Get JSON data
	private ArrayList<Project> projectsList; // holds the parsed projects
	Context _context;
	private ProjectTaskInterface callback;
	Project projectObj; // Reference to Project class
	String myjsonstring = "";
	private ProgressBar pBar;

	// constructor
	public ProjectListParser(Context context, ProgressBar pBar) {
		this.pBar = pBar;
		url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment
				+ "/"
				+ "WSData/jersey/pm/PmProject/select";
		// Only a missing scheme is filled in, with https; an explicit http URL is used as given.
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		System.out.println("Project url is" + url);
		_context = context;
		projectsList = new ArrayList<Project>();
		// This cast fails with ClassCastException unless the Context implements
		// ProjectTaskInterface, so construct the parser only from such a Context.
		callback = (ProjectTaskInterface) context;
	}

	// reads JSOn data from webservice url.
	public void parseProjectListJsonData() {
		// AsyncTask permits a single execute per instance, so a second call here throws
		// IllegalStateException; create a new parser to reload.
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	// after onPreExecute this method is executed which contains web service
	// response processing logic
	@Override
	protected ArrayList<Project> doInBackground(
			Void... params) {

		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();

		// Making a GET request to url and getting response
		jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);
		
		Log.d("Response: ", "> " + jsonStr);

		// No response leaves projectsList empty; onPostExecute tests jsonStr again to choose the
		// dialog over the callback.
		if (jsonStr != null) {
			try {

				JSONObject jsonObjMain = new JSONObject(jsonStr);
			
				JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");

				// Collects each row's attrValues, a positional array whose column order comes from
				// rowDefinition.attrNames, which is read below.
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
				
				requiredFieldSet.add("PmpCompCode");
				requiredFieldSet.add("PmpProjCode");
				requiredFieldSet.add("PmpProjOraseq");
				requiredFieldSet.add("PmpProjName");
				requiredFieldSet.add("PmpCreateDate");
				
				HashMap<String, Integer> headerIndexMap = 
						new HashMap<String, Integer>() ;
				
				// Keeps only the five wanted names with their positions, so other columns and the
				// column order can vary without affecting the values read. All five must appear,
				// because each lookup below unboxes the index to an int.
				for (int i = 0; i < jsonHeaderArray.length(); i++) {
					String headerName = jsonHeaderArray.get(i).toString() ;
					if(requiredFieldSet.contains(headerName))
					{
						headerIndexMap.put(headerName, i) ;
					}
				}
				
				System.out.println("Project size is" + _list.size());
				String companyCode = "";
				String projectCode = "";
				String projectOraseq= "";
				String projectName= "";
				String projectCreateDate= "";
				
				// Storing data into list
				for (int i = 0; i < _list.size(); i++) {	
					// Example: with PmpCompCode at position 0 and PmpProjCode at 2, companyCode
					// reads attrValues[0] and projectCode reads attrValues[2].
					companyCode = _list.get(i).getString(
							headerIndexMap.get("PmpCompCode"));
					
					projectCode = _list.get(i).getString(
							headerIndexMap.get("PmpProjCode"));
					
					projectOraseq = _list.get(i).getString(
							headerIndexMap.get("PmpProjOraseq"));
					
					projectName = _list.get(i).getString(
							headerIndexMap.get("PmpProjName"));
					
					projectCreateDate = _list.get(i).getString(
							headerIndexMap.get("PmpCreateDate"));
				
					projectObj = new Project();
					
					if (companyCode != null) {
						projectObj.companyCode = companyCode;
					}
					
					if (projectCode != null) {
						projectObj.projectCode = projectCode;
					}
					
					if (projectOraseq != null) {
						projectObj.projectOraseq= projectOraseq;
					}
					
					if (projectName != null) {
						projectObj.projectName = projectName;
					}
					
					if (projectCreateDate != null) {
						projectObj.projectCreateDate = projectCreateDate;
					}
					
					// Each Project is appended at once, so a JSONException in a later row still
					// returns the rows already built.
					projectsList.add(projectObj); // adding data into list.
												
				}

			} catch (JSONException e) {
				// The failure is only printed; the task still ends normally and the callback
				// receives the possibly partial list.
				e.printStackTrace();
			}

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
		return projectsList;
	}

	// passes the parsed list to the callback, or shows a timeout dialog
	// when no response was received.
	@Override
	protected void onPostExecute(ArrayList<Project> result) {
		super.onPostExecute(result);

		try {
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// jsonStr was written in doInBackground; AsyncTask makes that write visible here on
			// the main thread.
			if (jsonStr == null) {
				viewDialog();
			} else {
				callback.onProjectListTaskComplete(result);
			}
		} catch (Exception e) {
			// Any exception from the callback or the dialog is caught and logged, so it never
			// propagates out of onPostExecute.
			Log.e("onPost", "" + e);
		}

	}

	/**
	 * Builds a custom title and message as TextViews in an AlertDialog whose OK button just
	 * dismisses it.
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
