/*
 * Lets the user erase parts of a shared, static image in one of three ways: finger strokes, a tap
 * that runs a native region remover, or a native clean-up pass. A separate zoom mode pans, pinches
 * and rotates the view. In draw mode, touches build a Path in view coordinates. On finger up the
 * stroke is mapped back through the current pan, rotation and zoom and baked into a new bitmap,
 * which becomes the shown image, is mirrored into the static holders in AppPaths and
 * FlipBitmapHolder, and is pushed to an ImageHistory for undo and redo. onDraw paints the working
 * bitmap under the same transform and then draws the original picture with SRC_IN, so it shows
 * only where pixels remain, while a loupe magnifies the area under the finger during a stroke.
 */
package com.km.cutpaste.advanceedit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.util.R;

import app.image.loader.AppPreferences;
import app.image.ImageHistory;
import app.bitmap.BitmapUtils;
import flip.FlipBitmapHolder;
import gesture.GestureEndListener;
import gesture.RotationGestureDetector;
import gesture.ScaleGestureDetector2;
import segmentation.AppPaths;
import ui.drawing.PaintedPath;

import java.util.ArrayList;

/**
 * Acts as the listener for its own rotation and scale detectors, which change gestureRotation and
 * zoom only while zoomMode is on.
 */
public class EraseView extends View implements
		RotationGestureDetector.RotationListener,
		ScaleGestureDetector2.ScaleListener {
	/**
	 * The stroke in progress, in raw view coordinates; finishStroke stores it and swaps in a fresh
	 * Path.
	 */
	private Path currentPath;
	/**
	 * The same stroke in loupe scale (bitmap point times 2 × zoom), so drawLoupe can centre it on
	 * the finger; it is reset at each new stroke.
	 */
	private Path loupePath;
	private float lastX, lastY;
	private Paint strokePaint;
	private float scale;
	/**
	 * Brush width in screen pixels; baked strokes use brushSize / zoom, so 50 at zoom 2 erases a
	 * 25-pixel band of the bitmap.
	 */
	private int brushSize = 50;
	private Bitmap originalBitmap,transparentTile;

	/**
	 * Static, so every EraseView shares it and it outlives any single view; undo, redo, both async
	 * tasks and each finished stroke replace it with another bitmap.
	 */
	private static Bitmap effectBitmap;
	/**
	 * finishStroke bakes and then clears this list, so between strokes it holds at most the one
	 * stroke being finished.
	 */
	private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();
	private int strokeMode = 0;
	private Rect destRect, magnifierRect, loupeLocalRect, magnifierSrcRect;
	private float touchX;
	private float touchY;
	private boolean leftSide = true;
	public boolean zoomMode = false, unusedFlag = false;
	private boolean effectMode = false;
	private float zoom = 1.0f;
	/**
	 * gestureRotation is the angle of the rotate gesture in progress; each zoom-mode ACTION_UP
	 * adds it into baseRotation and resets it.
	 */
	private float baseRotation = 0, gestureRotation = 0;
	/**
	 * The touch point mapped into bitmap coordinates by getExactTouchPoint; it is the centre of
	 * the loupe's source square.
	 */
	private float exactX, exactY;
	/**
	 * Pan in screen pixels, applied before zoom and rotation in onDraw.
	 */
	private float offsetX = 0, offsetY = 0;
	private Paint fillPaint, magnifierPaint;
	Paint srcInPaint;
	private Bitmap glassBitmap, magnifierBitmap;
	private Canvas loupeCanvas;
	/**
	 * True during a stroke only when the magnifier preference is on; it gates the loupe in onDraw.
	 */
	private boolean drawing = false;
	private boolean edited = false;
	boolean maskVisible;
	/**
	 * Fixed at 1 in this class; it multiplies the loupe's source size and divides the loupe brush
	 * width.
	 */
	private float loupeZoom = 1.0f;
	private RotationGestureDetector rotateDetector;
	private ScaleGestureDetector2 scaleDetector;
	int pointerCount = 0;
	private float lastTouchX = 0, lastTouchY = 0;
	public boolean autoMode = false;
    private float deltaX=0,deltaY=0;
	/**
	 * Panning applies only while this is true; the pinch and rotate callbacks clear it, so a
	 * leftover one-finger move does not jump the image before the next ACTION_DOWN.
	 */
	private boolean touching = false;
    private OnRemoverCompleteListener autoRemoverListener;
    private Context context;
    /**
     * Passed unchanged to the native remover in AutoRemoveTask.
     */
    private float tolerance;
    private boolean previewOn;
    private Paint overlayPaint;  
    private ImageHistory history;
    private Paint screenPaint;
    private int screenWidth;
    private GestureEndListener loadListener;
    
	/**
	 * Every constructor runs init before creating the detectors; init reads only the context and
	 * display metrics, since the view has no size yet.
	 */
	public EraseView(Context context) {
		super(context);
		this.context=context;
		init(context);
		rotateDetector = new RotationGestureDetector(this);
		scaleDetector = new ScaleGestureDetector2(this);
	}

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init(context);
		rotateDetector = new RotationGestureDetector(this);
		scaleDetector = new ScaleGestureDetector2(this);
	}

	public EraseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init(context);
		rotateDetector = new RotationGestureDetector(this);
		scaleDetector = new ScaleGestureDetector2(this);
	}

	public boolean isEdited() {
		return edited;
	}

	public boolean isEffectMode() {
		return effectMode;
	}

	public boolean isZoomMode() {
		return zoomMode;
	}

	/**
	 * The size value becomes the mode argument of the native clean-up call, which runs off the UI
	 * thread behind a non-cancelable spinner.
	 */
	public void startCleanUp(int size) {
		new CleanUpTask(size).execute();
	}
    
	/**
	 * A redone snapshot becomes the working bitmap, and both static mirrors are pointed at that
	 * same object; the view is redrawn even if the history returned null.
	 */
	public void redo() {
		if (history.canRedo()) {
			Bitmap retrieved = history.redo();
			if (retrieved != null) {
				effectBitmap = retrieved;
				AppPaths.cachedBitmap = effectBitmap;
				FlipBitmapHolder.flippedBitmap=effectBitmap;
				System.gc();
			}
			invalidate();
		}
	}

	/**
	 * Same as redo, but stepping back through the history.
	 */
	public void undo() {
		if (history.canUndo()) {
			Bitmap retrieved = history.undo();
			if (retrieved != null) {
				effectBitmap = retrieved;
				AppPaths.cachedBitmap = effectBitmap;
				FlipBitmapHolder.flippedBitmap=effectBitmap;
				System.gc();
			}
			invalidate();
		}
	}

	/**
	 * Empties the history, then recycles and nulls the working bitmap and every static mirror;
	 * onDraw then draws nothing until setBitmaps or setEffectBitmap supplies a new bitmap.
	 */
	public void recycleBitmaps() {
		history.clearAll();
		if (effectBitmap != null && !effectBitmap.isRecycled()) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
		if (AppPaths.cachedBitmap != null) {
			AppPaths.cachedBitmap.recycle();
			AppPaths.cachedBitmap = null;
		}
		if (AppPaths.secondaryBitmap != null) {
			AppPaths.secondaryBitmap.recycle();
			AppPaths.secondaryBitmap = null;
		}
		if(FlipBitmapHolder.flippedBitmap!=null){
			FlipBitmapHolder.flippedBitmap.recycle();
			FlipBitmapHolder.flippedBitmap=null;
		}
		System.gc();
	}

	public void clearStrokes() {
		currentPath.reset();
		strokes.clear();
	}
    
	/**
	 * Both bitmaps are sized against getWidth and getHeight, so this must run after layout has
	 * given the view a size. computeDestRect reads the original before it is resized, which works
	 * because it uses only the aspect ratio. Both AppPaths references end on the same fitted
	 * bitmap, and that bitmap is pushed as a history entry.
	 */
	public void setBitmaps(Bitmap effectBmp, Bitmap originalBmp) {
		if (effectBmp == null)
			return;
		effectBitmap = effectBmp;
		effectBitmap = BitmapUtils.fitBitmap(effectBmp, getWidth(), getHeight());
		if (originalBmp != null) {
			originalBitmap = originalBmp;
			computeDestRect();
			originalBitmap = BitmapUtils.fitBitmap(originalBitmap, getWidth(), getHeight());
		}
		computeFitScale();		
		AppPaths.cachedBitmap = AppPaths.secondaryBitmap = effectBitmap;
		history.push(effectBitmap);
		invalidate();
	}

	/**
	 * Adds a straight segment per move event; no smoothing is applied.
	 */
	private void continueStroke(float x, float y) {
		currentPath.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * loupePath is reset so the loupe trail shows only this stroke.
	 */
	private void startStroke(float x, float y) {

		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
		loupePath.reset();
	}

	/**
	 * currentPath is replaced before the bitmaps are built, so only the stored stroke is baked and
	 * the later draws of currentPath draw an empty path. The flipped copy is rebuilt only if one
	 * already exists. The new working bitmap goes to history, and the list is emptied so the
	 * stroke is not baked again by the next finishStroke.
	 */
	private void finishStroke() {
		currentPath.lineTo(lastX, lastY);
		strokes.add(new PaintedPath(currentPath, brushSize, strokeMode, strokePaint));
		currentPath = new Path();
		effectBitmap = getErasedBitmap();
		AppPaths.cachedBitmap = getOrignalErasedBitmap();
		if(FlipBitmapHolder.flippedBitmap!=null){
			FlipBitmapHolder.flippedBitmap=getFlipedErasedBitmap();
		}
		System.gc();
		history.push(effectBitmap);		
		strokes.clear();
		invalidate();
        loupePath.reset();		
	}


	
	// Maps the current touch point back into unrotated, unzoomed bitmap coordinates.
	private void getExactTouchPoint() {
		exactX = touchX  - offsetX;
		exactY = touchY  - offsetY;
		Matrix matrix = new Matrix();
		// Undoes onDraw in reverse order: pan first, then rotation by 360 minus the total angle,
		// then scale by 1 / zoom, all about the view centre. Example: a 1000×1000 view at zoom 2
		// with no pan or rotation maps touch (700, 500) to (600, 500), which onDraw shows at 500 +
		// 2 × 100 = 700.
		matrix.postRotate(360-(baseRotation + gestureRotation), getWidth() / 2, getHeight() / 2);
		matrix.postScale((1 / zoom), (1 / zoom), getWidth() / 2, getHeight() / 2);
		float[] arr = {exactX,exactY};
		matrix.mapPoints(arr);
		exactX = arr[0];
		exactY = arr[1];
	}

	/**
	 * Fits the original's aspect ratio to the view width, or to the height if that would be too
	 * tall, and centres the result. Example: a 1000×500 original in a 1080×1920 view has ratio 2,
	 * height 540, top (1920 − 540) / 2 = 690, giving (0, 690, 1080, 1230).
	 */
	private void computeDestRect() {
	    float scaleX=originalBitmap.getWidth()*1.0f;
	    float scaleY=originalBitmap.getHeight()*1.0f;
	    float scaleFactor =scaleX/scaleY*1.0f;
        
	    float scaledHeight=getWidth()*1.0f/scaleFactor*1.0f;
	    float  scaledWidth=getWidth();
	    RectF rect = new RectF();
	    rect.top=(getHeight()-scaledHeight)/2.0f;
	    rect.bottom=(getHeight()-scaledHeight)/2.0f;
	    rect.left=0;
	    rect.right=0;
        if(scaledHeight>getHeight()*1.0f){
        	scaledHeight=getHeight();
        	scaledWidth=getHeight()*1.0f*scaleFactor;
        	rect.left=(getWidth()-scaledWidth)/2.0f;
            rect.right=(getWidth()-scaledWidth)/2.0f;
        	rect.top=0;
            rect.bottom=0;
        }
        destRect=(new Rect((int)rect.left,(int)rect.top,(int)(rect.left+scaledWidth),(int)(rect.top+scaledHeight)));
	}
	
	/**
	 * Only a bitmap smaller than the view in both directions is zoomed up. Example: 500×400 in
	 * 1000×1000 gives a width factor of 2 and a height of 800 ≤ 1000, so zoom is 2; the detector
	 * is seeded so a later pinch continues from that scale.
	 */
	private void computeFitScale() {
		if(effectBitmap.getWidth()<getWidth()&&effectBitmap.getHeight()<getHeight()){
	    float vewWidth=getWidth()*1.0f;
	    float viewHeight=getHeight()*1.0f;
	    float bBitmapWidth=effectBitmap.getWidth()*1.0f;
	    float bBitmaphWidth=effectBitmap.getHeight()*1.0f;
	    float factorWidth=vewWidth/bBitmapWidth;
	    float factorHeight=viewHeight/bBitmaphWidth;
	    float newHeight=bBitmaphWidth*factorWidth*1.0f;
	    if(newHeight<=viewHeight){
	    	zoom=factorWidth; 
	    }else{
	    	zoom=factorHeight; 
	    }
	    scaleDetector.setScaleFactor(zoom);
		}
	}

	public float getScale() {
		return scale;
	}

	public void setBrushSize(int size) {
		this.brushSize = size;
	}

	public Rect getDestRect() {
		return destRect;
	}

	/**
	 * Recycles the static working bitmap without nulling it, so later draws skip it through their
	 * isRecycled checks; the two AppPaths mirrors are recycled and nulled.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (effectBitmap != null)
			effectBitmap.recycle();
		if (AppPaths.cachedBitmap != null) {
			AppPaths.cachedBitmap.recycle();
			AppPaths.cachedBitmap=null;
		}
		if(AppPaths.secondaryBitmap!=null){
			AppPaths.secondaryBitmap.recycle();
			AppPaths.secondaryBitmap=null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		
		Resources resources = context.getApplicationContext().getResources();

	    DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		 history=new ImageHistory(getContext());
		this.context=context;
		currentPath = new Path();
		loupePath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(brushSize);
		// CLEAR with a transparent colour makes strokes erase pixels rather than paint them;
		// setMaskVisible switches this.
		strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		strokePaint.setColor(Color.TRANSPARENT);
		setMaskVisible(false);
		// A software layer gives the view its own pixel buffer, so CLEAR strokes and SRC_IN draws
		// in onDraw blend with what this view has already drawn.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);
		glassBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.glass);
		magnifierSrcRect = new Rect();
		// The square loupe is 20 px narrower than half the screen width. It starts at (0, 0), and
		// drawLoupe treats left == 0 as not yet placed.
		magnifierRect = new Rect(0, 0, screenWidth / 2 - 20, screenWidth / 2 - 20);

		loupeLocalRect = new Rect(0, 0, magnifierRect.width(),
				magnifierRect.height());
		magnifierBitmap = Bitmap.createBitmap(magnifierRect.width(),
				magnifierRect.height(), Bitmap.Config.ARGB_8888);
		loupeCanvas = new Canvas(magnifierBitmap);
		transparentTile=BitmapFactory.decodeResource(getResources(), R.drawable.tr_tile);
		previewOn = AppPreferences.isBgPreview(context);
		magnifierPaint = new Paint();
		// Backdrop behind the loupe, seen through erased pixels: the tiled transparentTile when
		// preview is on, otherwise the edit background colour.
		if(previewOn&&transparentTile!=null){
		magnifierPaint.setShader(new BitmapShader(transparentTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}else{
		magnifierPaint.setColor(AppPreferences.getBgColorEdit(getContext()));
		}
		srcInPaint=new Paint();
		srcInPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		overlayPaint=new Paint();
		// The faint original drawn under the working bitmap in zoom mode.
		overlayPaint.setAlpha(110);
		previewOn = AppPreferences.isBgPreview(context);
		screenPaint=new Paint();
		// SCREEN at alpha 110 brightens the preview pass of the original beneath the SRC_IN pass.
		screenPaint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		screenPaint.setAlpha(110);
	 
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public void setEffectMode(boolean effectMode) {
		this.effectMode = effectMode;
	}

	/**
	 * The detector's factor replaces zoom outright, so it carries the running scale that
	 * computeFitScale seeded.
	 */
	@Override
	public void onScaleChanged(ScaleGestureDetector2 detector) {
		if (isZoomMode()) {
			applyZoom(detector.getScaleFactor());
			invalidate();
		}
	}

	/**
	 * The detector's angle is relative to the start of this gesture; ACTION_UP in onTouchEvent
	 * adds it into baseRotation.
	 */
	@Override
	public void onRotationChanged(RotationGestureDetector mRotationDetector) {

		if (isZoomMode()) {
			touching=false;
			gestureRotation = mRotationDetector.getRotation();
			invalidate();
		}
	}

	/**
	 * Builds a new view-sized ARGB_4444 bitmap from the working bitmap plus the pending strokes.
	 * Each path goes through transformPath into bitmap space, which alters that Path object, and
	 * is drawn with the brush width divided by zoom. Only baseRotation is used, since each
	 * zoom-mode ACTION_UP resets gestureRotation to zero. With the mask visible, the strokes are
	 * grey and the original is laid over them with SRC_IN.
	 */
	public Bitmap getErasedBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		if(!effectBitmap.isRecycled())
			canvas.drawBitmap(effectBitmap, 0, 0, null);
		for (PaintedPath pp : strokes) {

			Path path = pp.getPath();
			strokePaint.setStrokeWidth(pp.getStrokeWidth() * (1 / zoom));
			transformPath(path,360- baseRotation, -offsetX,
					- offsetY, 1 / zoom, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawPath(path, strokePaint);
		}
		strokePaint.setStrokeWidth(brushSize * (1 / zoom));
		transformPath(currentPath,360- baseRotation, -offsetX,
				-offsetY, 1 / zoom, canvas.getWidth() / 2,
				canvas.getHeight() / 2);
		canvas.drawPath(currentPath, strokePaint);

		// Restores the screen-space width that onDraw expects.
		strokePaint.setStrokeWidth(brushSize);
		
		if(maskVisible)
			drawOriginal(canvas);
		
		return bitmap;
	}
	
	/**
	 * Like getErasedBitmap, but works on FlipBitmapHolder's bitmap and draws the paths with no
	 * transform; the flipped bitmap must be non-null, which finishStroke checks.
	 */
	public Bitmap getFlipedErasedBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		if(!FlipBitmapHolder.flippedBitmap.isRecycled())
			canvas.drawBitmap(FlipBitmapHolder.flippedBitmap, 0, 0, null);
		for (PaintedPath pp : strokes) {
			Path path = pp.getPath();
			strokePaint.setStrokeWidth(pp.getStrokeWidth() * (1 / zoom));
			canvas.drawPath(path, strokePaint);
		}
		strokePaint.setStrokeWidth(brushSize * (1 / zoom));
		canvas.drawPath(currentPath, strokePaint);
		strokePaint.setStrokeWidth(brushSize);
		return bitmap;
	}

	/**
	 * Starts from the AppPaths cached copy when it is usable, lets each PaintedPath draw itself,
	 * and always ends with the original through SRC_IN. The result is ARGB_8888, unlike the 4444
	 * working copy.
	 */
	public Bitmap getOrignalErasedBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if(AppPaths.cachedBitmap!=null&&!AppPaths.cachedBitmap.isRecycled())
			canvas.drawBitmap(AppPaths.cachedBitmap, 0, 0, null);
		for (PaintedPath pp : strokes) {
			pp.draw(canvas);
		}
		strokePaint.setStrokeWidth(brushSize * (1 / zoom));
		canvas.drawPath(currentPath, strokePaint);
		strokePaint.setStrokeWidth(brushSize);
        drawOriginal(canvas);
		return bitmap;
	}



	/**
	 * SRC_IN keeps the original's colour only where the canvas already has alpha, so erased
	 * regions stay empty; this does nothing once setOriginalBmp has dropped the original.
	 */
	private void drawOriginal(Canvas canvas) {
		if (originalBitmap != null)
			canvas.drawBitmap(originalBitmap, 0, 0, srcInPaint);
	}


	/**
	 * Changes the given Path itself: shift, then rotate, then scale about the pivot;
	 * getErasedBitmap passes the negative pan, 360 minus the rotation and 1 / zoom.
	 */
	private void transformPath(Path path, float rotation, float offsetX,
			float offsetY, float zoom, float pivotX, float pivotY) {
		path.offset(offsetX, offsetY, path);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation, pivotX, pivotY);
		matrix.postScale(zoom, zoom, pivotX, pivotY);
		path.transform(matrix);
	}

	

	/**
	 * Maps a screen point to a bitmap point. Uniform scaling and rotation about the same pivot
	 * commute, so this matches getExactTouchPoint despite the different order.
	 */
	private float[] mapPointInverse(float x, float y, float rotation,
			float offsetX, float offsetY, float zoom, float pivotX, float pivotY) {
		Matrix matrix = new Matrix();
		matrix.postTranslate(-offsetX, -offsetY);
		matrix.postScale(1 / zoom, 1 / zoom, pivotX, pivotY);
		matrix.postRotate(-rotation, pivotX, pivotY);
		float[] arr = { x, y };
		matrix.mapPoints(arr);

		return arr;
	}

	/**
	 * Pans by the finger's movement since the previous event, and only after an ACTION_DOWN has
	 * set touching.
	 */
	private void handleDrag(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			touching = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touching) {
				deltaX = ev.getX() - lastTouchX;
				deltaY = ev.getY() - lastTouchY;
				offsetX += deltaX;
				offsetY += deltaY;
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			lastTouchX = 0;
			lastTouchY = 0;
			deltaX=0;
			deltaY=0;
			touching = false;
			break;

		}
	}

	/**
	 * Cancelling the pan stops the pinch's finger movement from also dragging the image.
	 */
	private void applyZoom(float factor) {
		touching=false;
		zoom = factor;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw mode: the working bitmap is painted under pan, zoom and rotation about the view
		// centre.
		if (!zoomMode&&effectBitmap != null&&!effectBitmap.isRecycled()) {
			canvas.save();
			canvas.translate(offsetX,offsetY);
			canvas.scale(zoom, zoom, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(baseRotation + gestureRotation,canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.drawBitmap(effectBitmap, 0, 0, null);
			canvas.restore();
			// Strokes in progress are in view coordinates, so they are drawn with an identity
			// transform; with the CLEAR brush they cut holes into the bitmap just drawn.
			canvas.save();
			canvas.translate(0, 0);
			canvas.scale(1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.rotate(0, canvas.getWidth() / 2, canvas.getHeight() / 2);
			
			for (PaintedPath p : strokes) {
				p.draw(canvas);
			}
			strokePaint.setStrokeWidth(brushSize);
			canvas.drawPath(currentPath, strokePaint);
			// The original is then drawn in bitmap space with SRC_IN, so it fills only the
			// surviving pixels; with preview on, a SCREEN pass goes first.
			if (originalBitmap!=null) {
				canvas.save();
				canvas.translate(offsetX,offsetY);
				canvas.scale(zoom, zoom, canvas.getWidth() / 2,canvas.getHeight() / 2);
				canvas.rotate(baseRotation + gestureRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
				if(previewOn)
				canvas.drawBitmap(originalBitmap, 0, 0, screenPaint);
				canvas.drawBitmap(originalBitmap, 0, 0, srcInPaint);
				canvas.restore();
			}
		
			canvas.restore();
		} else if (effectBitmap != null&&!effectBitmap.isRecycled()) {
			if (zoomMode) {
				canvas.save();
				canvas.translate(offsetX,offsetY);
				canvas.scale(zoom, zoom, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				canvas.rotate(baseRotation + gestureRotation,
						canvas.getWidth() / 2, canvas.getHeight() / 2);
			
				// Zoom mode: with preview on, the original shows faintly beneath the working
				// bitmap.
				if(previewOn&&originalBitmap!=null){
					canvas.drawBitmap(originalBitmap, 0, 0, overlayPaint);
				}
				canvas.drawBitmap(effectBitmap, 0, 0, null);
		
			
				for (PaintedPath p : strokes) {
					p.draw(canvas);
				}
				strokePaint.setStrokeWidth(brushSize);
				canvas.drawPath(currentPath, strokePaint);
				drawOriginal(canvas);
				canvas.restore();
			
			}
		}
		// The loupe goes on top, only during a magnified stroke outside zoom mode.
		if (drawing&&!zoomMode) {
			getExactTouchPoint();
			drawLoupe(canvas);
		}
		super.onDraw(canvas);
	}

	/**
	 * Notifies the load listener once, the first time the view has a non-zero size, and then drops
	 * it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w>0&&h>0&&loadListener!=null){
			loadListener.onGestureEnd();
			loadListener=null;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		// Auto mode: each ACTION_DOWN starts one native removal at the raw touch point, which the
		// task maps into bitmap space.
		if (isAutoMode()) {
			edited = true;
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				Integer[] arg={(int)event.getX(),(int)event.getY(),};
				 new AutoRemoveTask().execute(arg);
			 break;
		}
		}else{
			// Zoom mode feeds the rotate and scale detectors on every event and pans with one
			// finger; with effectMode on, touches are consumed and nothing happens.
			if (isZoomMode()||isEffectMode()) {
			if (isZoomMode() && !isEffectMode()) {
				rotateDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					gestureRotation = 0;
					if (pointerCount <= 1) {
						handleDrag(event);
					}
                    
					break;

				case MotionEvent.ACTION_UP:
					lastTouchX = 0;
					lastTouchY = 0;
					// Ends a rotate gesture by folding its angle into the base rotation.
					baseRotation += gestureRotation;
					gestureRotation = 0;
					break;
				case MotionEvent.ACTION_MOVE:
                    pointerCount=event.getPointerCount();
					if (pointerCount <= 1) {
						handleDrag(event);
					} 
	
					break;

				}
			}

		} else {
			// Draw mode: the stroke is recorded in raw view coordinates and baked on ACTION_UP.
			edited = true;

			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(touchX, touchY);
				if(AppPreferences.isAdvanceSelectorEditMagnifyEnabled(getContext())){
				drawing = true;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(touchX, touchY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drawing = false;
				finishStroke();
				break;
			}
		}
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;

	}

	/**
	 * When visible, strokes paint light grey instead of clearing, and getErasedBitmap also lays
	 * the original over the result.
	 */
	public void setMaskVisible(boolean visible) {

		maskVisible = visible;
		if (maskVisible) {
			strokePaint.setXfermode(null);
			strokePaint.setColor(Color.parseColor("#e5e5e5"));

		} else {
			strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			strokePaint.setColor(Color.TRANSPARENT);
			strokePaint.setMaskFilter(null);
		}

	}

	// Draws a circular magnified view of the area under the finger, kept clear of the touch point.
	public void drawLoupe(Canvas canvas) {
		// On the first call, places the loupe 20 px from the left edge, vertically centred.
		if (magnifierRect.left==0) {
			magnifierRect.offsetTo(20, canvas.getHeight() / 2
					- magnifierRect.height() / 2);
		}
		// leftSide is taken from where the loupe's edges sit relative to the view centre; when the
		// finger enters the loupe, it jumps to the 20 px margin on the side leftSide picks.
		if ((getWidth() / 2) < magnifierRect.right) {
			leftSide = true;
		} else if ((getWidth() / 2) > magnifierRect.left) {
			leftSide = false;
		}
		if (magnifierRect.contains((int) touchX, (int) touchY) && leftSide) {

			magnifierRect.offsetTo(20, canvas.getHeight() / 2
					- magnifierRect.height() / 2);
		}
		if (magnifierRect.contains((int) touchX, (int) touchY) && !leftSide) {
			magnifierRect.offsetTo(
					canvas.getWidth() - (magnifierRect.width() + 20),
					canvas.getHeight() / 2 - magnifierRect.height() / 2);
		}
		// Half-size of the source square in bitmap pixels. Example: a 520 px loupe at zoom 1 gives
		// 130, so a 260 px square fills 520 px at 2×; at zoom 2 it gives 65, keeping the loupe at
		// twice what the screen shows.
		int offset = (int) ((magnifierRect.width() / (zoom * 2 * 2) )* loupeZoom);
		magnifierSrcRect = new Rect((int) exactX - offset, (int) exactY - offset,
				(int) exactX + offset, (int) exactY + offset);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Path wayToClip = new Path();
		wayToClip.addCircle(loupeLocalRect.centerX(), loupeLocalRect.centerY(),
				loupeLocalRect.width() / 2, Direction.CW);
		// An opaque disc clipped to a circle, followed by SRC_IN, limits the bitmap copy to a
		// round area.
		loupeCanvas.clipPath(wayToClip);
		loupeCanvas.drawCircle(loupeLocalRect.centerX(),
				loupeLocalRect.centerY(), loupeLocalRect.width() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		if(effectBitmap!=null&&!effectBitmap.isRecycled()){
		loupeCanvas.save();
		loupeCanvas.drawBitmap(effectBitmap, magnifierSrcRect, loupeLocalRect, paint);
		loupeCanvas.restore();
		}
		// The loupe brush copies strokePaint, so it clears or paints grey like the real stroke, at
		// double width to match the 2× magnification.
		Paint paint2 = new Paint(strokePaint);
		paint2.setStrokeWidth((brushSize * (1 / loupeZoom)) * 2);
		// The trail is kept at 2 × zoom scale. It is shifted so the current point sits at the
		// loupe centre for drawing and then shifted back, so its stored points stay put across
		// frames.
		float x = exactX * 2 * zoom;
		float y = exactY * 2 * zoom;
		if (loupePath.isEmpty())
			loupePath.moveTo(x, y);
		else
			loupePath.lineTo(x, y);
		loupePath.offset(-x, -y);
		loupePath.offset(magnifierRect.width() / 2,
				magnifierRect.width() / 2);
		loupeCanvas.drawPath(loupePath, paint2);
		loupePath.offset(-magnifierRect.width() / 2,
				-magnifierRect.width() / 2);

		loupePath.offset(x, y);

	
		if (originalBitmap!=null) {
			if(originalBitmap!=null&&previewOn)
			loupeCanvas.drawBitmap(originalBitmap, magnifierSrcRect, loupeLocalRect, screenPaint);
			loupeCanvas.drawBitmap(originalBitmap, magnifierSrcRect, loupeLocalRect, srcInPaint);
		}
		
		// Glass frame overlay; if it has been recycled, it is decoded again for the next frame.
		if (glassBitmap != null&&!glassBitmap.isRecycled()&&loupeLocalRect != null&&loupeLocalRect.width()>0&&loupeLocalRect.height()>0)
			loupeCanvas.drawBitmap(glassBitmap, null,loupeLocalRect, null);
		else if (glassBitmap == null||glassBitmap.isRecycled())
			glassBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.glass);
		// The loupe image is rotated with the view so that it matches what is on screen.
		canvas.drawCircle(magnifierRect.centerX(), magnifierRect.centerY(),
				magnifierRect.width() / 2, magnifierPaint);
		canvas.save();
		canvas.rotate(baseRotation + gestureRotation,
				magnifierRect.centerX(), magnifierRect.centerY());
		if(magnifierBitmap!=null&&!magnifierBitmap.isRecycled()&&magnifierRect!=null&&magnifierRect.width()>0&&magnifierRect.height()>0){
		canvas.drawBitmap(magnifierBitmap, null, magnifierRect, null);
		}
		canvas.restore();
	}
    public void setZoom(boolean isZoom) {
		zoomMode = isZoom;
		invalidate();
	}
	
	public void setOnAutoRemoverCompleteListener(OnRemoverCompleteListener listener) {
		 autoRemoverListener = listener;

	}
	
	/**
	 * Called on the UI thread after every auto removal, hit or miss; it must be set before auto
	 * mode is used, since onPostExecute calls it unconditionally.
	 */
	public interface OnRemoverCompleteListener {
		public void onComplete();
	}
	
	
	  private class AutoRemoveTask extends AsyncTask<Integer, Integer, Bitmap>{
			private ProgressDialog progressDialog;
			private boolean success;
			@Override
			protected Bitmap doInBackground(Integer... params) {
				float arr[]=mapPointInverse(params[0],params[1], baseRotation + gestureRotation, offsetX, offsetY, zoom,
						getWidth() / 2, getHeight() / 2);
				int x=(int)arr[0];
				int y=(int)arr[1];
			
				// The point must lie strictly inside the bitmap; x or y equal to 0 counts as a
				// miss.
				if (x > 0 && y > 0 && x < effectBitmap.getWidth()&& y < effectBitmap.getHeight()) {
					success=true;
				final int[] pixels = new int[effectBitmap.getWidth()*effectBitmap.getHeight()];
					effectBitmap.getPixels(pixels, 0, effectBitmap.getWidth(), 0,
								0,effectBitmap.getWidth(),effectBitmap.getHeight());
				
				// Hands all pixels, the mapped point and the tolerance to native code and wraps
				// the returned array as a new ARGB_8888 working bitmap of the old size.
				effectBitmap = Bitmap.createBitmap(AutoBgRemoverNdkClass.removerFromNdk(pixels,(int)arr[0],(int)arr[1], getWidth(), getHeight(),tolerance),effectBitmap.getWidth(),effectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				}else{
					success=false;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread after doInBackground has set success; only a hit updates
				// the cached mirror and history, and a miss shows a hint.
				invalidate();
				autoRemoverListener.onComplete();
				if(success){
					AppPaths.cachedBitmap=effectBitmap;
					history.push(effectBitmap);
				}else{
					Toast.makeText(context, R.string.please_touch_bitmap, Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
					super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				progressDialog=new ProgressDialog( context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage( getContext().getString(R.string.applying_magic_erase_tool));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				super.onPreExecute();
			}
	  }
	  
	  public void setTolerance(float tolerance){
			this.tolerance=tolerance;
		}
		
	    public void setLoadListener(GestureEndListener listener) {
			loadListener = listener;
		}
	    
		/**
		 * Unlike recycleBitmaps, this also frees the loupe's glass and buffer bitmaps and leaves
		 * the history as it is.
		 */
		public void recycleAll() {
			if (glassBitmap != null)
			glassBitmap.recycle();
			if (magnifierBitmap != null)
			magnifierBitmap.recycle();
			if (effectBitmap != null) {
				effectBitmap.recycle();
			}
			if(AppPaths.cachedBitmap!=null){
				AppPaths.cachedBitmap.recycle();
				AppPaths.cachedBitmap=null;
			}
			if(AppPaths.secondaryBitmap!=null){
				AppPaths.secondaryBitmap.recycle();
				AppPaths.secondaryBitmap=null;
			}
			System.gc();

	}
		
		/**
		 * Takes the bitmap as it is, without fitting it to the view, and records it in history.
		 */
		public void setEffectBitmap(Bitmap bitmap) {
			effectBitmap = bitmap;
			history.push(effectBitmap);
			invalidate();
		}
		
		/**
		 * The argument is not read; the current original is recycled and dropped, which turns off
		 * every SRC_IN restore pass.
		 */
		public void setOriginalBmp(Object object) {
			if (originalBitmap != null&&!originalBitmap.isRecycled()) {
				originalBitmap.recycle();
				System.gc();
			}
			originalBitmap = null;
		}
		
		/**
		 * Rebuilds the loupe backdrop paint, the same way init does, for the new setting.
		 */
		public void setPreviewOn(boolean previewOn) {
			this.previewOn = previewOn;
			magnifierPaint = new Paint();
			if(this.previewOn&&transparentTile!=null){
			magnifierPaint.setShader(new BitmapShader(transparentTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			}else{
			magnifierPaint.setColor(AppPreferences.getBgColorEdit(getContext()));
			}
			invalidate();
		}
		
		/**
		 * Seeds the native clean-up at the view centre with the mode from startCleanUp; success is
		 * always true, so every run adds a history entry.
		 */
		private class CleanUpTask extends AsyncTask<Void, Integer, Void>{
			  private ProgressDialog progressDialog;
			  private boolean success;
			  private int mode;
		  public CleanUpTask(int mode){
			  this.mode=mode;
		  }
			@Override
			protected Void doInBackground(Void... params) {
				success=true;
				int[] pixels = new int[effectBitmap.getWidth()*effectBitmap.getHeight()];
				effectBitmap.getPixels(pixels, 0, effectBitmap.getWidth(), 0, 0, effectBitmap.getWidth(), effectBitmap.getHeight());
				effectBitmap = Bitmap.createBitmap(AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixels, getWidth()/2, getHeight()/2, getWidth(), getHeight(), mode), effectBitmap.getWidth(), effectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				invalidate();
				if(success){
				history.push(effectBitmap);
				}
				progressDialog.dismiss();
				super.onPostExecute(result);
			}


			@Override
			protected void onPreExecute() {
				progressDialog=new ProgressDialog( context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(context.getString(R.string.applying_cleanup_tool));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				super.onPreExecute();
			}
		  }
		
}
