/*
 * Draws a bitmap in an axis-aligned box that is rotated about its centre, with an optional drop
 * shadow and, when embossed, a padded border and control icons. fitToRect sets the box through
 * applyBounds, which rejects boxes that sit too far off screen. draw reads those bounds on each
 * frame and records the screen rectangles of the icons, which the hit tests use. Until an embossed
 * draw has run, those rectangles are null and the hit tests return false.
 */
package app.holder;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import app.image.ViewConfig;

public class EditableSticker{
	private Bitmap bitmap;
	private Bitmap rotateIcon;
	private Bitmap resizeIcon;
	private Bitmap deleteIcon;
	private Bitmap flipIcon;
	private RectF rotateBounds;
	private RectF resizeBounds;
	private RectF deleteBounds;
	private RectF flipBounds;
	private float centerX;
	private float centerY;
	private float scaleX=1f;
	private float scaleY=1f;
	/**
	 * Pixels added on each side of the box for the embossed border; the delete and flip icons sit
	 * on corners of this padded rectangle.
	 */
	private int borderPadding = 12;
	private int alpha=255;
	private int borderColor=0xffffffff;
	private float rotation; // radians
	private float left,right,top,bottom;
	private int shape=0; // 0 => rect
	private Paint paint=new Paint();
	private boolean firstLayout;
	private int bitmapWidth;
	private int bitmapHeight;
	private int screenWidth;
	private int screenHeight;

