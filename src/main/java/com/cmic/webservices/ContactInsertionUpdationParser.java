/*
 * Sends one project contact to the server as a JSON row packet by HTTP PUT, for either an insert
 * or an update, on a background thread. The constructor chooses the endpoint and captures
 * preferences and the callback; insertContactToServer must then be called, which stores the
 * contact, appends the oraseq text to the URL and starts the task. doInBackground builds a
 * RowSetPacket whose attrNames and attrValues line up by position, sends it with Basic auth and
 * keeps the body of any response with status below 300 in responseText. onPostExecute hands
 * responseText, or null, to the callback.
 */
package com.cmic.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.cmic.ObjectClass.Contacts;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInsertionUpdationParser extends AsyncTask<Void, Void, Void> {

	// Member variables
	String url;
	Context _context;
	SharedPreferences sp;
	Contacts contactObject;
	private CreateEditUpdateContactTaskInterface callback;
	String responseText;
	/**
	 * bForInsert picks the endpoint; the update URL ends with "?1=PmpcContactOraseq," so the
	 * oraseq later passed to insertContactToServer completes that parameter, e.g.
	 * "...update?1=PmpcContactOraseq,42". The context must implement
	 * CreateEditUpdateContactTaskInterface or the cast below throws ClassCastException.
	 */
	public ContactInsertionUpdationParser(Context context, boolean bForInsert) {
		if(bForInsert){
			this.url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/" + "WSData/jersey/pm/Pmprojectcontact/insert";
		}else{
			this.url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/" + "WSData/jersey/pm/Pmprojectcontact/update" + "?1=PmpcContactOraseq,";
		}
		if (!url.startsWith("https://") && !url.startsWith("http://")){
			this.url = "https://" + url;
		}
		// set context
		_context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(_context);
		// initialize callback interface
		callback = ((CreateEditUpdateContactTaskInterface) context);
	}
	
	/**
	 * Used for both inserts and updates. Call it once per instance: AsyncTask.execute throws
	 * IllegalStateException on a task that is running or finished, and each call appends to url
	 * again.
	 */
	public void insertContactToServer(Contacts object, String appendedContactOraseq) {
		contactObject = object;
		this.url = this.url + appendedContactOraseq;
		System.out.println("Contact url is "+ this.url);
		this.execute();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		JSONObject jsonobj = new JSONObject();
		try {
			JSONObject rowDefinitionObject = new JSONObject();
			// Each ".type" entry names the server-side class the JSON object maps to.
			rowDefinitionObject.put(".type", "ca.cmic.field.mobile.application.net.RowDefinition");
			
			// These 25 names pair by position with the values put into rowValueAttributeArray
			// below, so adding, removing or moving a field means changing both arrays in step.
			JSONArray rowDefinitionAttributeArray = new JSONArray();
			rowDefinitionAttributeArray.put("PmpcPartnCode");
			rowDefinitionAttributeArray.put("PmpcPartnTypeCode");
			rowDefinitionAttributeArray.put("PmpcFirstName");
			rowDefinitionAttributeArray.put("PmpcLastName");
			rowDefinitionAttributeArray.put("PmpcContactDesc");
			rowDefinitionAttributeArray.put("PmpcAddCode");
			rowDefinitionAttributeArray.put("PmpcAddLine1");
			rowDefinitionAttributeArray.put("PmpcHomePhone");
			rowDefinitionAttributeArray.put("PmpcMobilePhone");
			rowDefinitionAttributeArray.put("PmpcFax1Phone");
			rowDefinitionAttributeArray.put("PmpcEmail1");
			rowDefinitionAttributeArray.put("PmpcOtherInfo");
			rowDefinitionAttributeArray.put("PmpcProjOraseq");
			rowDefinitionAttributeArray.put("PmpcContactOraseq");
			rowDefinitionAttributeArray.put("PmpcCompCode");
			rowDefinitionAttributeArray.put("PmpcEmpAssignedFlag");
			rowDefinitionAttributeArray.put("PmpcWorkPhone");
			rowDefinitionAttributeArray.put("PmpcCreateDateYYYYMMDD");
			rowDefinitionAttributeArray.put("PmpcLastUpdateDateYYYYMMDD");
			rowDefinitionAttributeArray.put("PmpcProjContactOnlyFlag");
			rowDefinitionAttributeArray.put("PmpcAddLine2");
			rowDefinitionAttributeArray.put("PmpcAddLine3");
			rowDefinitionAttributeArray.put("PmpcRegionCode");
			rowDefinitionAttributeArray.put("PmpcPostalCode");
			rowDefinitionAttributeArray.put("PmpcCountry");
			
			rowDefinitionObject.put("attrNames", rowDefinitionAttributeArray);
			jsonobj.put("rowDefinition", rowDefinitionObject);
			
			jsonobj.put(".type", "ca.cmic.field.mobile.application.net.RowSetPacket");
			
			JSONObject completeRowObject = new JSONObject();
			
			
			JSONObject rowValueObject = new JSONObject();
			rowValueObject.put(".type", "ca.cmic.field.mobile.application.net.RowPacket");
			
			JSONArray rowValueAttributeArray = new JSONArray();
			
			// Positions 4, 5, 7, 9, 11 and 15 (ContactDesc, AddCode, HomePhone, Fax1Phone,
			// OtherInfo, EmpAssignedFlag) are sent as empty strings.
			rowValueAttributeArray.put(contactObject.partnerCode);
			rowValueAttributeArray.put(contactObject.partnerTypeCode);
			rowValueAttributeArray.put(contactObject.firstName);
			rowValueAttributeArray.put(contactObject.lastName);
			rowValueAttributeArray.put("");
			rowValueAttributeArray.put("");
			rowValueAttributeArray.put(contactObject.addressObject.addressLine1);
			rowValueAttributeArray.put("");
			rowValueAttributeArray.put(contactObject.mobilePhone);
			rowValueAttributeArray.put("");
			rowValueAttributeArray.put(contactObject.email);
			rowValueAttributeArray.put("");
			// projectOraseq and contactOraseq must hold whole numbers; otherwise Long.parseLong
			// throws NumberFormatException, which the JSONException handler below does not catch.
			rowValueAttributeArray.put(Long.parseLong(contactObject.projectOraseq));
			rowValueAttributeArray.put(Long.parseLong(contactObject.contactOraseq));
			rowValueAttributeArray.put(contactObject.companyCode);
			rowValueAttributeArray.put("");
			rowValueAttributeArray.put(contactObject.workPhone);
			
			
			//Creation and last update dates both get the current time
			Calendar c = Calendar.getInstance(); 

		    // Formatted in the device's default time zone; the same string fills both the create
		    // date and the last-update date positions.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
		     

		    String strDate = sdf.format(c.getTime());
			rowValueAttributeArray.put(strDate);
			rowValueAttributeArray.put(strDate);

			// "Y" fills PmpcProjContactOnlyFlag.
			rowValueAttributeArray.put("Y");
			rowValueAttributeArray.put(contactObject.addressObject.addressLine2);
			rowValueAttributeArray.put(contactObject.addressObject.addressLine3);
			rowValueAttributeArray.put(contactObject.addressObject.regionCode);
			rowValueAttributeArray.put(contactObject.addressObject.postalCode);
			rowValueAttributeArray.put(contactObject.addressObject.country);
			
			rowValueObject.put("attrValues", rowValueAttributeArray);
			
			JSONArray completeRowJSONArray = new JSONArray();
			completeRowJSONArray.put(rowValueObject);
			
			jsonobj.put("rows", completeRowJSONArray);
			
			if (sp.getBoolean("PROXYSWITCH", false)) {
				System.setProperty("java.net.useSystemProxies", "true");
			}
				
			// Credentials are "tenant||user:password" when TENANTSWITCH is on, else
			// "user:password", then Base64-encoded on one line for the Authorization header.
			String tenantAuthString = "";
			String authString = null;
			if (sp.getBoolean("TENANTSWITCH", false)) {
				tenantAuthString = sp.getString("CACHED_TENANT_ID", "") + "||" + sp.getString("CACHED_USERNAME", "")
						+":"+SecureUtils.getCachedPassword(sp); 
			} else {
				tenantAuthString = sp.getString("CACHED_USERNAME", "")
						+":"+SecureUtils.getCachedPassword(sp); 
			}
			try {
				authString = new String(Base64.encode(tenantAuthString.getBytes("UTF-8"), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} 
				
			HttpResponse httpresponse;
			
			DefaultHttpClient httpClient =  new DefaultHttpClient();
			// Lets the client follow a redirect chain that returns to an address it already
			// visited.
			httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			HttpPut httpPutReq = new HttpPut(url);
			
			try {
				if (sp.getBoolean("PROXYSWITCH", false)) {
					// BasicScheme builds the Proxy-Authorization value from the stored proxy
					// username and password; this header is only added when PROXYSWITCH is on.
					String proxyAuthorization = new BasicScheme().authenticate(new UsernamePasswordCredentials(sp.getString("PROXYUSERNAME",
							"" ), sp.getString("PROXYPASSWORD",
									"" )), httpPutReq).getValue();
					httpPutReq.addHeader("Proxy-Authorization", proxyAuthorization); 
				}
				httpPutReq.addHeader("Authorization", "Basic " + authString);
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}

			httpPutReq.setHeader("Accept", "*/*");
			// The body is the JSON text encoded as UTF-8 while the header labels it text/plain.
			httpPutReq.setHeader("Content-Type", "text/plain");
			System.out.println(jsonobj.toString());


			try {

				httpPutReq.setEntity(new ByteArrayEntity(jsonobj.toString().getBytes("UTF8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// If execute throws, httpresponse stays null, which the status check below treats as
			// failure and leaves responseText null.
			httpresponse= null;
			try {
				httpresponse = httpClient.execute(httpPutReq);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			responseText = null;
			
					try{
						// Any status below 300, such as 200 or 201, counts as success and the body
						// is kept; 3xx, 4xx and 5xx answers leave responseText null.
						if(httpresponse != null && httpresponse.getStatusLine().getStatusCode() < 300){
							responseText = EntityUtils.toString( httpresponse.getEntity());

						}	
					} catch(ParseException e)
				     {
						Log.d("Response: ", "> " + responseText);
						e.printStackTrace();
				     }
					catch (IOException e)
				     {
						Log.d("Response: ", "> " + responseText);
						e.printStackTrace();
				     } catch (android.net.ParseException e)
				     {
						e.printStackTrace();
						Log.i("Parse Exception", ""+e);
			     	 } 

			Log.d("Response: ", "> " + responseText);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	      
		// The task returns nothing; its result travels through the responseText field, which
		// onPostExecute reads once this method has finished.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.i("onPOST", "DONE");
		Log.i("onPOST", ""+ result);
		// Both branches deliver responseText; the callback gets null on any failure.
		if(responseText !=null){
			System.out.println("not null response");
			callback.onCreateUpdateContactTaskComplete(responseText);
		}else{
			System.out.println("null response");
			callback.onCreateUpdateContactTaskComplete(null);
		}
				
	}

}
