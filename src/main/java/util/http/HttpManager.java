/*
 * Starts HTTP tasks while keeping at most one in flight per full URL. startRequest puts a new task
 * in a URL-keyed map and starts it unless that URL is already present. The manager is the first
 * callback on each response, so its onHttpComplete drops the map entry before page callbacks run.
 * cancelAllRequest interrupts and forgets all tracked tasks, and destory also drops the singleton.
 */
package util.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http管理器
 */
public class HttpManager implements HttpCallback {
    private static HttpManager httpManager;

    private Context context;

    private Map<String, HttpTask> httpTasks = new HashMap<String, HttpTask>();

    private HttpManager(Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (httpManager == null) {
            httpManager = new HttpManager(context);
        }

        return httpManager;
    }

    /**
     * 开始请求，处理多次请求同一地址的问题
     */
    public static synchronized void startRequest(Context context, HttpRequest httpRequest, HttpResponse httpResponse, HttpCallback ... httpCallbacks) {
        // Missing arguments mean no task and no callback at all.
        if(context == null || httpRequest == null || httpResponse == null){
            return;
        }

        List<HttpCallback> httpCallbackList = new ArrayList<HttpCallback>();
        httpCallbackList.add(HttpManager.getInstance(context));
        for (int i = 0; i < httpCallbacks.length; i++) {
            if (httpCallbacks[i] != null) {
                httpCallbackList.add(httpCallbacks[i]);
            }
        }

        HttpTask httpTask = new HttpTask(context, httpRequest, httpResponse);
        // Example: two calls for the same full URL arrive before the first completes; the second
        // task is never started, so the callbacks given to it are never called.
        httpResponse.setHttpCallbacks(httpCallbackList);
        try {
            if (!HttpManager.getInstance(context).httpTasks.containsKey(httpTask.getHttpRequest().getFullUrl())) {
                HttpManager.getInstance(context).httpTasks.put(httpTask.getHttpRequest().getFullUrl(), httpTask);
                httpTask.start();
            }
        } catch (HttpClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有请求
     */
    public static synchronized void cancelAllRequest() {
        if (httpManager == null) {
            return;
        }

        for (Map.Entry<String, HttpTask> entry : httpManager.httpTasks.entrySet()) {
            entry.getValue().interrupt();
        }
        // Clearing lets the same URLs be requested again at once.
        httpManager.httpTasks.clear();
    }

    /**
     * 销毁
     */
    public static void destory() {
        if (httpManager == null) {
            return;
        }

        cancelAllRequest();
        httpManager = null;
    }

    @Override
    public void onHttpComplete(HttpTask httpTask) {
        // Locks the class, as the static synchronized methods do, so removal cannot interleave
        // with startRequest or cancelAllRequest.
        synchronized (HttpManager.class) {
            if (httpManager == null) {
                return;
            }

            httpTask.interrupt();
            try {
                httpManager.httpTasks.remove(httpTask.getHttpRequest().getFullUrl());
            } catch (HttpClientException e) {
                e.printStackTrace();
            }
        }
    }
}
