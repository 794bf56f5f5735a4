/*
 * Parses one JSON array of homework objects into HomeworkEntity instances, in array order, stored
 * in the list that getHomeworks returns.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One page of homework. The total for paging comes from Header.Total (getTotal).
 */
public class HomeworkListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 作业列表
	 */
	private List<HomeworkEntity> mHomeworks = new ArrayList<HomeworkEntity>();

	public HomeworkListEntity() {
		super();
	}

	public List<HomeworkEntity> getHomeworks() {
		return mHomeworks;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		// An element that fails HomeworkEntity.parseEntity ends the loop with an exception, and
		// the earlier entries stay in the list. Repeated calls append to it.
		for (int i = 0; i < array.length(); i++) {
			HomeworkEntity homework = new HomeworkEntity();
			homework.parseEntity(array.getString(i));
			mHomeworks.add(homework);
		}
	}

}
