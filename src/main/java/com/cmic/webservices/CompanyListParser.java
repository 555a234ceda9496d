/*
 * Fetches the list of companies from the server and turns the tabular JSON reply into Company
 * objects for the calling screen. doInBackground makes a GET call through ServiceHandler, reads
 * the column names from rowDefinition.attrNames, finds where CompCode and CompName sit, and reads
 * those positions from each row's attrValues. onPostExecute then passes the list to the
 * CompanyTaskInterface callback. If no reply arrived, it instead closes the progress dialog it was
 * given and shows a timeout alert.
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

import com.cmic.ObjectClass.Company;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.CompanyTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListParser extends AsyncTask<Void, Void, ArrayList<Company>> {

	private ProgressDialog pDialog;
	private String url;
	Context _context;
	Company companyObj;

	private ArrayList<Company> companyList;

	private CompanyTaskInterface callback;

	String jsonStr, myjsonstring = "";

	public CompanyListParser(Context context, ProgressDialog pdlg) {

		pDialog = pdlg;

		url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/" + "WSData/jersey/gl/GlCompany/select";
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		System.out.println("Company url is" + url);
		_context = context;
		companyList = new ArrayList<Company>();
		// The context must implement CompanyTaskInterface or this cast throws ClassCastException.
		callback = (CompanyTaskInterface) context;

	}

	public void parseCompanyListJsonData() {
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected ArrayList<Company> doInBackground(Void... arg0) {

		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();

		// Making a request to url and getting response
		jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);
		// jsonStr is kept in a field because onPostExecute uses its null check to choose between
		// the timeout alert and the callback.
		Log.d("Response: ", "> " + jsonStr);

		if (jsonStr != null) {
			try {
				JSONObject jsonObjMain = new JSONObject(jsonStr);

				JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");

				ArrayList<JSONArray> _list = new ArrayList<JSONArray>();

				for (int i = 0; i < jsonRowsArray.length(); i++) {

					JSONObject jsonObject = jsonRowsArray.getJSONObject(i);
					JSONArray jsonAttributesArray = jsonObject.getJSONArray("attrValues");
					_list.add(jsonAttributesArray);
				}

				JSONObject jsonHeaderObject = jsonObjMain.getJSONObject("rowDefinition");
				JSONArray jsonHeaderArray = jsonHeaderObject.getJSONArray("attrNames");

				Set<String> requiredFieldSet = new HashSet<String>();
				requiredFieldSet.add("CompCode");
				requiredFieldSet.add("CompName");

				// Column index of each required field in the row values
				HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();

				// The reply gives column names and row values as separate arrays, so each required
				// name is mapped to its position. For example, attrNames
				// ["CompName","X","CompCode"] gives CompName→0 and CompCode→2.
				for (int i = 0; i < jsonHeaderArray.length(); i++) {

					String headerName = jsonHeaderArray.get(i).toString();
					if (requiredFieldSet.contains(headerName)) {

						headerIndexMap.put(headerName, i);
					}
				}

				System.out.println("company size is" + _list.size());

				for (int j = 0; j < _list.size(); j++) {

					// With the map above, a row ["N1","...","C1"] gives code "C1" and name "N1".
					String companyCode = _list.get(j).getString(headerIndexMap.get("CompCode").intValue());

					String companyName = _list.get(j).getString(headerIndexMap.get("CompName").intValue());

					companyObj = new Company();

					if (companyCode != null) {

						companyObj.companyCode = companyCode;

					}
					if (companyName != null) {

						companyObj.companyName = companyName;

					}

					// adding company to company list
					companyList.add(companyObj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}
		// The list is empty when no reply came back or parsing failed before the first row.
		return companyList;
	}

	@Override
	protected void onPostExecute(ArrayList<Company> result) {
		super.onPostExecute(result);
		try {
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// Only a missing reply leads to the alert. A reply that could not be parsed still
			// reaches the callback with an empty or partial list.
			if (jsonStr == null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				viewDialog();
			} else {
				callback.onCompanyListTaskComplete(result);
			}
		} catch (Exception e) {
			Log.e("onPost", "" + e);
		}
	}

	/**
	 * Shows a dialog with a bold centred title and a "Request Time Out" message; the OK button
	 * only closes it.
	 */
	public void viewDialog() {

		TextView title = new TextView(_context);
		title.setText("CMiC Time Tracker");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);

		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		TextView msg = new TextView(_context);

		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		msg.setText("Request Time Out");

		new AlertDialog.Builder(_context).setCustomTitle(title).setView(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();
	}
}
