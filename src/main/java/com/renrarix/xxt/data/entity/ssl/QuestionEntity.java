/*
 * A test question with its options, the correct answer, the user's logged answer and per-exam
 * statistics, all parsed from one JSON object. parseEntity fills the scalar fields and builds a
 * QOptionEntity for each element of Options. QuestionPaperListEntity and ReportEntity create one
 * of these for each array element they read. Once an answer is stored in mAnswerLog, getAllAnswer,
 * getWrongAnswer and getTotalScore compare it with mAnswer to build submission text and a score.
 */
package com.renrarix.xxt.data.entity.ssl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionEntity extends QGroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 单选
	 */
	public final static int TYPE_SINGLE = 1;
	/**
	 * 多选
	 */
	public final static int TYPE_MULTIPLE = 2;
	/**
	 * 判断
	 */
	public final static int TYPE_JUDGE = 4;
	/**
	 * 主观
	 */
	public final static int TYPE_SUBJECTIVITY = 5;
	/**
	 * 题目ID
	 */
	private long mQuestionId;
	/**
	 * 所属题目组ID
	 */
	private long mGroupId;
	/**
	 * 题目类型
	 */
	private int mType;
	/**
	 * 题目内容
	 */
	private String mContent = "";
	/**
	 * 选项个数
	 */
	private int mItemCount;
	/**
	 * 正确答案
	 */
	private String mAnswer = "";
	/**
	 * 分数
	 */
	private double mScore;
	/**
	 * 显示顺序
	 */
	private long mOrderId;
	/**
	 * 显示类型
	 */
	private int mShowType;
	/**
	 * 解析内容
	 */
	private String mContentAn = "";
	/**
	 * 解析显示类型
	 */
	private int mShowTypeAn;
	/**
	 * 记录选择的答案
	 */
	private String mAnswerLog = "";
	/**
	 * 题目选项
	 */
	private List<QOptionEntity> mOptions = new ArrayList<QOptionEntity>();
	/**
	 * 用户答案
	 */
	private String mUAnswer = "";
	/**
	 * 系统平均错误率
	 */
	private String mSysErrRate = "";
	/**
	 * 同地市学校平均错误率
	 */
	private String mESchErrRate = "";
	/**
	 * 本校平均错误率
	 */
	private String mSchErrRate = "";
	/**
	 * 本次考试总人数
	 */
	private String mExamCount = "";
	/**
	 * 本次考试答对人数
	 */
	private String mFAnswerCount = "";
	/**
	 * 本次考试正确率
	 */
	private String mFRate = "";
	/**
	 * 是否停留标记
	 */
	private boolean mMark;
	/**
	 * 所属题组
	 */
	private QGroupEntity mGroup;
	/**
	 * 考试记录ID
	 */
	private long mEFId;

	public QuestionEntity() {
		super();
	}

	public long getQuestionId() {
		return mQuestionId;
	}

	public void setQuestionId(long questionId) {
		mQuestionId = questionId;
	}

	/**
	 * Group id, content and show type accessors are overridden to read and write this class's own
	 * fields, not anything kept by QGroupEntity. mGroup is a separate reference that only setGroup
	 * assigns.
	 */
	@Override
	public long getGroupId() {
		return mGroupId;
	}

	@Override
	public void setGroupId(long groupId) {
		mGroupId = groupId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public String getContent() {
		return mContent;
	}

	@Override
	public void setContent(String content) {
		mContent = content;
	}

	public int getItemCount() {
		return mItemCount;
	}

	public void setItemCount(int itemCount) {
		mItemCount = itemCount;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String answer) {
		mAnswer = answer;
	}

	public double getScore() {
		return mScore;
	}

	public void setScore(double score) {
		mScore = score;
	}

	public long getOrderID() {
		return mOrderId;
	}

	public void setOrderID(long orderId) {
		mOrderId = orderId;
	}

	@Override
	public int getShowType() {
		return mShowType;
	}

	@Override
	public void setShowType(int showType) {
		mShowType = showType;
	}

	public String getContentAn() {
		return mContentAn;
	}

	public void setContentAn(String contentAn) {
		mContentAn = contentAn;
	}

	public int getShowTypeAn() {
		return mShowTypeAn;
	}

	public void setShowTypeAn(int showTypeAn) {
		mShowTypeAn = showTypeAn;
	}

	public String getAnswerLog() {
		return mAnswerLog;
	}

	public void setAnswerLog(String answerLog) {
		mAnswerLog = answerLog;
	}

	public List<QOptionEntity> getOptions() {
		return mOptions;
	}

	public void setOptions(List<QOptionEntity> options) {
		mOptions = options;
	}

	public boolean isMark() {
		return mMark;
	}

	public void setMark(boolean mark) {
		mMark = mark;
	}

	public String getUAnswer() {
		return mUAnswer;
	}

	public void setUAnswer(String uAnswer) {
		mUAnswer = uAnswer;
	}

	public String getSysErrRate() {
		return mSysErrRate;
	}

	public void setSysErrRate(String sysErrRate) {
		mSysErrRate = sysErrRate;
	}

	public String getESchErrRate() {
		return mESchErrRate;
	}

	public void setESchErrRate(String eSchErrRate) {
		mESchErrRate = eSchErrRate;
	}

	public String getSchErrRate() {
		return mSchErrRate;
	}

	public void setSchErrRate(String schErrRate) {
		mSchErrRate = schErrRate;
	}

	public String getExamCount() {
		return mExamCount;
	}

	public void setExamCount(String examCount) {
		mExamCount = examCount;
	}

	public String getFAnswerCount() {
		return mFAnswerCount;
	}

	public void setFAnswerCount(String fAnswerCount) {
		mFAnswerCount = fAnswerCount;
	}

	public String getFRate() {
		return mFRate;
	}

	public void setFRate(String fRate) {
		mFRate = fRate;
	}

	public QGroupEntity getGroup() {
		return mGroup;
	}

	public void setGroup(QGroupEntity group) {
		mGroup = group;
	}

	public long getEFId() {
		return mEFId;
	}

	public void setEFId(long eFId) {
		mEFId = eFId;
	}

	/**
	 * Keys that are missing or JSON null leave their field untouched, so the defaults ("" or 0)
	 * survive. A non-numeric value under a numeric key throws JSONException partway through, and
	 * the fields parsed before it stay set.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		if (!object.isNull("ID")) {
			mQuestionId = object.getLong("ID");
		}
		if (!object.isNull("GroupID")) {
			mGroupId = object.getLong("GroupID");
		}
		if (!object.isNull("Type")) {
			mType = object.getInt("Type");
		}
		if (!object.isNull("Content")) {
			mContent = object.getString("Content");
		}
		if (!object.isNull("ItemCount")) {
			mItemCount = object.getInt("ItemCount");
		}
		if (!object.isNull("Answer")) {
			mAnswer = object.getString("Answer");
		}
		if (!object.isNull("Score")) {
			mScore = object.getDouble("Score");
		}
		if (!object.isNull("OrderID")) {
			mOrderId = object.getInt("OrderID");
		}
		if (!object.isNull("ShowType")) {
			mShowType = object.getInt("ShowType");
		}
		if (!object.isNull("ContentAnalysis")) {
			mContentAn = object.getString("ContentAnalysis");
		}
		if (!object.isNull("AnalysisShowType")) {
			mShowTypeAn = object.getInt("AnalysisShowType");
		}
		if (!object.isNull("AnswerLog")) {
			mAnswerLog = object.getString("AnswerLog");
		}
		if (!object.isNull("UAnswer")) {
			mUAnswer = object.getString("UAnswer");
		}
		if (!object.isNull("SysErrRate")) {
			mSysErrRate = object.getString("SysErrRate");
		}
		if (!object.isNull("ESchErrRate")) {
			mESchErrRate = object.getString("ESchErrRate");
		}
		if (!object.isNull("SchErrRate")) {
			mSchErrRate = object.getString("SchErrRate");
		}
		if (!object.isNull("ExamCount")) {
			mExamCount = object.getString("ExamCount");
		}
		if (!object.isNull("FAnswerCount")) {
			mFAnswerCount = object.getString("FAnswerCount");
		}
		if (!object.isNull("FRate")) {
			mFRate = object.getString("FRate");
		}
		if (!object.isNull("EFID")) {
			mEFId = object.getLong("EFID");
		}
		// Options are appended to the list already in mOptions, which is not cleared first, so a
		// second parseEntity call on the same instance adds every option again. Each element is
		// passed as text to QOptionEntity.parseEntity.
		if (!object.isNull("Options")) {
			JSONArray array = object.getJSONArray("Options");
			for (int i = 0; i < array.length(); i++) {
				QOptionEntity op = new QOptionEntity();
				op.parseEntity(array.getString(i));
				mOptions.add(op);
			}
		}
	}

	/**
	 * Builds "questionId=answerLog,"; for example, id 12 with logged answer "AB" gives "12=AB,".
	 * The trailing comma means the results for several questions can be joined by plain
	 * concatenation.
	 */
	public String getAllAnswer() {
		return mQuestionId + "=" + getAnswerLog() + ",";
	}

	/**
	 * Returns "" only when the logged answer equals the correct answer exactly; String.equals is
	 * case- and order-sensitive, so "BA" against "AB" counts as wrong. Any other case returns the
	 * same "id=log," text as getAllAnswer, and an unanswered question (log "") counts as wrong
	 * unless mAnswer is also "".
	 */
	public String getWrongAnswer() {
		if (getAnswerLog().equals(getAnswer())) {
			return "";
		} else {
			return mQuestionId + "=" + getAnswerLog() + ",";
		}
	}

	/**
	 * There is no partial credit: the full mScore for an exact match between the logged and
	 * correct answers, otherwise 0. For example, score 2.5 with log "A" and answer "A" gives 2.5,
	 * while log "AC" gives 0.
	 */
	public double getTotalScore() {
		if (getAnswerLog().equals(getAnswer())) {
			return getScore();
		} else {
			return 0;
		}
	}
}
