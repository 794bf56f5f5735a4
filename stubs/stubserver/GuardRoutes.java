package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Access control (FK.svc), guard side: visitors the guard lets in and out, students recorded
 * entering or leaving, today's in and out lists (with the reservations the guard lets in, kept by
 * ReserveRoutes), and what the visited teacher or the class teacher does with those records.
 * Records are ApplyInfoEntity objects with their upper-case keys. The "guard" seed section has the
 * reason options by keyCode and visitors (STATE 3: already left) and students who came or left today.
 *
 * Visitor STATE: 0 in, 1 teacher agreed, 2 teacher refused, 3 left. Student TYPE: 1 in, 2 out.
 * TEACHERSTATE 1 (or 2, a refused leave) once the teacher has answered or acknowledged, which moves
 * a record from the teacher's unprocessed list to the processed one.
 */
public class GuardRoutes
{
	private static final int		TYPE_RESERVE	= 1;
	private static final int		TYPE_VISITOR	= 2;
	private static final int		TYPE_STUDENT	= 3;

	private final StubServer		mServer;
	private final Store				mStore;
	private final ReserveRoutes		mReserve;
	private JSONObject				mReasons;
	private final List<JSONObject>	mVisitors	= new ArrayList<JSONObject>();
	private final List<JSONObject>	mStudents	= new ArrayList<JSONObject>();
	/** Today's in and out list entries (PersonOutInEntity), with IN 1 or 0. */
	private final List<JSONObject>	mOutIns		= new ArrayList<JSONObject>();
	private long					mNextID		= 1;

