/*
 * Shows a queue of notification messages one at a time as custom toasts, and reports each one to
 * AdPOPcornSDK after it has been displayed. SetNotificationQueue loads the queue. ShowNotification
 * peeks at the head without removing it and passes its title and body to showMessageAlert. That
 * method builds the toast view and keeps the toast up for about three seconds with a
 * CountDownTimer. When the timer finishes it calls ReadNotification, which polls the head and
 * passes it to sdk.notificationMessageRead, and then ShowNotification again, so the chain runs
 * until the queue is empty.
 */
package com.igaworks.adpopcorn.cores.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class APNotificationManager {

	/**
	 * Stays null until SetNotificationQueue runs, and until then ShowNotification does nothing.
	 */
	private Queue<APNotificationMessageModel> notificationQueue = null;
	private AdPOPcornSDK sdk = null;

	public APNotificationManager(AdPOPcornSDK sdk) {
		this.sdk = sdk;
	}
	
	public void ReadNotification(){
		try {
			// poll removes the message that ShowNotification only peeked at. On an empty queue it
			// yields null, which is passed on as is. A null queue throws, and the catch block
			// prints the error.
			APNotificationMessageModel model = notificationQueue.poll();
			sdk.notificationMessageRead(model);			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void SetNotificationQueue(List<APNotificationMessageModel> list){
		// Copies the list into a new LinkedList, so later changes to the caller's list do not
		// reach the queue. Any queue that is still being worked through is replaced.
		notificationQueue = new LinkedList<APNotificationMessageModel>(list);	
	}

	public void ShowNotification(Context context){		
		if(notificationQueue != null){
			APNotificationMessageModel model = notificationQueue.peek();
			if(model != null)
				showMessageAlert(model.getTitle() , model.getBody(), context);
		}
	}

	public void showMessageAlert(String title, String body, final Context context){
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			// The popup is 80% of the display width and the body 10% of the display height, e.g.
			// 576 px and 128 px on a 720x1280 display.
			int titleTextViewWidth = (int)(displayWidth * 0.8);

			int bodyTextviewWidth = (int)(displayWidth * 0.8);
			int bodyTextviewHeight = (int)(displayHeight*0.1);
			Log.d("APNotificationManager", "make Toast popup");
			
			 // This single drawable instance backs the title area, the body wrapper and the body
			 // text, so a change to it would show on all three.
			 final GradientDrawable popup_gradient = new GradientDrawable();
			 popup_gradient.setShape(GradientDrawable.RECTANGLE);
			 popup_gradient.setColor(Color.BLACK);
			 popup_gradient.setAlpha(100);
			 popup_gradient.setSize(titleTextViewWidth, LayoutParams.WRAP_CONTENT);
			 popup_gradient.setCornerRadius(5);
			
			final LinearLayout baseLayout = new LinearLayout(context);		
			baseLayout.setOrientation(LinearLayout.VERTICAL);
			baseLayout.setLayoutParams(new LinearLayout.LayoutParams(titleTextViewWidth, LayoutParams.WRAP_CONTENT));
			baseLayout.setPadding(5, 5, 5, 5);
			GradientDrawable popup_gradient_title = new GradientDrawable();
			popup_gradient_title.setShape(GradientDrawable.RECTANGLE);
			popup_gradient_title.setColor(Color.BLACK);
			popup_gradient_title.setAlpha(150);
			popup_gradient_title.setSize(titleTextViewWidth, LayoutParams.WRAP_CONTENT);
			popup_gradient_title.setCornerRadius(5);
			baseLayout.setBackgroundDrawable(popup_gradient_title);
			 
			LinearLayout titleViewLayout = new LinearLayout(context);
			titleViewLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(titleTextViewWidth, LayoutParams.WRAP_CONTENT);
			titleViewLayout.setPadding(3,3,3,0);
			titleViewLayout.setLayoutParams(titleViewParams);
			titleViewLayout.setBackgroundDrawable(popup_gradient);

			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(titleTextViewWidth, LayoutParams.WRAP_CONTENT);
			 final TextView titleTextView = new TextView(context);
			titleTextView.setLayoutParams(titleLayoutParams);
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setText(title);
			titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleTextView.setPadding(5,3,5,3);			
			titleViewLayout.addView(titleTextView);

			ImageView divideImageView = new ImageView(context);
			divideImageView.setLayoutParams(new LinearLayout.LayoutParams(titleTextViewWidth, 1));
			divideImageView.setBackgroundColor(Color.GRAY);
			titleViewLayout.addView(divideImageView);

			baseLayout.addView(titleViewLayout);

			LinearLayout bodyBaseLayout = new LinearLayout(context);
			bodyBaseLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams bodyBaseLayoutParams = new LinearLayout.LayoutParams(bodyTextviewWidth, LayoutParams.WRAP_CONTENT);
			bodyBaseLayout.setPadding(3,3,3,3);			
			bodyBaseLayout.setLayoutParams(bodyBaseLayoutParams);
			bodyBaseLayout.setBackgroundDrawable(popup_gradient);
			
			 TextView bodyTextView = new TextView(context);
			 
			LinearLayout.LayoutParams bodyTextviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bodyTextviewHeight);
			bodyTextView.setBackgroundDrawable(popup_gradient);
			bodyTextView.setGravity(Gravity.CENTER_VERTICAL);
			bodyTextView.setLayoutParams(bodyTextviewParams);
			bodyTextView.setPadding(10, 10, 10, 10);
			bodyTextView.setTextColor(Color.WHITE);
			bodyTextView.setText(body);

			bodyBaseLayout.addView(bodyTextView);
			baseLayout.addView(bodyBaseLayout);

			final Toast toast = new Toast(context);
			toast.setView(baseLayout);
			toast.setGravity(Gravity.CENTER, 0, 0);						
			toast.show();

			// keep re-showing the toast for 3 seconds, then move on to the next message
			CountDownTimer cdt = new CountDownTimer(3000, 100) {

				// Ticks come about every 100 ms for 3000 ms, about 30 show calls, so the toast
				// stays up for the full three seconds.
				@Override
				public void onTick(long millisUntilFinished) {
					toast.show();
				}

				// ReadNotification must run first to remove the head. Otherwise ShowNotification
				// would peek at the same message and show it again.
				@Override
				public void onFinish() {
					Log.d("APNotificationManager", "onFinish");
					ReadNotification();
					ShowNotification(context);
				}	

			};
			// The timer callbacks reuse the context captured by this call, so the next message is
			// shown with it.
			cdt.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
