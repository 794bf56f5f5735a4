/*
 * Carries the outcome of one request: the URL used, the raw reply text, the parsed entity and any
 * task error. parseResult creates the entity class named by the request reflectively and lets that
 * entity fill itself from the JSON.
 */
package com.renrarix.xxt.util.network.http;

import android.content.Context;

import com.renrarix.xxt.util.thread.AsyncTask;

import java.io.Serializable;

import org.json.JSONException;

public class HttpResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mRequestUrl;
	private String mResponseString;
    private BaseEntity mBaseEntity;

	/**
	 * The id is the creation time in milliseconds. HttpManager matches finished tasks by it, so
	 * two responses made in the same millisecond share an id.
	 */
	private long mId = System.currentTimeMillis();
	private AsyncTask.TaskError mTaskError = AsyncTask.TaskError.NONE;
	private String mTaskErrorMessage = "";


	public HttpResponse()
	{}

    /**
     * 获取ID
     * @return long
     */
	public long getId()
    {
        return mId;
    }

    public AsyncTask.TaskError getTaskError()
	{
		return mTaskError;
	}

    public void setTaskError(AsyncTask.TaskError taskError)
	{
		this.mTaskError = taskError;
	}

    public String getTaskErrorMessage()
	{
		return mTaskErrorMessage;
	}

    public void setTaskErrorMessage(String taskErrorMessage)
	{
		this.mTaskErrorMessage = taskErrorMessage;
	}

    /**
     * 获取实体类
     * @return BaseEntity对象
     */
    public BaseEntity getBaseEntity()
    {
        return mBaseEntity;
    }

    /**
     * 设置实体类
     * @param baseEntity BaseEntity对象
     */
    public void setBaseEntity(BaseEntity baseEntity)
    {
        this.mBaseEntity = baseEntity;
    }

    public String getRequestUrl()
	{
		return mRequestUrl;
	}

    public void setRequestUrl(String requestUrl)
	{
		this.mRequestUrl = requestUrl;
	}

    /**
     * 获取响应字符串
     * @return String
     */
	public String getResponseString()
    {
        return mResponseString;
    }

    public void setResponseString(String responseString)
	{
		this.mResponseString = responseString;
	}

    public void parseResult(Class<? extends BaseEntity> baseEntityClass, String jsonString) throws InstantiationException, IllegalAccessException, JSONException
	{
        // newInstance needs an accessible no-argument constructor, or it throws and mBaseEntity
        // stays unchanged. If the JSON parse below fails, mBaseEntity already holds the new,
        // partly filled entity.
        mBaseEntity = baseEntityClass.newInstance();
        mBaseEntity.parseResult(jsonString);
	}

	/**
	 * This method is empty here, so it does nothing unless a subclass overrides it.
	 */
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{

	}
}
