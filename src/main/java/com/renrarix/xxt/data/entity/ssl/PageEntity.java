/*
 * Holds one page of a textbook: its content and analysis text with their display styles, plus
 * favourite and error flags with their ids, all filled from JSON object text by parseEntity. Each
 * key is copied only when present and non-null, so missing keys keep the defaults of empty
 * strings, zero ids and false flags. The flags and the ids are read independently of each other.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课本页实体
 * 
 */
public class PageEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** 页ID */
	private long   mPageId;
	/** 课本ID */
	private long   mBookId;
	/** 页内容 */
	private String mContent = "";
	/** 页解析 */
	private String mContentAn = "";
	/** 页码 */
	private long mOrderId;
	/** 总页码 */
	private int mTotalPage;
	/** 展示样式 */
	private int mShowType;
	/** 解析展示样式 */
	private int mShowTypeAn;
	/**
	 * True when the server's IsError value is above zero. mErrId holds the id read separately from
	 * ErrorID.
	 */
	private boolean mError;
	/**
	 * True when IsFavorite is above zero. mCollectId holds the id read separately from FavoriteID,
	 * so the server may send a flag and an id that don't match.
	 */
	private boolean mCollect;
	private long mCollectId;
	private long   mErrId;

	public long getPageId()
	{
		return mPageId;
	}

	public void setPageId(long pPageId)
	{
		mPageId = pPageId;
	}

	public long getBookId()
	{
		return mBookId;
	}

	public void setBookId(long pBookId)
	{
		mBookId = pBookId;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String pContent)
	{
		mContent = pContent;
	}

	public String getContentAn()
	{
		return mContentAn;
	}

	public void setContentAn(String pContentAn)
	{
		mContentAn = pContentAn;
	}

	public long getOrderId()
	{
		return mOrderId;
	}

	public void setOrderId(long pOrderId)
	{
		mOrderId = pOrderId;
	}

	public int getTotalPage()
	{
		return mTotalPage;
	}

	public void setTotalPage(int pTotalPage)
	{
		mTotalPage = pTotalPage;
	}

	public int getShowType()
	{
		return mShowType;
	}

	public void setShowType(int pShowType)
	{
		mShowType = pShowType;
	}

	public int getShowTypeAn()
	{
		return mShowTypeAn;
	}

	public void setShowTypeAn(int pShowTypeAn)
	{
		mShowTypeAn = pShowTypeAn;
	}

	public boolean isError()
    {
	    return mError;
    }

	public void setError(boolean pError)
    {
	    mError = pError;
    }

	public boolean isCollect()
    {
	    return mCollect;
    }

	public void setCollect(boolean pCollect)
    {
	    mCollect = pCollect;
    }

	public long getCollectId()
	{
		return mCollectId;
	}

	public void setCollectId(long pCollectId)
	{
		mCollectId = pCollectId;
	}

	public long getErrId()
	{
		return mErrId;
	}

	public void setErrId(long pErrId)
	{
		mErrId = pErrId;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException
	{
		JSONObject mJSONObject = new JSONObject(pContent);
		// 页ID
		if (!mJSONObject.isNull("ID"))
		{
			mPageId = mJSONObject.getLong("ID");
		}
		if (!mJSONObject.isNull("BookID"))
		{
			mBookId = mJSONObject.getLong("BookID");
		}
		// 页内容
		if (!mJSONObject.isNull("Content"))
		{
			mContent = mJSONObject.getString("Content");
		}
		// ContentAnalysis and AnalysisShowType fill the analysis fields, which are kept apart from
		// the main Content and ShowType.
		if (!mJSONObject.isNull("ContentAnalysis"))
		{
			mContentAn = mJSONObject.getString("ContentAnalysis");
		}
		// 页码
		if (!mJSONObject.isNull("PageNO"))
		{
			// PageNO fills mOrderId, so getOrderId returns the page number sent by the server.
			mOrderId = mJSONObject.getLong("PageNO");
		}
		// 总页数
		if (!mJSONObject.isNull("TotalPage"))
		{
			mTotalPage = mJSONObject.getInt("TotalPage");
		}
		// 展示样式
		if (!mJSONObject.isNull("ShowType"))
		{
			mShowType = mJSONObject.getInt("ShowType");
		}
		if (!mJSONObject.isNull("AnalysisShowType"))
		{
			mShowTypeAn = mJSONObject.getInt("AnalysisShowType");
		}
		if (!mJSONObject.isNull("IsFavorite"))
		{
			// Any integer above zero counts as set: 2 gives true, while 0 or -1 give false.
			// BookEntity's IsFinished uses the inverse rule, where 0 means true.
			mCollect = mJSONObject.getInt("IsFavorite") > 0 ? true : false;
		}
		if (!mJSONObject.isNull("IsError"))
		{
			mError = mJSONObject.getInt("IsError") > 0 ? true : false;
		}
		if (!mJSONObject.isNull("FavoriteID"))
		{
			mCollectId = mJSONObject.getLong("FavoriteID");
		}
		if (!mJSONObject.isNull("ErrorID"))
		{
			mErrId = mJSONObject.getLong("ErrorID");
		}
	}
}
