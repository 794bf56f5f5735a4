/*
 * Background worker that publishes express entries one at a time. A caller hands an entity to
 * setExpressEntity; taskExecute, looping until isInterrupted(), takes it through getExpressEntity,
 * uploads each photo, sends the AddExpress GET request and broadcasts completion. The single
 * mExpressEntity slot, guarded by this object's monitor, is the only state shared with callers.
 * setExpressEntity ignores an offer while an entity is still pending, and the finally block
 * empties the slot after every pass, whether it succeeded or failed. Progress is written through
 * PublishExpressSet after each upload, so the stored entity lists only the photos not yet
 * uploaded.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.acexpress.PublishExpressSet;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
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

/**
 * 发布Express任务：先逐张上传图片，再提交发布请求
 */
public class PublishExpressTask extends AsyncTask
{
    private Context         mContext;
    /**
     * Handoff slot holding at most one entity; it is read and written only inside synchronized
     * methods.
     */
    private ExpressEntity   mExpressEntity;

    public PublishExpressTask(Context context)
    {
        this.mContext = context;
    }

    @Override
    protected void taskExecute()
    {
        while (!isInterrupted())
        {
            try
            {
                // This blocks until an entity is offered; it can return null after an interrupt or
                // a wakeup with an empty slot, and then the pass does nothing.
                ExpressEntity  entity = getExpressEntity();

                if (entity != null)
                {
                    // For example, "a.jpg,b.jpg," splits into two entries because String.split
                    // drops trailing empty strings, and empty middle entries are skipped below.
                    String[] paths = entity.getPhotoPaths().split(",");
                    for (int i = 0; i < paths.length; i++)
                    {
                        String path = paths[i];
                        if (!StringUtil.isEmpty(path))
                        {
                            // With no network the pass aborts without deleting the entity, so the
                            // stored entry keeps its remaining photos.
                            if (SystemInfoUtil.isNetworkAvailable(mContext))
                            {
                                int length = paths.length;
                                // The compressed copy is what gets uploaded, while the remaining
                                // list below is rebuilt from the original paths.
                                path = BitmapUtil.compressBitmap(mContext, path);
                                String returnText = getHttpPostResponseString(path, entity.getBatchNumber());
                                MessageResultEntity messageResultEntity = new MessageResultEntity();
                                messageResultEntity.parseResult(returnText);
                                if (messageResultEntity.getCode() == 0)
                                {
                                    // Each attach id is appended with a trailing comma; after
                                    // uploading photos whose ids are 12 and 34, the tags read
                                    // "12,34,".
                                    String tag = "" + messageResultEntity.getAttachId();
                                    String photoPaths = "";
                                    // After the upload at index i, only paths i+1 onward remain;
                                    // for "a,b,c" at i=0 this gives "b,c,".
                                    for (int j = i + 1; j < length; j++)
                                    {
                                        photoPaths += paths[j] + ",";
                                    }

                                    entity.setPhotoPaths(photoPaths);
                                    entity.setPhotoTags(entity.getPhotoTags() + tag + ",");
                                    //更新本地数据库集合：
                                    PublishExpressSet.updateExpressNew(mContext, entity);
                                }
                                else
                                {
                                    // A rejected upload removes the entity entirely and skips the
                                    // publish request and the broadcast.
                                    PublishExpressSet.deleteExpressNew(mContext, entity);
                                    throw new Exception();
                                }
                            }
                            else
                            {
                                throw new Exception();
                            }
                        }
                    }

                    String photoTags = entity.getPhotoTags();
                    if (!StringUtil.isEmpty(photoTags))
                    {
                        // This strips the final comma, so "12,34," becomes "12,34"; an empty tag
                        // string is sent as-is.
                        photoTags = photoTags.substring(0, photoTags.length() - 1);
                    }
                    //请求数据
                    String httpHostAddress = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_ACCESSCONTROL);
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(httpHostAddress).append("AddExpress");
                    stringBuffer.append("?Token=").append(GlobalManager.getToken(mContext));
                    // Only teacherSN is URL-encoded; the other values are appended as they are.
                    stringBuffer.append("&teacherSN=").append(URLEncoder.encode(entity.getPersonSN(), "UTF-8"));
                    stringBuffer.append("&imgURL=").append(photoTags);
                    stringBuffer.append("&BatchNumber=").append(entity.getBatchNumber());
                    stringBuffer.append("&RequestCount=").append(entity.getRequestCount());
                    httpHostAddress = stringBuffer.toString();
                    String httpGetResponseString;
                    try
                    {
                        // A transport failure keeps the entity, stores an incremented
                        // RequestCount, and aborts this pass.
                        httpGetResponseString = getHttpGetResponseString(httpHostAddress);
                    }
                    catch (Exception e)
                    {
                        //尝试重新提交
                        entity.setRequestCount(entity.getRequestCount() + 1);
                        PublishExpressSet.updateExpressNew(mContext, entity);
                        e.printStackTrace();
                        throw new Exception();
                    }
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parseResult(httpGetResponseString);
                    // Both outcomes remove the entity, but only code 0 goes on to the completion
                    // broadcast.
                    if (baseEntity.getCode() == 0)
                    {
                        PublishExpressSet.deleteExpressNew(mContext, entity);
                    }
                    else
                    {
                        PublishExpressSet.deleteExpressNew(mContext, entity);
                        throw new Exception();
                    }

                    Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_EXPRESS_PUBLISH_COMPLETE));
                    intent.putExtra(BroadcastManager.EXTRA_OBJECT, entity);
                    mContext.sendBroadcast(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Clearing the slot here, after success or failure, is what lets the next
                // setExpressEntity call be accepted.
                setExpressEntityNull();
            }
        }
    }

    /**
     * Posts one image file to the upload service and returns the response body as text. The URL
     * path carries the token, the file length in bytes and the batch number.
     */
    private String getHttpPostResponseString(String path, long batchNumber) throws Exception
    {
        File file = new File(path);

        String casOnline = ShareManager.getHttpHostAddress(mContext, HttpRequest.URL_TYPE_UPLOADSERVICE);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(casOnline).append("UploadAttach/");
        stringBuffer.append(GlobalManager.getToken(mContext)).append("/");
        stringBuffer.append(file.length()).append("/");
        stringBuffer.append("0/png/FK/");
        stringBuffer.append(batchNumber);
        String urlPath = stringBuffer.toString();

        URL url = new URL(urlPath);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");
        // Connect and read timeouts are both 30 seconds.
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        con.setInstanceFollowRedirects(false);
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Connection", "Keep-Alive");
        con.connect();

        OutputStream outputSteam = new BufferedOutputStream(con.getOutputStream());

        // The file is copied to the request body in chunks of up to 1024 bytes.
        InputStream fileStream = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int read = -1;
        while ((read = fileStream.read(buffer)) != -1)
        {
            outputSteam.write(buffer, 0, read);
        }

        outputSteam.flush();
        fileStream.close();
        outputSteam.close();

        // The response is read only after the request body has been flushed and closed.
        InputStream inputStream = con.getInputStream();
        return read(inputStream);
    }

    /**
     * Joins the response lines with no separator, so line breaks in the reply are lost.
     */
    private static String read(InputStream in) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine())
        {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Sends a GET with 30-second timeouts and returns the body only for status 200. Redirects are
     * not followed, so a 3xx reply is also treated as a failure.
     */
    private String getHttpGetResponseString(String httpUrl) throws Exception
    {
        InputStream inputStream = null;

        HttpURLConnection httpURLConnection = null;
        try
        {
            // 建立连接
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setUseCaches(false);

            // 连接
            httpURLConnection.connect();

            // 读取响应
            if (200 == httpURLConnection.getResponseCode())
            {
                // 获得结果
                inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuffer stringBuffer = new StringBuffer();
                String temp = null;
                // 将读得的数据加到StringBuffer
                while ((temp = bufferedReader.readLine()) != null)
                {
                    stringBuffer.append(temp);
                    // Each line gets a "\n", so a non-empty result always ends with a newline.
                    stringBuffer.append("\n");
                }

                return stringBuffer.toString();
            }
            else
            {
                // taskExecute handles this like a connection error and increments RequestCount.
                throw new IOException();
            }
        }
        finally
        {// 关闭流，断开连接
            // This cleanup runs whether the body was returned or an exception was thrown.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
    }

    private synchronized void setExpressEntityNull()
    {
        mExpressEntity = null;
    }

    /**
     * The wait is not in a loop, so this returns whatever the slot holds on wakeup, possibly null.
     * On interrupt, the thread's interrupt flag is set again.
     */
    private synchronized ExpressEntity getExpressEntity()
    {
        if (mExpressEntity == null)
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

        return mExpressEntity;
    }

    /**
     * The first offer wins; any entity offered while one is pending is dropped without notice.
     */
    public synchronized void setExpressEntity(ExpressEntity expressEntity)
    {
        if (mExpressEntity != null)
        {
            return;
        }

        mExpressEntity = expressEntity;

        // notifyAll wakes the worker blocked in getExpressEntity.
        notifyAll();
    }
}
