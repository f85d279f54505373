/*
 * Shows an ExposureView that blends a foreground photo with a background layer. The user can
 * adjust the foreground and background opacity, tint the view with a colour, swap the background,
 * and save the rendered result before moving to a share screen. The foreground comes from
 * imagePath, or from bitmaps decoded by ImageLoadTask, and is set on the view with setBitmap. The
 * background lives in sourceBitmap, which refreshExposure turns into a scaled BlendLayer each time
 * it changes. Picks from other screens come back through onActivityResult by request code. Several
 * of these run AsyncTasks that onDestroyView cancels, and setImagePath must be called before the
 * view's first layout.
 */
package app.exposure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.CompositeGalleryScreen.CallType;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.blend.BlendLayer;
import com.km.cutpaste.blend.ExposureView;
import com.km.cutpaste.exposure.ExposureSelectionScreen;
import com.km.cutpaste.util.R;

import app.bitmap.BitmapUtils;
import app.cutout.BackgroundPanel;
import app.cutout.BackgroundPanel.BackgroundPanelListener;
import app.image.ImageSaveTask;
import app.image.ImageSaveTask.ImageSavedListener;
import app.ui.ProcessDialog;
import segmentation.AppPaths;
import exposure.ExposureCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import app.image.ImageUtils;

public class ExposureFragment extends Fragment
	implements OnClickListener, ImageSavedListener
{

	/**
	 * Created in ImageLoadTask.onPreExecute and dismissed in its onPostExecute.
	 */
	public ProcessDialog loadingDialog;
	private static final String TAG = "ExposureFragment";
	private View rootView;

	private SeekBar foregroundSeekBar;
	private SeekBar borderSeekBar;
	private ExposureView exposureView;
	/**
	 * Background layer currently added to exposureView; refreshExposure removes it before adding
	 * its replacement.
	 */
	private BlendLayer blendLayer = null;
	private LinearLayout toolsLayout;
	private Button okButton;
	private Button cancelButton;
	private Point screenSize;
	/**
	 * Read from the host activity's "licence" intent extra in onCreateView; when non-null, the
	 * licence button opens PhotoLicenseActivity with it.
	 */
	private String license;
	private ExposureCallback host;
	private BackgroundCallback backgroundCallback;

	// sticker background colour
	private int stickerColor = Color.BLACK;


	/**
	 * Paths that ImageLoadTask decodes; each activity result replaces the list rather than
	 * appending to it.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Background bitmap that refreshExposure wraps in a BlendLayer; it must be non-null whenever
	 * refreshExposure runs.
	 */
	private Bitmap sourceBitmap;

	/**
	 * Foreground path applied once, on the sticker view's first global layout.
	 */
	private String imagePath;

	// Colour picker panel
	private BackgroundPanel colorPicker;
	/**
	 * Kept, along with its dialog below, so onDestroyView can cancel the decode and dismiss the
	 * spinner if the view goes away first.
	 */
	private AsyncTask<String, Integer, Bitmap> decodeTask;
	private ProgressDialog decodeDialog;
	private ImageLoadTask loadTask;

	/**
	 * Decides whether a request-100 gallery pick is first sent through AICutActivityInPaint (true,
	 * set by openBackgroundGallery) or loaded directly (false, set by the imageViewOpenImage
	 * click).
	 */
	boolean useAiCut = true;


	/**
	 * The hosting activity must implement both ExposureCallback and BackgroundCallback, or these casts
	 * throw ClassCastException.
	 */
	private void initViews() {
		host = (ExposureCallback) getActivity();
		backgroundCallback = (BackgroundCallback) getActivity();

		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is the decode bound for BitmapLoader and for gallery backgrounds.
		screenSize = getDisplaySize(windowManager.getDefaultDisplay());
		// Within this class the loader is only cleared, in onDestroyView, which empties its memory
		// and file caches.
		imageLoader = new ImageLoader(getActivity(), 150, 150);


		final ExposureView sticker = exposureView = rootView
				.findViewById(R.id.sticker);

		final ImageView addBackBtn = rootView
				.findViewById(R.id.imageButtonAddBackground);
		final TextView addBackText = rootView
				.findViewById(R.id.txt_add_background);

		final ImageView pasteBtn = rootView
				.findViewById(R.id.imageButtonIcPaste);

		final TextView pasteText = rootView
				.findViewById(R.id.txt_button_paste);

		ImageView colorPickerBtn = rootView
				.findViewById(R.id.imageButtonSelectColor);

		TextView colorPickerText = rootView
				.findViewById(R.id.txtSelectColor);

		toolsLayout = rootView
				.findViewById(R.id.linearLayout_tools);

		// Defers the first image work until the view has been laid out; the listener removes
		// itself first so it runs just once.
		sticker.getViewTreeObserver().addOnGlobalLayoutListener(
			new OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					sticker.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					// Foreground first, then the default background (entry 1 of
					// exposureBackgrounds) is decoded and blended via refreshExposure.
					applyImage(imagePath);

					setBackgroundResource(AppPaths.exposureBackgrounds[1]);
				}
			});
		okButton = rootView.findViewById(R.id.btnOk);
		cancelButton = rootView.findViewById(R.id.btnCancel);
		// OK commits the view's current alphas as the values that a later Cancel restores, then
		// swaps the tools bar back for the bottom bar.
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backgroundAlpha = exposureView.getAplhaBackground();
				foregroundAlpha = exposureView.getAplhaForeGround();
				ExposureFragment.this.hideTools();
				showBottomLayout();
			}
		});

		// Cancel undoes every slider move since the last OK by restoring the committed alphas,
		// which start at 144 each.
		cancelButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				exposureView.setAplhaBackground(backgroundAlpha);
				exposureView.setAplhaForeGround(foregroundAlpha);
				exposureView.invalidate();
				ExposureFragment.this.hideTools();
				showBottomLayout();
			}
		});
		foregroundSeekBar =  rootView
				.findViewById(R.id.seek_bar_foreground);

		borderSeekBar =  rootView
				.findViewById(R.id.seekBarBorderOpacity);

		// Slider progress goes to the view unchanged as the foreground alpha and is redrawn on
		// every change, not only when a drag ends.
		foregroundSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				exposureView.setAplhaForeGround(progress);
				exposureView.invalidate();
			}
		});

		// The border slider drives the background alpha the same way.
		borderSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				exposureView.setAplhaBackground(progress);
				exposureView.invalidate();
			}
		});



		// The paste icon and its label do the same thing: hide the bottom bar and show the opacity
		// tools.
		pasteBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				rootView.findViewById(R.id.layoutBottom)
						.setVisibility(View.GONE);
				toolsLayout.setVisibility(View.VISIBLE);
			}
		});

		pasteText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rootView.findViewById(R.id.layoutBottom)
						.setVisibility(View.GONE);
				toolsLayout.setVisibility(View.VISIBLE);
			}
		});

		// Icon and label both open ExposureSelectionScreen; its answer comes back as request 111
		// in onActivityResult.
		addBackBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				Intent intent = new Intent(getActivity(),
						ExposureSelectionScreen.class);
				startActivityForResult(intent, 111);
			}
		});

		addBackText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						ExposureSelectionScreen.class);

				startActivityForResult(intent, 111);
			}
		});

		// Opening the colour panel hides both the bottom bar and the tools so that only the panel
		// stays on screen.
		colorPickerBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				colorPicker.show();
				hideBottomLayout();
				hideTools();
			}
		});

		colorPickerText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				colorPicker.show();
				hideBottomLayout();
				hideTools();
			}
		});
		// Built after the click listeners above, which is fine because they only touch colorPicker
		// when clicked.
		colorPicker = new BackgroundPanel(rootView, getActivity());
		colorPicker.setListener(new BackgroundPanelListener()
		{
			// Previews a colour without touching stickerColor, so onCancel can still revert to the
			// last confirmed colour.
			@Override
			public void onColorSelected(int color) {
				// Set Color

				exposureView.setSaved(false);
				exposureView.setColor(color);
			}

			// Reverts the preview to the last confirmed colour and restores the bottom bar.
			@Override
			public void onCancel() {
				// Change color to original state

				exposureView.setColor(stickerColor);
				colorPicker.hide();
				showBottomLayout();
			}

			// Confirming makes the colour the new revert point for later cancels and marks the
			// work unsaved.
			@Override
			public void onConfirm(int color) {

				exposureView.setSaved(false);
				stickerColor = color;
				exposureView.setColor(stickerColor);

				colorPicker.hide();
				showBottomLayout();
			}
		});
		// Panel starts hidden until a colour button is pressed.
		colorPicker.hide();
	}

	private final int maxSize = 500;
	/**
	 * Last opacities committed by OK; Cancel writes them back into the view.
	 */
	private int backgroundAlpha = 144;
	private int foregroundAlpha = 144;
	public ImageLoader imageLoader;

	/**
	 * Decodes the given path into a bitmap of good size
	 */
	private Bitmap decodeScaledBitmap(String url) throws FileNotFoundException {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		File f = new File(url);


		// Decode image size
		int heightRatio = 1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// A bounds-only pass consumes the stream, so the full decode below opens the file again.
		FileInputStream boundsStream = new FileInputStream(f);
		try {
			BitmapFactory.decodeStream(boundsStream, null, o);
		} finally {
			ImageUtils.closeQuietly(boundsStream);
		}

		// Stays 0 for EXIF values other than the three rotations, such as flips, and when reading
		// EXIF fails; the image is then returned unrotated.
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(url);
			int orientationAttr = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientationAttr) {
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
			}
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Choose the smallest dimension
		if (width >= height) {
			width = height;
		}

		int widthInput = o.outWidth;
		int heightInput = o.outHeight;
		while (true) {
			// Halves the image sides until one drops below the smaller screen side, doubling the
			// ratio each full pass. Example: screen 1080x1920 and image 4000x3000: the first pass
			// gives 2000 and 1500, both at least 1080, so the ratio becomes 2. The next pass gives
			// 1000, which is below 1080, so the image decodes at 2000x1500. Short-circuiting means
			// heightInput is only halved when the width test passes.
			if ((widthInput /= 2) < width || (heightInput /= 2) < width) {
				break;
			}
			heightRatio *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = heightRatio;
		FileInputStream imageStream = new FileInputStream(f);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(imageStream,
					null, o2);
		} finally {
			ImageUtils.closeQuietly(imageStream);
		}

		// Rotate the bitmap if needed
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			bitmap.recycle();

			return rotatedBitmap;
		}

		return bitmap;
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError e) { // Older device
			FirebaseCrashlytics.getInstance().recordException(e);
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Renders the view at its current on-screen size into a new ARGB_8888 bitmap, so saved output
	 * matches what the view draws rather than the source resolution.
	 */
	private Bitmap captureExposure() {
		Bitmap returnedBitmap = Bitmap.createBitmap(exposureView.getWidth(),
				exposureView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		exposureView.draw(canvas);

		return returnedBitmap;
	}

	/**
	 * Decodes a drawable resource as the new background and rebuilds the blend layer from it.
	 */
	private void setBackgroundResource(int id) {

		sourceBitmap = BitmapFactory.decodeResource(getResources(), id);
		refreshExposure();
	}

	/**
	 * Decodes a file off the UI thread behind a spinner. On success it replaces sourceBitmap and
	 * rebuilds the blend. A null result, including any exception recorded in doInBackground, shows
	 * a toast and finishes the host activity.
	 */
	private void loadImageAsync(final String url) {
		decodeTask = new AsyncTask<String, Integer, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.label_loading));
				progressDialog.show();
				// Exposed to onDestroyView so the spinner is dismissed if the view is torn down
				// mid-decode.
				decodeDialog = progressDialog;
			}

			@Override
			protected Bitmap doInBackground(String... path) {
				try {
					return decodeScaledBitmap(path[0]);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Bitmap result) {
				progressDialog.dismiss();
				if (result != null) {

					// The previous background is recycled before the new one takes its place.
					if (sourceBitmap != null) {
						sourceBitmap.recycle();
						sourceBitmap = null;
					}

					sourceBitmap = result;
					refreshExposure();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.msg_unable_to_load_photo),
							Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
			}
		};

		decodeTask.execute(url);
	}

	/**
	 * Loads the foreground synchronously at screen size on the calling thread; a null bitmap
	 * leaves the view unchanged.
	 */
	private void applyImage(String url) {

		BitmapLoader loader = new BitmapLoader(getActivity(), screenSize.x,
				screenSize.y);
		Bitmap bitmap = loader.loadBitmap(url, true);

		if (bitmap != null) {

			exposureView.setBitmap(bitmap);
			exposureView.invalidate();
		}
	}

	/**
	 * Rebuilds the background layer from sourceBitmap and scales it to cover the view's
	 * destination rect.
	 */
	private void refreshExposure() {
		if (blendLayer != null) {
			exposureView.removeImage(blendLayer);
		}
		// Clears the view's image list as well, so the new layer is the only image added.
		exposureView.clearImages();

		blendLayer = new BlendLayer(sourceBitmap, getResources());

		final Rect destRect = exposureView.getDestRect();

		RectF rect = new RectF(destRect.left, destRect.top,
				destRect.right, destRect.bottom);

		// Uses width-fit unless the scaled height would fall short, then height-fit, so the larger
		// ratio wins and the rect is covered. Example: rect 1000x800 with bitmap 1000x250 gives
		// width scale 1 and height 250, which is below 800, so the scale becomes 800/250 = 3.2.
		float scale = 1.0f * rect.width() / sourceBitmap.getWidth() * 1.0f;
		float height = sourceBitmap.getHeight() * scale;
		if (height < rect.height()) {
			scale = 1.0f * rect.height() / sourceBitmap.getHeight() * 1.0f;
		}

		blendLayer.setScaleX(scale);
		blendLayer.setScaleY(scale);

		exposureView.addImage(blendLayer);
		// The effect is applied over the same destination rect used for scaling.
		exposureView.applyEffect(getActivity().getBaseContext(), false, rect);
		exposureView.invalidate();
	}

	/**
	 * Null or empty URLs are ignored; otherwise it sets the foreground and then rebuilds the
	 * background from the current sourceBitmap.
	 */
	public void loadImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			applyImage(url);
			refreshExposure();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A single "path" extra wins; otherwise an "image_list" extra is used, and either way
			// a fresh ImageLoadTask decodes the paths.
			if (requestCode == 20) {
				try {
					imagePaths = new ArrayList<String>();

					String imagePath = data.getStringExtra("path");
					if (imagePath != null) {
						exposureView.setSaved(false);
						imagePaths.add(imagePath);

						if (imagePaths != null) {
							// Cancelling an AsyncTask skips its onPostExecute, so an older load
							// cannot overwrite the newer selection.
							if (loadTask != null && !loadTask.isCancelled()) {
								loadTask.cancel(true);
							}
							loadTask = new ImageLoadTask();
							loadTask.execute();
						}
					} else {
						imagePaths = data.getStringArrayListExtra("image_list");
						if (imagePaths != null) {
							exposureView.setSaved(false);
							if (loadTask != null && !loadTask.isCancelled()) {
								loadTask.cancel(true);
							}
							loadTask = new ImageLoadTask();
							loadTask.execute();
						}
					}
					// The host is notified whether or not either extra was present.
					backgroundCallback.onBackgroundChanged();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			} else if (requestCode == 30) {

				// Handled like request 20, except that the work is not marked unsaved and the host
				// is not notified.
				try {
					imagePaths = new ArrayList<String>();
					String imagePath = data.getStringExtra("path");
					if (imagePath != null) {
						imagePaths.add(imagePath);

						if (imagePaths != null) {
							if (loadTask != null && !loadTask.isCancelled()) {
								loadTask.cancel(true);
							}
							loadTask = new ImageLoadTask();
							loadTask.execute();
						}
					} else {
						imagePaths = data.getStringArrayListExtra("image_list");
						if (imagePaths != null) {

							if (loadTask != null && !loadTask.isCancelled()) {
								loadTask.cancel(true);
							}
							loadTask = new ImageLoadTask();
							loadTask.execute();
						}
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			} else if (requestCode == 100) {
				// With useAiCut, the picked path goes to AICutActivityInPaint along with any
				// licence extra, and its result returns as request 20. Otherwise the path is
				// loaded directly. A null intent does nothing.
				try {
					imagePaths = new ArrayList<String>();

					if (data != null) {
						String imagePath = data.getStringExtra("path");

						if (useAiCut) {
							Intent aiCutIntent = new Intent(getActivity(),
									AICutActivityInPaint.class);
							aiCutIntent.putExtra("result_return", true);
							aiCutIntent.putExtra("iscut", true);
							aiCutIntent.putExtra("url", imagePath);
							if (data.getStringExtra("licence") != null) {
								aiCutIntent.putExtra("licence",
										data.getStringExtra("licence"));
							}
							startActivityForResult(aiCutIntent, 20);
						} else {
							imagePaths.add(imagePath);

							if (imagePaths != null) {
								if (loadTask != null && !loadTask.isCancelled()) {
									loadTask.cancel(true);
								}
								loadTask = new ImageLoadTask();
								loadTask.execute();
							}
						}
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}

			} else if (requestCode == 111) {
				// Exposure Background
				try {
					// A gallery path takes precedence; otherwise the resource id from "exposurebg"
					// is used, defaulting to entry 1 of exposureBackgrounds.
					int exposure_bg = data.getIntExtra("exposurebg",
							AppPaths.exposureBackgrounds[1]);
					String bg_url = data.getStringExtra("exposurebgGallery");

					if (bg_url != null) {
						// Decoded within screen bounds before the blend layer is rebuilt.
						sourceBitmap = BitmapUtils.decodeSampledBitmap(
								getActivity(), screenSize.x, screenSize.y,
								true, null, bg_url);
						refreshExposure();
					} else {
						setBackgroundResource(exposure_bg);
					}

				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			} else if (requestCode == 500) {
				// Request 500 decodes its path off the UI thread through loadImageAsync.
				try {
					String imageUrl = data.getStringExtra("path");
					loadImageAsync(imageUrl);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		} else {
			try {
				// Failures here, for example with no host activity, are only recorded.
				getActivity().setResult(Activity.RESULT_CANCELED);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ImageSaveTask saveTask;

	/**
	 * ImageSaveTask callback: marks the work saved and opens ShareActivity with the written file's
	 * path.
	 */
	@Override
	public void onSaved(File file) {
		exposureView.setSaved(true);
		Intent shareActivity = new Intent(getContext(), ShareActivity.class);
		shareActivity.putExtra("imageUrl", file.getPath());
		startActivity(shareActivity);
	}


	/**
	 * The view is inflated before initViews, which looks up its children; the licence is read
	 * afterwards from the host activity's intent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_exposure, container,
				false);
		initViews();
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			try {
				license = intent.getStringExtra("licence");
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				Toast.makeText(getActivity(),
						R.string.text_unable_to_load_photo, Toast.LENGTH_LONG)
						.show();
				getActivity().finish();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (imageLoader != null) {
			imageLoader.clear();
		}

		if (saveTask != null && !saveTask.isCancelled()) {
			saveTask.cancel(true);
		}

		if (decodeTask != null && !decodeTask.isCancelled()) {
			decodeTask.cancel(true);
		}

		if (decodeDialog != null && decodeDialog.isShowing()) {
			decodeDialog.dismiss();
		}

		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Opens the same gallery as the imageViewOpenImage click, but routes the pick through AI cut.
	 */
	public void openBackgroundGallery() {
		useAiCut = true;
		Intent intent = new Intent(getActivity(), CompositeGalleryScreen.class);
		intent.putExtra("title", getString(R.string.paste_title));
		intent.putExtra("extra_call_type", CallType.BACKGROUND.toString());
		startActivityForResult(intent, 100);
	}

	/**
	 * Saving needs at least one image in the view; an earlier save still running is cancelled, and
	 * the capture itself happens on the calling thread.
	 */
	public void saveExposure()
	{
		if (exposureView.hasImages()) {
			if (saveTask != null && !saveTask.isCancelled()) {
				saveTask.cancel(true);
			}
			saveTask = new ImageSaveTask(getContext(), captureExposure(), Boolean.TRUE, this);
			saveTask.execute();
		} else {
			Toast.makeText(getActivity(), getString(R.string.msg_pls_add_sticker),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.imageViewOpenImage)
		{
			useAiCut = false;
			Intent intent = new Intent(getActivity(),
					CompositeGalleryScreen.class);
			intent.putExtra("title", getString(R.string.paste_title));
			intent.putExtra("extra_call_type", CallType.BACKGROUND.toString());
			startActivityForResult(intent, 100);
		}
		else if (id == R.id.imgShowLicence)
		{
			if (license != null)
			{
				Intent intent = new Intent(getActivity(), PhotoLicenseActivity.class);
				intent.putExtra("license", license);
				startActivity(intent);
			}
		}

	}

	public void hideTools()
	{
		toolsLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides only the panel; unlike the panel's own cancel, it leaves the bottom bar as it is.
	 */
	public void resetColorPicker()
	{
		colorPicker.hide();
	}

	public void hideBottomLayout()
	{
		rootView.findViewById(R.id.layoutBottom).setVisibility(View.GONE);
	}

	public boolean isToolsVisible()
	{
		return toolsLayout.getVisibility() == View.VISIBLE;
	}

	public boolean isColorPickerShown()
	{
		return colorPicker.isVisible();
	}

	/**
	 * Set false in this class by colour changes and request-20 results, and true by onSaved.
	 */
	public boolean isSaved()
	{
		return exposureView.isSaved();
	}

	/**
	 * Must be called before the fragment's view is first laid out, since the path is only read
	 * then.
	 */
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public void showBottomLayout()
	{
		rootView.findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes every path in imagePaths at screen size off the UI thread and keeps the non-null
	 * bitmaps. On the UI thread it then applies them, dismisses the dialog and rebuilds the
	 * background. The returned 0 or 1 is not read by onPostExecute.
	 */
	private class ImageLoadTask extends AsyncTask<Void, Void, Integer>
	{
		private final ArrayList<Bitmap> loaded = new ArrayList<Bitmap>();

		@Override
		protected Integer doInBackground(Void... params)
		{
			if (imagePaths != null)
			{
				try {
					// getResources throws IllegalStateException when the fragment is detached; the
					// catch below then ends the task with 0.
					getResources();
					for (int i = 0; i < imagePaths.size(); i++) {
						if (i < imagePaths.size()) {
							BitmapLoader loader = new BitmapLoader(getActivity(), screenSize.x,
									screenSize.y);
							Bitmap bitmap = loader.loadBitmap(imagePaths.get(i), true);
							if (bitmap != null) {
								loaded.add(bitmap);
							}
						}
					}
				} catch (Exception e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Each bitmap replaces the previous one, so the view ends up showing the last path
			// that decoded; bitmaps decoded before a failure are still applied.
			for (Bitmap bitmap : loaded) {
				exposureView.setBitmap(bitmap);
				exposureView.invalidate();
			}
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			refreshExposure();
		}

		@Override
		protected void onPreExecute() {

			loadingDialog = new ProcessDialog(getActivity());
			loadingDialog.setMessage(getString(R.string.label_please_wait));
		}
	}
}
