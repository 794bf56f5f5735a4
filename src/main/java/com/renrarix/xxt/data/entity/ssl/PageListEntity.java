/*
 * Parses JSON array text into PageEntity objects, one per element, and appends them in array
 * order. The getter hands out the same list it fills.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课本页列表实体
 * 
 */
public class PageListEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 课本页 */
	private List<PageEntity> mPages = new ArrayList<PageEntity>();
	
	public List<PageEntity> getPages() 
	{
		return mPages;
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONArray mJSONArray = new JSONArray(pContent);
		// Nothing is cleared first, so a second parse adds its pages after the first. An empty
		// array leaves the list unchanged.
		for (int i = 0, length = mJSONArray.length(); i < length; i++) 
		{
			PageEntity mPageEntity = new PageEntity();
			mPageEntity.parseEntity(mJSONArray.getString(i));
			mPages.add(mPageEntity);
		}
	}
}
