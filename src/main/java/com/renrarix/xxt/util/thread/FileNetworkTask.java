/*
 * Downloads queued file tasks one at a time on this worker thread and writes each URL's body to
 * the task's local path. addTask stores tasks in an OrderSet under this object's monitor and wakes
 * the worker. taskExecute loops on poll, which waits while the set is empty. Each download updates
 * the task's progress and status and broadcasts the task in an intent.
 */
package com.renrarix.xxt.util.thread;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.collection.OrderSet;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileNetworkTask extends AsyncTask
{
	private Context mContext;
	private FileTask mDoingTask;
	
	private OrderSet<String, FileTask> mOrderSet = new OrderSet<String, FileTask>();
	
	public FileNetworkTask(Context context) 
	{
		mContext = context;
	}
	
	public FileTask getDoingTask() 
	{
		return mDoingTask;
	}
	
	@Override
	protected void taskExecute() 
	{
		while (!isInterrupted()) 
		{
			// poll returns null once a wait ends, so the loop polls again; it stops when the
			// interrupt flag is set.
			FileTask task = poll();
			if (task == null)
			{
				continue;
			}
			
			//网络不可用
			if (!SystemInfoUtil.isNetworkAvailable(mContext))
			{
				task.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
				sendBroadcast(task);
				
				continue;
			}
			
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection connection = null;
			try 
			{
				String url = task.getTag();
				
				// Set before connecting and cleared in finally, so getDoingTask reports only the
				// task being downloaded.
				mDoingTask = task;
				
				if (task.isNeedToken())
				{
					// The token is joined with '&', so a URL that needs a token is expected to
					// carry a query string already.
					url += "&Token=" + GlobalManager.getToken(mContext);
				}
				URL u = new URL(url);
				
				connection = (HttpURLConnection)u.openConnection();
				//链接上
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				//不要自动重定向
				connection.setInstanceFollowRedirects(false);
				connection.connect();

				// With redirects off, a 3xx reply is not 200 and takes the IOException path, which
				// ends in FAIL.
				if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) 
				{
					int fileLength = connection.getContentLength();
					// A zero length fails the task; an unknown length of -1 still downloads.
					if (fileLength == 0)
					{
						throw new IOException();
					}
					
					is = connection.getInputStream();
					fos = new FileOutputStream(task.getFullPath(mContext));
					
					byte[] buf = new byte[1024];
					int len = 0;
					//进度
					int nFileLength = 0;
					int nProgress = 0;
					while (!isInterrupted()) 
					{
						len = is.read(buf);
						if (len == -1)
						{
							break;
						}

						nFileLength += len;
						fos.write(buf, 0, len);
						// The count is widened to long before multiplying by 100, so int cannot
						// overflow above about 21 MB. For example, 512 of 2048 bytes gives 25. An
						// unknown length (-1) gives no progress, only the final SUCCESS.
						if (fileLength > 0)
						{
							nProgress = (int) ((long) nFileLength * 100 / fileLength);
							task.setProgress(nProgress);
						}
					}
					
					// len is -1 only after the whole stream was read. An interrupt that ends the
					// loop early throws here, so the partial file is deleted and the task fails.
					if (len != -1)
					{
						throw new IOException();
					}
					task.setFileTaskStatus(FileTask.FileTaskStatus.SUCCESS);
					sendBroadcast(task);
				}
				else 
				{
					throw new IOException();
				}
			}
			catch (Exception ex) 
			{
				// Any failure removes the partly written file before FAIL is reported.
				FileUtil.deleteFile(task.getFullPath(mContext));
				ex.printStackTrace();
				
				task.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
				sendBroadcast(task);
			} 
			finally
			{
				mDoingTask = null;
				
				if (is != null) 
				{
					try 
					{
						is.close();
					}
					catch (IOException ex) 
					{
						ex.printStackTrace();
					}
				}

				if (fos != null) 
				{
					try 
					{
						fos.close();
					} 
					catch (IOException ex) 
					{
						ex.printStackTrace();
					}
				}
				
				if (connection != null) 
				{
					connection.disconnect();
				}
			}
		}
	}
	
	private void sendBroadcast(FileTask task)
	{
		// Tasks with ShowType NONE are broadcast only on SUCCESS or FAIL; other tasks are
		// broadcast on every status sent here.
		if (task.getShowType() == FileTask.ShowType.NONE)
		{
			if (task.getFileTaskStatus() != FileTask.FileTaskStatus.SUCCESS
					&& task.getFileTaskStatus() != FileTask.FileTaskStatus.FAIL)
			{
				return;
			}
		}
		
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_FILE_DOWNLOAD));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, task);
		mContext.sendBroadcast(intent);
	}
	
	private synchronized boolean offer(FileTask task) 
	{
		return mOrderSet.offer(task.getTag(), task);
	}

	private synchronized FileTask poll() 
	{
		FileTask task = mOrderSet.poll();
		if (task == null) 
		{
			try 
			{
				// wait releases the monitor until addTask calls notifyAll, then null is returned
				// and the caller polls again. An interrupt during the wait sets the flag again, so
				// the worker loop ends.
				wait();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		return task;
	}
	
	private synchronized boolean isEmpty()
	{
		return mOrderSet.size() <= 0;
	}

	public synchronized void addTask(FileTask task)
	{
		// When offer reports false, the task is marked WAITING and that status is broadcast.
		if (!offer(task))
		{
			task.setFileTaskStatus(FileTask.FileTaskStatus.WAITING);
			sendBroadcast(task);
		}
		
		if (!isEmpty())
		{
			notifyAll();
		}
	}
}
