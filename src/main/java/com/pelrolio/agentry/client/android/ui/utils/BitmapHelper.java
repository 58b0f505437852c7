package com.pelrolio.agentry.client.android.ui.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;

import java.io.IOException;

public final class BitmapHelper
{
	private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	
	/** 
	 * Returns a scaled copy of the resource that has a height that would fit
	 * in the toolbar and the same aspect ratio as the original image.
	 */
	public static final Bitmap getScaledBitmap(Resources res, final int resId)
	{
		return getScaledBitmap(res, resId, R.dimen.tileview_toolbar_image_width);
	}
	
	/**
	 * Returns a scaled copy of the resource that has a height specified by the
	 * dimenResId and the same aspect ratio as the original image.
	 */
	public static final Bitmap getScaledBitmap(Resources res, final int resId, int dimenResId)
	{
		// decodeResource returns null if the resource cannot be decoded. That null passes down to
		// getScaledBitmapByPixels, which returns null.
		Bitmap b = BitmapFactory.decodeResource(res, resId);
		return getScaledBitmapByResId(res, b, dimenResId);
	}
	
	public static final Bitmap getScaledBitmapByResId(Resources res, Bitmap b, int dimenResId)
	{
		// getDimension gives pixels for the current display density, and the cast drops any
		// fraction.
		int pixels = (int)res.getDimension(dimenResId);
		return getScaledBitmapByPixels(res, b, pixels);
	}
	
	public static final Bitmap getScaledBitmapByPixels(Resources res, Bitmap b, int specifiedHeight)
	{
		if(b == null) {
			return null;
		}
		// New dimensions...
		int width = b.getWidth();
		int height = b.getHeight();
		
		// We want the height to have a uniform scaling factor
		// Calculate a multiplier based on old/new height ratio 
		float m = specifiedHeight/(float)height;
		width = (int)(width * m);
		height = specifiedHeight;
		return createScaledCopy(b, width, height);
	}

	/**
	 * Bitmap.createScaledBitmap with filtering, but always a new bitmap: the platform hands back b
	 * itself when the size is unchanged, and callers recycle b.
	 */
	public static Bitmap createScaledCopy(Bitmap b, int width, int height)
	{
		Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
		return scaled != b ? scaled : b.copy(b.getConfig(), false);
	}
	
	
	public static final Drawable getDrawable(Resources res, Bitmap b)
	{
		Drawable d;
		d = new BitmapDrawable(res, b);
		// The bounds are set to the bitmap's own size so it can be drawn where no view sets
		// bounds.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		return d;
	}
	//Rotates the bitmap and returns a new bitmap according to the 
	//angle specified
	public static Bitmap getRotatedBitmap(Bitmap src, Rotation r) {
		if(r == Rotation.NoRotation) {
			return src;
		}
		int height = src.getHeight();
		int width = src.getWidth();
		// Quarter turns swap width and height, while a half turn keeps them.
		if(r != Rotation.RotateFlip) {
			int temp = height;
			height = width;
			width = temp;
		}
		Bitmap newBitmap = Bitmap.createBitmap(width, height, src.getConfig());
		// If the native rotation fails, the unrotated source is returned.
		if(rotate(src, newBitmap, r.getCode())) {
			return newBitmap;
		} else {
			return src;
		}
	}
	
	public static native boolean rotate(Bitmap src, Bitmap out, int angle); 
	
	/**
	 * Maps the EXIF orientation tag to the turn that shows the image upright: 6 gives clockwise, 8
	 * counter-clockwise and 3 a half turn. A missing tag or any other value gives NoRotation.
	 */
	public static Rotation getOrientationRotated(String path) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			LOGGER.e("AgentryAndroidClient", e.getMessage(), e);
			return Rotation.NoRotation;
		}
		String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		LOGGER.i("BitmapHelper", "Orientation=" + orientation);
		if("6".equalsIgnoreCase(orientation)){
			return Rotation.RotateCW;
		} else if("8".equalsIgnoreCase(orientation)) {
			return Rotation.RotateCCW;
		} else if("3".equalsIgnoreCase(orientation)) {
			return Rotation.RotateFlip;
		} else {
			return Rotation.NoRotation;
		}		
	}
	
	
	
	/**
	 * Codes count clockwise quarter turns and go to the native rotate, so getInDegrees gives 90,
	 * 180 and 270 for codes 1 to 3.
	 */
	public enum Rotation {
		NoRotation(0),
		RotateCW(1),
		RotateFlip(2),
		RotateCCW(3);
		
		short _code; 
		Rotation(int code) {
			_code = (short)code;
		}
		int getCode() {
			return _code;
		}
		int getInDegrees() {
			return 90 * _code;
		}
	}
}
