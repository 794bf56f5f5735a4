package com.renrarix.xxt.util.network.http;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：实体基类
 */
public class BaseEntity implements Serializable
{
    /**
     * 序列化ID
     */
	private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
	private int mCode;

    /**
     * 未读消息数
     */
	private int mMessageCount;

    /**
     * 启动图需要获取的次数
     */
    private int mNeedGetLoadingImage;



	//Header部分：

    /**
     * 动作
     */
	private String mAction = "";

    /**
     * 错误信息
     */
	private String mErrReason = "";

    /**
     * 请求流水号
     */
	private String mRequestSeq = "";

    /**
     * 页索引
     */
	private int mPageIndex;

    /**
     * 页大小
     */
	private int mPageSize;

    /**
     * 总数
     */
	private int mTotal;

    /**
     * 服务器当前时间
     */
	private long mServerCurTicks = System.currentTimeMillis();


	/**
	 *构造函数
	 */
	public BaseEntity()
	{}



    /**
     * 获取返回码
     * @return int
     */
	public int getCode() 
	{
		return mCode;
	}

    /**
     * 设置返回码
     * @param code 返回码
     */
	public void setCode(int code)
	{
		this.mCode = code;
	}

    /**
     * 获取未读消息数
     * @return int
     */
	public int getMessageCount() 
	{
		return mMessageCount;
	}

    /**
     * 设置未读消息数
     * @param mMessageCount 未读消息数
     */
	public void setMessageCount(int mMessageCount)
	{
		this.mMessageCount = mMessageCount;
	}

    /**
     * 获取启动图需要获取的次数
     * @return int
     */
	public int getNeedGetLoadingImage()
    {
        return mNeedGetLoadingImage;
    }

    /**
     * 设置启动图需要获取的次数
     * @param needGetLoadingImage 启动图需要获取的次数
     */
    public void setNeedGetLoadingImage(int needGetLoadingImage) {mNeedGetLoadingImage = needGetLoadingImage;}

    /**
     * 获取动作
     * @return String
     */
	public String getAction() 
	{
        return mAction;
    }

    /**
     * 设置动作
     * @param action 动作
     */
    public void setAction(String action) 
	{
        this.mAction = action;
    }

    /**
     * 获取错误信息
     * @return String
     */
    public String getErrReason() 
	{
		return mErrReason;
	}

    /**
     * 设置错误信息
     * @param errReason 错误信息
     */
	public void setErrReason(String errReason)
	{
		this.mErrReason = errReason;
	}

    /**
     * 获取请求流水号
     * @return String
     */
	public String getRequestSeq() 
	{
		return mRequestSeq;
	}

    /**
     * 设置请求流水号
     * @param mRequestSeq 请求流水号
     */
	public void setRequestSeq(String mRequestSeq)
	{
		this.mRequestSeq = mRequestSeq;
	}

    /**
     * 获取页索引
     * @return int
     */
	public int getPageIndex()
	{
		return mPageIndex;
	}

    /**
     * 设置页索引
     * @param pageIndex 页索引
     */
	public void setPageIndex(int pageIndex) 
	{
		this.mPageIndex = pageIndex;
	}

    /**
     * 获取页大小
     * @return int
     */
	public int getPageSize() 
	{
		return mPageSize;
	}

    /**
     * 设置页大小
     * @param pageSize 页大小
     */
	public void setPageSize(int pageSize)
	{
		this.mPageSize = pageSize;
	}

    /**
     * 获取总数
     * @return int
     */
	public int getTotal()
	{
		return mTotal;
	}

    /**
     * 设置总数
     * @param total 总数
     */
	public void setTotal(int total) 
	{
		this.mTotal = total;
	}

    /**
     * 服务器当前时间
     * @return long
     */
    public long getServerCurTicks()
    {
        return mServerCurTicks;
    }

    /**
     * 服务器当前时间
     * @param serverCurTicks 服务器当前时间
     */
    public void setServerCurTicks(long serverCurTicks)
    {
        this.mServerCurTicks = serverCurTicks;
    }

    /**
     * 解析数据
     * @param jsonString JSON数据
     */
	public void parseResult(String jsonString) throws JSONException
	{
		// Throws JSONException unless the text is a JSON object. Each key below is read only when
		// present and not JSON null, so a missing key leaves the field at its current value (0,
		// "", or construction time).
		JSONObject jsonObject = new JSONObject(jsonString);
		if (!jsonObject.isNull("Code"))
		{
            // getInt throws JSONException if "Code" holds a value that is neither a number nor a
            // numeric string.
            mCode = jsonObject.getInt("Code");
		}

        if (!jsonObject.isNull("C"))
        {
            mMessageCount = jsonObject.getInt("C");
        }

        if (!jsonObject.isNull("Need"))
        {
            mNeedGetLoadingImage = jsonObject.getInt("Need");
        }

		
		// Header fields are optional one by one. A "Header" that is not an object makes
		// getJSONObject throw.
		if (!jsonObject.isNull("Header"))
		{
			JSONObject headerObject = jsonObject.getJSONObject("Header");
			if (!headerObject.isNull("Action"))
			{
				mAction = headerObject.getString("Action");
			}
			if (!headerObject.isNull("ErrReason"))
			{
				mErrReason = headerObject.getString("ErrReason");
			}
			if (!headerObject.isNull("RequestSeq"))
			{
				mRequestSeq = headerObject.getString("RequestSeq");
			}
			if (!headerObject.isNull("PageIndex"))
			{
				mPageIndex = headerObject.getInt("PageIndex");
			}
			if (!headerObject.isNull("PageSize"))
			{
				mPageSize = headerObject.getInt("PageSize");
			}
			if (!headerObject.isNull("Total"))
			{
				mTotal = headerObject.getInt("Total");
			}
			if (!headerObject.isNull("ServerCurTicks"))
			{
				// Without this key, mServerCurTicks keeps the local clock value taken when the
				// entity was created, not server time.
				mServerCurTicks = headerObject.getLong("ServerCurTicks");
			}
		}

        if (!jsonObject.isNull("Data"))
		{
            // On Android's org.json, getString coerces an object or array to its JSON text.
            // Subclasses then re-parse that text in parseEntity, which does nothing in this base
            // class.
            parseEntity(jsonObject.getString("Data"));
		}
	}

    /**
     * 解析实体
     * @param jsonString String
     */
	public void parseEntity(String jsonString) throws JSONException
	{

	}
}