	public GuardRoutes(StubServer server, ReserveRoutes reserve)
	{
		mServer = server;
		mStore = server.getStore();
		mReserve = reserve;
		try
		{
			load((JSONObject) mStore.getSeed("guard"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws JSONException
	{
		mReasons = seed == null || !seed.has("reasons") ? new JSONObject() : seed.getJSONObject("reasons");
		JSONArray visitors = seed == null ? null : seed.optJSONArray("visitors");
		for (int i = 0; visitors != null && i < visitors.length(); i++)
		{
			JSONObject visitor = visitors.getJSONObject(i);
			addVisitor(mStore.getAccountBySN(visitor.getString("GUARDSN")), visitor);
		}
		JSONArray students = seed == null ? null : seed.optJSONArray("students");
		for (int i = 0; students != null && i < students.length(); i++)
		{
			JSONObject student = students.getJSONObject(i);
			addStudent(mStore.getAccountBySN(student.getString("GUARDSN")), student.getInt("TYPE"), student.getString("STUDENTSN"), student);
		}
	}

	public void register()
	{
		mServer.addRoute("GetFKReasonList", this::getFKReasonList);
		mServer.addRoute("AddOtherIn", this::addOtherIn);
		mServer.addRoute("OtherOut", this::otherOut);
		mServer.addRoute("GetOtherOutInInfo", r -> getInfo(r, mVisitors));
		mServer.addRoute("ConfirmOtherIn", this::confirmOtherIn);
		mServer.addRoute("TeacherOtherIsRead", r -> mark(r, mVisitors, "TEACHERISREAD"));
		mServer.addRoute("TeacherOtherIsConfirmed", r -> mark(r, mVisitors, "TEACHERSTATE"));
		mServer.addRoute("GetTeacherOtherUnProcessedList", r -> teacherList(r, mVisitors, false));
		mServer.addRoute("GetTeacherOtherProcessedList", r -> teacherList(r, mVisitors, true));
		mServer.addRoute("AddStudentIn", r -> addStudentInOrOut(r, 1));
		mServer.addRoute("AddStudentOut", r -> addStudentInOrOut(r, 2));
		mServer.addRoute("GetStudentOutInInfo", r -> getInfo(r, mStudents));
		mServer.addRoute("ConfirmStudentIn", r -> confirmStudent(r, 1));
		mServer.addRoute("ConfirmStudentOut", r -> confirmStudent(r, 2));
		mServer.addRoute("TeacherStudentOutInIsRead", r -> mark(r, mStudents, "TEACHERISREAD"));
		mServer.addRoute("GetTeacherStudentUnProcessedList", r -> teacherList(r, mStudents, false));
		mServer.addRoute("GetTeacherStudentProcessedList", r -> teacherList(r, mStudents, true));
		mServer.addRoute("GetOutInList", this::getOutInList);
		mServer.addRoute("ConfirmApplyEnter", r -> confirmApply(r, 1, 3, "ENTERTIME"));
		mServer.addRoute("ConfirmApplyLeave", r -> confirmApply(r, 3, 4, "LEAVETIME"));
	}

	/** Adds an entry to today's in (in true) or out list of the guard's school. */
	private void addOutIn(Store.Account guard, boolean in, int type, JSONObject record, int state, String sn, String name) throws JSONException
	{
		JSONObject outIn = new JSONObject();
		outIn.put("ID", mNextID++);
		outIn.put("PID", record.getLong("ID"));
		outIn.put("TYPE", type);
		outIn.put("STATE", state);
		outIn.put("CREATEDATE", StubServer.now());
		outIn.put("SN", sn);
		outIn.put("NAME", name);
		outIn.put("IN", in ? 1 : 0);
		outIn.put("ORGCODE", guard.orgCode);
		mOutIns.add(outIn);
	}

	private synchronized void addVisitor(Store.Account guard, JSONObject visitor) throws JSONException
	{
		visitor.put("ID", mNextID++);
		visitor.put("STATE", visitor.optInt("STATE", 0));
		visitor.put("TEACHERSTATE", 0);
		visitor.put("TEACHERISREAD", 0);
		visitor.put("TEACHERNAME", ReserveRoutes.names(mStore, visitor.getString("TEACHERSN")));
		visitor.put("CREATEDATE", StubServer.now());
		visitor.put("ENTERTIME", StubServer.now());
		visitor.put("GUARDSN", guard.sn);
		mVisitors.add(visitor);
		// A visitor has no account: the list shows the photo taken at the gate.
		addOutIn(guard, true, TYPE_VISITOR, visitor, 0, visitor.optString("PERSONIMGURL"), visitor.getString("NAME"));
		if (visitor.getInt("STATE") == 3)
		{
			visitor.put("LEAVETIME", StubServer.now());
			addOutIn(guard, false, TYPE_VISITOR, visitor, 3, visitor.optString("PERSONIMGURL"), visitor.getString("NAME"));
		}
	}

	/** A student entering (type 1) or leaving (2), for the class teacher to see. */
	private synchronized void addStudent(Store.Account guard, int type, String studentSN, JSONObject student) throws JSONException
	{
		Store.Account account = mStore.getAccountBySN(studentSN);
		String teacherSN = "";
		JSONArray classes = mStore.getClasses();
		for (int i = 0; i < classes.length(); i++)
		{
			JSONObject schoolClass = classes.getJSONObject(i);
			if (schoolClass.getJSONArray("Students").toString().contains("\"" + studentSN + "\""))
			{
				teacherSN = schoolClass.getJSONArray("Teachers").optString(0);
			}
		}
		String name = account.person.optString("RealName");
		student.put("ID", mNextID++);
		student.put("TYPE", type);
		student.put("TEACHERSTATE", 0);
		student.put("TEACHERISREAD", 0);
		student.put("TEACHERSN", teacherSN);
		student.put("TEACHERNAME", teacherSN.isEmpty() ? "" : ReserveRoutes.names(mStore, teacherSN));
		student.put("STUDENTSN", studentSN);
		student.put("STUDENTNAME", name);
		student.put("SN", studentSN);
		student.put("NAME", name);
		student.put("GRADENAME", account.person.optString("ClassName"));
		student.put("CREATEDATE", StubServer.now());
		student.put(type == 1 ? "ENTERTIME" : "LEAVETIME", StubServer.now());
		student.put("GUARDSN", guard.sn);
		mStudents.add(student);
		addOutIn(guard, type == 1, TYPE_STUDENT, student, type, studentSN, name);
	}

	/** The reason options of keyCode (FKOtherReason, FKStudentInReason, FKStudentOutReason). */
	private JSONObject getFKReasonList(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONArray reasons = mReasons.optJSONArray(request.get("keyCode"));
		return reasons == null ? StubServer.fail(1, "事由类型不存在", null) : StubServer.ok(reasons);
	}

	/** The guard lets a visitor in to see one or more teachers (teacherSN); image ids 0 = none. */
	private JSONObject addOtherIn(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (request.get("name").isEmpty())
		{
			return StubServer.fail(1, "请填写访客姓名", null);
		}
		if (request.get("teacherSN").isEmpty() || ReserveRoutes.names(mStore, request.get("teacherSN")) == null)
		{
			return StubServer.fail(1, "访问的老师不存在", null);
		}
		JSONObject visitor = new JSONObject();
		visitor.put("NAME", request.get("name"));
		visitor.put("MOBILE", request.get("mobile"));
		visitor.put("IDCARD", request.get("IDCard"));
		visitor.put("TEACHERSN", request.get("teacherSN"));
		visitor.put("REASON", request.get("reason"));
		visitor.put("OTHERREASON", request.get("otherReason"));
		visitor.put("CARINFO", request.get("carInfo"));
		visitor.put("WORKADDRESS", request.get("workAddress"));
		visitor.put("IDCARDIMGURL", request.getLong("IDCardImgUrl") == 0 ? "" : request.get("IDCardImgUrl"));
		visitor.put("PERSONIMGURL", request.getLong("personImgUrl") == 0 ? "" : request.get("personImgUrl"));
		addVisitor(account, visitor);
		return StubServer.ok(null);
	}

	/** The visitor leaves. */
	private synchronized JSONObject otherOut(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject visitor = ReserveRoutes.find(mVisitors, request.getLong("ID"));
		if (visitor == null)
		{
			return StubServer.fail(1, "访客记录不存在", null);
		}
		if (visitor.getInt("STATE") == 3)
		{
			return StubServer.fail(1, "访客已离校", null);
		}
		visitor.put("STATE", 3);
		visitor.put("LEAVETIME", StubServer.now());
		addOutIn(account, false, TYPE_VISITOR, visitor, 3, visitor.optString("PERSONIMGURL"), visitor.getString("NAME"));
		return StubServer.ok(null);
	}

	private synchronized JSONObject getInfo(StubServer.Request request, List<JSONObject> records) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject record = ReserveRoutes.find(records, request.getLong("ID"));
		return record == null ? StubServer.fail(1, "记录不存在", null) : StubServer.ok(record);
	}

	/** The record of the request's ID whose teacher is the token's account, or null. */
	private JSONObject teacherRecord(StubServer.Request request, List<JSONObject> records) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		JSONObject record = account == null ? null : ReserveRoutes.find(records, request.getLong("ID"));
		return record != null && ReserveRoutes.hasSN(record.getString("TEACHERSN"), account.sn) ? record : null;
	}

	/** The visited teacher agrees (teacherState 1) or refuses (2, memo the reason) while the visitor is in. */
	private synchronized JSONObject confirmOtherIn(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject visitor = teacherRecord(request, mVisitors);
		long state = request.getLong("teacherState");
		if (visitor == null)
		{
			return StubServer.fail(1, "访客记录不存在", null);
		}
		if (visitor.getInt("STATE") != 0)
		{
			return StubServer.fail(1, "该访客已处理", null);
		}
		if (state != 1 && state != 2 || state == 2 && request.get("memo").isEmpty())
		{
			return StubServer.fail(1, "请填写拒绝原因", null);
		}
		visitor.put("STATE", state);
		visitor.put("TEACHERSTATE", 1);
		visitor.put("MEMO", request.get("memo"));
		return StubServer.ok(null);
	}

	/** The class teacher acknowledges an entry (1) or agrees (teacherState 1) or refuses (2) a leave. */
	private synchronized JSONObject confirmStudent(StubServer.Request request, int type) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject student = teacherRecord(request, mStudents);
		long state = type == 1 ? 1 : request.getLong("teacherState");
		if (student == null || student.getInt("TYPE") != type)
		{
			return StubServer.fail(1, "学生记录不存在", null);
		}
		if (student.getInt("TEACHERSTATE") != 0)
		{
			return StubServer.fail(1, "该记录已处理", null);
		}
		if (state != 1 && state != 2 || state == 2 && request.get("memo").isEmpty())
		{
			return StubServer.fail(1, "请填写拒绝原因", null);
		}
		student.put("TEACHERSTATE", state);
		student.put("MEMO", request.get("memo"));
		return StubServer.ok(null);
	}

	/** Sets a flag of the teacher's record to 1: read, or acknowledged (TEACHERSTATE). */
	private synchronized JSONObject mark(StubServer.Request request, List<JSONObject> records, String flag) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject record = teacherRecord(request, records);
		if (record == null)
		{
			return StubServer.fail(1, "记录不存在", null);
		}
		record.put(flag, 1);
		return StubServer.ok(null);
	}

