/*
 * Wraps one bitmap as a Drawable: the constructor puts it into a shader on an anti-aliased paint,
 * and each draw fills the current bounds' oval with that paint, so alpha and color filters set on
 * the paint apply to later draws.
 */
package com.rensavel.mymarket.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Draws a bitmap clipped to the oval of its bounds (a circle for a square image). */
public class RoundImage extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The shader maps the bitmap's pixels at their own size with no scaling, and CLAMP extends
		// its edge pixels past them.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(new RectF(getBounds()), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
}
