/*
 * Sets up the pieces of an image loader: an in-memory bitmap cache, a disk cache directory, a pool
 * of five worker threads, a Handler on the constructing thread's looper, and a weak, synchronized
 * map from image views to strings, along with a target width and height. clear empties the memory
 * cache and deletes the disk cache files.
 */
package app.image.loader;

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
    DiskCache diskCache;
    private Map<AppCompatImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<>());
    ExecutorService executor;
    Handler handler = new Handler();
    final int placeholderRes = R.drawable.loading;
    private int width;
    private int height;

    public ImageLoader(Context context, int w, int h) {
        this.width = w;
        this.height = h;
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    public void clear() {

        memoryCache.clear();
        diskCache.clear();
    }
}
