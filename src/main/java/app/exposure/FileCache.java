/*
 * Picks a cache directory and creates it if needed: a "LazyList" folder under the app's external
 * pictures directory when external storage is mounted, or the internal cache directory otherwise.
 */
package app.exposure;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			cacheDir = new File(
					context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"LazyList");
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void clearCache() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null for a missing or unreadable directory, which is treated as empty.
		if (files == null) {
			return;
		}

		for (File f : files) {
			f.delete();
		}
	}

}
