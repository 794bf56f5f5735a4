/*
 * Turns a JSON array of class or course objects into ClassAndCourseEntity instances, one per
 * element in array order, held in the list that getClassAndCourse returns.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassAndCourseListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 班级或科目列表
	 */
	private List<ClassAndCourseEntity> mClassAndCourse = new ArrayList<ClassAndCourseEntity>();

	public ClassAndCourseListEntity() {
		super();
	}

	public List<ClassAndCourseEntity> getClassAndCourse() {
		return mClassAndCourse;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		// Each element goes to ClassAndCourseEntity.parseEntity as JSON text. Repeated calls
		// append to the same list.
		for (int i = 0; i < array.length(); i++) {
			ClassAndCourseEntity entity = new ClassAndCourseEntity();
			entity.parseEntity(array.getString(i));
			mClassAndCourse.add(entity);
		}
	}

}
