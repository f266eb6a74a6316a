package com.pelvavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A pager whose page-change animation length can be scaled by a factor through FixedSpeedScroller.
 */
public class ViewPagerCustomDuration extends ViewPager {
	
	private FixedSpeedScroller scroller = null;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	} 

	/**
	 * Reflection swaps the parent's private scroller for a FixedSpeedScroller that keeps the
	 * parent's interpolator. Any failure is swallowed and scroller stays null.
	 */
	private void initScroller() {
		try{
			// Get the scroller field in the parent class
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);

			// Get the static interpolator field in the parent class
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			// Instantiate the custom scroller
			scroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));

			// Replace the parent's scroller on this instance
			scrollerField.set(this, scroller);
		}catch(Exception e){}
	}

	/**
	 * Throws NullPointerException if the reflective setup in initScroller failed.
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		scroller.setScrollFactor(scrollFactor);
	}
}
