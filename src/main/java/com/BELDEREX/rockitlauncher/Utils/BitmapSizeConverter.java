package com.BELDEREX.rockitlauncher.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapSizeConverter {

	/**
	 * Returns a new width by height bitmap showing the middle of the given one, scaled to fill it.
	 * For example, a 200x100 photo and a 48x48 thumbnail use the centre 100x100 of the photo.
	 */
	public static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		// The crop has the thumbnail's aspect ratio and is as large as the photo allows.
		int cropWidth = sourceWidth;
		int cropHeight = sourceHeight;
		if ((long) sourceWidth * height > (long) sourceHeight * width) {
			cropWidth = Math.max(1, (int) ((long) sourceHeight * width / height));
		} else {
			cropHeight = Math.max(1, (int) ((long) sourceWidth * height / width));
		}
		int left = (sourceWidth - cropWidth) / 2;
		int top = (sourceHeight - cropHeight) / 2;

		Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumbnail);
		canvas.drawBitmap(bitmap, new Rect(left, top, left + cropWidth, top + cropHeight),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return thumbnail;
	}
}
