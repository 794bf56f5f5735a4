/*
 * Uploads a wrong-book entry's photos and then submits the entry to the homework server, on a
 * worker loop that takes one entry at a time. setWrongBookEntity fills a single slot, taskExecute
 * blocks in getWrongBookEntity until it is filled, and the loop's finally empties it again. Each
 * uploaded photo's tag id is saved to PublishNewWrongSet along with the remaining paths. A
 * rejected upload, a rejected submission or a success deletes the stored entry, and only success
 * sends the publish-complete broadcast, carrying the entry.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PublishWrongBookTask extends AsyncTask
{
	private Context mContext;
	/**
	 * Single-entry handover slot, read and written only under this object's monitor; null means
	 * empty.
	 */
	private WrongBookEntity mWrongBookEntity;

	public PublishWrongBookTask(Context context)
	{
		mContext = context;
	}

	@Override
	protected void taskExecute()
	{
		// Any exception below ends only the current entry: it is logged and the finally clears the
		// slot.
		while (!isInterrupted())
		{
			try
			{
				WrongBookEntity wrongBookEntity = getWrongBookEntity();

				if (null == wrongBookEntity)
				{
					continue;
				}

				String photoPaths = wrongBookEntity.getPhotoPaths();
				String[] paths = photoPaths.split(",");

				for (int i = 0; i < paths.length; i++)
				{
					String path = paths[i];

					if (StringUtil.isEmpty(path))
					{
						continue;
					}

					// Abandons the entry for this pass, leaving it stored with any progress
					// already saved.
					if (!SystemInfoUtil.isNetworkAvailable(mContext))
					{
						throw new Exception();
					}

					// Unlike the patrol task, a compression failure here propagates and abandons
					// the whole entry, keeping it stored.
					String response = getHttpPostResponseString(BitmapUtil.compressBitmap(mContext, path));

					MessageResultEntity messageResultEntity = new MessageResultEntity();
					messageResultEntity.parseResult(response);

					if (messageResultEntity.getCode() != 0)
					{
						// A nonzero upload code deletes the stored entry with no broadcast and no
						// record of the failure.
						PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);

						throw new Exception();
					}

					String photoId = messageResultEntity.getTagID() + "";
					String newPaths = "";

					// keep only the paths that are still to be uploaded
					for (int j = i + 1; j < paths.length; j++)
					{
						newPaths += paths[j] + ",";
					}

					// Example: after "a.png" uploads at i=0 with tag id 9, paths become "b.png,"
					// and tags "3," become "3,9,".
					wrongBookEntity.setPhotoPaths(newPaths);
					wrongBookEntity.setPhotoTags(wrongBookEntity.getPhotoTags() + photoId + ",");

					PublishNewWrongSet.updateWrongNew(mContext, wrongBookEntity);
				}

				String allPhotoTags = wrongBookEntity.getPhotoTags();

				// Strips the trailing comma; when empty, the tags are sent unchanged rather than
				// as "0".
				if (!StringUtil.isEmpty(allPhotoTags))
				{
					allPhotoTags = allPhotoTags.substring(0, allPhotoTags.length() - 1);
				}

				String urlPrefix = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_HW);
				// Only Content is URL-encoded. RequestCount carries the number of earlier failed
				// submits.
				String params = "Token=" + GlobalManager.getToken(mContext) + "&Content=" + URLEncoder.encode(wrongBookEntity.getContent(), "UTF-8") + "&Picids=" + allPhotoTags + "&Categoryid="
					+ wrongBookEntity.getCourseId() + "&BatchNumber=" + wrongBookEntity.getBatchNumber() + "&RequestCount=" + wrongBookEntity.getRequestCount();

				String url = urlPrefix + "AddWrongBook" + "?" + params;

				String response = null;

				try
				{
					response = getHttpGetResponseString(url);
				}
				catch (Exception e)
				{
					// There is no retry limit: each failed submit only raises the count and saves
					// the entry.
					wrongBookEntity.setRequestCount(wrongBookEntity.getRequestCount() + 1);
					PublishNewWrongSet.updateWrongNew(mContext, wrongBookEntity);

					e.printStackTrace();

					throw new Exception();
				}

				BaseEntity entity = new BaseEntity();
				entity.parseResult(response);

				if (entity.getCode() != 0)
				{
					// A nonzero code removes the entry and sends no broadcast.
					PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);

					throw new Exception();
				}

				PublishNewWrongSet.deleteWrongNew(mContext, wrongBookEntity);

				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_WRONG_BOOK_PUBLISH_COMPLETE));
				// The entry, with its final photo tags, travels with the broadcast.
				intent.putExtra(BroadcastManager.EXTRA_OBJECT, wrongBookEntity);
				mContext.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				setWrongBookEntityNull();
			}
		}
	}

	/**
	 * Uploads one file's bytes and returns the reply body. The path segments are the token, the
	 * byte length, 0, png and HWWrongBook, with no time segment.
	 */
	private String getHttpPostResponseString(String fileUrl) throws Exception
	{
		String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		File file = new File(fileUrl);

		String urlPrefix = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_UPLOADSERVICE) + "UpdateClassSpacePhoto";
		String params = GlobalManager.getToken(mContext) + "/" + file.length() + "/0/png/HWWrongBook";
		String httpUrl = urlPrefix + "/" + params;

		URL url = new URL(httpUrl);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

		connection.setConnectTimeout(30 * 1000);
		connection.setReadTimeout(30 * 1000);
		connection.setInstanceFollowRedirects(false);

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Connection", "Keep-Alive");

		connection.connect();

		OutputStream out = new BufferedOutputStream(connection.getOutputStream());

		InputStream in = new FileInputStream(file);
		int count = -1;
		byte[] content = new byte[1024];

		// The body is the file's bytes copied as-is in 1 KB chunks, with no boundary lines.
		while ((count = in.read(content)) != -1)
		{
			out.write(content, 0, count);
		}

		out.flush();

		in.close();
		out.close();

		return read(connection.getInputStream());
	}

	/**
	 * Joins the lines with no separator and uses the platform default charset.
	 */
	private static String read(InputStream in) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);

		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			builder.append(line);
		}

		in.close();

		return builder.toString();
	}

	/**
	 * Returns the body with "\n" after each line. A status other than 200, including an unfollowed
	 * redirect, throws IOException, and the connection is released in finally either way.
	 */
	private String getHttpGetResponseString(String urlString) throws Exception
	{
		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();

		try
		{
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setInstanceFollowRedirects(false);

			connection.setUseCaches(false);

			connection.connect();

			int code = connection.getResponseCode();

			if (HttpURLConnection.HTTP_OK != code)
			{
				throw new IOException();
			}

			is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String temp = null;

			while (null != (temp = reader.readLine()))
			{
				buffer.append(temp);
				buffer.append("\n");
			}
		}
		finally
		{
			if (null != is)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (null != connection)
			{
				connection.disconnect();
			}
		}

		return buffer.toString();
	}

	private synchronized void setWrongBookEntityNull()
	{
		mWrongBookEntity = null;
	}

	// blocks until an entity is handed over by setWrongBookEntity
	private synchronized WrongBookEntity getWrongBookEntity()
	{
		// wait releases the monitor for setWrongBookEntity. After one wake-up or an interrupt the
		// slot value, possibly null, is returned.
		if (null == mWrongBookEntity)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}

		return mWrongBookEntity;
	}

	/**
	 * A handover is ignored while an entry is still in the slot; otherwise notifyAll wakes the
	 * worker.
	 */
	public synchronized void setWrongBookEntity(WrongBookEntity wrongBookEntity)
	{
		if (null != mWrongBookEntity)
		{
			return;
		}

		mWrongBookEntity = wrongBookEntity;

		notifyAll();
	}
}
