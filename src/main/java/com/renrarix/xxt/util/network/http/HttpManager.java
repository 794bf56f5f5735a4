/*
 * Keeps one process-wide manager that starts HTTP request tasks and tracks them until they finish.
 * startRequest builds and starts an HttpTask and records it on the singleton. The singleton is
 * created on first use and registers for the HTTP-request broadcast at that point. When that
 * broadcast arrives, notifyBroadcast drops the task whose response id matches the response in the
 * message. destory interrupts every tracked task, releases the broadcast registration and clears
 * the singleton, so a later getInstance builds a fresh one.
 */
package com.renrarix.xxt.util.network.http;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.thread.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class HttpManager implements BroadcastListener
{
    private static HttpManager mHttpManager;

	private List<HttpTask> mHttpTasks = new ArrayList<HttpTask>();

    private Context mContext;
    private BroadcastManager mBroadcastManager;

    private HttpManager(Context context)
    {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // holds no reference to a short-lived context.
        mContext = context.getApplicationContext();

        initBroadcast();
    }

    public static synchronized HttpManager getInstance(Context context)
    {
        if (mHttpManager == null)
        {
            mHttpManager = new HttpManager(context);
        }
        return mHttpManager;
    }

    /**
     * 初始化广播管理类，监听HTTP请求完成广播(3)
     */
    private void initBroadcast()
    {
        if (mBroadcastManager == null)
        {
            mBroadcastManager = new BroadcastManager(mContext, new int[]{BroadcastManager.ACTION_HTTP_REQUEST});
            mBroadcastManager.setBroadcastListener(this);
        }
    }

    /**
	 * 启动HTTP请求任务
	 * @param context 上下文环境
	 * @param httpRequest 请求
	 * @param httpResponse 响应
	 */
	public static void startRequest(Context context, HttpRequest httpRequest, HttpResponse httpResponse)
	{
		// Any null argument makes the call a silent no-op, and no task is created.
		if (context == null || httpRequest == null || httpResponse == null)
		{
			return;
		}
		HttpTask httpTask = new HttpTask(context, httpRequest, httpResponse);
		httpTask.start();
		// On the first request, getInstance also creates the manager and its broadcast
		// registration.
		getInstance(context).mHttpTasks.add(httpTask);
	}

	public static void cancelAllRequest()
	{
		if (mHttpManager == null)
		{
			return;
		}
		
		for (HttpTask httpTask : mHttpManager.mHttpTasks)
		{
			httpTask.interrupt();
		}
	}

    /**
     * 销毁
     */
    public static void destory()
    {
        if (mHttpManager == null)
        {
            return;
        }
        cancelAllRequest();

        if (mHttpManager.mBroadcastManager != null)
        {
            mHttpManager.mBroadcastManager.onDestory();
        }
        mHttpManager = null;
    }

	@Override
	public void notifyBroadcast(Message msg)
	{
        switch (msg.what)
        {
            // HTTP请求完成，移除对应任务
            case BroadcastManager.ACTION_HTTP_REQUEST:
            {
                HttpResponse httpResponse = (HttpResponse)msg.obj;

                for (HttpTask httpTask : mHttpTasks)
                {
                    // The break right after remove is required: going on with a for-each loop over
                    // a list after removing from it throws ConcurrentModificationException.
                    if (httpTask.getHttpResponse().getId() == httpResponse.getId())
                    {
                        mHttpTasks.remove(httpTask);
                        break;
                    }
                }
                break;
            }
        }
	}
}
