/*
 * Keeps bitmaps by string id in an access-ordered LinkedHashMap and tracks their total byte size.
 * Whenever a put pushes the total past the limit, the least recently used entries are evicted. The
 * limit is a quarter of the maximum heap.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long maxSize = 1000000;
    /**
     * Sum of sizeInBytes over the stored bitmaps, kept in step by put, remove, checkSize and
     * clear.
     */
    private long size = 0;//current allocated size

    public MemoryCache() {
        // With a 256 MB maximum heap the limit is 64 MB; the initial value of 1000000 is replaced
        // here.
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    public Bitmap get(String id) {
        // Reading moves the entry to the most recently used end.
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        synchronized (cache) {
            // Removing first subtracts the replaced bitmap's bytes, and the following put places
            // the id at the most recently used end.
            Bitmap old = cache.remove(id);
            if (old != null) {
                size -= sizeInBytes(old);
            }
            cache.put(id, bitmap);
            size += sizeInBytes(bitmap);
            checkSize();
        }
    }

    public void remove(String id) {
        synchronized (cache) {
            Bitmap old = cache.remove(id);
            if (old != null) {
                size -= sizeInBytes(old);
            }
        }
    }

    /**
     * Drops least recently used entries until the total fits maxSize again.
     */
    private void checkSize() {
        if (size > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            // Runs only inside put's lock on cache, which iteration over a synchronized map
            // requires. Entries come oldest first, so a bitmap larger than the whole limit is
            // itself evicted after all the others.
            while (iter.hasNext() && size > maxSize) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeInBytes(entry.getValue());
                iter.remove();
            }
        }
    }

    private long sizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // A 1000 by 1000 ARGB_8888 bitmap has 4000 row bytes, so it counts as 4,000,000 bytes.
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clear() {

        try {
            cache.clear();
            size = 0;
        } catch (NullPointerException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void setLimit(long new_limit) {

        maxSize = new_limit;
        Log.i("MemoryCache", "MemoryCache will use up to " + maxSize / 1024. / 1024. + "MB");
    }


}
