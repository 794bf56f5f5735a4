/*
 * Runs a worker loop that publishes one homework entity at a time: a caller hands it over through
 * setHomeworkEntity, waking the loop blocked in getHomeworkEntity. Each non-empty photo path is
 * compressed and its raw bytes posted to the upload service. The returned tag is appended to the
 * entity's tags, the path is dropped, and the entity is saved after every photo. The tags then go,
 * with the content and ids, in a GET to the add-homework endpoint. A server answer deletes the
 * stored record, and success broadcasts the entity. The pending-entity field is cleared after
 * every pass.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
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

public class PublishHWTask extends AsyncTask
{
    private Context mContext;
    /**
     * Single pending-entity slot shared between the caller's thread and the worker; it is touched
     * only inside synchronized methods, and null means the slot is free.
     */
    private HomeworkEntity mHomeworkEntity;

    public PublishHWTask(Context context)
    {
        mContext = context;
    }

    @Override
    protected void taskExecute()
    {
        String result;

        // Each iteration handles at most one entity, and every failure is caught below, so only
        // interruption ends the loop.
        while (!isInterrupted())
        {
            try
            {
                HomeworkEntity homeworkEntity = getHomeworkEntity();

                // Null comes back when the wait ends without an entity; the pass then does nothing
                // and waits again, unless the wait was interrupted.
                if (homeworkEntity != null)
                {
                    // split drops trailing empty strings, so "a.jpg,b.jpg," gives two paths; an
                    // empty string gives one empty entry, which the isEmpty check skips.
                    String[] photoPaths = homeworkEntity.getPhotoPaths()
                            .split(",");

                    for (int i = 0; i < photoPaths.length; i++)
                    {
                        String photoPath = photoPaths[i];

                        if (!StringUtil.isEmpty(photoPath))
                        {
                            // With no network the whole pass aborts before this photo; nothing is
                            // deleted on this route, so the stored record keeps the paths not yet
                            // sent.
                            if (!SystemInfoUtil.isNetworkAvailable(mContext))
                            {
                                throw new Exception();
                            } else
                            {
                                try
                                {
                                    // A photo whose compression fails is skipped and gets no tag;
                                    // it leaves the stored paths only if a later photo uploads and
                                    // the list is rebuilt from after that photo.
                                    photoPath = BitmapUtil.compressBitmap(mContext, photoPath);
                                } catch (Exception e)
                                {
                                    continue;
                                }
                            }

                            result = getHttpPostResponseString(photoPath);

                            MessageResultEntity messageResultEntity = new MessageResultEntity();

                            messageResultEntity.parseResult(result);

                            // A non-zero upload code deletes the stored record and aborts, so
                            // neither the homework request nor the broadcast follows.
                            if (messageResultEntity.getCode() != 0)
                            {
                                PublishNewHWSet.deleteHWNew(mContext,
                                        homeworkEntity);

                                throw new Exception();
                            }
                            
                            String tag = messageResultEntity.getTagID() + "";

                            String oldPhotoPaths = "";

                            // Rebuild the remaining-path list from the photos after this one, each
                            // followed by a comma; e.g. paths a,b,c at i = 0 give "b,c,", and a
                            // tag of 17 turns tags "" into "17,".
                            for (int j = i + 1; j < photoPaths.length; j++)
                            {
                                String photoPath2 = photoPaths[j];

                                oldPhotoPaths += photoPath2 + ",";
                            }

                            homeworkEntity.setPhotoPaths(oldPhotoPaths);
                            homeworkEntity.setPhotoTags(homeworkEntity
                                    .getPhotoTags() + tag + ",");

                            // Saving after each upload keeps the stored record in step with which
                            // photos remain and which tags have been gathered so far.
                            PublishNewHWSet
                                    .updateHWNew(mContext, homeworkEntity);
                        }
                    }
                    
                    String photoTags = homeworkEntity.getPhotoTags();
                    
                    // Drop the trailing comma each append leaves: "17,23," becomes "17,23".
                    if (!StringUtil.isEmpty(photoTags))
                    {
                        photoTags = photoTags.substring(0, photoTags.length() - 1);
                    }

                    String httpHostAddress = ShareManager.getHttpHostAddress(
                            mContext, HttpRequest.URL_TYPE_HW)
                            + "AddHomework";

                    // Only the content is URL-encoded; the tags and ids are appended as their
                    // plain string forms.
                    String param = "?Token=" + GlobalManager.getToken(mContext)
                            + "&Content="
                            + URLEncoder.encode(homeworkEntity.getContent(), "UTF-8")
                            + "&Picids=" + photoTags + "&Classids="
                            + homeworkEntity.getClassId() + "&Courseid="
                            + homeworkEntity.getCourseId() + "&BatchNumber="
                            + homeworkEntity.getBatchNumber()
                            + "&RequestCount=" + homeworkEntity.getRequestCount();

                    try
                    {
                        result = getHttpGetResponseString(httpHostAddress
                                + param);
                    } catch (Exception e)
                    {
                        // A failed request bumps RequestCount and saves it, so the next request
                        // sent from this record carries the higher count; the record is kept, not
                        // deleted.
                        homeworkEntity.setRequestCount(homeworkEntity
                                .getRequestCount() + 1);

                        PublishNewHWSet.updateHWNew(mContext, homeworkEntity);

                        e.printStackTrace();
                        throw new Exception();
                    }

                    BaseEntity baseEntity = new BaseEntity();

                    baseEntity.parseResult(result);

                    // Any parsed answer with a non-zero code deletes the record and skips the
                    // broadcast.
                    if (baseEntity.getCode() != 0)
                    {
                        PublishNewHWSet.deleteHWNew(mContext, homeworkEntity);

                        throw new Exception();
                    }
                    
                    // Success also removes the stored record before the broadcast announces the
                    // entity.
                    PublishNewHWSet.deleteHWNew(mContext, homeworkEntity);
                    
                    Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_HW_PUBLISH_COMPLETE));
                    intent.putExtra(BroadcastManager.EXTRA_OBJECT, homeworkEntity);
                    mContext.sendBroadcast(intent);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Clearing the slot after every pass, whatever the outcome, is what lets
                // setHomeworkEntity accept the next entity.
                setHomeworkEntityNull();
            }
        }
    }

    /**
     * Posts the file's raw bytes in 1 KB chunks to an upload URL whose path carries the token, the
     * file length, 0, "png" and a fixed last segment, and returns the response body as joined by
     * read. Redirects are not followed; connect and read each time out after 30 s.
     */
    private String getHttpPostResponseString(String filePath) throws Exception
    {
        String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

        File file = new File(filePath);

        String httpHostAddress = ShareManager.getHttpHostAddress(mContext,
                HttpRequest.URL_TYPE_UPLOADSERVICE)
                + "UpdateClassSpacePhoto"
                + "/"
                + GlobalManager.getToken(mContext)
                + "/"
                + file.length() + "/" + 0 + "/" + "png" + "/HWHomework";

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

        // Asking for the response stream completes the request and waits for the reply;
        // HttpURLConnection throws here for an error status.
        return read(httpURLConnection.getInputStream());
    }

    /**
     * Joins all lines with no separator, decoding with the platform default charset, then closes
     * the stream; an empty body gives "".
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
     * Sends a GET and returns the body decoded as UTF-8, each line followed by "\n". Any status
     * other than 200 throws IOException, redirects included since they are not followed. The
     * finally block closes the stream and disconnects whether or not reading succeeded.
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

    private synchronized void setHomeworkEntityNull()
    {
        mHomeworkEntity = null;
    }

    /**
     * Waits on this monitor once if the slot is empty, then returns whatever the slot holds. The
     * wait is not looped, so a wake-up without an entity returns null; an interrupt is logged and
     * the thread's interrupt flag is set again so it is not lost.
     */
    private synchronized HomeworkEntity getHomeworkEntity()
    {
        if (mHomeworkEntity == null)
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

        return mHomeworkEntity;
    }

    /**
     * Fills an empty slot and wakes the waiting worker; while an entity is pending or still being
     * processed the new one is ignored, with no signal to the caller.
     */
    public synchronized void setHomeworkEntity(HomeworkEntity homeworkEntity)
    {
        if (mHomeworkEntity != null)
        {
            return;
        }

        mHomeworkEntity = homeworkEntity;

        notifyAll();
    }
}
