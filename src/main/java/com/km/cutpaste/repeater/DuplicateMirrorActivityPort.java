/*
 * Builds an editable collage in which copies of the image named by the "path" extra become
 * resizable strips, in one of three arrangements, over a background that is either a bundled
 * drawable or a picked photo. onCreate waits for the view's first portrait layout, records that
 * size as the canvas, and calls loadSourceImage, which fits the background and starts MirrorTask.
 * The worker picks a compose method by effectId. Each method posts one view item per strip to the
 * UI thread and returns a bitmap holding only the background, which the view then shows. A new
 * background restarts the activity through openEditor, a new effect reruns MirrorTask, and saving
 * snapshots the whole view.
 */
package com.km.cutpaste.repeater;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.repeater.view.DuplicateMirrorViewPort;
import com.km.cutpaste.util.R;

import dialog.ExitConfirmDialog;

import app.image.ImageSaveTask;
import app.image.ImageUtils;
import app.ui.ProcessDialog;

import ads.AdManager;

import app.callback.CompletionCallback;

import app.image.BitmapFilters;
import app.bitmap.BitmapUtils;

import sticker.ImageScaler;

import layers.DrawableItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own exit-dialog listener and completion callback, so the dialog and the view call
 * back into the methods at the end of this class.
 */
@SuppressWarnings("deprecation")
public class DuplicateMirrorActivityPort extends AppCompatActivity implements CompletionCallback, ExitConfirmDialog.ExitDialogListener {

	private static final String TAG = DuplicateMirrorActivityPort.class.getSimpleName();

	/**
	 * Request code for the gallery opened by openCutGallery; onActivityResult acts only on results
	 * that carry this value together with RESULT_OK.
	 */
	private final int requestCode = 201;

	private View backgroundPanel;
	private View effectPanel;

	private FloatingActionButton mirrorFab;
	private FloatingActionButton backgroundFab;
	private FloatingActionButton yourPhotoFab;

	/**
	 * True when the background comes from a drawable rather than a decoded file. It is read from
	 * the "isFromResource" extra, which defaults to true, and openEditor passes it on to the next
	 * instance.
	 */
	private boolean fromResource;
	/**
	 * measureScreen first sets these from display metrics. The layout listener then overwrites
	 * them with the view's measured size on every pass until loading starts.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Path from the "path" extra, the file that both MirrorTask inputs are loaded from; openEditor
	 * forwards it unchanged when the activity restarts.
	 */
	String photoPath;
	/**
	 * Drawable used as the background when fromResource is true; each bg button replaces it just
	 * before restarting.
	 */
	int backgroundResId = R.drawable.background_1_landscape;
	/**
	 * One of the three effect view ids. MirrorTask's switch maps it to a compose method, and any
	 * other value produces no result.
	 */
	int effectId = R.id.effect2;
	private String altPhotoPath;
	/**
	 * Background fitted to the canvas size. MirrorTask reads it on a worker thread and never
	 * recycles it, so every effect rerun starts from the same pixels.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Composite currently shown by mirrorView; MirrorTask.onPostExecute is the only place that
	 * replaces and recycles it.
	 */
	private Bitmap mirrorBitmap;

	private DuplicateMirrorViewPort mirrorView;

	/**
	 * Decode of a photo picked in the gallery; onDestroy cancels it if it is still pending.
	 */
	private AsyncTask<String, Integer, Bitmap> loadTask;
	private MirrorTask mirrorTask;
	/**
	 * Every decodeScaledBitmap call writes this as a side effect, on the UI thread or on a worker.
	 * It stays 0 unless the EXIF orientation says 90, 180 or 270.
	 */
	private int rotationDegrees;
	/**
	 * Size of the laid-out portrait view, set once in the layout listener before loadSourceImage
	 * runs; it is used both to fit the background and to centre the strip rectangles.
	 */
	private int canvasHeight;
	private int canvasWidth;
	/**
	 * Path handed to loadImageFromPath and later sent as the "image_path" extra, so the restarted
	 * activity decodes the same file.
	 */
	private String selectedPath;
	private String imagePath;

