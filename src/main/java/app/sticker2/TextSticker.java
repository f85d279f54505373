/*
 * Draws a text string rotated about the centre of its box, with position, scale and angle taken
 * from a gesture source through setSource. applyTransform scales the paint's text size and
 * measures the string to set the right edge. draw measures it again on each frame and draws with
 * the baseline on the bottom edge.
 */
package app.sticker2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.stickerview.TouchHandler;

public class TextSticker{
	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;
	private float rotation; // radians
	private float left,right,top,bottom,textSize;
	private int height,width;
	private int flags;
	public int textColor;
	public String text;
	private Paint paint = new Paint();
	private int screenWidth;
	private int screenHeight;
	/**
	 * Text size is the base size times the X scale, falling back to the Y scale and then to 1 when
	 * these are zero, so base 40 at scale 1.5 gives 60. The box is rejected if it lies wholly off
	 * screen.
	 */
	private boolean applyTransform(float x,float y,float sx,float sy,float rot){
		final float hw=(width/2)*sx;
		final float hh=(height/2)*sy;
		final float l=x-hw;
		final float t=y-hh;
		final float b=y+hh;
		if((l>screenWidth-0)||(x+hw<0)||(t>screenHeight-0)||(b<0)){
			return false;
		}
		centerX=x;
		centerY=y;
		scaleX=sx;
		scaleY=sy;
		rotation=rot;
		left=l;
		top=t;
		getPaint().setTextSize(textSize * (sx==0?(sy==0?1:sy):sx));
		right=left+getPaint().measureText(text);
		bottom=b;
		return true;
	}
	public void draw(Canvas canvas) {
		canvas.save();
		final float cx = (right + left) / 2;
		final float cy = (bottom + top) / 2;
		getPaint().setColor(textColor);
		right=left+getPaint().measureText(text);
		canvas.translate(cx, cy);
		canvas.rotate((rotation * 180) / 3.1415927f);
		canvas.translate(-cx, -cy);
		canvas.drawText(text,left,bottom,getPaint());
		canvas.restore();
	}
	TouchHandler.DrawCallback source;

	/**
	 * Bit 2 of flags selects separate X and Y scales; otherwise the single gesture scale is used
	 * for both.
	 */
	public boolean setSource(TouchHandler.DrawCallback source) {
		this.source = source;
		// bit 2 of flags: scale X and Y separately
		return applyTransform(source.getXOff(), source.getYOff(),
				(flags & 2) != 0 ? source.getScaleX() : source.getScale(),
				(flags & 2) != 0 ? source.getScaleY() : source.getScale(),
				source.getAngle());
	}
	public void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
	public boolean contains(float x, float y) {
		return (x >= left && x <= right && y >= top && y <= bottom );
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
	public Paint getPaint() {
		return paint;
	}
	public float getScaleX(){
		return scaleX;
	}
	public float getScaleY(){
		return scaleY;
	}
}
