/*
 * Runs one HTTP exchange on a worker thread. It sends the given HttpRequest, fills the given
 * HttpResponse with the reply text or a TaskError, lets that response parse and store its own
 * data, then broadcasts it as ACTION_HTTP_REQUEST. The one response object carries results and
 * errors between the steps, so each step reads its taskError to decide whether to run.
 * getHttpResponseString builds the URL and body from the request's params, and readBytes and
 * readBase64 drain file and network streams.
 */
package com.renrarix.xxt.util.thread;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.UtilConstants;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.network.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Http任务
 */
public class HttpTask extends AsyncTask {
    private Context context;
    private HttpRequest httpRequest;
    /**
     * Written to by every step and sent whole in the final broadcast; getHttpResponse hands the
     * same object back to callers.
     */
    private HttpResponse httpResponse;

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public HttpTask(Context context, HttpRequest httpRequest, HttpResponse httpResponse) {
        this.context = context;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    /**
     * Runs in order: network check, send, parse, save to DB, broadcast (3). Send and parse run
     * only while the response's taskError is still NONE; saveDataToDB always runs, because the
     * responses check getTaskError() themselves. An interrupted task sends no broadcast.
     */
    @Override
    protected void taskExecute() {
        // Stays empty unless the send step runs. A failed send sets an error and an interrupted
        // task skips parsing, so the parse step never sees this empty value.
        String result = "";

        //判断网络
        if (!SystemInfoUtil.isNetworkAvailable(context)) {
            // The error is set before any connection is tried, so send and parse are skipped, but
            // saveDataToDB and the broadcast still run and report NETWORK_NOT_OPEN.
            httpResponse.setTaskError(TaskError.NETWORK_NOT_OPEN);
            httpResponse.setTaskErrorMessage(context.getString(R.string.http_network_not_open));
        }

        //发送请求
        if (httpResponse.getTaskError() == TaskError.NONE) {
            try {
                // An interrupted task skips send, parse and save, and sends no broadcast.
                if (!isInterrupted()) {
                    result = getHttpResponseString();
                    httpResponse.setResponseString(result);
                }
            } catch (IOException e) {
                // Covers connect and read failures, timeouts, a file that cannot be read, and any
                // status other than 200.
                httpResponse.setTaskError(TaskError.SERVER_NO_RESPONSE);
                httpResponse.setTaskErrorMessage(context.getString(R.string.http_server_no_response));
                e.printStackTrace();
            }
        }

        //解析结果
        if (httpResponse.getTaskError() == TaskError.NONE) {
            try {
                if (!isInterrupted()) {
                    // The entity class comes from the request. Any exception while parsing, such
                    // as malformed data, becomes SERVER_DATA_EXCEPTION.
                    httpResponse.parseResult(httpRequest.getBaseEntityClass(), result);
                }
            } catch (Exception e) {
                httpResponse.setTaskError(TaskError.SERVER_DATA_EXCEPTION);
                httpResponse.setTaskErrorMessage(context.getString(R.string.http_server_data_exception));
                e.printStackTrace();
            }
        }

        //保存数据到db
        try {
            if (!isInterrupted()) {
                httpResponse.saveDataToDB(context, this);
            }
        } catch (Exception e) {
            // A failed save does not change taskError, so receivers still see a success.
            e.printStackTrace();
        }

        //发送完成广播
        if (!isInterrupted()) {
            Intent intent = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_HTTP_REQUEST));
            // The response object itself is the extra, so receivers read its error, its message
            // and its parsed entity from it.
            intent.putExtra(BroadcastManager.EXTRA_OBJECT, httpResponse);
            context.sendBroadcast(intent);
        }
    }

    private String getHttpResponseString() throws IOException {
        int method = httpRequest.getHttpMethod();
        Map<String, String> params = httpRequest.getParams();
        // The body params are taken out of the map while the URL is built, so the query keeps
        // only the other params (head info). They are put back afterwards.
        Map<String, String> body = new HashMap<String, String>();
        // Example: a POST with params key and token. key moves into body, the URL is built from
        // token alone, then putAll returns key, so the request's map again holds both entries.
        if (method != HttpRequest.HTTP_METHOD_GET) {
            for (String key : new String[] { "filename", "jsonlist", "key" }) {
                if (params.containsKey(key)) {
                    body.put(key, params.remove(key));
                }
            }
        }
        String fullUrl = httpRequest.getFullUrl(context);
        params.putAll(body);
        String fileName = body.get("filename");
        // POST sends jsonlist as its text, while POST_FORM and POST_JSON send key. GET has no body
        // entries, so both fileName and text are null for it.
        String text = method == HttpRequest.HTTP_METHOD_POST ? body.get("jsonlist") : body.get("key");

        // Recorded before connecting, so receivers still see the URL when the request fails.
        httpResponse.setRequestUrl(fullUrl);
        URL url = new URL(fullUrl);
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            httpURLConnection = (java.net.HttpURLConnection) url.openConnection();
            //请求方法
            httpURLConnection.setRequestMethod(method == HttpRequest.HTTP_METHOD_GET ? "GET" : "POST");
            //请求头
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            if (method == HttpRequest.HTTP_METHOD_POST) {
                httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            } else if (method == HttpRequest.HTTP_METHOD_POST_FORM) {
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            } else if (method == HttpRequest.HTTP_METHOD_POST_JSON) {
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }

            //超时时间，跳转,输入输出
            httpURLConnection.setConnectTimeout(UtilConstants.HTTP_CONNECT_TIMEOUT_INTERVAL);
            httpURLConnection.setReadTimeout(UtilConstants.HTTP_READ_TIMEOUT_INTERVAL);
            // Redirects are not followed, so a 3xx reply is not 200 and ends as
            // SERVER_NO_RESPONSE.
            httpURLConnection.setInstanceFollowRedirects(false);
            // Output is enabled only for the POST methods, so GET sends no body.
            httpURLConnection.setDoOutput(method != HttpRequest.HTTP_METHOD_GET);
            httpURLConnection.setDoInput(true);

            //连接
            httpURLConnection.connect();

            //写内容
            if (method != HttpRequest.HTTP_METHOD_GET) {
                os = httpURLConnection.getOutputStream();
                // For POST with a filename, the raw file bytes are the whole body and any jsonlist
                // text is not sent.
                if (method == HttpRequest.HTTP_METHOD_POST && fileName != null) {
                    // 文件原始字节
                    os.write(readBytes(new FileInputStream(fileName)));
                } else if (text != null) {
                    os.write(text.getBytes("UTF-8"));
                    // The Base64 text is URL-encoded because its '+', '/' and '=' characters would
                    // otherwise be misread in a form-encoded body.
                    if (method == HttpRequest.HTTP_METHOD_POST_FORM && fileName != null) {
                        // 媒体消息：key 以 "file=" 结尾，后接文件的 Base64
                        os.write(URLEncoder.encode(readBase64(new FileInputStream(fileName)), "UTF-8").getBytes("UTF-8"));
                    }
                }
                os.flush();
                os.close();
            }

            //获取返回
            if (200 == httpURLConnection.getResponseCode()) {

            } else {
                // Any code other than 200 throws IOException, which becomes SERVER_NO_RESPONSE.
                throw new IOException();
            }

            is = httpURLConnection.getInputStream();
            // The whole reply is held in memory and decoded as UTF-8 before it is returned.
            String result = new String(readBytes(is), "UTF-8");
            is.close();

            return result;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * 读取流的全部内容并转为 Base64（不换行），读完后关闭流
     */
    public static String readBase64(InputStream is) throws IOException {
        // NO_WRAP gives one line with no line breaks, so the result can be appended straight to
        // form text.
        return Base64.encodeToString(readBytes(is), Base64.NO_WRAP);
    }

    /**
     * Closes the stream it is given whether or not reading fails, so callers can pass a new
     * FileInputStream inline without closing it themselves.
     */
    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            // Reads up to 1024 bytes per pass until read returns -1 at end of stream. Only len
            // bytes are copied each time, so a short final read adds no stale bytes.
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }
}
