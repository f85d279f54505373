/*
 * Computes absolute directory paths under the app's external files area for pictures and DCIM;
 * each create call builds a fresh instance and queries storage again. The static fields hold
 * bitmaps and filter display names shared across the whole process, independent of any instance.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

	public final String picturesDir;
	public final String effectsDir;
	public final String cacheDir;
	public final String viewCreationDir;
	public final String outputDir;
	public final String cameraOutputDir;
	public final String webImagesDir;
	public final String recentPicksDir;
	public final String frameDownloadedDir;

	/**
	 * Static, so one value is shared by every instance; null until assigned.
	 */
	public static Bitmap previewBitmap = null;
	public static Bitmap originalBitmap = null;
	public static String[] filterNames = new String[]{"Flip Verticle", "Flip Horizontal"
			, "Black and White", "Old Photo", "Sepia", "Original"};

		
	private StoragePaths(Context applicationContext){
		picturesDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		// Adding a File to a String uses its path, so these strings start with the same directory
		// that the getAbsolutePath calls return.
		effectsDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "Effects";
		// Unlike the other paths, this one ends with a separator, so a file name can be appended
		// directly.
		cacheDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator+ "acmeapps" +File.separator+"collagephoto"+ File.separator+ "cache"+File.separator;
		viewCreationDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".ViewCreation";
		outputDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".Output";
		cameraOutputDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".CameraOutput";
		webImagesDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + ".WebImages";
		recentPicksDir = picturesDir + File.separator + ".RecentPicks";
		frameDownloadedDir = picturesDir + File.separator + ".FrameDownloaded";


	}

	public static StoragePaths create(Context appContext){
		return new StoragePaths(appContext);
	}
}
