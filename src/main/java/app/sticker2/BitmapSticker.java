/*
 * Holds one bitmap layer with a box, scale, rotation and flags, and draws it rotated about the box
 * centre, with an optional outline. The box comes either from a rectangle through fitToRect or
 * fitToRectCentered, or from a gesture through applyHolder. On the first layout, the box is
 * instead the unscaled bitmap placed at offset. applyTransform relies on bitmapWidth and
 * bitmapHeight, which only the fit methods and the copy constructor fill in.
 */
package app.sticker2;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.cutpaste.stickerview.TouchHandler;

public class BitmapSticker{
	private Bitmap bitmap;
	private float centerX;
	private float centerY;
	private float scaleX=1f;
	private float scaleY=1f;
	private int strokeWidth=12;
	private int alpha=255;
	private int strokeColor=0xffffffff;
	private float rotation; // radians
	private float left,right,top,bottom;
	private boolean outlined;
	private int shape=0; // 0 => rect
	private int layer;
	private boolean flipped;
	private Paint paint=new Paint();
	private String tag;
	private boolean firstLayout;
	private boolean locked;
	private boolean selected;
	private int bitmapWidth;
	private int bitmapHeight;
	private int screenWidth;
	private int screenHeight;
	private boolean dirty;
	private boolean editable;
	/**
	 * An x and y pair that gives the top-left corner on the first layout; it must be set before
	 * that layout reaches applyTransform.
	 */
	int[]offset;
	private boolean rotatable;
	/**
	 * Bit flags; the default 1 leaves bit 2 clear, so gestures scale both axes together.
	 */
	private int mode=1;
	/** A photo layer the user may replace or swap (template placeholders). */
	private boolean replaceable;
	/** The bottom layer of the collage. */
	private boolean background;
	/** Whether the picture is fitted to its box when it is placed. */
	private boolean autoFit;
	
