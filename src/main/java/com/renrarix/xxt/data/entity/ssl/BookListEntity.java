/*
 * Parses JSON array text into BookEntity objects, one per element, and appends them in array
 * order. The getter returns the list itself, so callers see and can change the same list.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课本列表实体
 * 
 */
public class BookListEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 课本 */
	private List<BookEntity> mBooks = new ArrayList<BookEntity>();
	
	public List<BookEntity> getBooks() 
	{
		return mBooks;
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONArray mJSONArray = new JSONArray(pContent);
		// Each call appends rather than replaces, so parsing twice into one instance holds both
		// sets. An empty array adds nothing.
		for (int i = 0, length = mJSONArray.length(); i < length; i++) 
		{
			BookEntity mBookEntity = new BookEntity();
			mBookEntity.parseEntity(mJSONArray.getString(i));
			mBooks.add(mBookEntity);
		}
	}
}
