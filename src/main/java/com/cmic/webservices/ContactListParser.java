/*
 * Fetches a project's contact rows from a web service in the background and turns each row into a
 * Contacts object with an attached Address, then hands the list to the hosting context. The
 * constructor builds the base query URL from SettingsBundle and casts the context to
 * ContactTaskInterface. parseContactListJsonData then appends the project key and an optional date
 * filter and starts the task, so it can be called only once per instance. doInBackground keeps the
 * raw response in jsonStr, and onPostExecute reads that shared field to choose between the timeout
 * dialog (null response) and the callback.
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

import com.cmic.ObjectClass.Address;
import com.cmic.ObjectClass.Contacts;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.ContactTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task result is the parsed contact list; no progress values are published.
 */
public class ContactListParser extends AsyncTask<Void, Void, ArrayList<Contacts>>
{

	private ProgressBar pBar;
	private String url;

	private ContactTaskInterface callback;

	/**
	 * Filled row by row in doInBackground and returned as the task result. It has no entries when
	 * the request fails, and a JSONException mid-loop leaves only the rows added so far.
	 */
	private ArrayList<Contacts> contactsList;

	Context _context;
	String contactProjectOraseq;

	Contacts contactObj;

	String myjsonstring = "";
	/**
	 * The raw response is kept as a field because onPostExecute decides between success and
	 * timeout by whether it is null, not by the returned list.
	 */
	String jsonStr;

	public ContactListParser(Context context, ProgressBar pBar)
	{
		this.pBar = pBar;
		// The trailing filter term ends at the comma; parseContactListJsonData appends the project
		// key so it reads, e.g., 1=PmpcProjOraseq,12345.
		url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment+ "/"+ "WSData/jersey/pm/Pmprojectcontact/select?1=PmpcProjOraseq,";
		
		if (!url.startsWith("https://") && (!url.startsWith("http://"))) 
		{
			url = "https://" + url;
		}
		
		System.out.println("Contact url is"+url);
		_context = context;
		contactsList = new ArrayList<Contacts>();
		// The cast throws ClassCastException at construction if the context does not implement
		// ContactTaskInterface.
		callback = (ContactTaskInterface) context;
	}

