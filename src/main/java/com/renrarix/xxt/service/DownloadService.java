/*
 * Downloads the file named by the "url" extra on a background thread, writes it to disk and
 * reports start, progress, success or failure through a notification, toasts and app-scoped
 * ACTION_DOWNLOAD_APP broadcasts. Each start command takes the next notification id and starts a
 * thread running loadFile, which streams the HTTP body in 1 KB chunks. loadFile calls sendMsg at
 * about each whole percent. sendMsg wraps the event in a Holder and posts it to handler, which
 * does all UI work on the service's thread. The fields apkurl, downloadFile, builder and
 * contentView2 are shared by all downloads rather than held per download.
 */
package com.renrarix.xxt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.DownloadAPPActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service
{
	private static final double PROGRESS_COUNT = 0.01D;
	/**
	 * URL of the app update package, reread from ShareManager on every start. Only this URL gets
	 * the fixed APK path, the title text and the success toast.
	 */
	private String apkurl;
	private File downloadFile;
	/**
	 * Notification per URL. The first progress message for a URL creates it, and later ones update
	 * and repost it.
	 */
	private Map<String, Notification> notificationCache = new HashMap<String, Notification>();
	private Holder holder;
	private NotificationManager notificationMrg;
	private Notification.Builder builder;
	private RemoteViews contentView2;
	private int flag = 0;
	/**
	 * Created on the thread that constructs the service, so sendMsg calls from download threads
	 * are handled there. msg.what is -1 for failure, 1 for progress with the percent in
	 * holder.count, and 2 for success.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			Holder holder = (Holder) msg.obj;

			if(!Thread.currentThread().isInterrupted())
			{
				switch(msg.what)
				{
					case -1: {
						// sendMsg never fills the message Bundle, so the default fail text is what
						// is shown.
						String error = msg.getData().getString("error", getString(R.string.download_app_fail));
						Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
						broadcastDownloadAPP(DownloadAPPActivity.DOWNLOAD_APP_FAIL, holder.count);
					}
						break;

					case 1:
						// At 99 percent or more the progress notification is removed, and no
						// progress broadcast goes out for that message.
						if(holder.count >= 99)
						{
							notificationMrg.cancel(holder.flag);
						}
						else
						{
							if(notificationCache.containsKey(holder.url))
							{
								Notification notification = notificationCache.get(holder.url);
								
								// displayNotificationMessage relies on contentView2, which the
								// branch below sets on a URL's first progress message.
								notification = displayNotificationMessage(notification, holder.count, holder.flag, holder.url);
								
								notificationCache.put(holder.url, notification);
							}
							else
							{
								 
								// The first progress message only builds and caches the
								// notification. Nothing is posted until the next progress message
								// for the same URL.
								builder = new Notification.Builder(DownloadService.this);
								
								Notification n = null;
								
								
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								{
									
									builder.setChannelId("hhxxt");
									
									
									builder.setSmallIcon(R.drawable.ic_notification);
									
									NotificationChannel mChannel = new NotificationChannel("hhxxt",
									"消息通知", NotificationManager.IMPORTANCE_DEFAULT);
									
									mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
									mChannel.setSound(null, null);
									
									mChannel.getGroup();
									
									notificationMrg.createNotificationChannel(mChannel);
									
									
									n = builder.build();
									
									
								}
								else {
									
									n = new Notification(R.drawable.ic_notification, getString(R.string.download_doing), System.currentTimeMillis());
								}
								
								contentView2 = new RemoteViews(getPackageName(), R.layout.item_notification_version);

								
								notificationCache.put(holder.url, n);
							}

							broadcastDownloadAPP(DownloadAPPActivity.DOWNLOAD_APP_PROGRESS, holder.count);
						}
						break;
					case 2:
						// The toast is shown only for the update APK, but the success broadcast
						// goes out for every URL with count 0.
						if(holder.url.equals(apkurl))
						{
							Toast.makeText(getApplication(), getString(R.string.download_success), Toast.LENGTH_LONG).show();
						}
						broadcastDownloadAPP(DownloadAPPActivity.DOWNLOAD_APP_SUCCESS, holder.count);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Writes the percent label and a 0–100 progress bar into the shared contentView2, then reposts
	 * the notification under id flag.
	 */
	private Notification displayNotificationMessage(Notification nofity, int schedule, int flag, String url)
	{
		if(url.equals(apkurl))
		{
			contentView2.setTextViewText(R.id.n_title, getString(R.string.download_start));
		}
		contentView2.setTextViewText(R.id.n_text, getString(R.string.download_schedule) + schedule + getString(R.string.download_percentage));
		contentView2.setProgressBar(R.id.n_progress, 100, schedule, false);

		nofity.contentView = contentView2;

		notificationMrg.notify(flag, nofity);

		return nofity;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * START_REDELIVER_INTENT makes the system restart the service with the same intent if its
	 * process is killed, so an interrupted download begins again from byte zero.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		apkurl = ShareManager.getDownloadAppUrl(this);
		System.out.println("Get intent:" + intent);
		String url = intent.getStringExtra("url");
		System.out.println("Get url from intent:" + url);
		// Copied into a final local so the thread keeps this call's id even after later starts
		// increment flag.
		final int notifyId = ++flag;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				loadFile(url, notifyId);
			}
		})
		{
		}.start();
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void loadFile(String url, int flag)
	{
		int limit = 0;
		HttpClient httpClient = new DefaultHttpClient();
		Intent notifyIntent = new Intent(getApplicationContext(), getClass());
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingItent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0);

		long when = System.currentTimeMillis();

		Notification.Builder mBuilder = new Notification.Builder(this);
		
		mBuilder.setAutoCancel(true)
	        .setWhen(System.currentTimeMillis())
	        .setSmallIcon(R.drawable.ic_notification)
	        .setContentTitle(getString(R.string.notification_title))
	        .setContentText(getString(R.string.download_doing))
	        .setDefaults(Notification.DEFAULT_ALL)
	        .setLights(0xFFFF0000, 3000, 3000);
		
		
		Notification notification = null;
		
		
		// Before Android O the builder's settings are not used, and the deprecated constructor
		// supplies only the icon, ticker text and time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			
			mBuilder.setChannelId("hhxxt");
			
			NotificationChannel mChannel = new NotificationChannel("hhxxt",
			"消息通知", NotificationManager.IMPORTANCE_DEFAULT);
			
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			mChannel.setSound(null, null);
			
			mChannel.getGroup();
			
			notificationMrg.createNotificationChannel(mChannel);
			
			
			notification = mBuilder.build();
			
			
		}
		else {
			
			notification = new Notification(R.drawable.ic_notification, getString(R.string.download_doing), when);
		}
		broadcastDownloadAPP(DownloadAPPActivity.DOWNLOAD_APP_START, limit);

		// 设置为正在进行
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.item_notification_version);
		contentView.setTextViewText(R.id.n_title, getString(R.string.download_ready));
		contentView.setTextViewText(R.id.n_text, getString(R.string.download_schedule) + "0" + getString(R.string.download_percentage));
		contentView.setProgressBar(R.id.n_progress, 100, 0, false);

		notification.contentView = contentView;
		notification.contentIntent = pendingItent;

		HttpGet getRequest = new HttpGet(url);

		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			double nextWater = 0.0D;

			HttpResponse httpResponse = httpClient.execute(getRequest);

			HttpEntity entity = httpResponse.getEntity();

			// getContentLength returns -1 when the server sends no length. The rate then stays
			// negative, so no progress message is sent, though the download still runs to the end.
			double length = entity.getContentLength();

			is = entity.getContent();

			if(is != null)
			{
				if(url.equals(apkurl))
				{
					// The update APK always goes to one fixed path, which is deleted and recreated
					// before writing. Any other URL reuses whatever downloadFile already holds.
					String apkPath = AppInfoUtil.getAppFilePath(this) + "/renrarix/xxt/apk/download/app-release.apk";
					
					FileUtil.deleteFile(apkPath);
					
					downloadFile = FileUtil.createFile(apkPath);
				}
				
				fileOutputStream = new FileOutputStream(downloadFile);
				byte[] buf = new byte[1024];
				float current = 0.0F;
				int ch = -1;

				while((ch = is.read(buf)) != -1)
				{
					fileOutputStream.write(buf, 0, ch);
					double rate = current += ch;
					rate /= length;

					// report progress at most once per percent
					if(rate >= nextWater)
					{
						// nextWater advances by one percent per report, not to the current rate.
						// Example: with length 204800 and 1024-byte reads, the first read gives
						// rate 0.005 and reports 0. The second gives 0.01 and reports 1. After
						// that, roughly every second read reports.
						nextWater += 0.01D;
						// The percent is truncated, e.g. 3000 of 204800 bytes gives 1.46 and
						// reports 1.
						rate = (current * 100.0F) / length;
						limit = (int) rate;

						sendMsg(1, limit, url, notification, flag, null);
					}
				}
			}

			Uri uri = null;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				
				// From Android N a file URI can't be shared with other apps, so a content URI is
				// built from the app's FileProvider authority.
				uri = FileProvider.getUriForFile(this, "com.renrarix.xxt.fileprovider", downloadFile);
		      
		    }
		    else {
		    	
		    	uri = Uri.fromFile(downloadFile);
		    	
		    }
			
			sendMsg(2, 0, url, notification, 0, uri);

			fileOutputStream.flush();

			if(fileOutputStream != null)
			{
				fileOutputStream.close();
			}
		}
		catch(Exception e)
		{
			// Any exception, from the request, the file or the stream, reports failure with
			// percent 0.
			sendMsg(-1, 0, url, notification, 0, null);
		}
		finally
		{
			if(fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch(IOException ignored)
				{
				}
			}
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException ignored)
				{
				}
			}
		}
	}

	/**
	 * Each call makes a new Holder and sends it in msg.obj. The handler therefore reads this
	 * event's data even after the holder field is overwritten by the next call.
	 */
	private void sendMsg(int flag, int count, String url, Notification notifyFlag, int serNotifyFlag, Uri Uri)
	{
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = 0;

		holder = new Holder();
		holder.count = count;
		holder.url = url;
		holder.flag = serNotifyFlag;
		holder.notify = notifyFlag;
		holder.Uri = Uri;

		msg.obj = holder;
		handler.sendMessage(msg);
	}

	/**
	 * The event code goes in EXTRA_ARG1 and the percent in EXTRA_ARG2.
	 */
	private void broadcastDownloadAPP(int arg1, int arg2)
	{
		Intent intent = new Intent(BroadcastManager.getFullAction(this, BroadcastManager.ACTION_DOWNLOAD_APP));
		intent.putExtra(BroadcastManager.EXTRA_ARG1, arg1);
		intent.putExtra(BroadcastManager.EXTRA_ARG2, arg2);
		sendBroadcast(intent);
	}

	public class Holder
	{
		String url;
		int count;
		int flag;
		Notification notify;
		Uri Uri;

	}

}
