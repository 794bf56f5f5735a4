/*
 * Small file helpers, plus conversion between file paths and content Uris on Android.
 * getFileAbsolutePath turns a picked file's Uri into a path. Plain file Uris give their path
 * directly, document Uris are handled by provider authority, and anything else goes through a
 * _data query in getDataColumn, which also serves the downloads and media document cases.
 * getImageContentUri goes the other way: it looks a path up in the image media store and inserts a
 * row when none matches.
 */
package com.renrarix.xxt.util.io;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 
 * （文件工具）
 */
public class FileUtil
{
	/**
	 * 文件不存在或长度为0
	 */
	public static boolean isEmptyFile(String path)
	{
		File file = new File(path);
		return !file.exists() || file.length() == 0;
	}
	
	/**
	 * 创建文件（连同上级目录），已存在时不改动；返回该文件
	 */
	public static File createFile(String path)
	{
		File file = new File(path);
		// An existing file is left as it is, content included. createNewFile failures are only
		// printed, so the returned File may not exist.
		if (!file.exists())
		{
			File parent = file.getParentFile();
			if (parent != null)
			{
				parent.mkdirs();
			}
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * 删除文件
	 */
	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
	}
	
	/**
	 * 由选择文件返回的Uri取得文件的绝对路径，取不到时返回null
	 */
	public static String getFileAbsolutePath(Activity activity, Uri uri)
	{
		if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(activity, uri))
		{
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
			{
				if ("primary".equalsIgnoreCase(split[0]))
				{
					// Primary-volume ids look like primary:DCIM/a.jpg and become the external
					// storage root plus /DCIM/a.jpg; ids on other volumes reach the null below.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				if (docId.startsWith("raw:"))
				{
					// Drops the 4-character raw: prefix, leaving the path the id carries.
					return docId.substring(4);
				}
				return getDataColumn(activity, uri, null, null);
			}
			else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				Uri contentUri;
				// Media ids are type:row, as in image:42, which queries the image table for _ID
				// 42; unknown types use the general files table.
				if ("image".equals(split[0]))
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("video".equals(split[0]))
				{
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("audio".equals(split[0]))
				{
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				else
				{
					contentUri = MediaStore.Files.getContentUri("external");
				}
				return getDataColumn(activity, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] {split[1]});
			}
			return null;
		}
		// Content Uris that are not documents are queried directly for their _data column.
		return getDataColumn(activity, uri, null, null);
	}
	
	/**
	 * 图片路径对应的媒体库Uri，媒体库中没有时插入一条
	 */
	public static Uri getImageContentUri(Activity activity, String path)
	{
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
				new String[] {path}, null);
		try
		{
			// Only the first match is used when several rows share the path.
			if (cursor != null && cursor.moveToFirst())
			{
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Runs only when the lookup found no row; the cursor is already closed by then.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * 查询Uri的 _data 列（文件路径）
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			// Any exception, including a missing _data column from getColumnIndexOrThrow, ends as
			// null.
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
}
