package com.igaworks.adpopcorn.activity;

import android.content.Context;

/**
 * Scale factors of the offerwall's layout, which is drawn for a base screen of density 1.
 */
public class ApDisplaySetter {

	/** For font sizes worked out in pixels: the inverse of the display density. */
	public static double getScale(Context context) {
		return 1.0 / context.getResources().getDisplayMetrics().density;
	}

	/** From base sizes to pixels: the display density. */
	public static double getInverseOfScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
