package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the tracer: holds the context it works in and shows a campaign's popup as a toast.
 */
public class AdPOPcornTracer2 {

	protected Context context;
	protected String activityId;
	/** The icon the campaign popup shows: the app's own. */
	protected Drawable customIcon;

	public AdPOPcornTracer2(String appKey, String hashKey, String marketInfo, boolean securityEnable, boolean testMode,
			Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void initCustomIcon() {
		customIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	/**
	 * A centered toast with the icon, the title, the message and the step reached, such as
	 * "2 / 5", on a translucent black panel.
	 */
	public void makeToastPopup(boolean isPopup, String title, String message, int maxStep, int currentStep) {
		if (!isPopup) return;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.BLACK);
		background.setAlpha(150);
		background.setCornerRadius(5);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(10, 10, 10, 10);
		layout.setBackgroundDrawable(background);
		if (customIcon != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(customIcon);
			layout.addView(icon);
		}
		String[] lines = { title, message, currentStep + " / " + maxStep };
		for (int i = 0; i < lines.length; i++) {
			TextView text = new TextView(context);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			if (i == 0) text.setTypeface(null, Typeface.BOLD);
			text.setText(lines[i]);
			layout.addView(text);
		}

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
