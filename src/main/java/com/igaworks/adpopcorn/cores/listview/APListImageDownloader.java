package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads the offerwall's thumbnails: the packaged loading image at once, the image at the url when
 * it has been fetched.
 */
public class APListImageDownloader {

	private static Context context;

	public static void setContext(Context context) {
		APListImageDownloader.context = context;
	}

	public static void download(String url, ImageView imageView) {
		imageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(BitmapFactory.decodeStream(
				context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_loading.png"))));
		new APListImageDownloaderTask(imageView).execute(url);
	}
}