	static {
		// Lets AppCompat inflate vector drawables referenced from resources on older platform
		// versions. A static block sets this before any instance inflates its layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}


	/**
	 * Decodes a downsampled bitmap from the specified file path and rotates it
	 * according to its EXIF orientation.
	 *
	 * @param path the bitmap file path
	 * @return the decoded bitmap
	 */
	private Bitmap decodeScaledBitmap(String path) throws FileNotFoundException {
		// The smaller display side sets the decode target; the deprecated getWidth and getHeight
		// report the display size in pixels.
		Display display = getWindowManager().getDefaultDisplay();
		int requiredWidth = display.getWidth();
		int requiredHeight = display.getHeight();
		File f = new File(path);
		// Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		// A missing file makes this constructor throw FileNotFoundException; every caller catches
		// it and logs it.
		FileInputStream boundsIn = new FileInputStream(f);
		BitmapFactory.decodeStream(boundsIn, null, options);
		ImageUtils.closeQuietly(boundsIn);
		//Saving rotation information for future use
		rotationDegrees = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotationDegrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotationDegrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotationDegrees = 270;
			}

		} catch (IOException e) {
			// An unreadable EXIF block leaves rotationDegrees at 0, so the image is used
			// unrotated.
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		int width_tmp = options.outWidth,
				height_tmp = options.outHeight;
		int scale = 1;

		int maxSize = requiredWidth < requiredHeight ?
				requiredWidth : requiredHeight;

		// Halves both sides while each half still reaches maxSize, so the sample size is a power
		// of two and no side is halved below maxSize. Example: a 1080x1920 display gives maxSize
		// 1080. A 4000x3000 image halves once to 2000x1500, then 1000 < 1080 stops the loop, so
		// scale is 2. An image already smaller than maxSize keeps scale 1.
		while (true) {
			if (width_tmp / 2 < maxSize || height_tmp / 2 < maxSize) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		// The second pass decodes the pixels with that sample size from a fresh stream, because
		// the first stream was consumed and closed.
		FileInputStream in = new FileInputStream(f);
		Bitmap temp = BitmapFactory.decodeStream(in, null, options2);
		ImageUtils.closeQuietly(in);
		// Rotation builds a new bitmap and recycles the unrotated one, so the caller owns only the
		// returned bitmap; a 90 or 270 degree turn swaps width and height.
		if (this.rotationDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(this.rotationDegrees);
			Bitmap rotated = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), matrix, true);
			temp.recycle();
			temp = rotated;
		}
		return temp;
	}


	/**
	 * Snapshots the view at its current size, including the added strips without their borders
	 * and close marks. The saved image therefore matches what is on screen, not targetBitmap alone.
	 */
	private Bitmap captureMirrorView() {
		// The snapshot takes the view's size, not the background bitmap's size.
		final Bitmap bitmap = Bitmap.createBitmap(mirrorView.getWidth(), mirrorView.getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		// Frames are switched off only for this one draw and switched back on afterwards, so the
		// editing view still shows them. Each item from getImages is cast to DrawableItem, the
		// type addStickerBitmap creates.
		for (Object item : mirrorView.getImages()) ((DrawableItem) item).setFramed(false);
		mirrorView.draw(canvas);
		for (Object item : mirrorView.getImages()) ((DrawableItem) item).setFramed(true);
		return bitmap;
	}
	
	
	private void measureScreen(Resources resources){
		// Measure the available screen width and height for the current orientation.
        final Configuration config = resources.getConfiguration();
        final DisplayMetrics metrics = resources.getDisplayMetrics();

        // Example: 1920x1080 metrics in landscape give 1920 wide by 1080 high, and in portrait
        // they give 1080 by 1920, whichever order the metrics report the two sides in.
        viewWidth = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
        		Math.max(metrics.widthPixels, metrics.heightPixels):Math.min(metrics.widthPixels, metrics.heightPixels);
        viewHeight = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
        		Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
	}


	private void loadSourceImage() {
		// Load the background image and start the task that composes the mirror effect.
		validateInputPaths();
		fromResource = getIntent().getBooleanExtra("isFromResource", true);
		if (fromResource) {
			// A resource background also carries the chosen effect and background ids, defaulting
			// to effect2 and the first landscape background. Only this branch reads "mirrorId"; a
			// file background keeps the field default.
			backgroundResId = getIntent().getIntExtra("bdId", R.drawable.background_1_landscape);
			effectId = getIntent().getIntExtra("mirrorId", R.id.effect2);
			sourceBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
		} else {
			imagePath = getIntent().getStringExtra("image_path");
			// A failed decode is logged and leaves sourceBitmap unchanged, which in a fresh
			// instance means null.
			try {
				sourceBitmap = decodeScaledBitmap(imagePath);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		// Fitting uses canvasWidth and canvasHeight, so this method may run only after the layout
		// listener has set them.
		sourceBitmap = ImageScaler.scaleBitmap(sourceBitmap, canvasWidth,
				canvasHeight, ImageScaler.ScaleMode.FIT);
		// The decode and fit above run on the calling thread, which is the UI thread when the
		// layout listener calls in; only composition moves to the worker.
		mirrorTask = new MirrorTask();
		mirrorTask.execute();
	}

	private void loadImageFromPath(String path) {
		selectedPath = path;
		// Decodes off the UI thread and then restarts the activity instead of editing in place.
		// The orientation test compares the decoded, EXIF-rotated size. Example: a 3000x4000
		// portrait photo decodes taller than wide and takes the portrait branch.
		loadTask = new AsyncTask<String, Integer, Bitmap>() {
			ProcessDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProcessDialog(DuplicateMirrorActivityPort.this);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					bitmap = decodeScaledBitmap(params[0]);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (bitmap != null) {
					mirrorView.setSaved(false);
					sourceBitmap = bitmap;
					fromResource = false;
					if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
						openEditor(fromResource, false);
					} else {
						openEditor(fromResource, true);
					}
				} else {
					// A null bitmap means decodeScaledBitmap threw or returned nothing; the
					// activity closes after showing the message.
					Toast.makeText(DuplicateMirrorActivityPort.this, getString(R.string.msg_unable_to_load_photo),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		};
		loadTask.execute(path);
	}

	/**
	 * Restarts this activity with every choice it needs as extras: "image_path" for a file
	 * background, "path" for the strip image, and the effect and background ids. Finishing
	 * afterwards leaves only the new instance, which loads everything again from these extras.
	 */
	private void openEditor(boolean isFromResource, boolean isPortrait) {
		Intent editEffectIntent;
		if (isPortrait) {
			editEffectIntent = new Intent(DuplicateMirrorActivityPort.this, DuplicateMirrorActivityPort.class);
		} else {
			editEffectIntent = new Intent(DuplicateMirrorActivityPort.this, DuplicateMirrorActivityPort.class);
		}
		editEffectIntent.putExtra("isFromResource", isFromResource);
		editEffectIntent.putExtra("image_path", selectedPath);
		editEffectIntent.putExtra("path", photoPath);
		editEffectIntent.putExtra("mirrorId", effectId);
		editEffectIntent.putExtra("bdId", backgroundResId);
		startActivity(editEffectIntent);
		finish();
	}

	/**
	 * Composes one effect on a worker thread. It runs once the source is loaded and again on each
	 * effect button click. The view's item list is emptied first, so strips from an earlier run do
	 * not stay on screen.
	 */
	private class MirrorTask extends AsyncTask<String, Integer, Bitmap> {

		ProcessDialog progressDialog;
		long startTime;

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
			progressDialog = new ProcessDialog(DuplicateMirrorActivityPort.this);
			// Clearing happens on the UI thread before doInBackground posts any new items, so
			// every posted addition lands after the clear.
			mirrorView.clearImages();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... pathsArray) {
			Bitmap mirrorBitmap = null;
			Bitmap backgroundBitmap;
			Bitmap guideFrameBitmap;
			Bitmap selectedPhotoBitmap;
			// Both inputs are requested at half the background's size. Example: a 1080x810
			// background asks for 540x405.
			int halfWidth = sourceBitmap.getWidth() / 2;
			int halfHeight = sourceBitmap.getHeight() / 2;
			backgroundBitmap = sourceBitmap;
			// altPhotoPath and photoPath hold the same extra, so both bitmaps are decoded from one
			// file. Each compose method recycles both when it is done.
			selectedPhotoBitmap = BitmapUtils.loadScaledBitmap(DuplicateMirrorActivityPort.this,
					altPhotoPath, halfWidth, halfHeight);
			guideFrameBitmap = BitmapUtils.loadScaledBitmap(DuplicateMirrorActivityPort.this,
					photoPath, halfWidth, halfHeight);
			// If either load fails, or effectId matches none of the cases, this returns null and
			// onPostExecute closes the activity.
			if (selectedPhotoBitmap != null && guideFrameBitmap != null) {
				switch (effectId) {
					case R.id.effect1:
						mirrorBitmap = composeMirrorEffect1(backgroundBitmap,
								selectedPhotoBitmap, guideFrameBitmap);
						break;
					case R.id.effect2:
						mirrorBitmap = composeMirrorEffect2(backgroundBitmap,
								selectedPhotoBitmap, guideFrameBitmap);
						break;
					case R.id.effect3:
						mirrorBitmap = composeMirrorEffect3(backgroundBitmap,
								selectedPhotoBitmap, guideFrameBitmap);
						break;
				}
			}
			return mirrorBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			progressDialog.dismiss();
			if (result != null) {
				// Here mirrorBitmap is the activity field, not the local in doInBackground. The
				// previous composite is recycled only once a new one exists.
				if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
					mirrorBitmap.recycle();
					mirrorBitmap = null;
				}
				System.gc();
				mirrorBitmap = result;
				mirrorView.setBitmap(mirrorBitmap);
			} else {
				Toast.makeText(DuplicateMirrorActivityPort.this, getString(R.string.msg_unable_to_load_photos),
						Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Saves a snapshot of the view, strips included, through ImageSaveTask. Once the file is
	 * written the view is marked saved, so back and home stop asking for confirmation, and the
	 * share screen opens with the file path as "imageUrl". A failure while starting the save is
	 * logged and nothing is shown.
	 */
	private void saveMirrorImage() {
		try {
			ImageSaveTask saveTask = new ImageSaveTask(this, captureMirrorView(),
					true, new ImageSaveTask.ImageSavedListener() {
						@Override
						public void onSaved(File savedFile) {
							mirrorView.setSaved(true);
							Intent shareActivityIntent = new Intent(DuplicateMirrorActivityPort.this, ShareActivity.class);
							String imagePath = savedFile.getPath();
							shareActivityIntent.putExtra("imageUrl", imagePath);
							startActivity(shareActivityIntent);
						}
					});
			saveTask.execute();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Hides both option panels; onFinished calls it.
	 */
	private void hideOverlayPanels() {
		if (backgroundPanel.getVisibility() == View.VISIBLE) {
			backgroundPanel.setVisibility(View.GONE);
		}
		if (effectPanel.getVisibility() == View.VISIBLE) {
			effectPanel.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void validateInputPaths() {
		photoPath = getIntent().getStringExtra("path");
		altPhotoPath = photoPath;
		if (photoPath == null || altPhotoPath == null || !new File(photoPath).exists() ||
				!new File(altPhotoPath).exists()) {
			Toast.makeText(this, getString(R.string.msg_unable_to_load_photos),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Each strip becomes its own item with a tint and close icon, then is placed at frameRect by
	 * prepareLastItem. The compose methods call this from MirrorTask's worker, so the view's item
	 * list is changed on the UI thread, in call order and before onPostExecute.
	 */
	private void addStickerBitmap(Bitmap strip, Rect frameRect) {
		// The item is built on the calling worker thread and only the view changes are posted.
		// frameRect is read later on the UI thread, and no compose method changes a rect after
		// passing it here.
		DrawableItem newItem = new DrawableItem(strip, getResources());
		runOnUiThread(() -> {
			mirrorView.addImage(newItem);
			newItem.setTintColor(ContextCompat.getColor(
					DuplicateMirrorActivityPort.this, R.color.colorAccent));
			newItem.setCloseIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_close_normal));
			mirrorView.prepareLastItem(DuplicateMirrorActivityPort.this, frameRect);
		});
	}

	/**
	 * Effect 2 places five copies of the guide image along the bottom, keeping its aspect ratio,
	 * at 30%, 50% and 70% of the background height. The 70% pair is centred at 15% and 85% of the
	 * width with its bottom on the background's bottom edge. The 50% pair sits at 30% and 70% and
	 * the 30% copy at the centre, all vertically centred on the 70% copy. Copies right of centre
	 * use the horizontally flipped image.
	 */
	public Bitmap composeMirrorEffect2(Bitmap backgroundBitmap, Bitmap selectedPhotoBitmap, Bitmap guideFrameBitmap) {
		Rect backgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
		Rect playerRect = new Rect(0, 0, guideFrameBitmap.getWidth(),
				guideFrameBitmap.getHeight());
		// Width-to-height ratio of the guide image; multiplying each frame height by it keeps the
		// strips undistorted. Example: a 200x400 guide gives 0.5, so on a 1000x600 background the
		// heights 180, 300 and 420 give widths 90, 150 and 210.
		float playerRatio = (float) playerRect.width() / playerRect
				.height();

		float frameHeight1 = backgroundRect.height() * 0.3f;
		float frameHeight2 = backgroundRect.height() * 0.5f;
		float frameHeight3 = backgroundRect.height() * 0.7f;

		float frameWidth1 = frameHeight1 * playerRatio;
		float frameWidth2 = frameHeight2 * playerRatio;
		float frameWidth3 = frameHeight3 * playerRatio;

		Rect frameRect1 = new Rect(0, 0, (int) frameWidth1, (int) frameHeight1);
		Rect frameRect2 = new Rect(0, 0, (int) frameWidth2, (int) frameHeight2);
		Rect frameRect3 = new Rect(0, 0, (int) frameWidth3, (int) frameHeight3);
		Rect playerRect2 = new Rect(0, 0, (int) frameWidth2, (int) frameHeight2);
		Rect playerRect3 = new Rect(0, 0, (int) frameWidth3, (int) frameHeight3);

		// Continuing the example: the 210x420 copy gets left 150 - 105 = 45 and top 600 - 420 =
		// 180, so its centre y is 390. The 90x180 copy then lands at left 500 - 45 = 455, top 390
		// - 90 = 300.
		frameRect3.offsetTo((int) (backgroundRect.width() * 0.15F) - frameRect3.centerX(),
				backgroundRect.height() - frameRect3.height());
		playerRect3.offsetTo((int) (backgroundRect.width() * 0.85F) - playerRect3.centerX(),
				backgroundRect.height() - playerRect3.height());
		
		frameRect1.offsetTo(backgroundRect.centerX() - frameRect1.centerX(),
				frameRect3.centerY() - frameRect1.centerY());
		frameRect2.offsetTo((int) (backgroundRect.width() * 0.3F) - frameRect2.centerX(),
				frameRect3.centerY() - frameRect2.centerY());
		playerRect2.offsetTo((int) (backgroundRect.width() * 0.7f) - playerRect2.centerX(),
				frameRect3.centerY() - playerRect2.centerY());
		
		List<Rect> list = new ArrayList<>();
		
		list.add(frameRect3);
		list.add(playerRect3);
		list.add(frameRect1);
		list.add(playerRect2);
		list.add(frameRect2);
		
		// The fit check first adds six computed widths, 900 in the example, which fits a 1000-wide
		// background, so no shrinking happens. Each loop pass instead re-sums the widths of the
		// five listed rects.
		float totalWidth = frameWidth3 + frameWidth1 + frameWidth2 +
				frameWidth3 + frameWidth2 + frameWidth1;
		if (totalWidth > backgroundRect.width()) {
			//reducing strip width if it does not fit banner width
			while (totalWidth > backgroundRect.width()) {
				totalWidth = 0;
				for (Rect rect : list) {
					RectF rf = new RectF(rect);
					Matrix m = new Matrix();
					// Scaling by 0.98 about the bottom centre keeps each strip's base and
					// horizontal centre in place while shrinking it by 2%. Converting back to int
					// rounds each edge toward zero, which can shift it by up to a pixel.
					m.postScale(0.98f, 0.98f, rect.centerX(), rect.bottom);
					m.mapRect(rf);
					rect.set((int) rf.left, (int) rf.top, (int) rf.right,
							(int) rf.bottom);
					totalWidth += rect.width();
				}
			}
		}
		// Moves every rect by the margin left over when the background is centred in the canvas,
		// turning background coordinates into canvas coordinates. Example: a 1080x1920 canvas with
		// a 1080x810 background gives an offset of (0, 555).
		int offsetX = (canvasWidth / 2) - (backgroundRect.width() / 2);
		int offsetY = (canvasHeight / 2) - (backgroundRect.height() / 2);
		for (Rect rect : list) {
			rect.offset(offsetX, offsetY);
		}
		Bitmap flippedGuideFrameBitmap = BitmapFilters.flipHorizontal(guideFrameBitmap);
		Bitmap flippedSelectedPhotoBitmap = BitmapFilters.flipHorizontal(selectedPhotoBitmap);
		
		// The result holds only the background, and the strips exist only as view items. That is
		// why saving captures the view rather than this bitmap.
		Bitmap targetBitmap = Bitmap.createBitmap(backgroundRect.width(),
				backgroundRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		// Strips are added smallest first, from the centre outward, and the view lists them in
		// this order.
		Bitmap midStrip1 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect1.width(), frameRect1.height(),	true);
		addStickerBitmap(midStrip1, frameRect1);

		Bitmap midStrip2 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect2.width(), frameRect2.height(),	true);
		addStickerBitmap(midStrip2, frameRect2);

		Bitmap flippedMidStrip1 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect2.width(), playerRect2.height(), true);
		addStickerBitmap(flippedMidStrip1, playerRect2);

		Bitmap midStrip3 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect3.width(), frameRect3.height(), true);
		addStickerBitmap(midStrip3, frameRect3);

		Bitmap flippedMidStrip2 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect3.width(), playerRect3.height(), true);
		addStickerBitmap(flippedMidStrip2, playerRect3);

		// The inputs and their flipped copies are recycled once every scaled strip exists. The
		// background is sourceBitmap and is kept for later reruns.
		guideFrameBitmap.recycle();
		flippedGuideFrameBitmap.recycle();
		selectedPhotoBitmap.recycle();
		flippedSelectedPhotoBitmap.recycle();
		
		return targetBitmap;
	}

	/**
	 * Effect 1 builds two receding rows of copies, keeping the guide's aspect ratio, that meet at
	 * the centre. Left copies use the guide image at 80% down to 50% of the background height,
	 * centred from 10% to 40% of the width. Right copies use the flipped image at 80% down to 40%,
	 * centred from 90% to 50%. The largest copy on each side sits on the bottom edge, and each
	 * smaller one is vertically centred on it.
	 */
	public Bitmap composeMirrorEffect1(Bitmap backgroundBitmap, Bitmap selectedPhotoBitmap, Bitmap guideFrameBitmap) {

		Rect backgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

		Rect playerRect = new Rect(0, 0, guideFrameBitmap.getWidth(),
				guideFrameBitmap.getHeight());

		float playerRatio = (float) playerRect.width() / playerRect
				.height();

		float frameHeight1 = backgroundRect.height() * 0.8f;
		float frameHeight2 = backgroundRect.height() * 0.7f;
		float frameHeight3 = backgroundRect.height() * 0.6f;
		float frameHeight4 = backgroundRect.height() * 0.5f;
		float frameHeight5 = backgroundRect.height() * 0.4f;
		float frameHeight6 = backgroundRect.height();

		float frameWidth1 = frameHeight1 * playerRatio;
		float frameWidth2 = frameHeight2 * playerRatio;
		float frameWidth3 = frameHeight3 * playerRatio;
		float frameWidth4 = frameHeight4 * playerRatio;
		float frameWidth5 = frameHeight5 * playerRatio;

		Rect frameRect1 = new Rect(0, 0, (int) frameWidth1, (int) frameHeight1);
		Rect frameRect2 = new Rect(0, 0, (int) frameWidth2, (int) frameHeight2);
		Rect frameRect3 = new Rect(0, 0, (int) frameWidth3, (int) frameHeight3);
		Rect frameRect4 = new Rect(0, 0, (int) frameWidth4, (int) frameHeight4);
		Rect frameRect5 = new Rect(0, 0, (int) frameWidth5, (int) frameHeight5);
		Rect playerRect1 = new Rect(0, 0, (int) frameWidth1, (int) frameHeight1);
		Rect playerRect2 = new Rect(0, 0, (int) frameWidth2, (int) frameHeight2);
		Rect playerRect3 = new Rect(0, 0, (int) frameWidth3, (int) frameHeight3);
		Rect playerRect4 = new Rect(0, 0, (int) frameWidth4, (int) frameHeight4);
		Rect playerRect5 = new Rect(0, 0, (int) frameWidth5, (int) frameHeight5);
		frameRect1.offsetTo((int) (backgroundRect.width() * 0.1F) - frameRect1.centerX(),
				backgroundRect.height() - frameRect1.height());
		frameRect2.offsetTo((int) (backgroundRect.width() * 0.2F) - frameRect2.centerX(),
				frameRect1.centerY() - frameRect2.centerY());
		frameRect3.offsetTo((int) (backgroundRect.width() * 0.3F) - frameRect3.centerX(),
				frameRect1.centerY() - frameRect3.centerY());
		frameRect4.offsetTo((int) (backgroundRect.width() * 0.4F) - frameRect4.centerX(),
				frameRect1.centerY() - frameRect4.centerY());
		frameRect5.offsetTo((int) (backgroundRect.width() * 0.5F) - frameRect5.centerX(),
				frameRect1.centerY() - frameRect5.centerY());

		playerRect1.offsetTo((int) (backgroundRect.width() * 0.9F) - playerRect1.centerX(),
				backgroundRect.height() - playerRect1.height());
		playerRect2.offsetTo((int) (backgroundRect.width() * 0.8F) - playerRect2.centerX(),
				playerRect1.centerY() - playerRect2.centerY());
		playerRect3.offsetTo((int) (backgroundRect.width() * 0.7F) - playerRect3.centerX(),
				playerRect1.centerY() - playerRect3.centerY());
		playerRect4.offsetTo((int) (backgroundRect.width() * 0.6F) - playerRect4.centerX(),
				playerRect1.centerY() - playerRect4.centerY());
		playerRect5.offsetTo((int) (backgroundRect.width() * 0.5F) - playerRect5.centerX(),
				playerRect1.centerY() - playerRect5.centerY());
		List<Rect> list = new ArrayList<>();
		list.add(frameRect1);
		list.add(playerRect1);

		list.add(frameRect2);
		list.add(playerRect2);

		list.add(frameRect3);
		list.add(playerRect3);

		list.add(frameRect4);
		list.add(playerRect4);

		list.add(playerRect5);

		// Example: a 200x400 guide on a 1000x600 background gives widths 240, 210, 180, 150 and
		// 120. The nine summed widths total 1680, above 1000, so the loop runs about 25 passes of
		// 2% shrinking until the listed rects fit.
		float totalWidth = frameWidth1 + frameWidth2 + frameWidth3 + frameWidth4 + frameWidth5 +
				frameWidth1 + frameWidth2 + frameWidth3 + frameWidth4;
		if (totalWidth > backgroundRect.width()) {
			//reducing strip width if it does not fit banner width
			while (totalWidth > backgroundRect.width()) {
				totalWidth = 0;
				for (Rect rect : list) {
					RectF rf = new RectF(rect);
					Matrix m = new Matrix();
					m.postScale(0.98f, 0.98f, rect.centerX(), rect.bottom);
					m.mapRect(rf);
					rect.set((int) rf.left, (int) rf.top, (int) rf.right,
							(int) rf.bottom);
					totalWidth += rect.width();
				}
			}
		}
		int offsetX = (canvasWidth / 2) - (backgroundRect.width() / 2);
		int offsetY = (canvasHeight / 2) - (backgroundRect.height() / 2);
		for (Rect rect : list) {
			rect.offset(offsetX, offsetY);
		}
		Bitmap flippedGuideFrameBitmap = BitmapFilters.flipHorizontal(guideFrameBitmap);
		Bitmap flippedSelectedPhotoBitmap = BitmapFilters.flipHorizontal(selectedPhotoBitmap);
		Bitmap targetBitmap = Bitmap.createBitmap(backgroundRect.width(), backgroundRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		// Strips are added from the centre outward, smallest first, alternating sides, so the two
		// 80% copies are the last items.
		Bitmap flippedMidStrip5 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect5.width(), playerRect5.height(), true);
		addStickerBitmap(flippedMidStrip5, playerRect5);
		Bitmap midStrip4 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect4.width(), frameRect4.height(), true);
		addStickerBitmap(midStrip4, frameRect4);
		Bitmap flippedMidStrip4 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect4.width(), playerRect4.height(), true);
		addStickerBitmap(flippedMidStrip4, playerRect4);
		Bitmap midStrip3 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect3.width(), frameRect3.height(),	true);
		addStickerBitmap(midStrip3, frameRect3);

		Bitmap flippedMidStrip3 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect3.width(), playerRect3.height(), true);
		addStickerBitmap(flippedMidStrip3, playerRect3);
		Bitmap midStrip2 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect2.width(), frameRect2.height(),	true);
		addStickerBitmap(midStrip2, frameRect2);

		Bitmap flippedMidStrip2 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect2.width(), playerRect2.height(), true);
		addStickerBitmap(flippedMidStrip2, playerRect2);
		Bitmap midStrip1 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect1.width(), frameRect1.height(),	true);
		addStickerBitmap(midStrip1, frameRect1);

		Bitmap flippedMidStrip1 = Bitmap.createScaledBitmap(flippedGuideFrameBitmap,
				playerRect1.width(), playerRect1.height(), true);
		addStickerBitmap(flippedMidStrip1, playerRect1);

		guideFrameBitmap.recycle();
		flippedGuideFrameBitmap.recycle();
		selectedPhotoBitmap.recycle();
		flippedSelectedPhotoBitmap.recycle();
		return targetBitmap;
	}

	/**
	 * Effect 3 places six unflipped copies in one row, shrinking from 80% to 30% of the background
	 * height, centred at 10%, 27%, 42%, 53%, 60% and 65% of the width. The largest copy sits on
	 * the bottom edge and the others are vertically centred on it. Example: a ratio of 0.5 on a
	 * 1000x600 background gives widths from 240 down to 90 that total 990, so no shrinking is
	 * needed.
	 */
	public Bitmap composeMirrorEffect3(Bitmap backgroundBitmap, Bitmap selectedPhotoBitmap, Bitmap guideFrameBitmap) {
		Rect backgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		Rect playerRect = new Rect(0, 0, guideFrameBitmap.getWidth(), guideFrameBitmap.getHeight());
		float playerRatio = (float) playerRect.width() / playerRect.height();
		float frameHeight1 = backgroundRect.height() * 0.8f;
		float frameHeight2 = backgroundRect.height() * 0.7f;
		float frameHeight3 = backgroundRect.height() * 0.6f;
		float frameHeight4 = backgroundRect.height() * 0.5f;
		float frameHeight5 = backgroundRect.height() * 0.4f;
		float frameHeight6 = backgroundRect.height() * 0.3f;
		float frameWidth1 = frameHeight1 * playerRatio;
		float frameWidth2 = frameHeight2 * playerRatio;
		float frameWidth3 = frameHeight3 * playerRatio;
		float frameWidth4 = frameHeight4 * playerRatio;
		float frameWidth5 = frameHeight5 * playerRatio;
		float frameWidth6 = frameHeight6 * playerRatio;
		Rect frameRect1 = new Rect(0, 0, (int) frameWidth1, (int) frameHeight1);
		Rect frameRect2 = new Rect(0, 0, (int) frameWidth2, (int) frameHeight2);
		Rect frameRect3 = new Rect(0, 0, (int) frameWidth3, (int) frameHeight3);
		Rect frameRect4 = new Rect(0, 0, (int) frameWidth4, (int) frameHeight4);
		Rect frameRect5 = new Rect(0, 0, (int) frameWidth5, (int) frameHeight5);
		Rect frameRect6 = new Rect(0, 0, (int) frameWidth6, (int) frameHeight6);
		frameRect1.offsetTo((int) (backgroundRect.width() * 0.1F) - frameRect1.centerX(),
				backgroundRect.height() - frameRect1.height());
		frameRect2.offsetTo((int) (backgroundRect.width() * 0.27F) - frameRect2.centerX(),
				frameRect1.centerY() - frameRect2.centerY());
		frameRect3.offsetTo((int) (backgroundRect.width() * 0.42F) - frameRect3.centerX(),
				frameRect1.centerY() - frameRect3.centerY());
		frameRect4.offsetTo((int) (backgroundRect.width() * 0.53F) - frameRect4.centerX(),
				frameRect1.centerY() - frameRect4.centerY());
		frameRect5.offsetTo((int) (backgroundRect.width() * 0.6f) - frameRect5.centerX(),
				frameRect1.centerY() - frameRect5.centerY());
		frameRect6.offsetTo((int) (backgroundRect.width() * 0.65f) - frameRect6.centerX(),
				frameRect1.centerY() - frameRect6.centerY());
		List<Rect> list = new ArrayList<>();
		list.add(frameRect1);
		list.add(frameRect2);
		list.add(frameRect3);
		list.add(frameRect4);
		list.add(frameRect5);
		list.add(frameRect6);

		float totalWidth = frameWidth1 + frameWidth2 + frameWidth3 + frameWidth4 + frameWidth5 + frameWidth6;
		if (totalWidth > backgroundRect.width()) {
			//reducing strip width if it does not fit banner width
			while (totalWidth > backgroundRect.width()) {
				totalWidth = 0;
				for (Rect rect : list) {
					RectF rf = new RectF(rect);
					Matrix m = new Matrix();
					m.postScale(0.98f, 0.98f, rect.centerX(), rect.bottom);
					m.mapRect(rf);
					rect.set((int) rf.left, (int) rf.top, (int) rf.right,
							(int) rf.bottom);
					totalWidth += rect.width();
				}
			}
		}
		int offsetX = (canvasWidth / 2) - (backgroundRect.width() / 2);
		int offsetY = (canvasHeight / 2) - (backgroundRect.height() / 2);
		for (Rect rect : list) {
			rect.offset(offsetX, offsetY);
		}
		Bitmap targetBitmap = Bitmap.createBitmap(backgroundRect.width(), backgroundRect.height(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		// Added smallest first, so the 80% copy ends up last in the view's list.
		Bitmap midStrip1 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect6.width(), frameRect6.height(), true);
		addStickerBitmap(midStrip1, frameRect6);
		Bitmap midStrip2 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect5.width(), frameRect5.height(), true);
		addStickerBitmap(midStrip2, frameRect5);
		Bitmap midStrip3 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect4.width(), frameRect4.height(),	true);
		addStickerBitmap(midStrip3, frameRect4);
		Bitmap midStrip4 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect3.width(), frameRect3.height(),	true);
		addStickerBitmap(midStrip4, frameRect3);
		Bitmap midStrip5 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect2.width(), frameRect2.height(),	true);
		addStickerBitmap(midStrip5, frameRect2);
		Bitmap midStrip6 = Bitmap.createScaledBitmap(guideFrameBitmap,
				frameRect1.width(), frameRect1.height(),	true);
		addStickerBitmap(midStrip6, frameRect1);
		// No flipped copies exist in this effect, so only the two inputs are recycled.
		guideFrameBitmap.recycle();
		selectedPhotoBitmap.recycle();

		return targetBitmap;
	}

	/**
	 * Opens the gallery screen to pick a background photo; the result comes back to
	 * onActivityResult under requestCode.
	 */
	public void openCutGallery() {
		final Intent selectPhotoIntent = new Intent(this, CompositeGalleryScreen.class);
		selectPhotoIntent.putExtra("isCutSelected", true);
		selectPhotoIntent.putExtra("isAiCutSelected", false);
		selectPhotoIntent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
		String title = getString(R.string.title_choose_photo_to_cut);
		selectPhotoIntent.putExtra("title", title);
		startActivityForResult(selectPhotoIntent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this screen's own request is used. The picked path is read
		// from the "path" extra and decoded, and that decode ends by restarting the activity with
		// the photo as a file background.
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			try {
				if (data != null) {
					imagePath = data.getStringExtra("path");
					loadImageFromPath(imagePath);
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open panel. Only when both panels are hidden does it leave: it
		// asks first through the exit dialog if the result is unsaved, and otherwise shows an
		// interstitial if one is ready.
		if (backgroundPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
			effectPanel.setVisibility(View.GONE);
			backgroundPanel.setVisibility(View.GONE);
		} else {
			if (!mirrorView.isSaved()) {
				ExitConfirmDialog.show(this, this);
			} else {
				if (AdManager.isInterstitialReady(getApplication())) {
					AdManager.showInterstitial(this);
				}
				super.onBackPressed();
			}
		}
	}

	/**
	 * Handles the effect and background buttons, and any click marks the result unsaved. An effect
	 * button stores its own id as effectId and reruns MirrorTask over the current sourceBitmap. A
	 * background button stores a drawable id and restarts the activity with a resource background.
	 * Afterwards all three floating buttons return to their unselected look.
	 */
	public void onClick(View v) {
		mirrorView.setSaved(false);
		switch (v.getId()) {
			case R.id.effect1:
				effectPanel.setVisibility(View.GONE);
				effectId = v.getId();
				mirrorTask = new MirrorTask();
				mirrorTask.execute();
				break;
			case R.id.effect2:
				effectPanel.setVisibility(View.GONE);
				effectId = v.getId();
				mirrorTask = new MirrorTask();
				mirrorTask.execute();
				break;
			case R.id.effect3:
				effectPanel.setVisibility(View.GONE);
				effectId = v.getId();
				mirrorTask = new MirrorTask();
				mirrorTask.execute();
				break;
			case R.id.bg1:
				backgroundResId = R.drawable.background_1_landscape;
				fromResource = true;
				openEditor(fromResource, false);
				break;
			case R.id.bg2:
				backgroundResId = R.drawable.background_2_landscape;
				fromResource = true;
				openEditor(fromResource, false);
				break;
			case R.id.bg3:
				backgroundResId = R.drawable.background_3_landscape;
				fromResource = true;
				openEditor(fromResource, false);
				break;
			case R.id.bg4:
				backgroundResId = R.drawable.background_4_landscape;
				fromResource = true;
				openEditor(fromResource, false);
				break;
		}

		backgroundFab.setImageResource(R.drawable.texture_background_normal);
		mirrorFab.setImageResource(R.drawable.mirrors_normal);
		yourPhotoFab.setImageResource(R.drawable.ic_your_photo_normal);
		backgroundFab.setSelected(false);
		mirrorFab.setSelected(false);
		yourPhotoFab.setSelected(false);
	}

	/**
	 * Highlights the background button, closes the effect panel and toggles the background panel,
	 * so a second tap hides it again.
	 */
	public void onClickBackgrounds(View view) {
		backgroundFab.setImageResource(R.drawable.texture_background);
		yourPhotoFab.setImageResource(R.drawable.ic_your_photo_normal);
		mirrorFab.setImageResource(R.drawable.mirrors_normal);
		backgroundFab.setSelected(true);
		yourPhotoFab.setSelected(false);
		mirrorFab.setSelected(false);

		effectPanel.setVisibility(View.GONE);

		if (backgroundPanel.getVisibility() == View.VISIBLE) {
			backgroundPanel.setVisibility(View.GONE);
		} else {
			backgroundPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Highlights the mirror button, toggles the effect panel and always closes the background
	 * panel.
	 */
	public void onClickMirrors(View v) {
		backgroundFab.setImageResource(R.drawable.texture_background_normal);
		yourPhotoFab.setImageResource(R.drawable.ic_your_photo_normal);
		mirrorFab.setImageResource(R.drawable.mirrors);
		mirrorFab.setSelected(true);
		backgroundFab.setSelected(false);
		yourPhotoFab.setSelected(false);
		if (effectPanel.getVisibility() == View.VISIBLE) {
			effectPanel.setVisibility(View.GONE);
		} else {
			effectPanel.setVisibility(View.VISIBLE);
		}
		backgroundPanel.setVisibility(View.GONE);

	}

	/**
	 * Highlights the photo button, closes both panels and opens the gallery; the picked photo
	 * arrives in onActivityResult.
	 */
	public void onClickYourBackgrounds(View v) {
		yourPhotoFab.setImageResource(R.drawable.ic_your_photo_selected);
		backgroundFab.setImageResource(R.drawable.texture_background_normal);
		mirrorFab.setImageResource(R.drawable.mirrors_normal);
		mirrorFab.setSelected(false);
		backgroundFab.setSelected(false);
		yourPhotoFab.setSelected(true);
		effectPanel.setVisibility(View.GONE);
		backgroundPanel.setVisibility(View.GONE);
		openCutGallery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_duplicate_mirror_port);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This size is provisional; the layout listener replaces viewWidth and viewHeight with the
		// view's measured size.
		measureScreen(getResources());

		backgroundFab = findViewById(R.id.fabBGBackground);
		backgroundFab.setBackgroundTintList(ContextCompat.getColorStateList(
				DuplicateMirrorActivityPort.this, R.color.selectable_fab_colorlist));
		backgroundFab.setImageResource(R.drawable.texture_background_normal);

		mirrorFab = findViewById(R.id.fabMirror);
		mirrorFab.setBackgroundTintList(ContextCompat.getColorStateList(
				DuplicateMirrorActivityPort.this, R.color.selectable_fab_colorlist));
		mirrorFab.setImageResource(R.drawable.mirrors_normal);

		yourPhotoFab = findViewById(R.id.fab_your_background);
		yourPhotoFab.setBackgroundTintList(ContextCompat.getColorStateList(
				DuplicateMirrorActivityPort.this, R.color.selectable_fab_colorlist));
		yourPhotoFab.setImageResource(R.drawable.ic_your_photo_normal);

		effectPanel = findViewById(R.id.layout_mirror_effect);
		backgroundPanel = findViewById(R.id.layout_mirror_backgrounds);

		mirrorView = findViewById(R.id.duplicate_mirror_view);
		mirrorView.setMirrorViewTouchListener(this);

		ViewTreeObserver vto = mirrorView.getViewTreeObserver();
		// The listener stays registered through landscape layouts and removes itself on the first
		// portrait one, so loadSourceImage runs at most once per instance. If the view never
		// measures taller than wide, nothing is loaded.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				viewWidth = mirrorView.getMeasuredWidth();
				viewHeight = mirrorView.getMeasuredHeight();

				// Load the images only once the view is laid out in portrait
				if (viewHeight > viewWidth) {
					canvasWidth = viewWidth;
					canvasHeight = viewHeight;
					mirrorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					loadSourceImage();
				}


			}
		});

		if (AdManager.isInterstitialReady(getApplication())) {
			AdManager.showInterstitial(this);
		}

	}

	@Override
	protected void onDestroy() {
		// A pending gallery decode is cancelled so that its onPostExecute cannot restart the
		// activity after this one is destroyed.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		// A mirror task still queued or composing is cancelled, and the source it reads is left
		// unrecycled. Tasks run one at a time, so once the last one finished all have.
		if (mirrorTask != null) {
			mirrorTask.cancel(true);
		}
		//Recycle the no longer needed bitmaps
		if (sourceBitmap != null && (mirrorTask == null || mirrorTask.getStatus() == AsyncTask.Status.FINISHED)) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_duplicate_mirror, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Save starts saveMirrorImage. Home applies the same unsaved check as back but calls
		// finish directly, so open panels are not closed first.
		if (id == R.id.action_save) {
			saveMirrorImage();
		} else if (id == android.R.id.home) {
			if (!mirrorView.isSaved()) {
				ExitConfirmDialog.show(this, this);
			} else {
				if (AdManager.isInterstitialReady(getApplication())) {
					AdManager.showInterstitial(this);
				}
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSave() {
		saveMirrorImage();
	}

	@Override
	public void onFinished() {
		hideOverlayPanels();
	}

	@Override
	public void onDiscard() {
		if (AdManager.isInterstitialReady(getApplication())) {
			AdManager.showInterstitial(this);
		}
		super.onBackPressed();
	}
}
