// A small stand-in for outside code that no registry serves, written from its callers
// (ContactListActivity, ContactListAdapter): fetches an image URL with the app's credentials.
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.cmic.webservices.SecureUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher extends ImageWorker {

	private final Context mContext;
	private final int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	/**
	 * Unlike the ImageFetcher in Android's displaying-bitmaps sample, which first downloads the
	 * URL into its own disk cache and then decodes the saved file, this stub reads the whole
	 * response into memory and writes nothing to disk.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		HttpURLConnection connection = null;
		try {
			// Basic credentials built as ServiceHandler builds them
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			String credentials = sp.getString("CACHED_USERNAME", "") + ":"
					+ SecureUtils.getCachedPassword(sp);
			if (sp.getBoolean("TENANTSWITCH", false)) {
				credentials = sp.getString("CACHED_TENANT_ID", "") + "||" + credentials;
			}
			connection = (HttpURLConnection) new URL(String.valueOf(data)).openConnection();
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return decodeScaled(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Subsamples by powers of two, then scales to fit within mImageSize x mImageSize.
	private Bitmap decodeScaled(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) > mImageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) <= mImageSize) {
			return bitmap;
		}
		float scale = (float) mImageSize / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
