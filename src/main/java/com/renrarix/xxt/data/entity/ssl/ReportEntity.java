/*
 * An exam report made of an overall summary and a per-question detailed list, parsed from one JSON
 * object. SynthesisReport is passed as text to OverAllReportEntity.parseEntity, and each
 * DetailedReport element becomes a QuestionEntity.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 总合报告
	 */
	private OverAllReportEntity mOverAllReport = new OverAllReportEntity();
	/**
	 * 详细报告
	 */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	public ReportEntity() {
		super();
	}

	public OverAllReportEntity getOverAllReport() {
		return mOverAllReport;
	}

	public List<QuestionEntity> getQuestions() {
		return mQuestions;
	}

	/**
	 * mOverAllReport is created with the entity and never replaced, so when SynthesisReport is
	 * missing or null, getOverAllReport returns an unfilled object rather than null. The summary
	 * is parsed before the details, so a failure there leaves mQuestions empty.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		if (!object.isNull("SynthesisReport")) {
			mOverAllReport.parseEntity(object.getString("SynthesisReport"));
		}
		if (!object.isNull("DetailedReport")) {
			JSONArray array = object.getJSONArray("DetailedReport");
			for (int i = 0; i < array.length(); i++) {
				QuestionEntity quest = new QuestionEntity();
				quest.parseEntity(array.getString(i));
				mQuestions.add(quest);
			}
		}
	}

}
