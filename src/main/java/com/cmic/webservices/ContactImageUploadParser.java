/*
 * Uploads a contact's photo to the server on a background thread and reports success back to the
 * context that started it. The constructor builds the upload URL from the shared server settings
 * and the contact's oraseq, and casts the context to the callback interface. doInBackground sets
 * the multipart header values, then uploadContactImageToServer Base64-encodes the image, wraps it
 * in a multipart body, sends it by PUT with Basic auth and returns true only on HTTP 200.
 * onPostExecute passes that boolean to the callback on the UI thread.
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
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactImageUploadParser extends AsyncTask<Void, Void, Boolean>{
	Context _context;

	@Override
	protected Boolean doInBackground(Void... arg) {
		// uploadContactImageToServer joins these two values into the Content-Type header, so both
		// must be assigned before it is called.
		boundary = "-------------------------acebdf13572468";
		contentType = "multipart/form-data; boundary=";
		boolean response = uploadContactImageToServer(fixedUrl, contactObject);
		System.out.println("REsponse for contact upload is "+ response);
		return response;
	}

	Contacts contactObject;
	/**
	 * obj must already carry contactOraseq, since it goes into the query string; the context must
	 * implement CreateEditUpdateContactTaskInterface or the cast at the end throws
	 * ClassCastException.
	 */
	public ContactImageUploadParser(Context context, Contacts obj, String contactFileName, byte[] contactBitmapByteArray) {
		
		// Load the Roboto font
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		//set context
		_context = context;
		contactObject = obj;
		contactImageFileName = contactFileName;
		contactImageBitmapArrayToBeUploaded = contactBitmapByteArray;
		fixedUrl = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/" + "WSData/jersey/sys/System/functions/uploadContactPhoto?" + "objOraseq=" + contactObject.contactOraseq + "&objFileType=PRIMARY_ATTACHMENT";
		if (!fixedUrl.startsWith("https://") && !fixedUrl.startsWith("http://")){
				fixedUrl = "https://" + fixedUrl;
			}
		sp = PreferenceManager.getDefaultSharedPreferences(_context);
		callback = ((CreateEditUpdateContactTaskInterface) _context);
	}
		
	// Member variables
		String fixedUrl;
		String contactImageFileName = "";
		public String boundary;
		public String contentType;
		private int countLoading = 0;
		private Typeface typeface;
		CreateEditUpdateContactTaskInterface callback;
		SharedPreferences sp;
		 private byte[] contactImageBitmapArrayToBeUploaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.i("onPOST", "DONE");
			Log.i("onPOST", ""+ result);
			// Runs on the UI thread after the upload; result is false for any status other than
			// 200 and for every caught exception.
			callback.onContactImageUploadedToServer(result);
				
		}
		
		/**
		 * Returns true only when the server answers HTTP_OK; any other status falls through to the
		 * final return false, as does every exception caught below. The response body is read and
		 * logged but does not affect the result.
		 */
		private boolean uploadContactImageToServer(String urlString, Contacts contactObject) {
		        String response = "";
		        String twoHyphens = "--";
		        // Boundary line written inside the multipart body
		        String partBoundary =  "---------------------------acebdf13572468"; 
				
				try
		        {
		          // Produces the header value "multipart/form-data; boundary=" followed by the
		          // boundary set in doInBackground.
		          contentType = contentType + boundary;

		          // The image goes into the file part as Base64 text rather than raw bytes;
		          // Base64.DEFAULT breaks the output into lines.
		          final String encodedImage = Base64.encodeToString(contactImageBitmapArrayToBeUploaded, Base64.DEFAULT);
		          System.out.println("Byte array is" + contactImageBitmapArrayToBeUploaded);
		          
		          URL fileurl = new URL(urlString);	
		          
		          if (sp.getBoolean("PROXYSWITCH", false)) {
				    	System.setProperty("java.net.useSystemProxies", "true");
					}
		          
		          // Authenticator.setDefault is process-wide, and the proxy username and password
		          // are read from preferences each time a proxy asks for credentials, not when the
		          // authenticator is installed.
		          if (sp.getBoolean("PROXYSWITCH", false)) { 
				    	Authenticator.setDefault(new Authenticator() {
						    protected PasswordAuthentication getPasswordAuthentication(){
						    	return new PasswordAuthentication(sp.getString("PROXYUSERNAME",
				                        		"" ), sp.getString("PROXYPASSWORD",
				                        		"" ).toCharArray());
						      }
						   });
					}

		          // With TENANTSWITCH on the credentials read "tenant||user:password", otherwise
		          // "user:password"; for tenant T1, user u and password p that is "T1||u:p" before
		          // Base64.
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
		          	// NO_WRAP keeps the encoded credentials on one line, since an HTTP header
		          	// value cannot contain line breaks.
		          	authString = new String(Base64.encode(tenantAuthString.getBytes("UTF-8"), Base64.NO_WRAP));
		          } catch (UnsupportedEncodingException e1) {
		          	e1.printStackTrace();
		          } 
		          
		          HttpURLConnection conection = (HttpURLConnection) fileurl.openConnection();
		          
				    conection.setRequestProperty("Authorization", "Basic " + authString);
				    conection.setRequestProperty("Content-Type", contentType);
				    conection.setRequestProperty("Content-Length",String.valueOf(contactImageBitmapArrayToBeUploaded.length));
				    conection.setRequestProperty("charset","utf-8"); 
				    
				    conection.setDoOutput(true);
					// Redirects are not followed, so a 3xx answer comes back as its own status
					// code and the method returns false.
					conection.setInstanceFollowRedirects(false);
					conection.setRequestMethod("PUT");
		          
		          // The body is: boundary line, Content-Disposition naming the file, a
		          // Content-Type line, a blank line, the Base64 image, then the boundary followed
		          // by "--" to close the multipart body.
		          String beforeFileData = partBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + contactImageFileName + "\" " + "\r\nContent-Type: " + contentType + "\r\n\r\n"; 
		          String afterFileData = "\r\n" + partBoundary + twoHyphens + "\r\n";
		          
		          String uploadString = beforeFileData + encodedImage + afterFileData;
		          byte[] chunk = uploadString.getBytes ("UTF-8");
		          
		          conection.setUseCaches(false);
		          conection.setDoInput(true);
		          conection.setDoOutput(true);
		          // A chunk length of 0 selects the default chunk size, so the body is streamed
		          // with chunked transfer encoding instead of being buffered first.
		          conection.setChunkedStreamingMode(0);
				
		          //get output stream of the connection
		          OutputStream output = conection.getOutputStream();
		          output.write(chunk);
		          System.out.println("Data is ");
		          conection.connect();
		          System.out.println("Data is ");
		          
		          // getResponseCode completes the request and blocks until the server's status
		          // line arrives.
		          int statusCode = conection.getResponseCode();  
			        Log.e("Status", statusCode+"");
			        if (statusCode == HttpURLConnection.HTTP_OK) { 
			        	InputStream inputStream = conection.getInputStream();  
			        	BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
			        	StringBuffer sb = new StringBuffer();  
			        	String line = "";  
			        	// Each line read gets a '\r' appended.
			        	while ((line = rd.readLine()) != null) {  
			        		sb.append(line);  
			        		sb.append('\r');  
			        	}  
			        	rd.close();  
			        	response = sb.toString();
			        	System.out.println("Resonse is "+response);
			        	return true;
			        }
		        }
		        catch (MalformedURLException ex)
		        {
		        	System.out.println("1");
		        	ex.printStackTrace();
		        }
		        catch (UnsupportedEncodingException encoding)
		        {
		        	System.out.println("2");
		        }
		        catch (ProtocolException e)
		        {
		        	System.out.println("3");
		        	e.printStackTrace();
		        }
		        catch (IOException ioe)
		        {
		        	System.out.println("4");
		        	ioe.printStackTrace();
		        }
		        catch (Exception e){
		        	System.out.println("5");
		        	e.printStackTrace();
		        }
		        
		        return false;
		      
		}
		
		/**
		 * Returns the RevOraseq value of a JSON object as a String, or null when the text is not
		 * valid JSON or the key is missing (get throws JSONException, which is caught); a value
		 * that is not a String makes the cast throw ClassCastException out of this method.
		 */
		public String parseUploadData(String data){
			String attOraseqStr = null;
			JSONObject rowDataJsonObject;
			try {
				rowDataJsonObject = new JSONObject(data);
				Object obj = rowDataJsonObject.get("RevOraseq");
				if(obj != null)
					attOraseqStr = (String) obj;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return attOraseqStr;
		}
}
