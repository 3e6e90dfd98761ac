/*
 * Downloads an image from a URL in the background and decodes it into a Bitmap. On the UI thread
 * it puts the image into the given ImageView, wrapped in a RoundImage drawable when rounding was
 * requested.
 */
package com.rensavel.mymarket.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.rensavel.mymarket.model.RoundImage;

import java.io.InputStream;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, String, Bitmap> {
	private final ImageView imageView;
	private final boolean roundImage;
	private Bitmap bitmap;

	public LoadImageTask(ImageView view) {
		this.imageView = view;
		this.roundImage = false;
	}

	public LoadImageTask(ImageView view, boolean roundImage) {
		this.imageView = view;
		this.roundImage = roundImage;
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		try {
			// Only the first argument is used as the URL. A missing URL, or any failure while
			// opening, reading or decoding, leaves bitmap null because every exception is caught
			// and printed.
			if (args != null && args[0] != null) {
				InputStream content = (InputStream) new URL(args[0]).getContent();
				try {
					bitmap = BitmapFactory.decodeStream(content);
				} finally {
					content.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap image) {

		// A null image leaves the ImageView unchanged and only logs an error.
		if (image != null) {
			if (roundImage) {
				 RoundImage roundedImage = new RoundImage(image);
				 imageView
				 .setImageDrawable(roundedImage);
			} else {
				imageView.setImageBitmap(image);
			}
		} else {
			Log.e("LoadImage", "image null");
		}
	}
}
