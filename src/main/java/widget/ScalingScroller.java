/*
 * Scroller that stretches the duration of every five-argument startScroll call by a settable scale
 * factor.
 */
package widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScalingScroller extends Scroller{

	private double scaleFactor = 6.0;
	
	public ScalingScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setScaleFactor(double scaleFactor){
		this.scaleFactor = scaleFactor;
	}
	
	@Override
		public void startScroll(int startX, int startY,int dx, int dy, int duration) {
			// With the default factor of 6.0, a 250 ms scroll runs for 1500 ms; the product is
			// truncated to an int.
			super.startScroll(startX, startY, dx, dy, (int)(duration*scaleFactor));
		}

}
