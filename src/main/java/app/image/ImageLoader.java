/*
 * Keeps decoded bitmaps in a memory cache keyed by URL. Callers store a bitmap after producing it
 * and fetch it back with getBitmap, which returns whatever MemoryCache holds for that key.
 * removeCache and clearCache drop one entry or all entries.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.util.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.exposure.FileCache;
import app.image.loader.MemoryCache;

public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys let an image view be garbage-collected without being removed from the map. The
     * synchronized wrapper serializes access from several threads.
     */
    private Map<AppCompatImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<AppCompatImageView, String>());
    ExecutorService executor;
    Handler handler = new Handler();
    final int placeholderRes = R.drawable.ic_launcher;
    /**
     * A Context is needed to build the file cache. The pool runs at most five tasks at once.
     */
    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        executor= Executors.newFixedThreadPool(5);
    }
    public void removeCache(String url){
        memoryCache.remove(url);
    }
    public void clearCache() {
        memoryCache.clear();
    }
    public Bitmap getBitmap(String url) {
        return memoryCache.get(url);
    }
    public void storeBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }
}
