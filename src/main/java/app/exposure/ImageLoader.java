/*
 * Keeps a memory cache, a file cache, a weak map from image views to URLs, a Handler on the
 * constructing thread's looper and a five-thread pool, along with a target size; clear() empties
 * both caches.
 */
package app.exposure;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.util.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	/**
	 * Weak keys let image views be collected without being removed from the map; the wrapper
	 * synchronises access across threads.
	 */
	private Map<AppCompatImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<AppCompatImageView, String>());

	Handler handler = new Handler();
	ExecutorService executor;

	final int placeholderRes = R.drawable.loading;

	private int width;
	private int height;

	public ImageLoader(Context context, int width, int height) {
		this.width = width;
		this.height = height;

		fileCache = new FileCache(context);

		executor = Executors.newFixedThreadPool(5);
	}

	// clears cache memory
	public void clear() {
		memoryCache.clear();
		fileCache.clearCache();
	}

}
