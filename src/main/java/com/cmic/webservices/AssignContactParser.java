/*
 * Sends the user's chosen contacts to the server so they are assigned to the currently selected
 * project, then hands the server's reply back to the calling screen. The caller builds the task
 * with a context that implements AssignContactTaskInterface and then calls assignContactsToServer,
 * which stores the list and starts the task. doInBackground turns the list into a JSON body, adds
 * Basic credentials, an optional proxy header and a project header, and posts it. onPostExecute
 * runs on the UI thread and gives the shared responseText field to the callback, or null if
 * nothing came back.
 */
package com.cmic.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.cmic.ObjectClass.Singleton;
import com.cmic.ObjectClass.SysUserContact;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.AssignContactTaskInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignContactParser extends AsyncTask<Void, Void, Void> {

	// Classes
	Context _context;
	ArrayList<SysUserContact> sysUserList;
	private AssignContactTaskInterface callback;

	// Objects
	String responseText;
    String url = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/" + "WSData/jersey/pm/Pmprojectcontact/assignToProject";
	
	SharedPreferences sp;
	
	public AssignContactParser(Context context) {
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}
		_context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(_context);
		// The context must implement AssignContactTaskInterface, otherwise this cast throws
		// ClassCastException and the task is never built.
		callback = (AssignContactTaskInterface) context;
	}

	public void assignContactsToServer(ArrayList<SysUserContact> _list) {
		sysUserList = _list;

		System.out.println("Contact url is " + url);
		// An AsyncTask instance can run only once, so each batch of contacts needs a new
		// AssignContactParser; calling execute a second time throws IllegalStateException.
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		JSONObject jsonobj = new JSONObject();

		try {

			JSONArray sysOraseqJsonArray = new JSONArray();
			
			// Each contact becomes one object holding only its oraseq, so a list of two gives
			// {"userContacts":[{"syscContactOraseq":a},{"syscContactOraseq":b}]}; an empty list
			// sends an empty array.
			for(int i=0; i<sysUserList.size(); i++) {
				
				JSONObject sysOraseqObject = new JSONObject();
				sysOraseqObject.put("syscContactOraseq", sysUserList.get(i).sysConatactOraseq);
				sysOraseqJsonArray.put(sysOraseqObject);
				
			}
			
			jsonobj.put("userContacts", sysOraseqJsonArray);

			// Setting this system property affects the whole process and is not undone after the
			// request.
			if (sp.getBoolean("PROXYSWITCH", false)) {

				System.setProperty("java.net.useSystemProxies", "true");
			}

			String authStr;
			// With tenants on, the credential string is tenant, "||", user, ":", password, e.g.
			// "T||U:P"; without them it is "U:P". Either form is then Base64 encoded for the Basic
			// header.
			if (sp.getBoolean("TENANTSWITCH", false)) {
				authStr = sp.getString("CACHED_TENANT_ID", "") + "||"
						+ sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			} else {
				authStr = sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			}
			String authStrEncoded = null;
			try {
				// Base64.NO_WRAP keeps the encoded credentials on one header line.
				authStrEncoded = new String(Base64.encode(
						authStr.getBytes("UTF-8"), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();

			httpClient.getParams().setParameter(
					ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

			HttpPost httppostreq = new HttpPost(url);

			try {
				// BasicScheme builds a "Basic ..." header value from the stored proxy user name
				// and password; it is only added when the proxy switch is on.
				if (sp.getBoolean("PROXYSWITCH", false))

				{
					httppostreq
							.addHeader(
									"Proxy-Authorization",
									new BasicScheme()
											.authenticate(
													new UsernamePasswordCredentials(
															sp.getString(
																	"PROXYUSERNAME",
																	""),
															sp.getString(
																	"PROXYPASSWORD",
																	"")),
													httppostreq).getValue());

				}
				// The project oraseq comes from the shared Singleton, so a project must already be
				// selected before this task runs.
				httppostreq.addHeader("x-cm-projOraseq", Singleton.getInstance().selectedProjectObject.projectOraseq);

				httppostreq
				.addHeader("Authorization", "Basic " + authStrEncoded);
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}

			httppostreq.setHeader("Accept", "*/*");
			httppostreq.setHeader("Content-Type", "text/plain");
            System.out.println(jsonobj.toString());

			try {
				// The JSON text is sent as UTF-8 bytes, even though the content type is
				// text/plain.
				httppostreq.setEntity(new ByteArrayEntity(jsonobj.toString()
						.getBytes("UTF8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// If the request throws, httpresponse stays null, responseText stays null, and the
			// callback later receives null.
			HttpResponse httpresponse = null;
			try {
				httpresponse = httpClient.execute(httppostreq);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Cleared before reading, so any failure below leaves null rather than text left over
			// from earlier.
			responseText = null;

			if (httpresponse != null) {

				try {
					try {
						responseText = EntityUtils
								.toString(httpresponse.getEntity());
					} catch (ParseException e) {
						Log.d("Response: ", "> " + responseText);
						e.printStackTrace();
					} catch (IOException e) {
						Log.d("Response: ", "> " + responseText);
						e.printStackTrace();
					}

				} catch (android.net.ParseException e) {
					e.printStackTrace();
					Log.i("Parse Exception", "" + e);
				}
			}
			Log.d("Response: ", "> " + responseText);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.i("onPOST", "DONE");
		Log.i("onPOST", "" + result);
		// Both branches pass the same value on; the callback alone decides how to handle a null
		// reply.
		if (responseText != null) {
			System.out.println("not null response");
			callback.onAssignContactTaskComplete(responseText);
		} else {
			System.out.println("null response");
			callback.onAssignContactTaskComplete(null);
		}
	}

}