	private boolean embossed;
	private boolean selectable;
	private boolean removable;
	private boolean interactive;
	private ViewConfig handler;
	private int createdAt;
	private int shadowDx=120;
	private int shadowDy=-80;
	private int shadowAlpha=84;
	private boolean shadowEnabled=false;
	private ColorFilter colorFilter;
	/**
	 * Rebuilt on every draw to match the canvas rotation, then used to map icon rectangles from
	 * local coordinates to screen coordinates.
	 */
	private final Matrix transform=new Matrix();
	private boolean visible=true;
	/**
	 * Commits centre, scale, rotation and box together, or changes nothing and returns false. If
	 * all four bounds are zero, they are built from the centre and half the bitmap size times the
	 * scale; the halving is integer division, so a width of 201 at scale 2 gives a half width of
	 * 200. The box is rejected when its left edge is past screenWidth minus 100 or its right edge
	 * is below 100, with the same test on the vertical axis; for example, left 1000 on a 1080-wide
	 * screen fails because 1000 > 980.
	 */
	private boolean applyBounds(float x,float y,float sx,float sy,float rot,float l,float r,float t,float b){
		final float hw=(bitmap.getWidth()/2)*sx;
		final float hh=(bitmap.getHeight()/2)*sy;
		if(l==0&&r==0&&t==0&&b==0){
		l=x-hw;t=y-hh;r=x+hw;b=y+hh;
		}
		if((l>screenWidth-100)||(r<100)||(t>screenHeight-100)||(b<100)){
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
	/**
	 * Width is the longer display side in landscape and the shorter one otherwise, so metrics of
	 * 1080 and 2340 in portrait give width 1080 and height 2340.
	 */
	private void updateScreenSize(Resources r){
		final DisplayMetrics metrics=r.getDisplayMetrics();
			screenWidth = r.getConfiguration(). orientation == Configuration.ORIENTATION_LANDSCAPE?
				Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
			screenHeight= r.getConfiguration(). orientation == Configuration.ORIENTATION_LANDSCAPE?
				Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels) ;
	}
	public EditableSticker(Bitmap b, Resources r) {
		bitmap = b;
		firstLayout = true;
		// Casting the millisecond clock to int keeps only its low 32 bits, so the stored value can
		// be negative.
		createdAt = (int) System.currentTimeMillis();
		updateScreenSize(r);
	}
	

	/**
	 * Builds a silhouette the size of the sticker bitmap. The bitmap is drawn first, then a black
	 * paint at shadowAlpha is applied with SRC_IN, which recolours only pixels that are already
	 * covered and leaves transparent areas transparent. Each call allocates a new bitmap, and draw
	 * calls this on every frame while the shadow is on.
	 */
	public Bitmap createShadow() {
		Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Bitmap shadow = Bitmap.createBitmap( bitmap.getWidth(),bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shadow);
		c.save();
		c.drawBitmap(bitmap,0,0,null);
		Paint transparent = new Paint();
		transparent.setDither(true);
		transparent.setAntiAlias(true);
		transparent.setColor(0xff000000);
		transparent.setAlpha(shadowAlpha);
		transparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawPaint(transparent);
		c.restore();
		return shadow;

	}

	/**
	 * After this runs, bitmap is null, so draw returns at once, and the cleared rotate and resize
	 * rectangles make those two hit tests return false.
	 */
	public void recycle(){
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		if(rotateIcon!=null&&!rotateIcon.isRecycled()){
			rotateIcon.recycle();
			rotateIcon=null;
		}
		if(resizeIcon!=null&&!resizeIcon.isRecycled()){
			resizeIcon.recycle();
			resizeIcon=null;
		}
		transform.reset();
		rotateBounds=null;
		resizeBounds=null;
	}
	public void draw(Canvas canvas) {
		if(!visible) return;
		paint.setAlpha(alpha);
		canvas.save();
		final float cx = (right + left) / 2;
		final float cy = (bottom + top) / 2;
		if (bitmap == null) {
			canvas.restore();
			return;
		} else {
			Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
			canvas.translate(cx, cy);
			// Rotation is stored in radians; multiplying by 180 over pi gives the degrees
			// Canvas.rotate expects, so pi/2 becomes 90.
			canvas.rotate((rotation * 180) / 3.1415927f);
			canvas.translate(-cx, -cy);
			// Repeats the canvas rotation about the same centre, so that rectangles drawn
			// unrotated can be mapped to where they appear on screen.
			transform.reset();
			transform.preTranslate(cx,cy);
			transform.preRotate((rotation*180)/3.1415927f);
			transform.preTranslate(-cx,-cy);
			if(shadowEnabled){
				Paint p = new Paint();
				// The silhouette is drawn before the sticker, so the sticker covers it; the
				// blurred black shadow layer is offset by shadowDx and shadowDy.
				p.setShadowLayer(100, shadowDx, shadowDy, 0xff000000);
				canvas.drawBitmap(createShadow(), null, dst, p);
			}
			
			// The filter is only set here and never cleared, so once applied it stays on the
			// shared paint for all later frames.
			if(colorFilter!=null)
				paint.setColorFilter(colorFilter);
			
			canvas.drawBitmap(bitmap, null, dst, paint);
			if (isEmbossed()) {
				Paint p = new Paint();
				p.setColor(borderColor);
				p.setMaskFilter(new EmbossMaskFilter(new float[] { 0, 1, .5f }, .8f, 3, 3));
				p.setStrokeWidth(5);
				p.setStyle(Paint.Style.STROKE);
		    	Path path = new Path();
				if (shape == 0) {
					// The box is grown by borderPadding on each side; the border is drawn only for
					// removable stickers, but the icons are placed on it in every case.
					dst=new Rect((int)(left)-borderPadding,(int)(top)-borderPadding,(int)(right)+borderPadding,(int)(bottom)+borderPadding);
					if(isRemovable()){
						canvas.drawRect(dst,p);
					}
					// Icon bounds, mapped to screen coordinates for hit testing
					if(deleteIcon!=null){
						deleteBounds=null;
						deleteBounds=new RectF(dst.right-deleteIcon.getWidth()/2,dst.top-deleteIcon.getWidth()/2,dst.right+deleteIcon.getWidth()/2,dst.top+deleteIcon.getWidth()/2);
						canvas.drawBitmap(deleteIcon, null,deleteBounds, null);
						// mapRect replaces the rectangle with the axis-aligned bounds of its
						// rotated image, so on a turned sticker the hit area can be larger than
						// the icon.
						transform.mapRect(deleteBounds);
					}
					if(rotateIcon!=null){
					rotateBounds=null;
					rotateBounds=new RectF(getLeft()+(getRight()-getLeft())/2-rotateIcon.getWidth()/2, getTop()+(getBottom()-getTop())/2-rotateIcon.getHeight()/2, getLeft()+(getRight()-getLeft())/2+rotateIcon.getWidth()/2, getTop()+(getBottom()-getTop())/2+rotateIcon.getHeight()/2);
					canvas.drawBitmap(rotateIcon, null, rotateBounds, null);
					transform.mapRect(rotateBounds);
					}
					if(flipIcon!=null){
						flipBounds=null;
						flipBounds=new RectF(dst.left-flipIcon.getWidth()/2,dst.bottom-flipIcon.getWidth()/2,dst.left+flipIcon.getWidth()/2,dst.bottom+flipIcon.getWidth()/2) ;
						canvas.drawBitmap(flipIcon, null,flipBounds, null);
						transform.mapRect(flipBounds);
					}
					if(resizeIcon!=null){
					resizeBounds=null;
							
					// Sits directly below the rotate icon: with a 60-pixel icon and a box centre
					// at y 500, the rotate icon spans 470 to 530 and this one spans 530 to 590.
					resizeBounds=new RectF(getLeft()+(getRight()-getLeft())/2-resizeIcon.getWidth()/2, getTop()+(getBottom()-getTop())/2+resizeIcon.getHeight()/2, getLeft()+(getRight()-getLeft())/2+resizeIcon.getWidth()/2, getTop()+(getBottom()-getTop())/2+1.5f*resizeIcon.getHeight());
					canvas.drawBitmap(resizeIcon, null, resizeBounds, null);
					transform.mapRect(resizeBounds);
					}
				}
				if (shape != 0) {
					canvas.drawPath(path, p);
				}
					
		    }
			

			canvas.restore();
		}
	}
	
	/**
	 * Tests the screen rectangle stored by the last embossed draw, after truncating the point to
	 * int.
	 */
	public boolean hitsRotateIcon(float x,float y){
		if(rotateBounds!=null)
			return rotateBounds.contains((int)x, (int)y);
		return false;
	}
	public boolean hitsResizeIcon(float x,float y){
		if(resizeBounds!=null)
			return resizeBounds.contains((int)x, (int)y);
		return false;
	}
	public boolean hitsFlipIcon(float x,float y){
		if(flipBounds!=null)
			return flipBounds.contains((int)x, (int)y);
		return false;
	}
	

	
	/**
	 * Places the sticker in rect, keeping the stored scale and resetting rotation to zero. On
	 * later calls, the centre is clamped to 100 or to screen size minus 100 when the previous box
	 * had left that edge. Because the rect bounds are passed on, the clamp only sets centerX and
	 * centerY unless all four rect edges are zero. The result of applyBounds is ignored, so a
	 * rejected rect leaves the earlier box in place.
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

		float scx=scaleX;
		float scy=scaleY;
		if (firstLayout)
			firstLayout = false;
		else{
			  if(right < 100) {
				  cx = 100;
			  } else if(left > screenWidth - 100)
				  cx = screenWidth - 100;
			  
			  if(bottom < 100) {
				  cy = 100;
			  } else if (top > screenHeight - 100){
				  cy = screenHeight - 100;
			  }
		}
		applyBounds(cx,cy,scx,scy,0,l2,r2,t2,b2);
	}


	public float getRotation() {
		return rotation;
	}

	public float getCenterX() {
		return centerX;
	}
	

	public float getCenterY() {
		return centerY;
	}
	public ViewConfig getHandler(){
		return handler;
	}
	public void setHandler(ViewConfig handler) {
		this.handler = handler;
	}
	public void setRotateIcon(Bitmap bmp){
		rotateIcon=bmp;
	}
	public void setResizeIcon(Bitmap bmp){
		resizeIcon=bmp;
	}
	public void setSelectable(boolean selectable){
		this.selectable=selectable;
	}
	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Tests the unrotated box; rotation is not taken into account.
	 */
	public boolean contains(float x, float y) {
		return (x >= left && x <= right && y >= top && y <= bottom);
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
	public float getScaleX(){
		return scaleX;
	}
	public float getScaleY(){
		return scaleY;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isEmbossed() {
		return embossed;
	}

	public void setEmbossed(boolean embossed) {
		this.embossed = embossed;
	}
	public boolean isInteractive() {
		return interactive;
	}
}
