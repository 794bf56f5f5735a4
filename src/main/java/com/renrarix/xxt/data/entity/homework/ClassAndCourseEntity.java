/*
 * Holds an integer id and a name read from JSON, a checked flag that only callers set, and two
 * strings that carry nested lists as unparsed JSON text.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级或科目。GetClassAndCourse 的 Data 也用它解析：ClassInfos、CourseInfos 以 JSON 文本保存，
 * 再由 ClassAndCourseListEntity 解析成列表。
 */
public class ClassAndCourseEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 班级或科目ID
	 */
	private int mID;
	/**
	 * 名称
	 */
	private String mName = "";
	/**
	 * 是否选中
	 */
	private boolean mChecked;
	/**
	 * 班级列表(JSON数组文本)
	 */
	private String mClassInfos = "";
	/**
	 * 科目列表(JSON数组文本)
	 */
	private String mCourseInfos = "";

	public int getID() {
		return mID;
	}

	public void setID(int iD) {
		mID = iD;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public String getClassInfos() {
		return mClassInfos;
	}

	public String getCourseInfos() {
		return mCourseInfos;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		// ID is read with getInt, so a numeric string such as "7" is accepted. A non-numeric value
		// throws JSONException, which aborts the rest of the parse.
		if (!object.isNull("ID")) {
			mID = object.getInt("ID");
		}
		if (!object.isNull("Name")) {
			mName = object.getString("Name");
		}
		// getString returns the nested array's JSON text, which is stored as is. parseEntity never
		// touches mChecked.
		if (!object.isNull("ClassInfos")) {
			mClassInfos = object.getString("ClassInfos");
		}
		if (!object.isNull("CourseInfos")) {
			mCourseInfos = object.getString("CourseInfos");
		}
	}
}
