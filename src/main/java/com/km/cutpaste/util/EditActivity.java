/*
 * Shows a picture, lets the user cut out a traced region, and writes the result back over the file
 * it came from. The file path arrives as the "editimagepath" intent extra and is loaded into the
 * StickerView. When the view reports a finished trace, the touch points are mapped from screen to
 * bitmap coordinates and joined into a smoothed Path. The pixels inside that path are then
 * cleared. The Done and Save buttons start BackgroundTask, which saves the view's bitmap as a PNG
 * to currentImageUrl. On success the task closes the activity; on failure it shows a toast.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import app.image.ImageUtils;
import media.ImageFile;

public class EditActivity extends Activity implements StickerView.ActionListener,View.OnClickListener {
	private StickerView mView;
	private ImageButton mImgBtnDone;
	private ImageButton mImgBtnPaste;
	private ImageButton mImgBtnSave;
	RelativeLayout mLayoutPaste;
	private LinearLayout containerCategory;
	/**
	 * Destination of every save. It is set by showCutPicture or by a paste-list tap, and
	 * saveOutput overwrites that file.
	 */
	protected String currentImageUrl;
	/**
	 * Full display size in pixels. The coordinate conversions use it as the size the bitmap is
	 * shown at.
	 */
	private Point screen;
	private boolean iscut=true;
	private boolean isPasteListShown=false;
	private RelativeLayout relativeLayoutActivityStickerInfo;
    private TextView textViewActivityStickerInfoSticker;
    public ProgressDialog pd;
    AdView adView = null;
    /**
     * Written by saveOutput on the background thread and read by onPostExecute on the UI thread,
     * hence volatile.
     */
    private volatile boolean mSaved = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_sticker);
		adView= (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		//Vraci skutetnou velikost displeje
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screen=getDisplaySize(display);

		mView = (StickerView)findViewById(R.id.sticker);
		
		getIntent().getExtras();
		// The buttons and message below depend on the same flag, so the view mode and the toolbar
		// stay in step.
		mView.setMode(iscut);
		mView.setOnActionListener(this);


		mImgBtnDone = (ImageButton)findViewById(R.id.imageButtonIcDone);
		mImgBtnSave= (ImageButton)findViewById(R.id.imageButtonIcSave);
		mImgBtnPaste= (ImageButton)findViewById(R.id.imageButtonIcPaste);
		mLayoutPaste = (RelativeLayout) findViewById(R.id.layoutPasteList);
		containerCategory=(LinearLayout)findViewById(R.id.containerCategory);
		relativeLayoutActivityStickerInfo=(RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		textViewActivityStickerInfoSticker=(TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		if(iscut){
			mImgBtnDone.setVisibility(View.VISIBLE);
			mLayoutPaste.setVisibility(View.VISIBLE);
			mImgBtnPaste.setVisibility(View.GONE);
			mImgBtnSave.setVisibility(View.GONE);
			textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_2_cut_message));
		}
		else{
			textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_paste_message));
			mImgBtnDone.setVisibility(View.GONE);
			mImgBtnPaste.setVisibility(View.VISIBLE);
			mImgBtnSave.setVisibility(View.VISIBLE);
		}
		
		Intent intent = getIntent();
		// Without a path there is nothing to edit, so the activity shows a toast and closes at
		// once.
		if (intent != null && intent.getStringExtra("editimagepath")!=null) {
			
            showCutPicture(intent.getStringExtra("editimagepath"));
		}
		else{
			Toast.makeText(EditActivity.this, "No Cut Photo to Edit. Please select a Cut Photo.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
	@Override
	public void onDoubleTapListener(BitmapSticker img, TouchHandler.TouchState touchPoint) {
		
	}
	@Override
	public void onCutActionListener(RectF bounds, Path mPath, ArrayList<PointF> mPoint) {
		// A cut needs a loaded bitmap. Otherwise the user only gets a toast and nothing changes.
		if(mView.getBitmap() !=null){
			Path path = new Path();

			    
			//Method to convert lstPoints To Image Coordinate      
			counvertToImageCordinate(mPoint);
			
			//Creating Custom path
			for( int i=0 ; i<mPoint.size() ; i++ )
			{
			    if ( i==0 )
			    {
			        path.moveTo(mPoint.get(i).x, mPoint.get(i).y);
			    }
			    else if ( i==mPoint.size()-1 )
			    {
			        path.lineTo(mPoint.get(i).x, mPoint.get(i).y);
			    }
			    else
			    {
			        path.quadTo(mPoint.get(i-1).x, mPoint.get(i-1).y,(mPoint.get(i-1).x + mPoint.get(i).x)/2,(mPoint.get(i-1).y + mPoint.get(i).y)/2);
			    }
			}

			//Cut and Save file here
				cutAndSave(bounds,path);
		}
		else{
			Toast.makeText(EditActivity.this, "You need to select a Photo first.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Rewrites each point in place from view to bitmap coordinates. It removes the gap offset,
	 * then scales by the bitmap size over the displayed area less the gap on both sides. Example:
	 * screen 1080x1920, gap left 40 and top 60 give an area of 1000x1800. For a 2000x3600 bitmap
	 * both scales are 2, so the touch (140,260) becomes (100,200) and then (200,400).
	 */
	private void counvertToImageCordinate(ArrayList<PointF> mPoint)
	{
	    

	    for (PointF pointF : mPoint)
	    {
	        float original_width = mView.getBitmap().getWidth();
	        float original_height = mView.getBitmap().getHeight();

	        float displayed_width = screen.x;
	        float displayed_height = screen.y;
	        float heightRatio=(original_height*1.0f/displayed_height*1.0f);
			float weidthRatio=(original_width*1.0f/displayed_width*1.0f);

	        
	        float intrisict_width = mView.getBitmap().getWidth();
	                
	        float intrisict_height = mView.getBitmap().getHeight();
	        
	        float desired_width = (int) (displayed_width - 2*mView.gapRect.left);
	        float desired_height = (int) (displayed_height - 2*mView.gapRect.top);
	        
	        float scale_height = intrisict_height*1.0f/desired_height*1.0f;
	        float scale_width = intrisict_width*1.0f/ desired_width*1.0f;
	        
	        float x1 = (pointF.x - mView.gapRect.left);
	        float y1 = (pointF.y - mView.gapRect.top);
	        
	        
	        float sub_x = x1*scale_width;
	        float sub_y = y1*scale_height;
	        
	        pointF.x = sub_x;
	        pointF.y = sub_y;
	        
	    }
	}

	/**
	 * Draws on a mutable ARGB_8888 copy so the view's current bitmap is not drawn on. With the
	 * clip replaced by the path, drawColor(0, SRC) sets every pixel inside the path to fully
	 * transparent. The copy then becomes the view's bitmap.
	 */
	private void cutAndSave(RectF bound,Path path){
		Bitmap bitmap=mView.getBitmap();
		Bitmap bitmapResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas( bitmapResult );
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.clipPath( path, Region.Op.REPLACE );
			canvas.drawColor( 0, PorterDuff.Mode.SRC );
		mView.setBitmap(bitmapResult);
	}

	/**
	 * Writes the PNG to a ".tmp" file next to the target first. Only if compress reports success
	 * is the temp file renamed over the target. mSaved is true only when both steps succeed; a
	 * failed write deletes the temp file.
	 */
	private void saveOutput(Bitmap result) {
		File f = new File(currentImageUrl);
		File tmp = new File(currentImageUrl + ".tmp");
		mSaved = false;
		Uri output_Cut_Uri=Uri.fromFile( tmp );
		if (output_Cut_Uri != null) {
			OutputStream outputStream = null;
			boolean written = false;
			try {
				outputStream = getContentResolver().openOutputStream(output_Cut_Uri);
				if (outputStream != null) {
					written = result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + output_Cut_Uri, ex);
			} finally {
				// Closes the stream on every path, including after an IOException, before the
				// rename is attempted.
				ImageUtils.closeQuietly(outputStream);
			}
			if (written) {
				mSaved = tmp.renameTo(f);
			} else {
				tmp.delete();
			}
		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonIcDone:
			// Done and Save run the same background save of the view's current bitmap.
			new BackgroundTask().execute();
			break;
		case R.id.imageButtonIcSave:
			new BackgroundTask().execute();
			break;
		case R.id.imageButtonIcPaste:			
			// The paste button toggles the list, and isPasteListShown tracks the state so a second
			// tap hides it.
			if (isPasteListShown)
            {
                mLayoutPaste.setVisibility(View.GONE);
                isPasteListShown = false;
            }
            else
            {
                mLayoutPaste.setVisibility(View.VISIBLE);
                isPasteListShown = true;
            }
			break;
		case R.id.imageButtonActivityStickerCloseNotification:			
			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	class BackgroundTask extends AsyncTask<Void, Void, Void> {
		
		@Override
        protected void onPreExecute()
        {
			// The dialog is created and shown only while pd is still null.
			if (pd == null)
            {
                pd = new ProgressDialog(EditActivity.this);
                pd.setTitle("Please Wait");
                pd.setMessage("Save process in progress....");
                pd.show();
            }           
        }
        @Override
        protected Void doInBackground(Void... params)
        {
        	Bitmap result=mView.getBitmap();
			saveOutput(result);
        	return null;
        }
         
        @Override
        protected void onPostExecute(Void resultStr)
        {
        	if (pd != null)
                pd.dismiss();

            // On failure the activity stays open so the user can try again. Only a successful save
            // closes it.
            if (!mSaved) {
                Toast.makeText(EditActivity.this, "Could not save the photo.", Toast.LENGTH_LONG).show();
                return;
            }
            finish();            
        }
    }
	
	/**
	 * Adds one item per image to the paste list, tagged with the file path; the item's id is its
	 * index. Tapping an item loads the image at screen size into the view and makes that path the
	 * save target. The icon itself is loaded at 200x200.
	 */
	private void populatePasteList(ArrayList<ImageFile> mList) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		for (int i = 0; i < mList.size(); i++) {
			RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);
			icon.setId(i);
			icon.setTag(mList.get(i).getPath());
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ThumbnailLoader mloader = new ThumbnailLoader(EditActivity.this, screen.x, screen.y);
					mLayoutPaste.setVisibility(View.GONE);
					isPasteListShown = false;
						
					String url = (String) v.getTag();

					currentImageUrl=url;
					
					if (!TextUtils.isEmpty(url)) {
						Bitmap bitmap = mloader.getBitmap(url,true);
						
						getResources();
						
						mView.setBitmap(bitmap);
						mView.invalidate();		
						
						textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_cut_message));
						textViewActivityStickerInfoSticker.invalidate();						
					}
				}
			});

			ThumbnailLoader mloader = new ThumbnailLoader(this,200,200);
			
			ImageView imgIcon = (ImageView) icon.findViewById(R.id.imageViewCategoryIcon);
			imgIcon.setImageBitmap(mloader.getBitmap(mList.get(i).getPath(), true));
			containerCategory.addView(icon);
		}
	}

	
	

	/**
	 * Loads the image at screen size into the view and resets the paste list to hidden.
	 * currentImageUrl is set before the emptiness check, so an empty url still becomes the save
	 * target.
	 */
	private void showCutPicture(final String url) {			

		ThumbnailLoader mloader = new ThumbnailLoader(EditActivity.this, screen.x, screen.y);
		mLayoutPaste.setVisibility(View.GONE);
		isPasteListShown = false;

		currentImageUrl=url;
			
		if (!TextUtils.isEmpty(url)) {
			
			Bitmap bitmap = mloader.getBitmap(url,true);
			
			getResources();
			
			mView.setBitmap(bitmap);
			mView.invalidate();		
			
			textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_cut_message));
			textViewActivityStickerInfoSticker.invalidate();						
		}
	}
	
	/**
	 * Flattens every sticker onto a copy of the base bitmap. Each sticker's screen rectangle is
	 * mapped to bitmap coordinates with the same scales as counvertToImageCordinate. The canvas is
	 * rotated about the rectangle's centre, turning radians into degrees (1.5708 gives 90), and
	 * then the sticker is drawn. save and restore keep one sticker's rotation from carrying into
	 * the next.
	 */
	public Bitmap AddStickers() {
		Bitmap bitmap = mView.getBitmap();
		Bitmap bitmapResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		ArrayList<BitmapSticker> images = mView.getImages();
		Canvas canvas = new Canvas(bitmapResult);
		
		float displayed_width = screen.x;
        float displayed_height = screen.y;

        float original_width = bitmap.getHeight();
        float original_height = bitmap.getWidth();

        float heightRatio=(original_width*1.0f/displayed_height*1.0f);
		float weidthRatio=(original_height*1.0f/displayed_width*1.0f);
		
        float intrisict_width = bitmap.getWidth();
                
        float intrisict_height = bitmap.getHeight();
        
        float desired_width = (int) (displayed_width - 2*mView.gapRect.left);
        float desired_height = (int) (displayed_height - 2*mView.gapRect.top);
        
        float scale_height = intrisict_height*1.0f/desired_height*1.0f;
        float scale_width = intrisict_width*1.0f/ desired_width*1.0f;
		
		for (BitmapSticker image : images)
		{
			float x1 = image.getLeft() - mView.gapRect.left;
			float x2 = image.getRight() - mView.gapRect.right;
			float y1 = image.getTop() - mView.gapRect.top;
			float y2 = image.getBottom() - mView.gapRect.bottom;
			
			x1 = x1*scale_width;
			x2 = x2*scale_width;
			y1 = y1*scale_height;
			y2 = y2*scale_height;
			
			RectF dst = new RectF(x1, y1, x2, y2);
            canvas.save();
            canvas.rotate(image.getRotation() * 180 / 3.141592653f, ((x2+x1)/2), ((y2+y1)/2));
			canvas.drawBitmap(image.getBitmap(), null, dst, image.getPaint());
			canvas.restore();
		}
		return bitmapResult;
	}
	
	@Override
    public void onPause() {
        // The ad view is paused before the activity pauses, resumed after it resumes, and
        // destroyed before it is torn down.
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
