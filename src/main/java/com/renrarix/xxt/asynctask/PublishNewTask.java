/*
 * Runs a worker loop that publishes one class-space post at a time: a caller passes the entity to
 * setGZNewEntity, which wakes the loop waiting in getGZNewEntity. For each listed photo the loop
 * compresses it, posts its bytes to the upload service, appends the returned attachment id to the
 * entity's tags and drops the path, saving the entity after each photo. The joined ids, content,
 * flags and class id are then sent in a GET to the add-blog endpoint. A server answer deletes the
 * stored record, and success broadcasts the entity. The shared field is reset after every pass.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.gradezone.PublishNewSet;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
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

public class PublishNewTask extends AsyncTask
{
    private Context mContext;
    /**
     * Holds at most one pending entity between the caller and the worker; synchronized methods
     * guard it, and null means a new entity can be accepted.
     */
    private GZNewEntity mGZNewEntity;

    public PublishNewTask(Context context)
    {
        mContext = context;
    }

    @Override
    protected void taskExecute()
    {
        String result;

        // One entity per iteration; failures are caught inside, so the loop exits only once
        // interrupted.
        while (!isInterrupted())
        {
            try
            {
                GZNewEntity blogEntity = getGZNewEntity();

                // Null means the wait ended without an entity; the loop waits again unless the
                // wait was interrupted.
                if (blogEntity != null)
                {
                    // Trailing empty strings are dropped by split, so "x,y," yields two paths; an
                    // empty path string yields one empty entry that is skipped.
                    String[] photoPaths = blogEntity.getPhotoPaths()
                            .split(",");

                    for (int i = 0; i < photoPaths.length; i++)
                    {
                        String photoPath = photoPaths[i];

                        if (!StringUtil.isEmpty(photoPath))
                        {
                            // Missing network aborts the pass; the stored record is not deleted
                            // and keeps the photos not yet uploaded.
                            if (!SystemInfoUtil.isNetworkAvailable(mContext))
                            {
                                throw new Exception();
                            }

                            // A compression failure propagates and ends the pass with the record
                            // left stored, since no handler surrounds this call.
                            photoPath = BitmapUtil.compressBitmap(mContext, photoPath);

                            result = getHttpPostResponseString(photoPath);

                            MessageResultEntity messageResultEntity = new MessageResultEntity();

                            messageResultEntity.parseResult(result);

                            // A non-zero upload code removes the stored record and aborts, so no
                            // post request or broadcast is made.
                            if (messageResultEntity.getCode() != 0)
                            {
                                PublishNewSet.deleteGZNew(mContext,
                                        blogEntity);

                                throw new Exception();
                            }

                            String attachId = messageResultEntity.getAttachId()
                                    + "";

                            String oldPhotoPaths = "";

                            // Keep only the photos after index i, each with a trailing comma; for
                            // paths p,q,r at i = 1 this gives "r,", and attach id 42 turns tags
                            // "7," into "7,42,".
                            for (int j = i + 1; j < photoPaths.length; j++)
                            {
                                String photoPath2 = photoPaths[j];

                                oldPhotoPaths += photoPath2 + ",";
                            }

                            blogEntity.setPhotoPaths(oldPhotoPaths);
                            blogEntity.setPhotoTags(blogEntity.getPhotoTags()
                                    + attachId + ",");

                            // Persisting after every photo keeps the stored record matched to the
                            // photos still to send and the ids gathered so far.
                            PublishNewSet.updateGZNew(mContext, blogEntity);
                        }
                    }
                    
                    String photoTags = blogEntity.getPhotoTags();
                    
                    // Strip the trailing comma left by the appends: "7,42," becomes "7,42".
                    if (!StringUtil.isEmpty(photoTags))
                    {
                        photoTags = photoTags.substring(0, photoTags.length() - 1);
                    }

                    String httpHostAddress = ShareManager.getHttpHostAddress(
                            mContext, HttpRequest.URL_TYPE_CS)
                            + "AddBlog";

                    // The content alone is URL-encoded; the ids and flags are appended as plain
                    // string forms.
                    String param = "?Token=" + GlobalManager.getToken(mContext)
                            + "&Content="
                            + URLEncoder.encode(blogEntity.getContent(), "UTF-8")
                            + "&Attachids=" + photoTags
                            + "&AllowOpen=" + blogEntity.getAllowOpen()
                            + "&AllowComment=" + blogEntity.getAllowComment()
                            + "&ClassId=" + blogEntity.getClassId()
                            + "&BatchNumber=" + blogEntity.getBatchNumber()
                            + "&RequestCount=" + blogEntity.getRequestCount();

                    try
                    {
                        result = getHttpGetResponseString(httpHostAddress
                                + param);
                    } catch (Exception e)
                    {
                        // On a failed request RequestCount is incremented and saved, so a later
                        // request from this record sends the new count; the record stays stored.
                        blogEntity.setRequestCount(blogEntity
                                .getRequestCount() + 1);

                        PublishNewSet.updateGZNew(mContext, blogEntity);

                        e.printStackTrace();
                        throw new Exception();
                    }

                    BaseEntity baseEntity = new BaseEntity();

                    baseEntity.parseResult(result);

                    // A non-zero code in the parsed answer deletes the record and skips the
                    // broadcast.
                    if (baseEntity.getCode() != 0)
                    {
                        PublishNewSet.deleteGZNew(mContext, blogEntity);

                        throw new Exception();
                    }
                    
                    // The stored record is removed on success too, before the completion broadcast
                    // carries the entity.
                    PublishNewSet.deleteGZNew(mContext, blogEntity);
                    
                    Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_GZ_PUBLISH_NEW_COMPLETE));
                    intent.putExtra(BroadcastManager.EXTRA_OBJECT, blogEntity);
                    mContext.sendBroadcast(intent);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Resetting the slot after each pass, success or failure, lets setGZNewEntity take
                // the next entity.
                setGZNewEntityNull();
            }
        }
    }

    /**
     * Uploads the file's raw bytes in 1 KB chunks to a URL whose path holds the token, the file
     * length, 0, "png" and a fixed final segment, returning the body joined by read. Redirects are
     * not followed, and connect and read each time out after 30 s.
     */
    private String getHttpPostResponseString(String filePath) throws Exception
    {
        String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

        File file = new File(filePath);

        String httpHostAddress = ShareManager.getHttpHostAddress(mContext,
                HttpRequest.URL_TYPE_UPLOADSERVICE)
                + "/UpdateClassSpacePhoto"
                + "/"
                + GlobalManager.getToken(mContext)
                + "/"
                + file.length() + "/" + 0 + "/" + "png" + "/CS_Blog";

        URL url = new URL(httpHostAddress);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setRequestMethod("POST");

        httpURLConnection.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + boundary);

        httpURLConnection
                .setConnectTimeout(30000);
        httpURLConnection
                .setReadTimeout(30000);

        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);

        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

        httpURLConnection.connect();

        OutputStream outputStream = new BufferedOutputStream(
                httpURLConnection.getOutputStream());

        InputStream inputStream = new FileInputStream(file);

        byte[] b = new byte[1024];

        int len = 0;

        while ((len = inputStream.read(b)) != -1)
        {
            outputStream.write(b, 0, len);
        }

        outputStream.flush();

        inputStream.close();
        outputStream.close();

        // Getting the response stream finishes the request; HttpURLConnection throws here if the
        // server answers with an error status.
        return read(httpURLConnection.getInputStream());
    }

    /**
     * Concatenates every line without separators using the default charset, then closes the
     * stream; an empty body returns "".
     */
    private static String read(InputStream is) throws Exception
    {
        StringBuilder sb = new StringBuilder();

        BufferedReader in = new BufferedReader(new InputStreamReader(is), 1000);

        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            sb.append(line);
        }

        is.close();

        return sb.toString();
    }

    /**
     * Performs a GET and returns the UTF-8 body with "\n" after each line; any status but 200,
     * redirects included, throws IOException. The stream is closed and the connection disconnected
     * in finally on both success and failure.
     */
    private String getHttpGetResponseString(String strUrl) throws Exception
    {
        URL url;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader;
        StringBuffer buffer = new StringBuffer();
        String line;

        try
        {
            url = new URL(strUrl);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection
                    .setConnectTimeout(30000);
            httpURLConnection
                    .setReadTimeout(30000);

            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.connect();

            if (200 != httpURLConnection
                    .getResponseCode())
            {
                throw new IOException();
            }

            inputStream = httpURLConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "utf-8"));

            while (true)
            {
                line = bufferedReader.readLine();

                if (line == null)
                {
                    break;
                }

                buffer.append(line);
                buffer.append("\n");
            }
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }

        return buffer.toString();
    }

    private synchronized void setGZNewEntityNull()
    {
        mGZNewEntity = null;
    }

    /**
     * Waits once on this monitor when the slot is empty and returns its contents; since the wait
     * is not in a loop, waking without an entity returns null. An interrupt is logged and the
     * interrupt flag is restored so the loop can still see it.
     */
    private synchronized GZNewEntity getGZNewEntity()
    {
        if (mGZNewEntity == null)
        {
            try
            {
                wait();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        return mGZNewEntity;
    }

    /**
     * Accepts an entity only into an empty slot and wakes the worker; while another is pending or
     * in progress the call is silently ignored.
     */
    public synchronized void setGZNewEntity(GZNewEntity blogEntity)
    {
        if (mGZNewEntity != null)
        {
            return;
        }

        mGZNewEntity = blogEntity;

        notifyAll();
    }
}
