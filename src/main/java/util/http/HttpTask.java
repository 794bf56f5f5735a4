/*
 * Runs one request end to end for an HttpRequest and HttpResponse pair. taskExecute checks the
 * network, sends the request, parses the body and saves the data. Each step runs only while the
 * task error is still NONE and the inherited interrupt flag is unset, and the response's callbacks
 * are invoked at the end whatever happened. getHttpResponseString configures an HttpURLConnection
 * from the request, writes the body for POST, and turns non-200 status codes into exceptions that
 * taskExecute maps to task errors.
 */
package util.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.base.BaseTask;
import util.base.IOUtil;
import util.base.LogUtil;
import util.base.MobilePhoneUtil;
import util.base.StringUtil;

/**
 * Http任务
 */
public class HttpTask extends BaseTask {
    private Context context;
    private HttpRequest httpRequest;
    private HttpResponse httpResponse;

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public HttpTask(Context context, HttpRequest httpRequest, HttpResponse httpResponse) {
        this.context = context;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    @Override
    protected void taskExecute() {
        // Stays empty if sending is skipped; the request is attached to the response first so
        // callbacks can read it back.
        String result = "";
        //设置请求
        httpResponse.setHttpRequest(httpRequest);

        //判断网络
        if (!MobilePhoneUtil.isNetworkAvailable(context)) {
            // With no network the error is set before sending, so sending, parsing and saving are
            // all skipped, but callbacks still run with NETWORK_NOT_OPEN.
            httpResponse.setTaskError(HttpResponse.TaskError.NETWORK_NOT_OPEN);
        }

        //发送请求
        if (httpResponse.getTaskError() == HttpResponse.TaskError.NONE) {
            try {
                // If interrupted before sending, the error stays NONE, nothing is sent, and
                // parsing is also skipped.
                if (!interrupt) {
                    LogUtil.e("url", httpRequest.getFullUrl());
                    result = getHttpResponseString();
                    LogUtil.e("response", result+"");
                }
            } catch (IOException e) {
                // Exception to error mapping: IOException, including a -1 status, becomes
                // SERVER_NO_RESPONSE; HttpClientException, including any 4xx status, becomes
                // CLIENT_EXCEPTION; HttpServerException, from 5xx, becomes SEVER_EXCEPTION.
                httpResponse.setTaskError(HttpResponse.TaskError.SERVER_NO_RESPONSE);
                e.printStackTrace();
            } catch (HttpClientException e) {
                httpResponse.setTaskError(HttpResponse.TaskError.CLIENT_EXCEPTION);
                e.printStackTrace();
            } catch (HttpServerException e) {
                httpResponse.setTaskError(HttpResponse.TaskError.SEVER_EXCEPTION);
                e.printStackTrace();
            }
        }

        //解析结果
        if (httpResponse.getTaskError() == HttpResponse.TaskError.NONE) {
            try {
                if (!interrupt) {
                    httpResponse.parseResult(result);
                }
            } catch (Exception e) {
                // Any exception from creating or parsing the entity becomes SERVER_DATA_EXCEPTION.
                httpResponse.setTaskError(HttpResponse.TaskError.SERVER_DATA_EXCEPTION);
                e.printStackTrace();
            }
        }

        //保存数据到db
        try {
            // The interrupt and error checks come before isSuccess, so the entity is consulted
            // only after parsing ran without error; a failed save is printed and leaves the error
            // at NONE.
            if (!interrupt && httpResponse.getTaskError() == HttpResponse.TaskError.NONE && httpResponse.getBaseEntity().isSuccess()) {
                httpResponse.saveDataToDB(context, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //返回回调
        httpResponse.callback(this);
    }

    private String getHttpResponseString() throws IOException,HttpClientException ,HttpServerException{
        // The connection uses getRequestUrl, while logging and HttpManager's in-flight map use
        // getFullUrl.
        URL url = new URL(httpRequest.getRequestUrl());
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            httpURLConnection = (java.net.HttpURLConnection) url.openConnection();
            //请求方法
            httpURLConnection.setRequestMethod(HttpRequest.HttpMethod.getMethod(httpRequest.getHttpMethod()));
            //是否使用缓存
            httpURLConnection.setUseCaches(httpRequest.isUseCaches());
            //请求头
            httpURLConnection.setRequestProperty("Connection", httpRequest.getConnection());
            // Connection, Accept and Content-Length are always sent; every other header is sent
            // only when its value is non-empty.
            httpURLConnection.setRequestProperty("Accept", httpRequest.getAccept());
            if(!StringUtil.isEmpty(httpRequest.getAcceptCharset())){
                httpURLConnection.setRequestProperty("Accept-Charset", httpRequest.getAcceptCharset());
            }
            if(!StringUtil.isEmpty(httpRequest.getAcceptEncoding())){
                httpURLConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
            }
            if(!StringUtil.isEmpty(httpRequest.getAcceptLanguage())){
                httpURLConnection.setRequestProperty("Accept-Language", httpRequest.getAcceptLanguage());
            }
            if(!StringUtil.isEmpty(httpRequest.getAuthorization())){
                httpURLConnection.setRequestProperty("Authorization", httpRequest.getAuthorization());
            }
            if(!StringUtil.isEmpty(httpRequest.getUserAgent())){
                httpURLConnection.setRequestProperty("User-Agent", httpRequest.getUserAgent());
            }
            if(!StringUtil.isEmpty(httpRequest.getContentEncoding())){
                httpURLConnection.setRequestProperty("Content-Encoding", httpRequest.getContentEncoding());
            }
            if(!StringUtil.isEmpty(httpRequest.getContentLanguage())){
                httpURLConnection.setRequestProperty("Content-Language", httpRequest.getContentLanguage());
            }
            httpURLConnection.setRequestProperty("Content-Length", httpRequest.getContentLength());
            if(!StringUtil.isEmpty(httpRequest.getContentType())){
                httpURLConnection.setRequestProperty("Content-Type", httpRequest.getContentType());
            }

            //超时时间，跳转,输入输出
            httpURLConnection.setConnectTimeout(httpRequest.getConnectTimeout());
            httpURLConnection.setReadTimeout(httpRequest.getReadTimeout());
            httpURLConnection.setInstanceFollowRedirects(httpRequest.isRedirect());
            // Output is enabled only for POST, matching the body write after connect().
            httpURLConnection.setDoOutput(httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST);
            httpURLConnection.setDoInput(true);

            //连接
            httpURLConnection.connect();

            //写内容
            if (httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST) {
                // For POST the request writes its own body to the connection's output stream after
                // connect().
                os = httpURLConnection.getOutputStream();
                httpRequest.write(os);
                os.flush();
                os.close();
            }

            //获取返回
            if (200 == httpURLConnection.getResponseCode()) {

            } else {
                // Only 200 passes without logging. Example: 404 throws HttpClientException, 503
                // throws HttpServerException, and -1, which HttpURLConnection returns when no
                // valid HTTP status line is read, throws IOException; other codes such as 204 or
                // 302 fall through to reading the body.
                LogUtil.e("responseCode",httpURLConnection.getResponseCode()+"");
                if (httpURLConnection.getResponseCode() >= 400 && httpURLConnection.getResponseCode() < 500) {
                    throw new HttpClientException();
                } else if (httpURLConnection.getResponseCode() >= 500 && httpURLConnection.getResponseCode() < 600) {
                    throw new HttpServerException();
                } else if (httpURLConnection.getResponseCode() == -1) {
                    throw new IOException();
                }
            }

            is = httpURLConnection.getInputStream();
            // The body is decoded with the fixed charset name utf-8, whatever charset the server
            // declares.
            String result = IOUtil.getStringByInputStream(is, "utf-8");
            is.close();

            return result;
        } finally {
            // Runs on every path, including the status exceptions above, so streams are closed and
            // the connection is released.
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
}
