/*
 * Stretches or shrinks every scroll started through the five-argument startScroll by scrollFactor,
 * which defaults to 1. For example, a 250 ms scroll with factor 2 runs 500 ms, and factor 0.5
 * gives 125 ms.
 */
package com.pelvavex.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
		private double scrollFactor = 1;

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		public void setScrollFactor(double scrollFactor){
	    	 this.scrollFactor = scrollFactor;
	     }
		@Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        super.startScroll(startX, startY, dx, dy, (int)(duration * scrollFactor));
	    }
	}
