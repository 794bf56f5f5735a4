/*
 * Parses a JSON array of wrong-question entries into WrongBookEntity objects, one per element in
 * array order, handing each element as text to WrongBookEntity.parseEntity.
 */
package com.renrarix.xxt.data.entity.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrongBookListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 我的错题本列表
	 */
	private List<WrongBookEntity> mWrongBooks = new ArrayList<WrongBookEntity>();

	public WrongBookListEntity() {
		super();
	}

	public List<WrongBookEntity> getWrongBooks() {
		return mWrongBooks;
	}

	/**
	 * A JSONException is caught and printed here instead of being thrown, so malformed input
	 * yields whatever entries were added before the failure, possibly none. Runtime exceptions
	 * from WrongBookEntity.parseEntity are not caught and still reach the caller.
	 */
	@Override
	public void parseEntity(String data) {
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				WrongBookEntity book = new WrongBookEntity();
				book.parseEntity(array.getString(i));
				mWrongBooks.add(book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