	/**
	 * When dates is not null it must hold at least two entries: index 0 is the last-update date
	 * and index 1 the create date, and both are trimmed before use.
	 */
	public void parseContactListJsonData(String projectOraseq, String dates[])
	{
		String syncCreateDate = null;
		String syncLastUpdateDate = null;

		contactProjectOraseq = projectOraseq;

		url = url + contactProjectOraseq;

		if (dates != null)
		{
			syncCreateDate = dates[1].trim();
			syncLastUpdateDate = dates[0].trim();

			// The date filter is added only when the create date is present. A blank or "null"
			// last-update date falls back to the create date, so create date D with an empty
			// last-update date filters both columns on D.
			if (!syncCreateDate.equalsIgnoreCase("null") && !syncCreateDate.equalsIgnoreCase(""))
			{
				if (!syncLastUpdateDate.equalsIgnoreCase("null") && !syncLastUpdateDate.equalsIgnoreCase(""))
				{

				}
				else
				{
					syncLastUpdateDate = syncCreateDate;
				}

				// Adds a grouped condition, so the query asks for the project key AND (created on
				// or after the create date OR last updated on or after the last-update date).
				url = url + "&2=_AND&3=_GROUP&4=PmpcCreateDateYYYYMMDD,ge," + syncCreateDate
						+ "&5=_OR&6=PmpcLastUpdateDateYYYYMMDD,ge," + syncLastUpdateDate;
			}
		}

		// Only spaces are percent-encoded; every other character in the key or dates goes into the
		// URL as given.
		url = url.replace(" ", "%20");

		System.out.println("Contact url is"+url);

		// Starts the task. A second call on the same instance throws IllegalStateException,
		// because an AsyncTask executes only once.
		ContactListParser.this.execute();
	}


	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Contacts> doInBackground(Void... arg0)
	{
			// Making a request to url and getting response
			ServiceHandler sh = new ServiceHandler();

			// Runs off the UI thread. A null response skips all parsing and is reported as a
			// timeout in onPostExecute.
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET, _context);

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null)
			{
				try
				{
					JSONObject jsonObjMain = new JSONObject(jsonStr);
					
					// The response is tabular: "rows" holds one "attrValues" array per record, and
					// "rowDefinition.attrNames" gives the column names at the same positions.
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
					// Only these column names are indexed. If attrNames is [PmpcCompCode,
					// PmpcEmail1, ...], PmpcEmail1 maps to 1 and each row's email is read from
					// index 1.
					Set<String> requiredFieldSet = new HashSet<String>();

					requiredFieldSet.add("PmpcAddLine1");
					requiredFieldSet.add("PmpcContactCode");
					requiredFieldSet.add("PmpcEmail1");
					requiredFieldSet.add("PmpcFirstName");
					requiredFieldSet.add("PmpcLastName");	
					requiredFieldSet.add("PmpcMobilePhone");
					requiredFieldSet.add("PmpcPartnCode");
					requiredFieldSet.add("PmpcPartnTypeCode");
					requiredFieldSet.add("PmpcProjOraseq");
					requiredFieldSet.add("PmpcContactOraseq");
					requiredFieldSet.add("PmpcWorkPhone");
					requiredFieldSet.add("PmpcCompCode");	
					requiredFieldSet.add("PmpcCreateDateYYYYMMDD");
					requiredFieldSet.add("PmpcLastUpdateDateYYYYMMDD");					
					//Address Related Fields
					requiredFieldSet.add("PmpcAddLine2");
					requiredFieldSet.add("PmpcAddLine3");
					requiredFieldSet.add("PmpcRegionCode");	
					requiredFieldSet.add("PmpcPostalCode");
					requiredFieldSet.add("PmpcCountry");					

					HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();

					for (int i = 0; i < jsonHeaderArray.length(); i++)
					{
						String headerName = jsonHeaderArray.get(i).toString();
						if (requiredFieldSet.contains(headerName))
						{
							headerIndexMap.put(headerName, i);
						}
					}
					
					
										
						System.out.println("Employee size is"+_list.size());
						
						for(int j=0;j<_list.size();j++)
						{	
							// Each value is read by its looked-up position, so the server may
							// order the columns freely. A JSON null comes back from getString as
							// the text "null", which is why every value below is checked against
							// "null".
							String addressLine1 = _list.get(j).getString(headerIndexMap.get("PmpcAddLine1"));
							String contactCode = _list.get(j).getString(headerIndexMap.get("PmpcContactCode"));	
							String email = _list.get(j).getString(headerIndexMap.get("PmpcEmail1"));	
							String firstName = _list.get(j).getString(headerIndexMap.get("PmpcFirstName"));	
							String lastName = _list.get(j).getString(headerIndexMap.get("PmpcLastName"));	
							
							String mobilePhone = _list.get(j).getString(headerIndexMap.get("PmpcMobilePhone"));	
							String partnerCode = _list.get(j).getString(headerIndexMap.get("PmpcPartnCode"));	
							String partnerTypeCode = _list.get(j).getString(headerIndexMap.get("PmpcPartnTypeCode"));	
							String projectOraseq = _list.get(j).getString(headerIndexMap.get("PmpcProjOraseq"));	
							String contactOraseq = _list.get(j).getString(headerIndexMap.get("PmpcContactOraseq"));	
							
							String workPhone = _list.get(j).getString(headerIndexMap.get("PmpcWorkPhone"));	
							String companyCode = _list.get(j).getString(headerIndexMap.get("PmpcCompCode"));						
							String createdDate = _list.get(j).getString(headerIndexMap.get("PmpcCreateDateYYYYMMDD"));
							String lastUpdateDate = _list.get(j).getString(headerIndexMap.get("PmpcLastUpdateDateYYYYMMDD"));	
							
							String addressLine2 = _list.get(j).getString(headerIndexMap.get("PmpcAddLine2"));
							String addressLine3 = _list.get(j).getString(headerIndexMap.get("PmpcAddLine3"));
							String regionCode = _list.get(j).getString(headerIndexMap.get("PmpcRegionCode"));	
							String postalCode = _list.get(j).getString(headerIndexMap.get("PmpcPostalCode"));	
							String country = _list.get(j).getString(headerIndexMap.get("PmpcCountry"));	
							
							
							// A new Contacts object per row. Values that are null or the text
							// "null" in any case are left unset instead of being copied.
							contactObj = new Contacts();
							
							if(contactCode!=null && !contactCode.equalsIgnoreCase("null"))
							{
								contactObj.contactCode = contactCode;
							}							
							
							if(email!=null && !email.equalsIgnoreCase("null"))
							{
								contactObj.email = email;
							}	
							
							if(firstName!=null && !firstName.equalsIgnoreCase("null"))
							{
								contactObj.firstName = firstName;
							}	
							
							if(lastName!=null && !lastName.equalsIgnoreCase("null"))
							{
								contactObj.lastName = lastName;
							}	
							
							if(mobilePhone!=null && !mobilePhone.equalsIgnoreCase("null"))
							{
								contactObj.mobilePhone = mobilePhone;
							}
							
							if(partnerCode!=null && !partnerCode.equalsIgnoreCase("null"))
							{
								contactObj.partnerCode = partnerCode;
							}		
							
							if(partnerTypeCode!=null && !partnerTypeCode.equalsIgnoreCase("null"))
							{
								contactObj.partnerTypeCode = partnerTypeCode;
							}		
							
							if(projectOraseq!=null && !projectOraseq.equalsIgnoreCase("null"))
							{
								contactObj.projectOraseq = projectOraseq;
							}		
							
							if(contactOraseq!=null && !contactOraseq.equalsIgnoreCase("null"))
							{
								contactObj.contactOraseq = contactOraseq;
							}		
							
							if(workPhone!=null && !workPhone.equalsIgnoreCase("null"))
							{
								contactObj.workPhone = workPhone;
							}		
							
							if(companyCode!=null && !companyCode.equalsIgnoreCase("null"))
							{
								contactObj.companyCode = companyCode;
							}		
							
							if(createdDate!=null && !createdDate.equalsIgnoreCase("null"))
							{
								contactObj.createdDate = createdDate;
							}	
							
							if(lastUpdateDate!=null && !lastUpdateDate.equalsIgnoreCase("null"))
							{
								contactObj.lastUpdatedDate = lastUpdateDate;
							}		
							
							// The address columns go into a separate Address object that is
							// attached to every contact, even when all address columns are empty.
							Address addressObject = new Address();
							
							if(addressLine1!=null && !addressLine1.equalsIgnoreCase("null"))
							{
								addressObject.addressLine1 = addressLine1;
							}	
							
							if(addressLine2!=null && !addressLine2.equalsIgnoreCase("null"))
							{
								addressObject.addressLine2 = addressLine2;
							}		
							
							if(addressLine3!=null && !addressLine3.equalsIgnoreCase("null"))
							{
								addressObject.addressLine3 = addressLine3;
							}	
							
							if(regionCode!=null && !regionCode.equalsIgnoreCase("null"))
							{
								addressObject.regionCode = regionCode;
							}		
							
							if(postalCode!=null && !postalCode.equalsIgnoreCase("null"))
							{
								addressObject.postalCode = postalCode;
							}	
							
							if(country!=null && !country.equalsIgnoreCase("null"))
							{
								addressObject.country = country;
							}		
							
							contactObj.addressObject = addressObject;
						
							
							contactsList.add(contactObj);	

						
						}					
					
					

				}
				catch (JSONException e)
				{
					// A parse error is only logged. jsonStr stays non-null, so onPostExecute still
					// calls the callback with whatever rows were added before the failure.
					e.printStackTrace();
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return contactsList;

	}

	@Override
	protected void onPostExecute(ArrayList<Contacts> result)
	{
		super.onPostExecute(result);
		try
		{			
			Log.i("onPOST", "DONE");
			Log.i("onPOST", "" + result);
			// Branches on the raw response, not the list. A null response shows the timeout dialog
			// and skips the callback, while an empty list still reaches the callback.
			if (jsonStr == null)
			{
				viewDialog();
			}
			else
			{
				callback.onContactListTaskComplete(result);
			}
		}
		catch (Exception e)
		{
			// Exceptions from the callback or the dialog are logged and not rethrown.
			Log.e("onPost", "" + e);
		}

	}
	
	/**
	 * Builds an alert on _context with a bold custom title, a "Request Time Out" message and an OK
	 * button that only dismisses it. It is reached from onPostExecute on the UI thread.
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
