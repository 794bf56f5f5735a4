/*
 * Uploads a patrol record's photos one at a time and then confirms the record to the
 * access-control server, on a worker loop that takes one record at a time. A caller hands a record
 * in through setPatrolInfoEntity, taskExecute blocks in getPatrolInfoEntity until the slot is
 * filled, and its finally clears the slot so the next handover is accepted. Progress is written
 * back to PatrolInfoSet after each photo. A record that ends in success or final failure is
 * removed from there, and failures are copied into PatrolInfoResultSet. Those outcomes send the
 * publish-complete broadcast; network loss and retryable request failures send nothing.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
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

public class PublishPatrolInfoTask extends AsyncTask
{
	private Context mContext;
	/**
	 * Single-record handover slot, read and written only under this object's monitor; null means
	 * empty.
	 */
	private PatrolInfoEntity mPatrolInfoEntity;

	public PublishPatrolInfoTask(Context context)
	{
		mContext = context;
	}

	@Override
	protected void taskExecute()
	{
		// Each pass handles one record. Any exception thrown below is caught and logged, and the
		// finally empties the slot, so a failure only ends the current record.
		while (!isInterrupted())
		{
			try
			{
				PatrolInfoEntity patrolInfoEntity = getPatrolInfoEntity();

				if (null == patrolInfoEntity)
				{
					// Null arrives when the wait was interrupted; continue still runs the finally.
					continue;
				}

				String photoPaths = patrolInfoEntity.getPhotoPaths();

				// Example: "a.png,b.png," gives ["a.png","b.png"], because String.split drops
				// trailing empty strings; an empty entry from ",," is skipped just below.
				String[] paths = photoPaths.split(",");

				for (int i = 0; i < paths.length; i++)
				{
					String path = paths[i];

					if (StringUtil.isEmpty(path))
					{
						continue;
					}

					// Checked before every photo. Throwing abandons the record for this pass, but
					// it stays in PatrolInfoSet with the photos uploaded so far already recorded.
					if (!SystemInfoUtil.isNetworkAvailable(mContext))
					{
						throw new Exception();
					}

					try
					{
						path = BitmapUtil.compressBitmap(mContext, path);
					}
					catch (Exception e)
					{
						// A compression failure skips only this photo. Its path stays stored for
						// now, but the next successful upload rewrites the list from later indexes
						// only, so the path drops out then.
						continue;
					}

					// The batch number becomes the createTime segment of the upload URL.
					String response = getHttpPostResponseString(path, patrolInfoEntity.getBatchNumber());

					MessageResultEntity messageResultEntity = new MessageResultEntity();
					messageResultEntity.parseResult(response);

					// A nonzero code ends the record for good: it is marked PIC_ERR, moved from
					// the pending set into the results, and the remaining photos are not tried.
					if (messageResultEntity.getCode() != 0)
					{
						Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE));
						mContext.sendBroadcast(intent);

						patrolInfoEntity.setPatrolState(PatrolInfoEntity.PATROL_TYPE_PIC_ERR);
						PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
						PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);

						throw new Exception();
					}

					String photoId = messageResultEntity.getAttachId() + "";
					String newPaths = "";

					// keep only the paths that are still to be uploaded
					for (int j = i + 1; j < paths.length; j++)
					{
						newPaths += paths[j] + ",";
					}

					// Example: after "a.png" uploads at i=0 with attach id 17, paths become
					// "b.png," and tags "5," become "5,17,".
					patrolInfoEntity.setPhotoPaths(newPaths);
					patrolInfoEntity.setPhotoTags(patrolInfoEntity.getPhotoTags() + photoId + ",");

					// Saving after each photo means a record handed in again resumes with only the
					// remaining paths and keeps the ids already gathered.
					PatrolInfoSet.updatePatrolInfo(mContext, patrolInfoEntity);
				}

				String allPhotoTags = patrolInfoEntity.getPhotoTags();

				// Drops the trailing comma, so "5,17," becomes "5,17"; with no ids the server
				// receives "0".
				if (!StringUtil.isEmpty(allPhotoTags))
				{
					allPhotoTags = allPhotoTags.substring(0, allPhotoTags.length() - 1);
				}
				else
				{
					allPhotoTags = "0";
				}

				String urlPrefix = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_ACCESSCONTROL);
				// The batch number is sent both raw as Tickstime and, formatted with the given
				// pattern, as recordTime, so it is treated as epoch milliseconds. Only the time
				// text and the note are URL-encoded.
				String params = "Token=" + GlobalManager.getToken(mContext) + "&ID=" + patrolInfoEntity.getPatrolPointID() + "&attachids=" + allPhotoTags + "&Tickstime="
					+ patrolInfoEntity.getBatchNumber() + "&recordTime=" + URLEncoder.encode(TimeUtil.getFormatTimeByTimeMillis(patrolInfoEntity.getBatchNumber(), "yyyy-MM-dd HH:mm:ss"), "UTF-8")
					+ "&memo=" + URLEncoder.encode(patrolInfoEntity.getNote(), "UTF-8");
				String url = urlPrefix + "ConfirmPatrolRecordNew" + "?" + params;

				String response = null;

				try
				{
					response = getHttpGetResponseString(url);
				}
				catch (Exception e)
				{
					// With a stored count of 0, failures raise it to 1, 2, 3 and 4; the fifth
					// failure sees 4, marks the record timed out, resets the count and moves the
					// record to the results.
					if (patrolInfoEntity.getRequestCount() > 3)
					{
						Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE));
						mContext.sendBroadcast(intent);

						patrolInfoEntity.setPatrolState(PatrolInfoEntity.PATROL_TYPE_TIME_OUT);
						patrolInfoEntity.setRequestCount(0);
						patrolInfoEntity.setErrReason(mContext.getString(R.string.ac_patrol_time_out));

						PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);
						PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);
					}
					else
					{
						patrolInfoEntity.setRequestCount(patrolInfoEntity.getRequestCount() + 1);
						PatrolInfoSet.updatePatrolInfo(mContext, patrolInfoEntity);
					}

					e.printStackTrace();

					// Rethrown so the response parsing below is skipped and the outer catch and
					// finally run.
					throw new Exception();
				}

				BaseEntity entity = new BaseEntity();
				entity.parseResult(response);

				if (entity.getCode() != 0)
				{
					Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE));
					mContext.sendBroadcast(intent);

					// The pending record is removed on every nonzero code.
					PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);

					// A reply whose reason is exactly the batch number plus this fixed suffix only
					// removes the pending record; any other reason is stored as a FAIL result.
					if (!entity.getErrReason().equals(patrolInfoEntity.getBatchNumber() + " 存在！"))
					{
						patrolInfoEntity.setPatrolState(PatrolInfoEntity.PATROL_TYPE_FAIL);
						patrolInfoEntity.setErrReason(entity.getErrReason());

						PatrolInfoResultSet.insertPublishNew(mContext, patrolInfoEntity);
					}

					throw new Exception();
				}

				// Success removes the pending record before the broadcast, so listeners see it
				// already gone.
				PatrolInfoSet.deletePatrolInfo(mContext, patrolInfoEntity);

				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE));
				mContext.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				setPatrolInfoEntityNull();
			}
		}
	}

	private String getHttpPostResponseString(String fileUrl, long createTime) throws Exception
	{
		String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

		File file = new File(fileUrl);

		String urlPrefix = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_UPLOADSERVICE) + "UploadAttach";
		// Path segments are the token, the file's byte length, 0, png, FK and createTime.
		String params = GlobalManager.getToken(mContext) + "/" + file.length() + "/0/png/FK/" + createTime;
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

		// The request body is the file's bytes copied as-is in 1 KB chunks; no boundary lines are
		// written around them.
		while ((count = in.read(content)) != -1)
		{
			out.write(content, 0, count);
		}

		out.flush();

		in.close();
		out.close();

		// getInputStream waits for the reply and throws for HTTP error codes of 400 and above,
		// which abandons the record through the outer catch.
		return read(connection.getInputStream());
	}

	/**
	 * Joins the lines with no separator, decodes with the platform default charset and closes the
	 * stream.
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
	 * Returns the body with "\n" after each line. Any status other than 200 raises IOException,
	 * and the stream is closed and the connection disconnected on both the success and the failure
	 * path.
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

			// Redirects are not followed, so a 3xx reply also fails here.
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

	/**
	 * Called from the loop's finally; reopens the slot for setPatrolInfoEntity.
	 */
	private synchronized void setPatrolInfoEntityNull()
	{
		mPatrolInfoEntity = null;
	}

	// blocks until an entity is handed over by setPatrolInfoEntity
	private synchronized PatrolInfoEntity getPatrolInfoEntity()
	{
		// wait releases the monitor so setPatrolInfoEntity can enter. After one wake-up or an
		// interrupt the current slot value is returned, and it can still be null.
		if (null == mPatrolInfoEntity)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// Restores the interrupt status that catching InterruptedException cleared.
				Thread.currentThread().interrupt();
			}
		}

		return mPatrolInfoEntity;
	}

	/**
	 * A handover is silently dropped while a record is still in the slot; otherwise notifyAll
	 * wakes the worker blocked in getPatrolInfoEntity.
	 */
	public synchronized void setPatrolInfoEntity(PatrolInfoEntity patrolInfoEntity)
	{
		if (null != mPatrolInfoEntity)
		{
			return;
		}

		mPatrolInfoEntity = patrolInfoEntity;

		notifyAll();
	}
}
