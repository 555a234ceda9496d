/*
 * Sends one HTTP GET or POST with Apache HttpClient and returns the response body as a string, or
 * null when any exception is caught. Credentials and proxy options are read from the context's
 * default SharedPreferences on every call. A proxy switch turns on system proxies and adds a
 * Proxy-Authorization header, and a tenant switch puts a tenant id in front of the user name. The
 * body is stored in a static field before being returned, so all instances share the latest
 * result.
 */
package com.cmic.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
	Context _context;
	static String response = null;
	public final static int GET = 1;
	public final static int POST = 2;
	SharedPreferences sp;

	/**
	 * Passes null params, so a GET keeps the URL unchanged and a POST is sent with no body.
	 */
	public String makeServiceCall(String url, int method, Context context) {
		return this.makeServiceCall(url, method, null, context);
	}

	public String makeServiceCall(String url, int method,
			List<NameValuePair> params, Context context) {
		// a failed call returns null, not the body of the call before
		response = null;
		try {

			_context = context;
			sp = PreferenceManager.getDefaultSharedPreferences(_context);
			if (sp.getBoolean("PROXYSWITCH", false)) {
				System.out.println("Enter here");
				// This is a JVM-wide system property, so once set it stays set for later calls in
				// the process, even after the switch is turned off.
				System.setProperty("java.net.useSystemProxies", "true");
			}

			String credentials = "";

			if (sp.getBoolean("TENANTSWITCH", false)) {
				// With a tenant the credential string has the form tenant||user:password; for
				// example, tenant "T1" and user "bob" give "T1||bob:" followed by the password.
				credentials = sp.getString("CACHED_TENANT_ID", "")
						+ "||" + sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			} else {

				credentials = sp.getString("CACHED_USERNAME", "") + ":"
						+ SecureUtils.getCachedPassword(sp);
			}
			// NO_WRAP keeps the Base64 text on a single line, so the Authorization header value
			// contains no line breaks.
			String base64EncodedCredentials = new String(Base64.encode(
					credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			HttpResponse httpResponse = null;
			// Only the time to connect is limited, to 10000 ms; reading the response uses the
			// client's default socket timeout.
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 10000);
			// Checking http request method type
			if (method == POST) {
				System.out.println("Method is post");
				HttpPost httpPost = new HttpPost(url);
				try {
					if (sp.getBoolean("PROXYSWITCH", false)) {

						// BasicScheme builds a Basic header from the stored proxy user and
						// password, and only its value is reused under the Proxy-Authorization
						// name.
						Header proxyHeader = new BasicScheme()
								.authenticate(new UsernamePasswordCredentials(
										sp.getString("PROXYUSERNAME", ""), sp
												.getString("PROXYPASSWORD", "")),
										httpPost);
						httpPost.addHeader("Proxy-Authorization",
								proxyHeader.getValue());

					}
					httpPost.addHeader("Authorization", "Basic "
							+ base64EncodedCredentials);

				} catch (AuthenticationException e) {

					// The proxy header is built before the Authorization header, so if building it
					// throws, the request still goes out without Authorization.
					e.printStackTrace();
				}

				// adding post params
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				}

				httpResponse = httpClient.execute(httpPost);

			} else if (method == GET) {
				System.out.println("Method is get");
				// appending params to url
				if (params != null) {
					// Params are URL-encoded and appended after "?"; for example, a=1 and b="x y"
					// give url?a=1&b=x+y.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += "?" + paramString;
				}

				HttpGet httpGet = new HttpGet(url);
				try {
					if (sp.getBoolean("PROXYSWITCH", false)) {

						Header proxyHeader = new BasicScheme()
								.authenticate(new UsernamePasswordCredentials(
										sp.getString("PROXYUSERNAME", ""), sp
												.getString("PROXYPASSWORD", "")),
										httpGet);
						httpGet.addHeader("Proxy-Authorization",
								proxyHeader.getValue());

					}
					
					httpGet.addHeader("Authorization", "Basic "
							+ base64EncodedCredentials);

				} catch (AuthenticationException e) {

					e.printStackTrace();
				}

				httpResponse = httpClient.execute(httpGet);

			}
			
			// The HTTP status is not checked, so error pages are returned as text too; any method
			// other than GET or POST leaves httpResponse null, and the resulting exception is
			// caught below, so null is returned.
			response = EntityUtils.toString(httpResponse.getEntity());
			
			
		} 
		catch (ConnectTimeoutException e) {
			Log.e("Timeout Exception: ", e.toString());


		} 
		catch (SocketTimeoutException e) {
			Log.e("Timeout Exception: ", e.toString());
		}catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return response;

	}

}
