/*
 * A SurfaceView that measures itself to the exact pixel size last passed to setAspectRatio,
 * whatever the parent offers; until both sides are nonzero it takes the parent's sizes.
 */
package app.selnonia.selnonia002;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

//
// A surface view class with aspect ratio integrated
//
public class SelnoNiaSurfaceView extends SurfaceView {
	private int fRatioWidth;
	private int fRatioHeight;

	//
	// Constructor
	//
	public SelnoNiaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fRatioWidth = 0;
		fRatioHeight = 0;
	}

	//
	// Set the aspect ratio
	//
	public void setAspectRatio(int width, int height) {
		// Zero passes and turns the fixed size off again.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		fRatioWidth = width;
		fRatioHeight = height;
		// Makes onMeasure run again with the new size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (fRatioWidth == 0 || fRatioHeight == 0) {
			setMeasuredDimension(width, height);
		} else {
			// For example, setAspectRatio(1280, 720) measures 1280 by 720.
			setMeasuredDimension(fRatioWidth, fRatioHeight);
		}
	}

}
