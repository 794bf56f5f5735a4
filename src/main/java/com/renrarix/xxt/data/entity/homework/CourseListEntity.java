/*
 * Parses a JSON array into CourseEntity objects, one per element in array order, collected in the
 * list that getCourses returns.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 作业课程列表实体
 */
public class CourseListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 课程
	 */
	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

	public List<CourseEntity> getCourses() {
		return mCourses;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		// An empty array yields an empty list. Each call appends to the list rather than replacing
		// it.
		for (int i = 0; i < array.length(); i++) {
			CourseEntity course = new CourseEntity();
			course.parseEntity(array.getString(i));
			mCourses.add(course);
		}
	}
}
