/*
 * Reads a course id and name from a JSON object into strings. Either one stays "" when its key is
 * absent or JSON null.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业课程实体
 */
public class CourseEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 课程ID
	 */
	private String mId = "";
	/**
	 * 课程名称
	 */
	private String mName = "";

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		// Id is kept as text, so a numeric Id such as 5 comes back from getId as "5".
		if (!object.isNull("Id")) {
			mId = object.getString("Id");
		}
		if (!object.isNull("Name")) {
			mName = object.getString("Name");
		}
	}
}