	/**
	 * Builds the box from the centre and half the stored bitmap size times the scale, and rejects
	 * it if it lies wholly off screen. On the first layout, the box is replaced by the unscaled
	 * bitmap at offset: a 300 by 200 bitmap with offset 40, 60 gives left 40, top 60, right 340,
	 * bottom 260, centre 190, 160 and scale 1. firstLayout is cleared only when the box is
	 * accepted.
	 */
	private boolean applyTransform(float x,float y,float sx,float sy,float rot){
		final float hw=(bitmapWidth/2)*sx;
		final float hh=(bitmapHeight/2)*sy;
		final float l=x-hw;
		final float t=y-hh;
		final float r=x+hw;
		final float b=y+hh;
		if((l>screenWidth-0)||(r<0)||(t>screenHeight-0)||(b<0)){
			return false;
		}
		centerX=x;
		centerY=y;
		scaleX=sx;
		scaleY=sy;
		rotation=rot;
		left=l;
		top=t;
		right=r;
		bottom=b;
		if (firstLayout) {
			right = bitmap.getWidth();
			float h = bitmap.getHeight();
			left = offset[0] ;
			top = offset[1] ;
			right += left;
			bottom = top + h;
			centerX = left + (right - left) / 2;
			centerY = top + (bottom - top) / 2;
			scaleX = scaleY = 1;
		}
		firstLayout=false;
		return true;
	}
	/**
	 * Same commit as applyTransform, but takes explicit bounds and builds them around the centre
	 * only when all four are zero; it never does the offset placement.
	 */
	private boolean applyBounds(float x,float y,float sx,float sy,float rot,float l,float r,float t,float b){
		final float hw=(bitmap.getWidth()/2)*sx;
		final float hh=(bitmap.getHeight()/2)*sy;
		if(l==0&&r==0&&t==0&&b==0){
		l=x-hw;t=y-hh;r=x+hw;b=y+hh;
		}
		if((l>screenWidth-0)||(r<0)||(t>screenHeight-0)||(b<0)){
			return false;
		}
		centerX=x;
		centerY=y;
		scaleX=sx;
		scaleY=sy;
		rotation=rot;
		left=l;
		top=t;
		right=r;
		bottom=b;
		return true;
	}
	private void updateScreenSize(Resources r){
		final DisplayMetrics metrics=r.getDisplayMetrics();
			screenWidth = r.getConfiguration(). orientation == Configuration.ORIENTATION_LANDSCAPE?
				Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
			screenHeight= r.getConfiguration(). orientation == Configuration.ORIENTATION_LANDSCAPE?
				Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels) ;
	}
	public BitmapSticker(Bitmap b, Resources r) {
		bitmap = b;
		firstLayout = true;
		updateScreenSize(r);
	}

	/**
	 * With mode 3, the X and Y scales come from the gesture separately; with the default 1, the
	 * single scale is used for both axes.
	 */
	public boolean applyHolder(TouchHandler.DrawCallback transform){
		// bit 2 of mode: scale X and Y separately
		return applyTransform(transform.getXOff(), transform.getYOff(),
				(mode & 2) != 0 ? transform.getScaleX() : transform.getScale(),
				(mode & 2) != 0 ? transform.getScaleY() : transform.getScale(),
				transform.getAngle());
	}
	/**
	 * Overrides the display size until the next fit call, which reads it again from resources.
	 */
	public void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public void draw(Canvas canvas) {
		paint.setAlpha(alpha);
		canvas.save();
		final float cx = (right + left) / 2;
		final float cy = (bottom + top) / 2;
		if (bitmap == null) {
			canvas.restore();
		} else {
			Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
			canvas.translate(cx, cy);
			canvas.rotate((rotation * 180) / 3.1415927f);
			canvas.translate(-cx, -cy);

			// The outline is drawn before the bitmap, so the bitmap covers the inner half of the
			// stroke and only half the stroke width shows outside the box.
			if (isOutlined()) {
				Paint p = new Paint();
				p.setColor(strokeColor);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(strokeWidth);
				p.setAlpha(alpha);
		    	Path path = new Path();
			if (shape == 0) {
				canvas.drawRect(new RectF((int) left, (int) top, (int) right,
						(int) bottom), p);
			} 
			if (shape != 0) {
				canvas.drawPath(path, p);
			}
		    }
			
		   canvas.drawBitmap(bitmap, null, dst,paint);
		   canvas.restore();
		}
	}
	

	
	public boolean contains(float x, float y) {
		return (x >= left && x <= right && y >= top && y <= bottom);
	}

	public int getAlpha() {
		return alpha;
	}

	public float getRotation() {
		return rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}
	public String getTag(){
		return tag;
	}
	public float getRight(){
		return right;
	}
	public float getBottom(){
		return bottom;
	}
	public float getLeft(){
		return left;
	}
	public float getTop(){
		return top;
	}
	public int getLayer(){
		return layer;
	}
	public float getScaleX(){
		return scaleX;
	}
	public float getScaleY(){
		return scaleY;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public boolean isLocked() {
		return locked;
	}


	/**
	 * Stretches the bitmap to fill rect, with scale equal to rect size over bitmap size: a 600 by
	 * 400 rect on a 300 by 200 bitmap gives 2 and 2. Rotation is reset to zero. After the first
	 * layout, the centre is clamped to a screen edge the old box had left, but only centerX and
	 * centerY see the clamp unless all rect edges are zero. A rejected rect leaves the old box in
	 * place.
	 */
	public void fitToRect(Resources r, RectF rect) {
		float r2 = rect.right;
		float b2 = rect.bottom;
		float l2 = rect.left;
		float t2 = rect.top;
		float cx = rect.centerX();
		float cy = rect.centerY();

		updateScreenSize(r);

		bitmapWidth = bitmap.getWidth();

		bitmapHeight = bitmap.getHeight();

		scaleX =rect.width()/bitmapWidth;
		scaleY=rect.height()/bitmapHeight;

		if (firstLayout)
			firstLayout = false;
		else{
			  if(right < 0) {
				  cx = 0;
			  } else if(left > screenWidth - 0)
				  cx = screenWidth - 0;
			  
			  if(bottom < 0) {
				  cy = 0;
			  } else if (top > screenHeight - 0){
				  cy = screenHeight - 0;
			  }
		}
		applyBounds(cx,cy,scaleX,scaleY,0,l2,r2,t2,b2);
	}
	/**
	 * Only the rect center is used, at scale 1, unless auto-fit is on and scale is asked: then the
	 * picture is stretched to the rect.
	 */
	public void fitToRectCentered(Resources r, RectF rect,boolean scale) {
		float r2 = rect.right;
		float cx = rect.centerX();
		float cy = rect.centerY();

		updateScreenSize(r);

		bitmapWidth = bitmap.getWidth();

		bitmapHeight = bitmap.getHeight();

		scaleX =rect.width()/bitmapWidth;
		rect.height();
		scaleX=1;
		scaleY=1;

		if (firstLayout)
			firstLayout = false;
		else{
			  if(right < 0) {
				  cx = 0;
			  } else if(left > screenWidth - 0)
				  cx = screenWidth - 0;
			  
			  if(bottom < 0) {
				  cy = 0;
			  } else if (top > screenHeight - 0){
				  cy = screenHeight - 0;
			  }
		}
		// Cleared before applyTransform runs, so the offset placement there never happens from
		// this method.
		firstLayout=false;
		// With auto-fit and scale requested, the picture is stretched to the rect instead.
		boolean fit = autoFit && scale;
		// A 300 by 200 bitmap in a 600 by 400 rect gets scale 2 and a 600 by 400 box around the
		// rect centre when fitting, and keeps its own 300 by 200 size otherwise.
		applyTransform(cx,cy,fit?rect.width()/bitmapWidth:1,fit?rect.height()/bitmapHeight:1,0);
	}
	/**
	 * The bitmap is copied as a new mutable bitmap, but the offset array is shared with the
	 * source; replaceable, background, autoFit, selected, editable, dirty and mode keep their
	 * defaults.
	 */
	public BitmapSticker(BitmapSticker sticker){
		bitmap=sticker.bitmap.copy(sticker.bitmap.getConfig(),true);
		firstLayout=sticker.isFirstLayout();
		tag=sticker.getTag();
		offset=sticker.offset;
		bitmapWidth=sticker.getBitmapWidth();
		bitmapHeight=sticker.getBitmapHeight();
		screenWidth=sticker.screenWidth;
		screenHeight=sticker.screenHeight;
		centerX=sticker.getCenterX();
		centerY=sticker.getCenterY();
		scaleX=sticker.scaleX;
		scaleY=sticker.scaleY;
		rotation=sticker.getRotation();
		left=sticker.getLeft();
		right=sticker.getRight();
		top=sticker.getTop();
		bottom=sticker.getBottom();
		layer=sticker.getLayer();
		strokeWidth=sticker.strokeWidth;
		strokeColor=sticker.strokeColor;
		alpha=sticker.alpha;
		outlined=sticker.outlined;
		shape=sticker.shape;
		flipped=sticker.flipped;
		locked=sticker.isLocked();
		rotatable=sticker.isRotatable();
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setAlpha(int alpha){
		this.alpha=alpha;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable){
		this.editable=editable;
	}

	/**
	 * Does not update bitmapWidth or bitmapHeight; the next fit call does.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isFirstLayout() {
		return firstLayout;
	}

	public void setFirstLayout(boolean firstLayout) {
		this.firstLayout = firstLayout;
	}

	public void setTag(String name) {
		this.tag = name;
	}

	public boolean isReplaceable() {
		return replaceable;
	}
	public void setReplaceable(boolean replaceable) {
		this.replaceable = replaceable;
	}
	public boolean isBackground() {
		return background;
	}
	public void setBackground(boolean background) {
		this.background = background;
	}
	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public boolean isRotatable() {
		return rotatable;
	}

	public void setRotatable(boolean rotatable) {
		this.rotatable = rotatable;
	}
}
