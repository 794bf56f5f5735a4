/*
 * Saves one picture off the UI thread. doInBackground writes the file and returns its absolute
 * path, or an empty string on any failure. onPostExecute passes the outcome to the listener and
 * asks the media scanner to scan the path. A non-empty imgurl selects the download branch; the
 * bitmap constructor leaves imgurl empty, so the bitmap is compressed instead.
 */
package com.renrarix.xxt.util.thread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.renrarix.xxt.util.normal.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves either a bitmap or an image downloaded from a URL as a timestamped JPEG under
 * Pictures/renrarix on external storage.
 */
public class SaveImageTask extends android.os.AsyncTask<Object , Void, Object>
{
	public interface OnDataFinishedListener 
	{
		void onDataSuccessfully(Object data);
		void onDataFailed();
	}
	private Context mContext;
	Bitmap mBitmap = null;
	String imgurl = "";
	/**
	 * Must be set before the task finishes, because onPostExecute calls it without a null check.
	 */
	OnDataFinishedListener onDataFinishedListener;

	
	public SaveImageTask(Context context, Bitmap bitmap) 
	{
		super();
		mContext = context;
		mBitmap = bitmap;
	}
	public SaveImageTask(Context context, String imgurl) 
	{
		super();
		mContext = context;
		this.imgurl = imgurl;
	}
	public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) 
	{
		this.onDataFinishedListener = onDataFinishedListener;
	}

	@Override
	protected Object doInBackground(Object... params) 
	{
		try 
		{
			// The file is named by the current time in milliseconds.
			String filename = System.currentTimeMillis() + ".jpg";
			String path = Environment.getExternalStorageDirectory() + File.separator 
					+ Environment.DIRECTORY_PICTURES + File.separator 
					+ "renrarix"+ File.separator;
			File file = new File(path);
			if (!file.exists())
			{
				// mkdir creates only the last folder level, so the Pictures directory must already
				// exist.
				file.mkdir();
			}
			File picFile = new File(file, filename);
			if(!StringUtil.isEmpty(imgurl)){
				InputStream is = null;
				URL u = new URL(imgurl);
				HttpURLConnection connection = (HttpURLConnection)u.openConnection();
				FileOutputStream  fos = null;
				// Any exception in the download, such as a failed connection, reaches the outer
				// catch and gives an empty result. finally still closes the streams and
				// disconnects.
				try {
				//链接上
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(20000);
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = connection.getInputStream();
				}
				byte[] data = new byte[4096];
				fos = new FileOutputStream(picFile);
				int len = 0;
				while ((len = is.read(data)) != -1) 
				{
					fos.write(data, 0, len);
				}
				fos.close();
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException ignored) { }
					}
					if (is != null) {
						try { is.close(); } catch (IOException ignored) { }
					}
					connection.disconnect();
				}
			}else{
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				// The whole bitmap is encoded as JPEG at quality 100 in memory, then written to
				// the file in a single write.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytestream);   
				try {
					FileOutputStream outStream = new FileOutputStream(picFile);
					try {
						outStream.write(bytestream.toByteArray());
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						return "";
					} finally {
						try { outStream.close(); } catch (IOException ignored) { }
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return "";
				}
			}
			return picFile.getAbsolutePath();
		}catch (Exception e) 
		{
			return "";
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// an empty path means saving failed
		if (result != null && !"".equals(result))
		{
			onDataFinishedListener.onDataSuccessfully(String.valueOf(result));
		}
		else 
		{
			onDataFinishedListener.onDataFailed();
		}
		// The scan request lets the saved picture show up in media listings.
		Uri localUri = Uri.fromFile(new File(String.valueOf(result)));
		Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
		mContext.sendBroadcast(localIntent);
	}
}
