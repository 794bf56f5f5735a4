package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Practice papers (随身练, ES.svc): papers with groups, questions, options and right answers from
 * the seed's "ssl" section; each examinee's answer log, submitted answers and collected / wrong
 * questions. Scores and every report are worked out from the answers stored. A parent's papers are
 * those of the child (StudentSN). A student's UserID in the reports is the account's position in
 * the store, from 1.
 */
public class PaperRoutes
{
	private static final DecimalFormat	SCORE		= new DecimalFormat("##0.#");

	private final StubServer			mServer;
	private final Store					mStore;
	private final JSONArray				mPapers;
	/** Answer logs of papers not yet submitted: "SN/PaperID" -> "id=answer,..." */
	private final Map<String, String>	mLogs		= new LinkedHashMap<String, String>();
	/** Submitted papers: {SN, PaperID, StartTime, ExamTime, AllAnswer} */
	private final List<JSONObject>		mRecords	= new ArrayList<JSONObject>();
	/** Collected (Type 2) and wrong (Type 1) questions: {EFID, SN, Type, PaperID, QuestionID, AnswerLog} */
	private final List<JSONObject>		mEFs		= new ArrayList<JSONObject>();
	private long						mNextEFID	= 1;

	/** Seeded records are submitted as the app submits them, so their wrong questions are listed too. */
	public PaperRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("ssl");
		mPapers = seed.optJSONArray("papers") == null ? new JSONArray() : seed.optJSONArray("papers");
		try
		{
			JSONArray records = seed.optJSONArray("records");
			for (int i = 0; records != null && i < records.length(); i++)
			{
				submit(records.getJSONObject(i));
			}
			JSONArray favorites = seed.optJSONArray("favorites");
			for (int i = 0; favorites != null && i < favorites.length(); i++)
			{
				JSONObject favorite = favorites.getJSONObject(i);
				addEF(favorite.getString("SN"), 2, favorite.getLong("PaperID"), favorite.getLong("QuestionID"), "");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("seed.json ssl: " + e, e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetGradeCourse", this::getGradeCourse);
		mServer.addRoute("GetPaperList", this::getPaperList);
		mServer.addRoute("GetPaperQuestion", this::getPaperQuestion);
		mServer.addRoute("SubmitPaperLog", this::submitPaperLog);
		mServer.addRoute("SubmitPaper", this::submitPaper);
		mServer.addRoute("GetPaperReport", this::getPaperReport);
		mServer.addRoute("GetPaperClass", this::getPaperClass);
		mServer.addRoute("GetClassPaperReport", this::getClassPaperReport);
		mServer.addRoute("GetStudentPaperReport", this::getStudentPaperReport);
		mServer.addRoute("GetQuestionPaperReport", this::getQuestionPaperReport);
		mServer.addRoute("GetEFQuestion", this::getEFQuestion);
		mServer.addRoute("SetEFQuestion", this::setEFQuestion);
		mServer.addRoute("DelEFQuestion", this::delEFQuestion);
	}

	// ---------------------------------------------------------------------------------------------
	// Data

	/** Whose papers an account takes: a parent's child, else the account itself. */
	private static String examinee(Store.Account account)
	{
		return account.seed.optString("StudentSN", account.sn);
	}

	private int userId(Store.Account account)
	{
		return mStore.getAccounts().indexOf(account) + 1;
	}

	/** Classes whose Teachers or Students hold this SN. */
	private List<JSONObject> classesOf(String sn) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray classes = mStore.getClasses();
		for (int i = 0; i < classes.length(); i++)
		{
			JSONObject item = classes.getJSONObject(i);
			String members = item.optJSONArray("Teachers") + "," + item.optJSONArray("Students");
			if (members.contains("\"" + sn + "\""))
			{
				result.add(item);
			}
		}
		return result;
	}


	/** The papers set to the classes of this SN, in seed order. */
	private List<JSONObject> papersOf(String sn) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < mPapers.length(); i++)
		{
			JSONObject paper = mPapers.getJSONObject(i);
			for (JSONObject item : classesOf(sn))
			{
				if (isSetTo(paper, item.getLong("ClassID")) && !result.contains(paper))
				{
					result.add(paper);
				}
			}
		}
		return result;
	}

	private JSONObject getPaper(long paperId) throws JSONException
	{
		for (int i = 0; i < mPapers.length(); i++)
		{
			if (mPapers.getJSONObject(i).getLong("Id") == paperId)
			{
				return mPapers.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject getQuestion(JSONObject paper, long questionId) throws JSONException
	{
		JSONArray questions = paper.getJSONArray("Question");
		for (int i = 0; i < questions.length(); i++)
		{
			if (questions.getJSONObject(i).getLong("ID") == questionId)
			{
				return questions.getJSONObject(i);
			}
		}
		return null;
	}

	private static double totalScore(JSONObject paper) throws JSONException
	{
		double total = 0;
		JSONArray questions = paper.getJSONArray("Question");
		for (int i = 0; i < questions.length(); i++)
		{
			total += questions.getJSONObject(i).getDouble("Score");
		}
		return total;
	}

	/** "101=B,102=AC" -> {101: B, 102: AC} */
	private static Map<String, String> answers(String allAnswer)
	{
		Map<String, String> answers = new LinkedHashMap<String, String>();
		for (String pair : allAnswer.split(","))
		{
			String[] parts = pair.split("=", 2);
			if (parts.length == 2)
			{
				answers.put(parts[0].trim(), parts[1].trim());
			}
		}
		return answers;
	}

	private JSONObject getRecord(String sn, long paperId) throws JSONException
	{
		for (JSONObject record : mRecords)
		{
			if (record.getString("SN").equals(sn) && record.getLong("PaperID") == paperId)
			{
				return record;
			}
		}
		return null;
	}

	/** Marks a record against the paper's right answers: the sum of the scores of the right ones. */
	private double score(JSONObject record) throws JSONException
	{
		JSONObject paper = getPaper(record.getLong("PaperID"));
		Map<String, String> answers = answers(record.getString("AllAnswer"));
		double score = 0;
		JSONArray questions = paper.getJSONArray("Question");
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject question = questions.getJSONObject(i);
			if (question.getString("Answer").equals(answers.get(question.getString("ID"))))
			{
				score += question.getDouble("Score");
			}
		}
		return score;
	}

	/** The records of a paper, of the given SNs only when sns is not null. */
	private List<JSONObject> records(long paperId, List<String> sns) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject record : mRecords)
		{
			if (record.getLong("PaperID") == paperId && (sns == null || sns.contains(record.getString("SN"))))
			{
				result.add(record);
			}
		}
		return result;
	}

	/** {Count, Average, Highest, Lowest} of the records' scores, "0" each when there are none. */
	private Map<String, String> statistics(List<JSONObject> records) throws JSONException
	{
		double sum = 0;
		double highest = 0;
		double lowest = 0;
		for (int i = 0; i < records.size(); i++)
		{
			double score = score(records.get(i));
			sum += score;
			highest = i == 0 ? score : Math.max(highest, score);
			lowest = i == 0 ? score : Math.min(lowest, score);
		}
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("Count", String.valueOf(records.size()));
		result.put("Average", SCORE.format(records.isEmpty() ? 0 : sum / records.size()));
		result.put("Highest", SCORE.format(highest));
		result.put("Lowest", SCORE.format(lowest));
		return result;
	}

	/** The SNs of the accounts of a school. */
	private List<String> schoolSNs(String orgCode)
	{
		List<String> sns = new ArrayList<String>();
		for (Store.Account account : mStore.getAccounts())
		{
			if (account.orgCode.equals(orgCode))
			{
				sns.add(account.sn);
			}
		}
		return sns;
	}

	/** Stores a submitted paper (replacing an earlier one) and adds its wrong questions to the SN's wrong list. */
	private void submit(JSONObject record) throws JSONException
	{
		String sn = record.getString("SN");
		long paperId = record.getLong("PaperID");
		mRecords.remove(getRecord(sn, paperId));
		mRecords.add(record);
		mLogs.remove(sn + "/" + paperId);
		Map<String, String> answers = answers(record.getString("AllAnswer"));
		JSONArray questions = getPaper(paperId).getJSONArray("Question");
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject question = questions.getJSONObject(i);
			String answer = answers.containsKey(question.getString("ID")) ? answers.get(question.getString("ID")) : "";
			if (!question.getString("Answer").equals(answer))
			{
				addEF(sn, 1, paperId, question.getLong("ID"), answer);
			}
		}
	}

	private JSONObject findEF(String sn, int type, long questionId) throws JSONException
	{
		for (JSONObject ef : mEFs)
		{
			if (ef.getString("SN").equals(sn) && ef.getInt("Type") == type && ef.getLong("QuestionID") == questionId)
			{
				return ef;
			}
		}
		return null;
	}

	/** Adds a collected or wrong question, or updates the answer of the one already there. */
	private void addEF(String sn, int type, long paperId, long questionId, String answerLog) throws JSONException
	{
		JSONObject ef = findEF(sn, type, questionId);
		if (ef == null)
		{
			ef = new JSONObject();
			ef.put("EFID", mNextEFID++);
			ef.put("SN", sn);
			ef.put("Type", type);
			ef.put("PaperID", paperId);
			ef.put("QuestionID", questionId);
			mEFs.add(ef);
		}
		ef.put("AnswerLog", answerLog);
	}

	/** A question as the app reads it: the seed's fields, options as QOptionEntity, ItemCount. */
	private static JSONObject questionData(JSONObject question) throws JSONException
	{
		JSONObject data = new JSONObject(question.toString());
		JSONArray texts = question.optJSONArray("Options");
		JSONArray options = new JSONArray();
		for (int i = 0; texts != null && i < texts.length(); i++)
		{
			JSONObject option = new JSONObject();
			option.put("ID", question.getLong("ID") * 10 + i);
			option.put("QuestionID", question.getLong("ID"));
			option.put("Answer", String.valueOf((char) ('A' + i)));
			option.put("OrderID", i + 1);
			option.put("Option", texts.getString(i));
			options.put(option);
		}
		data.put("Options", options);
		if (!data.has("ItemCount"))
		{
			data.put("ItemCount", options.length());
		}
		return data;
	}

	/** The question's group of the paper, or null for a question of its own. */
	private static JSONObject getGroup(JSONObject paper, JSONObject question) throws JSONException
	{
		JSONArray groups = paper.optJSONArray("Group");
		for (int i = 0; groups != null && i < groups.length(); i++)
		{
			if (groups.getJSONObject(i).getLong("ID") == question.getLong("GroupID"))
			{
				return groups.getJSONObject(i);
			}
		}
		return null;
	}

	/** Adds the question to Question and its group (once) to Group of a PaperDetailEntity's data. */
	private static void addQuestion(JSONObject data, JSONObject paper, JSONObject question) throws JSONException
	{
		JSONObject group = getGroup(paper, question);
		if (group != null && !data.getJSONArray("Group").toString().contains(group.toString()))
		{
			data.getJSONArray("Group").put(group);
		}
		data.getJSONArray("Question").put(question);
	}

	private static JSONObject paperDetail() throws JSONException
	{
		return new JSONObject().put("Group", new JSONArray()).put("Question", new JSONArray());
	}

	private static boolean isSetTo(JSONObject paper, long classId) throws JSONException
	{
		JSONArray classIds = paper.getJSONArray("ClassIDs");
		for (int i = 0; i < classIds.length(); i++)
		{
			if (classIds.getLong(i) == classId)
			{
				return true;
			}
		}
		return false;
	}

	private static JSONObject withTotal(JSONObject answer, int total) throws JSONException
	{
		answer.getJSONObject("Header").put("Total", total);
		return answer;
	}

	// ---------------------------------------------------------------------------------------------
	// Routes

	/**
	 * Source SSL: the courses of the papers set to the user's classes; SSX: the courses of the
	 * seed's books ("ssx" section). [{CourseID, CourseName}] in course order.
	 */
	private JSONObject getGradeCourse(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<Long> ids = new ArrayList<Long>();
		if ("SSX".equalsIgnoreCase(request.get("Source")))
		{
			JSONArray books = ((JSONObject) mStore.getSeed("ssx")).optJSONArray("books");
			for (int i = 0; books != null && i < books.length(); i++)
			{
				ids.add(books.getJSONObject(i).getLong("CourseID"));
			}
		}
		else
		{
			for (JSONObject paper : papersOf(examinee(account)))
			{
				ids.add(paper.getLong("CourseID"));
			}
		}
		JSONArray data = new JSONArray();
		JSONArray courses = mStore.getCourses();
		for (int i = 0; i < courses.length(); i++)
		{
			if (ids.contains(courses.getJSONObject(i).getLong("ID")))
			{
				data.put(new JSONObject().put("CourseID", courses.getJSONObject(i).getLong("ID")).put("CourseName", courses.getJSONObject(i).getString("Name")));
			}
		}
		return StubServer.ok(data);
	}

	/**
	 * The user's papers of CourseID (0 = every course), PageSize a page from PageIndex 1, every
	 * paper when PageIndex is below 1. Score is the examinee's marked score, -1 when not submitted.
	 */
	private JSONObject getPaperList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long courseId = request.getLong("CourseID");
		List<JSONObject> papers = new ArrayList<JSONObject>();
		for (JSONObject paper : papersOf(examinee(account)))
		{
			if (courseId == 0 || paper.getLong("CourseID") == courseId)
			{
				papers.add(paper);
			}
		}
		int total = papers.size();
		long pageIndex = request.getLong("PageIndex");
		long pageSize = request.getLong("PageSize");
		if (pageIndex > 0 && pageSize > 0)
		{
			papers = papers.subList((int) Math.min(total, (pageIndex - 1) * pageSize), (int) Math.min(total, pageIndex * pageSize));
		}
		JSONArray data = new JSONArray();
		for (JSONObject paper : papers)
		{
			JSONObject record = getRecord(examinee(account), paper.getLong("Id"));
			JSONObject item = new JSONObject();
			item.put("Id", paper.getLong("Id"));
			item.put("Name", paper.getString("Name"));
			item.put("CourseName", mStore.getCourseName(paper.getLong("CourseID")));
			item.put("Score", record == null ? -1 : Math.round(score(record)));
			item.put("TotalScore", Math.round(totalScore(paper)));
			data.put(item);
		}
		return withTotal(StubServer.ok(data), total);
	}

	/** The paper's groups and questions (with right answers), each AnswerLog from the saved answer log. */
	private JSONObject getPaperQuestion(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject paper = getPaper(request.getLong("PaperID"));
		if (paper == null)
		{
			return StubServer.fail(1, "试卷不存在", null);
		}
		String log = mLogs.get(examinee(account) + "/" + paper.getLong("Id"));
		Map<String, String> answers = answers(log == null ? "" : log);
		JSONObject data = paperDetail();
		JSONArray questions = paper.getJSONArray("Question");
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject question = questionData(questions.getJSONObject(i));
			String answer = answers.get(question.getString("ID"));
			question.put("AnswerLog", answer == null ? "" : answer);
			addQuestion(data, paper, question);
		}
		return StubServer.ok(data);
	}

	/** Saves the answers chosen so far (Content "id=answer,...") of a paper not yet submitted. */
	private JSONObject submitPaperLog(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long paperId = request.getLong("PaperID");
		if (getPaper(paperId) == null)
		{
			return StubServer.fail(1, "试卷不存在", null);
		}
		if (getRecord(examinee(account), paperId) != null)
		{
			return StubServer.fail(1, "试卷已提交", null);
		}
		mLogs.put(examinee(account) + "/" + paperId, request.get("Content"));
		return StubServer.ok(null);
	}

	/**
	 * Stores the paper's AllAnswer with StartTime and ExamTime; the score is marked here against
	 * the right answers (the app's Score and WrongAnswer are not trusted), and the wrong questions
	 * go to the examinee's wrong list.
	 */
	private JSONObject submitPaper(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long paperId = request.getLong("PaperID");
		if (getPaper(paperId) == null)
		{
			return StubServer.fail(1, "试卷不存在", null);
		}
		JSONObject record = new JSONObject();
		record.put("SN", examinee(account));
		record.put("PaperID", paperId);
		record.put("StartTime", request.get("StartTime"));
		record.put("ExamTime", request.getLong("ExamTime"));
		record.put("AllAnswer", request.get("AllAnswer"));
		submit(record);
		return StubServer.ok(null);
	}

	/**
	 * Type 1: the paper's overall report for a teacher (every record). Otherwise one examinee's
	 * report: PersonType 1 a teacher asking for userID, else the token's examinee; SynthesisReport
	 * with the averages of all records and of the school, DetailedReport with each UAnswer.
	 */
	private JSONObject getPaperReport(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject paper = getPaper(request.getLong("PaperID"));
		if (paper == null)
		{
			return StubServer.fail(1, "试卷不存在", null);
		}
		long paperId = paper.getLong("Id");
		Map<String, String> all = statistics(records(paperId, null));
		JSONObject synthesis = new JSONObject();
		synthesis.put("TotalScore", SCORE.format(totalScore(paper)));
		synthesis.put("SysAgv", all.get("Average"));
		synthesis.put("ESchAgv", statistics(records(paperId, schoolSNs(account.orgCode))).get("Average"));
		JSONObject data = new JSONObject();
		data.put("SynthesisReport", synthesis);
		if (request.getLong("Type") == 1)
		{
			synthesis.put("ExamCount", all.get("Count"));
			synthesis.put("HighestScore", all.get("Highest"));
			synthesis.put("LowestScore", all.get("Lowest"));
			return StubServer.ok(data);
		}

		String sn = examinee(account);
		if (request.getLong("PersonType") == 1)
		{
			long userId = request.getLong("userID");
			List<Store.Account> accounts = mStore.getAccounts();
			sn = userId >= 1 && userId <= accounts.size() ? accounts.get((int) userId - 1).sn : "";
		}
		JSONObject record = getRecord(sn, paperId);
		if (record == null)
		{
			return StubServer.fail(1, "尚未完成该试卷", null);
		}
		Map<String, String> answers = answers(record.getString("AllAnswer"));
		JSONArray questions = paper.getJSONArray("Question");
		JSONArray detailed = new JSONArray();
		int right = 0;
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject question = questionData(questions.getJSONObject(i));
			String answer = answers.containsKey(question.getString("ID")) ? answers.get(question.getString("ID")) : "";
			question.put("UAnswer", answer);
			right += question.getString("Answer").equals(answer) ? 1 : 0;
			detailed.put(question);
		}
		String score = SCORE.format(score(record));
		synthesis.put("Score", score);
		synthesis.put("Report", "共" + questions.length() + "题，答对" + right + "题。<br/>得分" + score + "分，满分" + SCORE.format(totalScore(paper))
				+ "分。<br/>开始时间" + record.getString("StartTime") + "，用时" + record.getLong("ExamTime") + "分钟。");
		data.put("DetailedReport", detailed);
		return StubServer.ok(data);
	}

	/** The teacher's classes that the paper is set to: [{SN, Name, Type, ClassID}]. */
	private JSONObject getPaperClass(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject paper = getPaper(request.getLong("PaperID"));
		if (paper == null)
		{
			return StubServer.fail(1, "试卷不存在", null);
		}
		JSONArray data = new JSONArray();
		for (JSONObject item : classesOf(account.sn))
		{
			if (isSetTo(paper, item.getLong("ClassID")))
			{
				data.put(new JSONObject().put("SN", item.getString("ClassSN")).put("Name", item.getString("ClassName")).put("Type", "1")
						.put("ClassID", item.getLong("ClassID")));
			}
		}
		return StubServer.ok(data);
	}

	/** The students of ClassID, or null when the class or the paper is unknown (reason[0] says why). */
	private List<String> classStudents(StubServer.Request request, String[] reason) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			reason[0] = StubServer.NO_TOKEN;
			return null;
		}
		JSONObject item = mStore.getClassByID(request.getLong("ClassID"));
		if (getPaper(request.getLong("PaperID")) == null || item == null)
		{
			reason[0] = item == null ? "班级不存在" : "试卷不存在";
			return null;
		}
		List<String> students = new ArrayList<String>();
		JSONArray sns = item.optJSONArray("Students");
		for (int i = 0; sns != null && i < sns.length(); i++)
		{
			students.add(sns.getString(i));
		}
		return students;
	}

	/** One class's figures: {ClassName, ExamCount, Average, HighestScore, LowestScore, SchoolAvg, ExampleSchool}. */
	private JSONObject getClassPaperReport(StubServer.Request request) throws JSONException
	{
		String[] reason = new String[1];
		List<String> students = classStudents(request, reason);
		if (students == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		long paperId = request.getLong("PaperID");
		Map<String, String> figures = statistics(records(paperId, students));
		JSONObject item = mStore.getClassByID(request.getLong("ClassID"));
		JSONObject data = new JSONObject();
		data.put("ClassName", item.getString("ClassName"));
		data.put("ExamCount", figures.get("Count"));
		data.put("Average", figures.get("Average"));
		data.put("HighestScore", figures.get("Highest"));
		data.put("LowestScore", figures.get("Lowest"));
		data.put("SchoolAvg", statistics(records(paperId, schoolSNs(item.getString("OrgCode")))).get("Average"));
		data.put("ExampleSchool", statistics(records(paperId, null)).get("Average"));
		return StubServer.ok(data);
	}

	/** Each student of the class: [{UserID, RealName, Score}], Score "-1" when not submitted. */
	private JSONObject getStudentPaperReport(StubServer.Request request) throws JSONException
	{
		String[] reason = new String[1];
		List<String> students = classStudents(request, reason);
		if (students == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		JSONArray data = new JSONArray();
		for (String sn : students)
		{
			Store.Account student = mStore.getAccountBySN(sn);
			JSONObject record = getRecord(sn, request.getLong("PaperID"));
			JSONObject item = new JSONObject();
			item.put("UserID", student == null ? -1 : userId(student));
			item.put("RealName", student == null ? sn : student.person.optString("RealName"));
			item.put("Score", String.valueOf(record == null ? -1 : Math.round(score(record))));
			data.put(item);
		}
		return StubServer.ok(data);
	}

	/**
	 * Each question of the paper for one class: its right answer, ExamCount (the class's records),
	 * FAnswerCount (how many of them answered it wrong, as the screen shows it) and FRate (the
	 * share answering it right, in percent).
	 */
	private JSONObject getQuestionPaperReport(StubServer.Request request) throws JSONException
	{
		String[] reason = new String[1];
		List<String> students = classStudents(request, reason);
		if (students == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		JSONObject paper = getPaper(request.getLong("PaperID"));
		List<JSONObject> records = records(paper.getLong("Id"), students);
		JSONArray questions = paper.getJSONArray("Question");
		JSONArray data = new JSONArray();
		for (int i = 0; i < questions.length(); i++)
		{
			JSONObject question = questionData(questions.getJSONObject(i));
			int wrong = 0;
			for (JSONObject record : records)
			{
				wrong += question.getString("Answer").equals(answers(record.getString("AllAnswer")).get(question.getString("ID"))) ? 0 : 1;
			}
			question.put("ExamCount", String.valueOf(records.size()));
			question.put("FAnswerCount", String.valueOf(wrong));
			question.put("FRate", records.isEmpty() ? "0" : SCORE.format(100.0 * (records.size() - wrong) / records.size()));
			data.put(question);
		}
		return StubServer.ok(data);
	}

	/**
	 * The examinee's collected (Type 2) or wrong (Type 1) questions of CourseID after the cursor
	 * EFID, PageSize of them, oldest first, each with its EFID and (wrong ones) the answer given;
	 * Header.Total counts all of them after the cursor.
	 */
	private JSONObject getEFQuestion(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long pageSize = request.getLong("PageSize") > 0 ? request.getLong("PageSize") : 10;
		JSONObject data = paperDetail();
		int total = 0;
		for (JSONObject ef : mEFs)
		{
			JSONObject paper = getPaper(ef.getLong("PaperID"));
			if (!ef.getString("SN").equals(examinee(account)) || ef.getLong("Type") != request.getLong("Type")
					|| paper.getLong("CourseID") != request.getLong("CourseID") || ef.getLong("EFID") <= request.getLong("EFID"))
			{
				continue;
			}
			if (total++ < pageSize)
			{
				JSONObject question = questionData(getQuestion(paper, ef.getLong("QuestionID")));
				question.put("EFID", ef.getLong("EFID"));
				question.put("AnswerLog", ef.getString("AnswerLog"));
				addQuestion(data, paper, question);
			}
		}
		return withTotal(StubServer.ok(data), total);
	}

	/** Collects a question of a paper (Type 2) for the examinee. */
	private JSONObject setEFQuestion(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject paper = getPaper(request.getLong("PaperID"));
		if (paper == null || getQuestion(paper, request.getLong("QuestionID")) == null)
		{
			return StubServer.fail(1, "题目不存在", null);
		}
		int type = request.get("Type").isEmpty() ? 2 : (int) request.getLong("Type");
		if (findEF(examinee(account), type, request.getLong("QuestionID")) != null)
		{
			return StubServer.fail(1, "该题已收藏", null);
		}
		addEF(examinee(account), type, paper.getLong("Id"), request.getLong("QuestionID"), "");
		return StubServer.ok(null);
	}

	/** Removes one of the examinee's collected or wrong questions by its EFID (ID). */
	private JSONObject delEFQuestion(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		for (JSONObject ef : mEFs)
		{
			if (ef.getLong("EFID") == request.getLong("ID") && ef.getString("SN").equals(examinee(account)))
			{
				mEFs.remove(ef);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, "记录不存在", null);
	}
}
