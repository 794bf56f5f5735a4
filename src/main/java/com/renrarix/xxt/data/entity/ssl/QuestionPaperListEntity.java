/*
 * Reads a JSON array in which each element is one question, building a QuestionEntity for each
 * element in array order and adding it to mQuestions.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionPaperListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 题目列表
	 */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	public QuestionPaperListEntity() {
		super();
	}

	public List<QuestionEntity> getQuestions() {
		return mQuestions;
	}

	/**
	 * The input must be a top-level array, not an object. Results are appended to mQuestions, and
	 * a JSONException from any element stops the loop and reaches the caller with the earlier
	 * questions kept.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			QuestionEntity quest = new QuestionEntity();
			quest.parseEntity(array.getString(i));
			mQuestions.add(quest);
		}
	}

}
