/*
 * Holds one shared set of values for an image being edited: cropped and original image paths,
 * their bitmaps and a list of ViewConfig entries. One step stores values through the setters and a
 * later step reads them through the getters from the same instance. Every field starts null until
 * it is set, and each setter stores the given reference as is.
 */
package app.holder;

import android.graphics.Bitmap;

import app.image.ViewConfig;

import java.util.ArrayList;

public class BlobInfoHolder {
	private String croppedImagePath;
	private String originalImagePath;

	private ArrayList<ViewConfig> blobInfoList;

	private Bitmap croppedBitmap;
	private Bitmap originalBitmap;

	private static BlobInfoHolder instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static BlobInfoHolder getInstance() {

		if (instance == null) {
			instance = new BlobInfoHolder();
		}
		return instance;
	}
	private BlobInfoHolder(){
		
	}
	public ArrayList<ViewConfig> getBlobInfoList() {
		return blobInfoList;
	}

	public Bitmap getCroppedBitmap() {
		return croppedBitmap;
	}

	public String getCroppedImagePath() {
		return croppedImagePath;
	}

	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}

	public String getOriginalImagePath() {
		return originalImagePath;
	}

	public void setBlobInfoList(ArrayList<ViewConfig> blobInfoList) {
		this.blobInfoList = blobInfoList;
	}

	public void setCroppedBitmap(Bitmap croppedBitmap) {
		this.croppedBitmap = croppedBitmap;
	}

	public void setCroppedImagePath(String croppedImagePath) {
		this.croppedImagePath = croppedImagePath;
	}

	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
	}

	public void setOriginalImagePath(String originalImagePath) {
		this.originalImagePath = originalImagePath;
	}

	@Override
	public String toString() {
		return "BlobInfoHolder{" +
				"croppedImagePath='" + croppedImagePath + '\'' +
				", originalImagePath='" + originalImagePath + '\'' +
				", blobInfoList=" + blobInfoList +
				", croppedBitmap=" + croppedBitmap +
				", originalBitmap=" + originalBitmap +
				'}';
	}
}
