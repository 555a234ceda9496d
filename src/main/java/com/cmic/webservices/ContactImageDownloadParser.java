/*
 * Downloads one contact's photo and saves it as a file named after the contact's oraseq, then
 * tells the calling screen whether that worked. The constructor builds the download URL from the
 * contact, so the contact must be set first. doInBackground saves the file and stores the boolean
 * result in contactObject.isContactImageDownloaded. onPostExecute then passes the same contact
 * object to the CreateEditUpdateContactTaskInterface callback on the UI thread.
 */
package com.cmic.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.cmic.ObjectClass.Contacts;
import com.cmic.contactmanager.ContactListActivity;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

public class ContactImageDownloadParser extends AsyncTask<Void, Void, Void> {
	private Contacts contactObject;
	private String folderPath, fixedUrl;
	Context _context;
	private Typeface typeface;
	private CreateEditUpdateContactTaskInterface callback;
	long totalDataDowloaded = 0, lenghtOfFileToBeDownloaded = 0;
	SharedPreferences sp;

	public ContactImageDownloadParser(Context context, Contacts obj) {

		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");

		_context = context;
		contactObject = obj;
		// This must come after contactObject is set, because the URL includes contactOraseq.
		initURL();

		sp = PreferenceManager.getDefaultSharedPreferences(_context);

		// The context must implement CreateEditUpdateContactTaskInterface, otherwise this cast
		// throws ClassCastException.
		callback = (CreateEditUpdateContactTaskInterface) context;
		folderPath = ContactListActivity.contactImageBasePath;

	}

	private void initURL() {
		// The query asks for the contact's primary attachment, with the contact's oraseq as
		// objOraseq.
		fixedUrl = SettingsBundle.str_url + "/"
				+ SettingsBundle.str_environment + "/"
				+ "WSData/jersey/sys/System/functions/downloadContactPhoto?objOraseq="
				+ contactObject.contactOraseq + "&objFileType="
				+ "PRIMARY_ATTACHMENT";
		if (!fixedUrl.startsWith("https://") && !fixedUrl.startsWith("http://")) {
			fixedUrl = "https://" + fixedUrl;
		}

		System.out.println("Contact download url is " + fixedUrl);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		contactObject.isContactImageDownloaded = retrieveContactImageFromServerOrDatabase(fixedUrl);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.i("onPOST", "DONE");
		Log.i("onPOST", "" + result);
		callback.onContactImageRetrievedFromServerORDatabase(contactObject);
	}

	/**
	 * Returns true only when a 200 reply has been fully written to disk. When it returns false,
	 * any file it created is deleted.
	 */
	private boolean retrieveContactImageFromServerOrDatabase(String url) {

		URL fileurl = null;
		HttpURLConnection connection = null;
		File file = null;
		InputStream input = null;
		OutputStream output = null;
		boolean reVal = false;
		try {
			File dir = new File(folderPath);
			if (!dir.exists()) {
				// Creates any missing parent folders; the result of mkdirs is not checked.
				dir.mkdirs();
			}

			// A contact with oraseq 42 is saved as "42.<defaultImageExtension>" inside folderPath.
			file = new File(folderPath, contactObject.contactOraseq + "."
					+ ContactListActivity.defaultImageExtension);
			fileurl = new URL(url);

			if (sp.getBoolean("PROXYSWITCH", false)) {

				// Authenticator.setDefault applies to the whole process, so these proxy
				// credentials answer any later authentication request from java.net connections
				// too.
				Authenticator.setDefault(new Authenticator() {

					@Override
					protected PasswordAuthentication getPasswordAuthentication() {

						return new PasswordAuthentication(sp.getString(
								"PROXYUSERNAME", ""), sp.getString(
								"PROXYPASSWORD", "").toCharArray());

					}

				});
			}

			connection = (HttpURLConnection) fileurl.openConnection();
			String authStr;
			if (sp.getBoolean("TENANTSWITCH", false)) {
				authStr = sp.getString("CACHED_TENANT_ID", "") + "||"
						+ sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			} else {
				authStr = sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			}
			String authStrEncoded = new String(Base64.encode(authStr.getBytes("UTF-8"), Base64.NO_WRAP));

			connection.setRequestProperty("Authorization", "Basic "
					+ authStrEncoded);

			connection.connect();

			// getContentLength returns -1 when the server sends no length; the value is only
			// logged.
			lenghtOfFileToBeDownloaded = connection.getContentLength();
			// HttpURLConnection throws IOException here for status codes of 400 and above, so
			// those cases go to the IOException handler. The else branch below handles other codes
			// that are not 200.
			input = connection.getInputStream();
			System.out.println("connected");

			int statusCode = connection.getResponseCode();
			Log.e("Status", statusCode + "  " + lenghtOfFileToBeDownloaded);
			// A non-empty existing file is deleted so that createNewFile starts with an empty
			// file. The FileOutputStream also truncates whatever file remains.
			if (file.exists()) {
				if (file.length() > 0) {
					file.delete();
				}
			}
			file.createNewFile();
			output = new FileOutputStream(file);
			if (sp.getBoolean("PROXYSWITCH", false)) {

				System.setProperty("java.net.useSystemProxies", "true");
			}

			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				// The body is copied in 4096-byte chunks, and totalDataDowloaded keeps a running
				// count of the bytes read.
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {

					totalDataDowloaded += count;

					System.out.println("calling");
					// Cancellation is checked once per chunk; the partial file is removed and the
					// method returns false.
					if (isCancelled()) {
						file.delete();
						return false;
					}

					output.write(data, 0, count);

				}
				output.flush();
				reVal = true;

			}

			else {
				if (file != null) {
					if (file.exists()) {
						file.delete();
						reVal = false;
					}
				}
			}
			output.close();
			input.close();

		} catch (UnsupportedEncodingException e) {
			// Any partly written file is removed, so no incomplete image is left under the
			// contact's name.
			if (file != null) {
				if (file.exists()) {
					file.delete();
					reVal = false;
				}
			}

			e.printStackTrace();
		} catch (IOException e) {
			if (file != null) {
				if (file.exists()) {
					file.delete();
					reVal = false;
				}
			}

			e.printStackTrace();
		}

		return reVal;
	}
}
