/*
 * One answer option of a question, held in plain fields and filled by parseEntity from the text of
 * one JSON object. QuestionEntity.parseEntity creates one of these for each element of its Options
 * array and adds them in array order.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QOptionEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 选项ID
	 */
	private long mOptionId;
	/**
	 * 所属题目ID
	 */
	private long mQuestionId;
	/**
	 * 选项
	 */
	private String mOption = "";
	/**
	 * 答案
	 */
	private String mAnswer = "";
	/**
	 * 显示顺序
	 */
	private long mOrderId;

	public QOptionEntity() {
		super();
	}

	public long getOptionId() {
		return mOptionId;
	}

	public void setOptionId(long optionId) {
		mOptionId = optionId;
	}

	public long getQuestionId() {
		return mQuestionId;
	}

	public void setQuestionId(long questionId) {
		mQuestionId = questionId;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String answer) {
		mAnswer = answer;
	}

	public long getOrderId() {
		return mOrderId;
	}

	public void setOrderId(long orderId) {
		mOrderId = orderId;
	}

	public String getOption() {
		return mOption;
	}

	public void setOption(String option) {
		mOption = option;
	}

	/**
	 * A key is copied only when it is present and not JSON null, since isNull is true in both
	 * cases. Otherwise the field keeps its current value, so a fresh instance keeps "" for the
	 * strings and 0 for the ids. A present but non-numeric ID, QuestionID or OrderID makes getLong
	 * throw JSONException, which reaches the caller after the earlier fields are already set.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		if (!object.isNull("ID")) {
			mOptionId = object.getLong("ID");
		}
		if (!object.isNull("QuestionID")) {
			mQuestionId = object.getLong("QuestionID");
		}
		if (!object.isNull("Answer")) {
			mAnswer = object.getString("Answer");
		}
		if (!object.isNull("OrderID")) {
			mOrderId = object.getLong("OrderID");
		}
		if (!object.isNull("Option")) {
			mOption = object.getString("Option");
		}
	}

}
