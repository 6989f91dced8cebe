/*
 * Decodes images scaled down toward a requested size in three steps. Each getSizedBitmap first
 * decodes only the image bounds, sampleSize then picks a power-of-two reduction from those bounds,
 * and a second decode builds the bitmap at that reduction.
 */
package com.calrator.wader.struct.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 按给定的宽高缩小解码图片流
	 */
	public static Bitmap getSizedBitmap(int width, int height, InputStream in)
			throws IOException {
		// The whole stream is buffered in memory because it is decoded twice and cannot be
		// rewound. The caller's stream is closed here.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int num;
		while ((num = in.read(buffer)) != -1) {
			baos.write(buffer, 0, num);
		}
		in.close();
		byte[] data = baos.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In bounds-only mode the decoder fills outWidth and outHeight but allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 按给定的宽高缩小解码图片文件
	 */
	public static Bitmap getSizedBitmap(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	private static int sampleSize(BitmapFactory.Options options, int width,
			int height) {
		// The size doubles while a further halving still leaves both sides at or above the target.
		// For 1600x1200 toward 400x300: a size of 2 gives 800x600 and 4 gives 400x300, but 8 would
		// make it 200 wide, so the result is 4. The result is never below 1, so an image smaller
		// than the target decodes at full size.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
