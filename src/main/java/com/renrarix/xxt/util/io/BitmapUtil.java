/*
 * Helpers for Android bitmaps: reading a file at reduced size, turning it upright from its EXIF
 * orientation, saving it as JPEG, cropping it round or with rounded corners, and loading one from
 * a URL or Base64 text. compressBitmap chains the others. It samples the file down with
 * getEqualRatioThumbnailBitmap, scales it to the size limit, rotates it by getBitmapRotate through
 * rotateBitmap, and writes it with saveBitmapFile. When a step there makes a new bitmap, the one
 * before is recycled, so an earlier bitmap must not be used after the step that replaces it.
 */
package com.renrarix.xxt.util.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Base64;

import com.renrarix.xxt.util.UtilConstants;
import com.renrarix.xxt.util.android.AppInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * （图片工具）
 */
public class BitmapUtil
{
	/** 压缩后图片的最大边长（像素） */
	private static final int COMPRESS_MAX_SIZE = 1280;
	
	/** 压缩质量 */
	private static final int COMPRESS_QUALITY = 80;
	
	/**
	 * 压缩图片（缩到最大边长以内、摆正方向、JPEG），存到应用图片目录
	 * 
	 * @param path 原图路径
	 * @return 压缩后图片的路径
	 */
	public static String compressBitmap(Context context, String path)
	{
		// Sampling only halves, so the decoded image can still be up to twice the limit. For
		// example, 4000x3000 decodes at sample size 2 as 2000x1500, and the next step scales that
		// by 0.64 to 1280x960.
		Bitmap bitmap = getEqualRatioThumbnailBitmap(path, COMPRESS_MAX_SIZE, COMPRESS_MAX_SIZE);
		int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSide > COMPRESS_MAX_SIZE)
		{
			float ratio = (float) COMPRESS_MAX_SIZE / maxSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
					Math.round(bitmap.getHeight() * ratio), true);
			// createScaledBitmap can hand back the same object, which must then not be recycled.
			if (scaled != bitmap)
			{
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		// Rotation comes after scaling, so the matrix works on the smaller bitmap; a 90 or 270
		// turn swaps width and height.
		int rotate = getBitmapRotate(path);
		if (rotate != 0)
		{
			Bitmap rotated = rotateBitmap(bitmap, rotate);
			bitmap.recycle();
			bitmap = rotated;
		}
		// The name joins the current millis with the hash of the source path, so repeated
		// compressions of one file get separate names.
		String compressPath = AppInfoUtil.getAppFilePath(context) + UtilConstants.IMAGE_FILE_DIR
				+ System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + ".jpg";
		saveBitmapFile(bitmap, compressPath, COMPRESS_QUALITY);
		// The bitmap is recycled only after it has been written; the caller receives the path, not
		// the bitmap.
		bitmap.recycle();
		return compressPath;
	}
	
	/**
	 * 按比例缩小读取图片，缩小后宽高不小于给定值（2的幂次采样）
	 */
	public static Bitmap getEqualRatioThumbnailBitmap(String path, float width, float height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while both halved sides still reach the target, so the result
		// stays at or above width x height unless the original is already smaller. The bounds-only
		// decode above reads just the size, without pixels.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
		{
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * 图片文件的旋转角度（0、90、180、270），由EXIF方向取得
	 */
	public static int getBitmapRotate(String path)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal; flipped or transposed orientations also fall to 0
			// below.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		}
		catch (IOException e)
		{
			// An unreadable file counts as unrotated.
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 顺时针旋转图片，返回新图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The filtered matrix copy is a new bitmap; the source is left for the caller to recycle.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * 读取图片并按EXIF方向摆正
	 */
	public static Bitmap toReturn(String path)
	{
		// Decodes at full size with no sampling, unlike compressBitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int rotate = getBitmapRotate(path);
		if (rotate != 0)
		{
			bitmap = rotateBitmap(bitmap, rotate);
		}
		return bitmap;
	}
	
	/**
	 * 图片存为JPEG文件（连同上级目录）
	 * 
	 * @param quality 压缩质量（0-100）
	 * @return 存好的文件
	 */
	public static File saveBitmapFile(Bitmap bitmap, String path, int quality)
	{
		// createFile makes missing parent directories first. An IOException while writing is only
		// printed, and the file is still returned, possibly empty or partial.
		File file = FileUtil.createFile(path);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * 圆角图片
	 * 
	 * @param angle 圆角半径占宽度的比例（如 UtilConstants.CIRCULAR_BEAD_IMAGE_ANGLE）
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap, float angle)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius scales with width: width 200 and angle 0.1 give corners of radius 20.
		float radius = bitmap.getWidth() * angle;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	/**
	 * 圆形图片（取中间的正方形）
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: a 300x200 bitmap gives size 200, left 50, top 0 and source rect
		// (50,0,250,200).
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
	
	/**
	 * 下载网络图片（须在子线程调用），失败返回null
	 */
	public static Bitmap url2bitmap(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(UtilConstants.HTTP_CONNECT_TIMEOUT_INTERVAL);
			connection.setReadTimeout(UtilConstants.HTTP_READ_TIMEOUT_INTERVAL);
			InputStream is = connection.getInputStream();
			// decodeStream yields null for data that is not an image, so callers get null both
			// then and on IOException.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Base64文字（不含"data:image/..;base64,"前缀）转为图片
	 */
	public static Bitmap base64toBitmap(String base64)
	{
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		// decodeByteArray returns null when the decoded bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
