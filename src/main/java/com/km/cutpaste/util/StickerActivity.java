/*
 * Loads a photo named in the launching intent and lets the user either cut a region from it or
 * paste earlier cuts onto it as movable stickers. onCreate decodes and EXIF-rotates the photo,
 * hands it to StickerView, and fills the paste strip from the files in the cut folder. StickerView
 * reports a finished gesture through onCutActionListener, which maps the touch points into bitmap
 * pixels, builds a freeform or shape path, and has cutAndSave write the clipped area as a
 * transparent PNG. In paste mode the Save button runs BackgroundTask, which flattens the stickers
 * with AddStickers and writes the result with saveOutput; onPostExecute then reads finalImagePath
 * to report the outcome. The coordinate mapping in several methods relies on the shared screen
 * size and mView.gapRect, and drawShapes reads the static current_cut_mode.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.TouchHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.image.ImageUtils;
import media.ImageFile;
import media.ImageFileComparator;
import segmentation.StoragePaths;

/**
 * Acts as the listener for StickerView gestures, for button and label clicks, and for the delete
 * confirmation dialog.
 */
public class StickerActivity extends FragmentActivity implements StickerView.ActionListener, View.OnClickListener, ConfirmDialogFragment.DialogClickListener {
	/**
	 * Half of a star point's tip angle, in degrees; drawShapes passes it through Math.toRadians.
	 */
	private final static int STAR_ANGLE_HALF = 18;
	/**
	 * Second star angle in degrees, used with cosine and sine to place the inner arm points of the
	 * star.
	 */
	private final static int STAR_OPP_ANGLE = 72;
	private StickerView mView;
	private ImageButton mImgBtnDone, mImgBtnSave, mImgBtnPaste;
	private LinearLayout layoutCutToolModeList;
	RelativeLayout mLayoutPaste;
	/**
	 * Must stay in step with mLayoutPaste's visibility, because every toggle flips the view and
	 * this flag together.
	 */
	private boolean isPasteListShown = false;
	/**
	 * Tracks whether layoutCutToolModeList is visible; only cutModeVisibility changes it.
	 */
	private boolean isCutToolListShown = false;
	enum CUTMODE {FREE_FORM, SQUARE, CIRCLE, HEART, STAR};
	/**
	 * Comes from the intent extra "iscut". It picks which buttons show and which folder saveOutput
	 * writes to.
	 */
	private boolean iscut;
	private TextView mTxtFreeForm, mTxtCircle, mTxtSquare, mTxtHeart, mTxtStar;
	/**
	 * Static, so the mode outlives this instance and is shared with any other; drawShapes reads
	 * this value rather than asking mView.
	 */
	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;
	/**
	 * Written by saveOutput and read by BackgroundTask.onPostExecute, which treats null as a
	 * failed save.
	 */
	private String finalImagePath;
	/**
	 * Created in onPreExecute only when null and reset to null after dismissal, so a running save
	 * never gets a second dialog.
	 */
	public ProgressDialog pd;
	private LinearLayout containerCategory;
	/**
	 * Display size in pixels. The methods that convert view positions to bitmap pixels use it as
	 * the size of the drawing area.
	 */
	private Point screen;
	private RelativeLayout relativeLayoutActivityStickerInfo;
	private TextView textViewActivityStickerInfoSticker;
	AdView adView = null;
	/**
	 * Sticker most recently double-tapped; held until the confirm dialog calls
	 * onDialogDeleteClick.
	 */
	private BitmapSticker mCurrentObject;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);
        
        // Starts the banner ad load; onPause, onResume and onDestroy forward to this same view.
        adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Stored for later coordinate conversion and for sizing pasted stickers.
		screen = getDisplaySize(display);
		
        mView = (StickerView) findViewById(R.id.sticker);
        // Starts in freeform mode; the label highlighting at the end of onCreate matches this
        // choice.
        mView.setCutMode(CUTMODE.FREE_FORM);
        
        final Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			try {
				String url	= extras.getString("url");
				iscut = extras.getBoolean("iscut");
				
				// decodeUri throws when the file cannot be opened, and a failed decode can raise
				// other exceptions later on. Any of these shows a toast and finishes, and the
				// return skips the rest of the setup.
				Bitmap mbitmap = decodeUri(url);
				mView.setBitmap(mbitmap);
				mView.setMode(iscut);
				
			} catch (Exception e) {
				Toast.makeText(this, "Photo format not supported. Please select another Photo.", Toast.LENGTH_LONG).show();
				finish();
				return;
				
			}
		}
		
		mView.setOnActionListener(this);
		
		layoutCutToolModeList = (LinearLayout) findViewById(R.id.layoutCutToolModeList);
		
        mImgBtnDone = (ImageButton) findViewById(R.id.imageButtonIcDone);
        mImgBtnSave = (ImageButton) findViewById(R.id.imageButtonIcSave);
        mImgBtnPaste = (ImageButton) findViewById(R.id.imageButtonIcPaste);
        mLayoutPaste = (RelativeLayout) findViewById(R.id.layoutPasteList);
        mTxtFreeForm = (TextView) findViewById(R.id.textViewCutModeFreeForm);
        mTxtCircle = (TextView) findViewById(R.id.textViewCutModeCircle);
        mTxtSquare = (TextView) findViewById(R.id.textViewCutModeSquare);
        mTxtHeart = (TextView) findViewById(R.id.textViewCutModeHeart);
        mTxtStar = (TextView) findViewById(R.id.textViewCutModeStar);
        
        containerCategory = (LinearLayout) findViewById(R.id.containerCategory);
        
        relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        
        // Cut mode shows only Done, since each cut is saved as soon as it is drawn; paste mode
        // shows Paste and Save instead.
        if (iscut) {
        	mImgBtnDone.setVisibility(View.VISIBLE);
        	mImgBtnPaste.setVisibility(View.GONE);
        	mImgBtnSave.setVisibility(View.GONE);
        	
        	textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_cut_message));
        	
		} else {
			textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_paste_message));
			
			mImgBtnDone.setVisibility(View.GONE);
        	mImgBtnPaste.setVisibility(View.VISIBLE);
        	mImgBtnSave.setVisibility(View.VISIBLE);
        	// isPasteListShown is still false at this point, so this toggle always takes the else
        	// branch and opens the paste strip when the screen first appears.
        	if (isPasteListShown) {
    			mLayoutPaste.setVisibility(View.GONE);
    			isPasteListShown = false;
    		} else {
    			mLayoutPaste.setVisibility(View.VISIBLE);
    			isPasteListShown = true;
    		}
		}
        
        ArrayList<ImageFile> mList = new ArrayList<ImageFile>();
        
        // Each regular file in the cut folder becomes an ImageFile carrying its path and
        // modification time; subdirectories are skipped.
        final File f = new File(StoragePaths.create(this).cutDir);
        if(f.exists())
		{
        	
        	File[] files = f.listFiles();
		    for(int i=0; i<files.length; i++)
		    {
		    	if (files[i].isFile()) {
		    		
		    		ImageFile p = new ImageFile();
		    		p.setLastModified(files[i].lastModified());
		    		p.setPath(files[i].getAbsolutePath());
		    		
		    		mList.add(p);
				}
		    }
		}
        
        // The order is set by ImageFileComparator and decides the order of thumbnails in the
        // strip.
        Collections.sort(mList, new ImageFileComparator());
        
        populatePasteList(mList);
        
        // Highlights the freeform label so the UI matches the mode set on mView above.
        mTxtCircle.setBackgroundColor(getResources().getColor(R.color.transparent));
		mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
		mTxtStar.setBackgroundColor(getResources().getColor(R.color.transparent));
		mTxtHeart.setBackgroundColor(getResources().getColor(R.color.transparent));
		mTxtSquare.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
  
    /**
     * Decodes the file at a power-of-two reduction so that the shorter side of the result stays at
     * or above the shorter display side, then undoes the EXIF rotation.
     */
    private Bitmap decodeUri(final String selectedImage) throws FileNotFoundException {
        Display display = getWindowManager().getDefaultDisplay();
        int width		= display.getWidth();
        int height		= display.getHeight();
        
    	final File f = new File(selectedImage);
    	final BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into o.outWidth and o.outHeight without
        // allocating pixels.
        o.inJustDecodeBounds = true;
        final FileInputStream boundsIn = new FileInputStream(f);
        BitmapFactory.decodeStream(boundsIn, null, o);
        ImageUtils.closeQuietly(boundsIn);

        // angle stays 0 when EXIF reading fails or the tag is missing or not a rotation, so the
        // image is used as stored.
        int angle = 0;
    	try {
    		ExifInterface exif	= new ExifInterface(selectedImage);
    		int orientation		= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

    		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
    			angle = 90;
    		} 
    		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
    			angle = 180;
    		} 
    		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
    			angle = 270;
    		}
    		
    		Log.v("KM", "Angle =" + angle);

		} catch (IOException e) {} 
        //The new size we want to scale to
        final int REQUIRED_SIZE = width < height ? width : height;
    
        //Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Doubles the sample size while both halves still reach REQUIRED_SIZE. Example: a
        // 4000x3000 photo on a 1080x1920 display gives REQUIRED_SIZE 1080; the first pass halves
        // to 2000x1500 with scale 2, then 1500/2 = 750 < 1080 stops the loop, so the photo decodes
        // at 2000x1500.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // The second pass decodes the actual pixels with the sample size found above.
        final BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        
        final FileInputStream in = new FileInputStream(f);
        Bitmap bitmap1		= BitmapFactory.decodeStream(in, null, o2);
        ImageUtils.closeQuietly(in);
		
		// Rotating creates a new bitmap, so the unrotated one is recycled to release its memory
		// right away.
		if (angle != 0){
			final Matrix mat	= new Matrix();
			mat.postRotate(angle);
			
			final Bitmap bmp	= Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), mat, true);
			bitmap1.recycle();
			bitmap1				= bmp;
		}
		
        return bitmap1;
    }
		
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } 
	    catch (NoSuchMethodError ignore) {
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}

	@Override
	public void onCutActionListener(final RectF bounds, Path mPath, ArrayList<PointF> mPoint) {
		Path path = new Path();
		
		// Shape modes add the two corners of bounds to the point list so that they are converted
		// together with any other points.
		if (mView.getCutMode() != CUTMODE.FREE_FORM) {
			mPoint.add(new PointF(bounds.left, bounds.top));
			mPoint.add(new PointF(bounds.right, bounds.bottom));
		}
		
		// Converts in place, so the caller's list now holds bitmap coordinates.
		counvertToImageCordinate(mPoint);
		
		if (mView.getCutMode() == CUTMODE.FREE_FORM) {
			// Smooths the stroke: each middle point adds a quadratic curve whose control is the
			// previous point and whose end is the midpoint of the two, and the last point closes
			// with a straight line. Example for (0,0),(10,0),(10,10): moveTo(0,0),
			// quadTo(0,0,5,0), lineTo(10,10).
			for (int i = 0; i < mPoint.size(); i++) {
				if (i==0) {
					path.moveTo(mPoint.get(i).x, mPoint.get(i).y);
				}else if (i==mPoint.size()-1) {
					path.lineTo(mPoint.get(i).x, mPoint.get(i).y);
				} else {
					path.quadTo(mPoint.get(i-1).x, mPoint.get(i-1).y, ((mPoint.get(i-1).x + mPoint.get(i).x)/2), ((mPoint.get(i-1).y + mPoint.get(i).y)/2));
				}
			}
		} else {
			// The shape rectangle is built from the list's first two entries after conversion.
			RectF imageBound = new RectF(mPoint.get(0).x, mPoint.get(0).y, mPoint.get(1).x, mPoint.get(1).y);
			path = drawShapes(imageBound);
		}
		
		cutAndSave(bounds, path);
	}
	
	/**
	 * Maps view positions to bitmap pixels. It assumes the image fills the screen minus
	 * gapRect.left on both sides and gapRect.top on both ends. Example: screen width 1080, gap 40,
	 * bitmap width 2000 gives scaledWidth 1000 and widthRatio 2, so x = 540 becomes (540 - 40) * 2
	 * = 1000.
	 */
	private void counvertToImageCordinate(ArrayList<PointF> mPoint) {
		for (PointF point : mPoint) {

			final Bitmap bitmap = mView.getBitmap();
			final float w		= screen.x;
	    	final float h		= screen.y;
	    	final float f		= bitmap.getHeight();
	    	final float f1		= bitmap.getWidth();
			
	    	final int intrinsicHeight = bitmap.getHeight();
	    	final int	intrinsicWidth	= bitmap.getWidth();

	    	final int	scaledHeight	= (int)(h -  2*mView.gapRect.top);
	    	final int	scaledWidth		= (int)(w -  2*mView.gapRect.left);
	    	
	    	final float	heightRatio		= intrinsicHeight*1.0f/scaledHeight*1.0f;
	    	final float	widthRatio		= intrinsicWidth*1.0f/scaledWidth*1.0f;
	    	
	    	final float	scaledImageOffsetX		= point.x -mView.gapRect.left;
	    	final float scaledImageOffsetY		= point.y -mView.gapRect.top;
	    	
	    	final float originalImageOffsetX	= scaledImageOffsetX*widthRatio;
			final float originalImageOffsetY	= scaledImageOffsetY*heightRatio;
			
			point.x = originalImageOffsetX;
			point.y = originalImageOffsetY;
		}
	}
	
	@SuppressLint("DrawAllocation")
	private void cutAndSave(final RectF bounds, final Path mPath) {
		Bitmap bitmap			= mView.getBitmap();
		Bitmap crop				= bitmap.copy(Config.ARGB_8888, true);
		final Canvas c			= new Canvas(crop);

    	c.drawBitmap(bitmap, 0, 0, null);
		// Clipping with DIFFERENCE limits the following CLEAR to the area outside the path, so
		// only the cut shape keeps its pixels.
		c.clipPath(mPath, Op.DIFFERENCE);
		
		c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		
		final float w		= screen.x;
    	final float h		= screen.y;
    	final float f		= bitmap.getHeight();
    	final float f1		= bitmap.getWidth();
		final int	minX	= (int) bounds.left;
		final int	minY	= (int) bounds.top;
		final int	maxX	= (int) bounds.right;
		final int	maxY	= (int) bounds.bottom;
		
		final int intrinsicHeight = bitmap.getHeight();
    	final int	intrinsicWidth	= bitmap.getWidth();

    	final int	scaledHeight	= (int)(h -  2*mView.gapRect.top);
    	final int	scaledWidth		= (int)(w -  2*mView.gapRect.left);
    	
    	final float	heightRatio		= (intrinsicHeight*1.0f/scaledHeight*1.0f);
    	final float	widthRatio		= (intrinsicWidth*1.0f/scaledWidth*1.0f);
    	
    	// The minimum edges subtract gapRect.left and top, the maximum edges gapRect.right and
    	// bottom, and all four are scaled by the same ratios as in counvertToImageCordinate.
    	final float	scaledImageOffsetXMin	= minX		 -mView.gapRect.left;
    	final float	scaledImageOffsetXMax	= maxX		 -mView.gapRect.right;
    	final float scaledImageOffsetYMin	= minY		 -mView.gapRect.top;
    	final float scaledImageOffsetYMax	= maxY		 -mView.gapRect.bottom;
    	
    	final float originalImageOffsetXMin	= scaledImageOffsetXMin*widthRatio;
    	final float originalImageOffsetXMax	= scaledImageOffsetXMax*widthRatio;
		final float originalImageOffsetYMin	= scaledImageOffsetYMin*heightRatio;
		final float originalImageOffsetYMax	= scaledImageOffsetYMax*heightRatio;
		
		Rect src = new Rect((int)originalImageOffsetXMin, (int)originalImageOffsetYMin, (int)originalImageOffsetXMax, (int)originalImageOffsetYMax);

		int width	= src.width();
		int height	= src.height();
		
		// A rectangle of zero or negative width or height cannot back a bitmap, so the user is
		// asked to draw a larger loop instead.
		if (width > 0 && height > 0) {
			Bitmap croppedImage	= Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Paint mPaint		= new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			
			Canvas canvas		= new Canvas(croppedImage);
			Rect dstRect		= new Rect(0, 0, width, height);
			
			// Copies only the src region of the clipped copy onto the new bitmap at the origin, so
			// the saved image is trimmed to the cut bounds.
			canvas.drawBitmap(crop, src, dstRect, mPaint);
			saveOutput(croppedImage);
			Toast.makeText(this, "Cut Photo Copied Successfully. You can edit it in Advanced Edit or Paste it on another photo using Paste Tool. ", Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(this, "Too small area to Cut. Please Draw a loop over larger area to cut.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Writes the bitmap as PNG to the external storage root plus the image_path string resource
	 * plus a timestamp name, creating parent folders first. It returns null only when the bitmap
	 * was already recycled.
	 */
	private File saveFile(final Bitmap display) throws FileNotFoundException {
		final String filePath	= Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path) + getCurrentImageName();
		
		File file				= new File(filePath);
		file.getParentFile().mkdirs();
		
		final FileOutputStream out	= new FileOutputStream(file);
		
		if(display.isRecycled()) {
			file		= null;
		}
		else {
			// PNG is lossless, so the quality value 90 has no effect on the output.
			display.compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		ImageUtils.closeQuietly(out);
		
		return file;
	}
	
	/**
	 * Builds a name from a fourteen-digit local timestamp plus ".png"; two saves within the same
	 * second get the same name.
	 */
	public static String getCurrentImageName() {
		final DateFormat fmt	= new SimpleDateFormat("yyyyMMddHHmmss");

		return fmt.format(new Date()) +".png";
	}
	
	/**
	 * Routes a bitmap to one of two destinations depending on iscut and records the resulting path
	 * in finalImagePath.
	 */
	private void saveOutput(final Bitmap bitmap) {
		String filePath	= "";
		
		// Cuts go into the cut folder (StoragePaths.cutDir), the folder onCreate lists for the paste strip. A new cut
		// therefore appears there the next time the activity is created.
		if (iscut) {
			filePath	= StoragePaths.create(this).cutDir;
		} else {
			// Cleared first so that a save that throws or returns no file leaves null behind for
			// onPostExecute to report.
			finalImagePath	= null;
			try {
				final File saved	= saveFile(bitmap);
				if (saved != null) {
					finalImagePath	= saved.getAbsolutePath();
				}
			} catch (FileNotFoundException e) {}
			return;
		}

		File dir = new File(filePath);
		dir.mkdirs();

		// Cut files are named by the current time in milliseconds, unlike the paste path, which
		// uses getCurrentImageName.
		filePath = filePath + File.separator + System.currentTimeMillis() + ".png";
		finalImagePath = filePath;
		
		// A file Uri is opened through the ContentResolver. Open errors are logged and swallowed,
		// so the caller gets no failure signal.
		Uri tempSaveUri = Uri.fromFile(new File(filePath));

		if (tempSaveUri != null) {
            OutputStream outputStream = null;
            
            try {
            	outputStream = getContentResolver().openOutputStream(tempSaveUri);
            	
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            }
            catch (IOException ex) {
                Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
            }
            finally {
                ImageUtils.closeQuietly(outputStream);
            }
        } else {
            Log.e("TAG", "neni definovana adresa pro ulozeni");
        }
	}

	@Override
	public void onClick(final View v) {
		int id	= v.getId();
		
		switch (id) {
		case R.id.imageButtonActivityStickerCloseNotification:
			// INVISIBLE hides the notice but keeps the space it takes up in the layout.
			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageButtonIcDone:
			finish();
			break;
		case R.id.imageButtonIcSave:
			// Flattening and writing happen off the UI thread; the task's callbacks handle the
			// progress dialog and the result toast.
			new BackgroundTask().execute();
			break;
		case R.id.imageButtonIcPaste:
			if (isPasteListShown) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
			
			break;
			
		case R.id.textViewCutModeFreeForm:
			
			// Each mode label updates both the static mode and the view, toggles the mode list
			// (closing it when open), and highlights only the chosen label.
			StickerActivity.current_cut_mode = StickerActivity.CUTMODE.FREE_FORM;
			mView.setCutMode(current_cut_mode);
			
			cutModeVisibility();
			
			mTxtCircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			mTxtStar.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtHeart.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtSquare.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			break;
			
		case R.id.textViewCutModeCircle:
			
			StickerActivity.current_cut_mode = StickerActivity.CUTMODE.CIRCLE;
			mView.setCutMode(current_cut_mode);
			
			cutModeVisibility();
			
			mTxtCircle.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtStar.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtHeart.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtSquare.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			break;
			
		case R.id.textViewCutModeSquare:
			
			StickerActivity.current_cut_mode = StickerActivity.CUTMODE.SQUARE;
			mView.setCutMode(current_cut_mode);
			
			cutModeVisibility();
			
			mTxtCircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtStar.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtHeart.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtSquare.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			
			break;
			
		case R.id.textViewCutModeHeart:
			
			StickerActivity.current_cut_mode = StickerActivity.CUTMODE.HEART;
			mView.setCutMode(current_cut_mode);
			
			cutModeVisibility();
			
			mTxtCircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtStar.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtHeart.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			mTxtSquare.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			break;
			
		case R.id.textViewCutModeStar:
			
			StickerActivity.current_cut_mode = StickerActivity.CUTMODE.STAR;
			mView.setCutMode(current_cut_mode);
			
			cutModeVisibility();
			
			mTxtCircle.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtFreeForm.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtStar.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
			mTxtHeart.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtSquare.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Flips the cut-mode list and isCutToolListShown together so that the flag keeps matching what
	 * is on screen.
	 */
	private void cutModeVisibility() {
		if (isCutToolListShown) {
			layoutCutToolModeList.setVisibility(View.GONE);
			isCutToolListShown = false;
		} else {
			layoutCutToolModeList.setVisibility(View.VISIBLE);
			isCutToolListShown = true;
		}
	}
	
	/**
	 * Adds one thumbnail per saved cut to containerCategory; tapping one loads it at screen size
	 * as a new sticker on the photo.
	 */
	private void populatePasteList(final ArrayList<ImageFile> mList) {
		LayoutInflater inflater 		= (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout icon				= null;
		
		for (int i=0; i<mList.size(); i++) {
			
			icon			= (RelativeLayout)inflater.inflate(R.layout.layout_paste_item, null);
			// The view id is the list index and the tag holds the file path; the click handler
			// reads the path back from the tag.
			icon.setId(i);
			icon.setTag(mList.get(i).getPath());
			
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new loader sized to the screen is created on each tap, so a pasted sticker
					// is loaded larger than its 200x200 thumbnail.
					ThumbnailLoader mloader		= new ThumbnailLoader(StickerActivity.this, screen.x, screen.y);
					mLayoutPaste.setVisibility(View.GONE);
					isPasteListShown = false;
					
					final String url	= (String) v.getTag();
					
		    		// An empty path is skipped, so the tap only closes the strip.
		    		if (!(TextUtils.isEmpty(url))) {
		    			Bitmap bitmap 		= mloader.getBitmap(url, true);
		    			Resources res		= getResources();
						
		    			BitmapSticker img 	= new BitmapSticker(bitmap, res);
		    			// The sticker is registered with init, then loadImages and invalidate make
		    			// the view lay it out and redraw.
		    			mView.init(img);
		    			mView.loadImages(StickerActivity.this, null);
						mView.invalidate();
					}
				}
			});
			
			// Thumbnails are loaded on the UI thread at 200x200 while the strip is being built.
			final ThumbnailLoader 		mloader		= new ThumbnailLoader(this, 200, 200);
			final ImageView imgIcon		= (ImageView)icon.findViewById(R.id.imageViewCategoryIcon);
			
			imgIcon.setImageBitmap(mloader.getBitmap(mList.get(i).getPath(), true));
			containerCategory.addView(icon);
		}
	}
	
	/**
	 * Returns a copy of the photo with every sticker drawn at its on-screen position and rotation,
	 * converted to bitmap pixels; the bitmap shown by mView is left unchanged.
	 */
	public Bitmap AddStickers() {
		Bitmap bitmap						= mView.getBitmap().copy(Config.ARGB_8888, true);
		ArrayList<BitmapSticker> images				= mView.getImages();
		final Canvas canvas 				= new Canvas(bitmap);
		
		final float w			= screen.x;
    	final float h			= screen.y;
    	final float H			= bitmap.getHeight();
    	final float W			= bitmap.getWidth();
    	final float heightRatio = H/h;
    	final float widthRatio	= W/w;
    	
    	final int intrinsicHeight = bitmap.getHeight();
    	final int	intrinsicWidth	= bitmap.getWidth();

    	final int	scaledHeight	= (int)(h -  2*mView.gapRect.top);
    	final int	scaledWidth		= (int)(w -  2*mView.gapRect.left);
    	
    	// These are the same view-to-bitmap ratios that counvertToImageCordinate uses, based on
    	// the screen minus twice the gap.
    	final float	heightRatiow		= intrinsicHeight*1.0f/scaledHeight*1.0f;
    	final float	widthRatiow		= intrinsicWidth*1.0f/scaledWidth*1.0f;
		
		for (final BitmapSticker image : images) {
			final float scaledImageOffsetXMin	= image.getLeft() -mView.gapRect.left;
			final float	scaledImageOffsetXMax	= image.getRight() -mView.gapRect.right;
			final float scaledImageOffsetYMin	= image.getTop() -mView.gapRect.top;
			final float scaledImageOffsetYMax	= image.getBottom() -mView.gapRect.bottom;
			
			final float originalImageOffsetXMin	= scaledImageOffsetXMin*widthRatiow;
			final float originalImageOffsetXMax	= scaledImageOffsetXMax*widthRatiow;
			final float originalImageOffsetYMin	= scaledImageOffsetYMin*heightRatiow;
			final float originalImageOffsetYMax	= scaledImageOffsetYMax*heightRatiow;
			
			RectF dst = new RectF(originalImageOffsetXMin, originalImageOffsetYMin, originalImageOffsetXMax, originalImageOffsetYMax);
			
			
			// save and restore keep each sticker's rotation from carrying over to the next one.
			canvas.save();
			final float dx = (originalImageOffsetXMax + originalImageOffsetXMin)/2;
			final float dy = (originalImageOffsetYMax + originalImageOffsetYMin)/2;
			canvas.translate(dx, dy);
			// getRotation is in radians; multiplying by 180/π gives the degrees Canvas.rotate
			// expects, so π/2 becomes 90. Rotation is about the center of dst because of the two
			// translations around it.
			canvas.rotate(image.getRotation()*180/(float)Math.PI);
			canvas.translate(-dx, -dy);
			canvas.drawBitmap(image.getBitmap(), null, dst, image.getPaint());
			canvas.restore();
		}
		
		return bitmap;
	}
	
	/**
	 * Builds the closed outline for the current shape mode inside bounds, which are already in
	 * bitmap pixels. Freeform matches no branch and gets an empty path.
	 */
	private Path drawShapes(final RectF bounds) {
		Path mPath			= new Path();
		final Rect mDrawRect	= new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		
		// The heart is drawn on a 130x120 design grid scaled to the rectangle. Example: a 260x240
		// rectangle gives wScale 2 and hScale 2, so the start point (65,20) lands at left+130,
		// top+40.
		if (current_cut_mode == CUTMODE.HEART) {
			final int width		= mDrawRect.width();
			final int height	= mDrawRect.height();
			
			final float W		= 130;
			final float H		= 120;
			
			final float wScale		= (width*1.0f)/W*1.0f;
			final float hScale		= (height*1.0f)/H*1.0f;
			
			float x	= mDrawRect.left +	65*wScale;
			float y	= mDrawRect.top	 +  20*hScale;

			// The path starts at the top notch; six cubic curves go around the left lobe, down to
			// the tip at (65,120), up the right lobe and back to the notch.
			mPath.moveTo(x, y);

			float x1, y1, x2, y2, x3, y3;

			x1	= mDrawRect.left	+ 	65*wScale;
			y1	= mDrawRect.top 	+  	17*hScale;
			x2	= mDrawRect.left	+ 	60*wScale;
			y2	= mDrawRect.top		+  	5*hScale;
			x3	= mDrawRect.left	+  	45*wScale;
			y3	= mDrawRect.top		+  	5*hScale;
			
			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1	= mDrawRect.left	+  	0*wScale;
			y1	= mDrawRect.top		+  	5*hScale;
			x2	= mDrawRect.left	+  	0*wScale;
			y2	= mDrawRect.top		+  	42.5f*hScale;
			x3	= mDrawRect.left	+  	0*wScale;
			y3	= mDrawRect.top		+  	42.5f*hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1	= mDrawRect.left	+  	0*wScale;
			y1	= mDrawRect.top		+  	80f*hScale;
			x2	= mDrawRect.left	+  	20f*wScale;
			y2	= mDrawRect.top		+  	102f*hScale;
			x3	= mDrawRect.left	+  	65f*wScale;
			y3	= mDrawRect.top		+  	120f*hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1	= mDrawRect.left	+  	110f*wScale;
			y1	= mDrawRect.top		+  	102f*hScale;
			x2	= mDrawRect.left	+  	130f*wScale;
			y2	= mDrawRect.top		+  	80f*hScale;
			x3	= mDrawRect.left	+  	130f*wScale;
			y3	= mDrawRect.top		+  	42.5f*hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1	= mDrawRect.left	+  	130f*wScale;
			y1	= mDrawRect.top		+  	42.5f*hScale;
			x2	= mDrawRect.left	+  	130f*wScale;
			y2	= mDrawRect.top		+  	5f*hScale;
			x3	= mDrawRect.left	+  	90f*wScale;
			y3	= mDrawRect.top		+  	5f*hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1	= mDrawRect.left	+  	75f*wScale;
			y1	= mDrawRect.top		+  	5f*hScale;
			x2	= mDrawRect.left	+  	65f*wScale;
			y2	= mDrawRect.top		+  	17f*hScale;
			x3	= mDrawRect.left	+  	65f*wScale;
			y3	= mDrawRect.top		+  	20f*hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			mPath.close();
		}
		
		else if (current_cut_mode == CUTMODE.STAR) {
			final int width	 = mDrawRect.width();
			final int height = mDrawRect.height();
			
			// The star fits a square whose side is the shorter edge of the rectangle, with its top
			// point at the horizontal center of the top edge.
			final int wall	= Math.min(width, height);
			
			// Example for wall 100: bigA = 100 * tan 18° ≈ 32.5 and bigHypot = 100 / cos 18° ≈
			// 105.1, so the bottom points sit about 32 either side of center, 100 below the top.
			final double bigHypot	= wall/Math.cos(Math.toRadians(STAR_ANGLE_HALF));
			
			final double bigB		= wall;
			final double bigA		= wall*Math.tan(Math.toRadians(STAR_ANGLE_HALF));
			
			// With wall 100 the divisor is 2 + 2 * cos 72° ≈ 2.618, so littleHypot ≈ 40.2, littleA
			// ≈ 12.4 and littleB ≈ 38.2; the arm tips then sit about 50 either side of center, 38
			// below the top.
			final double littleHypot	= bigHypot/(2+Math.cos(Math.toRadians(STAR_OPP_ANGLE))+Math.cos(Math.toRadians(STAR_OPP_ANGLE)));
			
			final double littleA = littleHypot*Math.cos(Math.toRadians(STAR_OPP_ANGLE));
			final double littleB = littleHypot*Math.sin(Math.toRadians(STAR_OPP_ANGLE));
			
			final int topXPoint	= mDrawRect.left + width/2;
			final int topYPoint	= mDrawRect.top;
			
			// The line order top, bottom right, left arm, right arm, bottom left, top draws the
			// star as one crossing outline.
			mPath.moveTo(topXPoint, topYPoint);
			mPath.lineTo((int)(topXPoint + bigA), (int)(topYPoint + bigB));
			mPath.lineTo((int)(topXPoint - littleA - littleB), (int)(topYPoint + littleB));
			mPath.lineTo((int)(topXPoint + littleA + littleB), (int)(topYPoint + littleB));
			mPath.lineTo((int)(topXPoint - bigA), (int)(topYPoint + bigB));
			mPath.lineTo(topXPoint, topYPoint);
			mPath.close();
		}
		
		else if(current_cut_mode == CUTMODE.CIRCLE){
			float width		= mDrawRect.width();
			float height	= mDrawRect.height();
			// The radius is half the width, so a rectangle taller than it is wide still gives a
			// circle sized by its width.
			mPath.addCircle(mDrawRect.left + width/2, mDrawRect.top + height/2, width/2, Path.Direction.CW);
		}
		
		else if (current_cut_mode == CUTMODE.SQUARE) 
		{
			mPath.addRect(new RectF(mDrawRect), Path.Direction.CW);
		}
		
		return mPath;
	}

	/**
	 * Flattens the stickers and writes the result in the background between a progress dialog and
	 * a result toast.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			if(pd == null) {
				pd = new ProgressDialog(StickerActivity.this);
				pd.setTitle("Please Wait");
				pd.setMessage("Save process in progress....");
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// AddStickers reads mView from this background thread while the view is still on
			// screen.
			Bitmap original = AddStickers();
			
			saveOutput(original);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissal happens on the UI thread; nulling pd lets the next save create a fresh
			// dialog.
			if(pd != null) {
				pd.dismiss();
				pd = null;
			}
			
			// The saved message is shown only when saveOutput recorded a written file.
			if (finalImagePath != null) {
				Toast.makeText(StickerActivity.this, "Photo Saved. Can be viewed from \"Your Creations\" anytime.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(StickerActivity.this, "Photo could not be saved.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Remembers the tapped sticker and asks for confirmation; nothing is deleted until
	 * onDialogDeleteClick runs.
	 */
	@Override
	public void onDoubleTapListener(BitmapSticker img, TouchHandler.TouchState touchPoint) {

		mCurrentObject = img;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ConfirmDialogFragment.newInstance().show(ft, "dialog");
	}
	
	/**
	 * Deletes the sticker saved by the last double tap.
	 */
	@Override
	public void onDialogDeleteClick() {
		mView.delete(mCurrentObject);
	}
	
	/**
	 * Pauses the ad before the activity pauses, and resume below runs after super, so the ad only
	 * runs while the activity is in the foreground.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
	  		adView.pause();
	  	}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
	  		adView.resume();
	  	}
	}
	
	@Override
	public void onDestroy() {
	  	// Destroys the ad view before the activity is torn down.
	  	if (adView != null) {
			adView.destroy();
		}
	  	super.onDestroy();
	}
}
