/*
 * Static helpers that start system screens for dialing, taking a photo, cropping a picture and
 * opening a URL. The camera and crop paths first create a new timestamped file under the app's
 * files directory. They record its path through ShareUtil so the result handler can find it, then
 * give the target app a FileProvider content URI with read and write grants.
 */
package com.renrarix.xxt.util.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.renrarix.xxt.util.UtilConstants;
import com.renrarix.xxt.util.manager.ShareUtil;

import java.io.File;

/**
 * 
 * （调用系统组件：拨号、相机、裁剪、浏览器）
 */
public class ComponentInteractive
{
	/**
	 * getUriForFile needs this authority to name a FileProvider configured for the photo
	 * directory; otherwise it throws IllegalArgumentException.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.renrarix.xxt.fileprovider";
	
	/**
	 * 打开拨号界面
	 */
	public static void launchPhone(Activity activity, String phoneNumber)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}
	
	/**
	 * 拍照，照片路径存入 ShareUtil.getCameraPhotoPath
	 */
	public static void launchCamera(Activity activity, int requestCode)
	{
		File photoFile = newCameraPhotoFile(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, photoFile));
		// The grant flags let the camera app open the content URI for writing the photo.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 裁剪图片（正方形），结果路径存入 ShareUtil.getCameraPhotoPath
	 */
	public static void cropPic(Activity activity, Uri uri, int requestCode)
	{
		File cropFile = newCameraPhotoFile(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with a 300 by 300 output asks for a square picture; return-data false makes
		// the cropper write to EXTRA_OUTPUT instead of returning a bitmap in the result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		Uri outputUri = getFileUri(activity, cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		// Grant flags cover only the intent's data and ClipData URIs, and the data here is the
		// source picture, so the output URI goes into ClipData to get the write grant too.
		intent.setClipData(ClipData.newRawUri("", outputUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 在浏览器中打开网页
	 */
	public static void launchWebview(Activity activity, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * 新建相机图片文件路径并保存
	 */
	private static File newCameraPhotoFile(Activity activity)
	{
		// The directory constant is appended straight to the files path, which has no trailing
		// slash. The millisecond timestamp gives each file its own name. The path is saved before
		// the intent starts, so it is still known when the result arrives.
		String path = AppInfoUtil.getAppFilePath(activity) + UtilConstants.CAMERA_PHOTO_FILE_DIR
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(path);
		file.getParentFile().mkdirs();
		ShareUtil.setCameraPhotoPath(activity, path);
		return file;
	}
	
	private static Uri getFileUri(Activity activity, File file)
	{
		// A content URI on every version: the camera and the crop screen can't write a file URI
		// into the app's private files.
		return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
	}
}
