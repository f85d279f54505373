package app.exposure;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	/**
	 * With access order set to true, iteration runs from least to most recently used entry.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true)); // Least
																					// Recently
																					// Used
																					// cache
	private long currentSize = 0; // Current allocated size
	/**
	 * The constructor replaces this with a quarter of the maximum heap, so a 256 MB heap gives 64
	 * MB.
	 */
	private long maxSize = 1000000; // Max memory in bytes

	public MemoryCache() {
		// use 25% of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	// clear all cache
	public void clear() {
		try {
			cache.clear();
			currentSize = 0;
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	// set memory limit
	public void setLimit(long new_limit) {
		maxSize = new_limit;
		Log.i("MemoryCache", "MemoryCache will use up to " + maxSize
				/ 1024. / 1024. + "MB");
	}
}
