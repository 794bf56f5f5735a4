/*
 * Parses a JSON array of courses into WrongCourseEntity objects in array order, passing each
 * element as text to WrongCourseEntity.parseEntity.
 */
package com.renrarix.xxt.data.entity.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrongCourseListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 课程列表
	 */
	private List<WrongCourseEntity> mCourses = new ArrayList<WrongCourseEntity>();

	public WrongCourseListEntity() {
		super();
	}

	public List<WrongCourseEntity> getCourses() {
		return mCourses;
	}

	/**
	 * parseEntity appends to mCourses without clearing it. A JSONException reaches the caller
	 * after the elements before it have already been added.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			WrongCourseEntity course = new WrongCourseEntity();
			course.parseEntity(array.getString(i));
			mCourses.add(course);
		}
	}

}
