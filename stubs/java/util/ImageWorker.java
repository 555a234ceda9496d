// A small stand-in for outside code that no registry serves, written from its callers
// (ContactListActivity, ContactListAdapter): loads images off the main thread and shows them.
package util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ImageWorker {

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mPauseLock = new Object();
	// the url each view waits for (main thread only); the view's tag belongs to the caller
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();
	private ImageCache mImageCache;
	private int mLoadingImage;
	private boolean mPauseWork;
	private boolean mExitTasksEarly;

	public interface OnImageLoadedListener {
		void onImageLoaded(boolean success, ImageView iv);
	}

	/** Fetches and scales the image; null on failure. Runs on a background thread. */
	protected abstract Bitmap processBitmap(Object data);

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void loadImage(final Object data, final ImageView imageView, final OnImageLoadedListener listener) {
		final String key = String.valueOf(data);
		Bitmap cached = mImageCache.get(key);
		if (cached != null) {
			mPending.remove(imageView);
			imageView.setImageBitmap(cached);
			listener.onImageLoaded(true, imageView);
			return;
		}
		mPending.put(imageView, data);
		imageView.setImageResource(mLoadingImage);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				boolean exit;
				synchronized (mPauseLock) {
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					exit = mExitTasksEarly;
				}
				if (exit) {
					return;
				}
				final Bitmap bitmap = processBitmap(data);
				if (bitmap != null) {
					mImageCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// dropped if exiting or the view was rebound to another url meanwhile
						if (mExitTasksEarly || !data.equals(mPending.get(imageView))) {
							return;
						}
						mPending.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						listener.onImageLoaded(bitmap != null, imageView);
					}
				});
			}
		});
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		synchronized (mPauseLock) {
			mExitTasksEarly = exitTasksEarly;
			mPauseLock.notifyAll();
		}
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			mPauseLock.notifyAll();
		}
	}

	// The cache lives in memory only, so there is nothing to write out.
	public void flushCache() {
	}

	public void closeCache() {
		mImageCache.clear();
	}
}