	/** The token's teacher's records, unprocessed (TEACHERSTATE 0) or processed. */
	private synchronized JSONObject teacherList(StubServer.Request request, List<JSONObject> records, boolean processed) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject record : records)
		{
			if (ReserveRoutes.hasSN(record.getString("TEACHERSN"), account.sn) && (record.getInt("TEACHERSTATE") != 0) == processed)
			{
				mine.add(record);
			}
		}
		return StubServer.ok(ReserveRoutes.page(mine, request.getLong("ID"), request.getLong("Size")));
	}

	/** Students (studentSN, a comma list) entering (type 1) or leaving (2), with reason and photo id. */
	private JSONObject addStudentInOrOut(StubServer.Request request, int type) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String studentSNs = request.get("studentSN");
		if (studentSNs.isEmpty() || ReserveRoutes.names(mStore, studentSNs) == null)
		{
			return StubServer.fail(1, "学生不存在", null);
		}
		if (request.get("reason").isEmpty() && request.get("otherReason").isEmpty())
		{
			return StubServer.fail(1, "请填写事由", null);
		}
		for (String studentSN : studentSNs.split(","))
		{
			JSONObject student = new JSONObject();
			student.put("REASON", request.get("reason"));
			student.put("OTHERREASON", request.get("otherReason"));
			student.put("STUDENTIMAGEURL", request.getLong("studentImageUrl") == 0 ? "" : request.get("studentImageUrl"));
			addStudent(account, type, studentSN.trim(), student);
		}
		return StubServer.ok(null);
	}

	/** Today's entries of the token's school: Type 1 who came in, 2 who left. */
	private synchronized JSONObject getOutInList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long type = request.getLong("Type");
		if (type != 1 && type != 2)
		{
			return StubServer.fail(1, "类型不正确", null);
		}
		String today = StubServer.now().substring(0, 10);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject outIn : mOutIns)
		{
			if (outIn.getString("CREATEDATE").startsWith(today) && account.orgCode.equals(outIn.getString("ORGCODE"))
					&& outIn.getInt("IN") == (type == 1 ? 1 : 0))
			{
				list.add(outIn);
			}
		}
		return StubServer.ok(ReserveRoutes.page(list, request.getLong("ID"), request.getLong("Size")));
	}

	/** The guard lets a reservation in (state 1 becomes 3) or out (3 becomes 4). */
	private JSONObject confirmApply(StubServer.Request request, int from, int to, String timeKey) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		synchronized (mReserve)
		{
			JSONObject apply = mReserve.getApply(request.getLong("ID"));
			if (apply == null)
			{
				return StubServer.fail(1, "预约不存在", null);
			}
			if (apply.getInt("STATE") != from)
			{
				return StubServer.fail(1, from == 1 ? "预约未通过或已进校" : "预约未进校或已离校", null);
			}
			apply.put("STATE", to);
			apply.put(timeKey, StubServer.now());
			synchronized (this)
			{
				addOutIn(account, to == 3, TYPE_RESERVE, apply, to, apply.getString("SN"), apply.getString("NAME"));
			}
		}
		return StubServer.ok(null);
	}
}
