package com.e23.jinannews.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class Util {

	/** The bitmap as PNG bytes; it is recycled when needRecycle is set. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return compress(bmp, CompressFormat.PNG, needRecycle);
	}

	/** The bitmap as JPEG bytes, smaller for a photo; it is recycled when needRecycle is set. */
	public static byte[] bmpToByteArray2(Bitmap bmp, boolean needRecycle) {
		return compress(bmp, CompressFormat.JPEG, needRecycle);
	}

	private static byte[] compress(Bitmap bmp, CompressFormat format, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, 90, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
