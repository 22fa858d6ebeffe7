/*
 * getRoundedCornerBitmap is static and shared with APListImageDownloader, which rounds the
 * placeholder with it, so the placeholder and the fetched image get the same corners.
 * doInBackground fetches, decodes and rounds the image on a worker thread; onPostExecute, on the
 * UI thread, only sets the result.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Fetches one thumbnail off the UI thread and puts it, rounded, into its view if the view is still
 * there. A failed fetch leaves the view as it is.
 */
public class APListImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private static final float CORNER_RADIUS = 12.0f;

	/**
	 * A weak reference, so a pending fetch does not keep a closed view alive; if the view is gone,
	 * onPostExecute finds null and does nothing.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public APListImageDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				return getRoundedCornerBitmap(BitmapFactory.decodeStream(in));
			} finally {
				// Closed in finally, so the stream is released whether decoding succeeds or
				// throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (bitmap != null && imageView != null) imageView.setImageBitmap(bitmap);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888, so the cut corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), CORNER_RADIUS, CORNER_RADIUS, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
