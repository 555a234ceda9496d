// A small stand-in for outside code that no registry serves, written from its callers
// (ContactListActivity, ContactListAdapter): the image loader's in-memory cache.
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

	private final LruCache<String, Bitmap> mMemoryCache;

	ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	Bitmap get(String key) {
		return mMemoryCache.get(key);
	}

	void put(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	void clear() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {

		// in KB
		int memCacheSize;

		// Memory only: no disk cache, so the directory is not used.
		public ImageCacheParams(Context context, String dir) {
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
