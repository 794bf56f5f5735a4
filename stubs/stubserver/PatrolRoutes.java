/*
 * Keeps points, tasks and records in in-memory lists that share one ID counter, so a point, task
 * and record never share an ID and later additions always sort after earlier ones. The seed is
 * loaded in order points, tasks, records, because tasks and records look up their point by its
 * position in mPoints. Points and the records a manager sees are limited to the caller's ORGCODE,
 * while other callers see only their own records; holding the "PatrolPointList" power is what
 * allows managing points. Each record copies the point's NAME, IMG and CODE at creation time,
 * along with the TASKNAME of the first task on that point that is due today.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Access control (FK.svc), patrol: the school's patrol points, the patrol tasks of each patroller
 * (a point to visit in a time window, daily: TYPE 3, on week days: TYPE 1 with WEEKS "0,..,6"
 * from Sunday, or on dates: TYPE 2 with DATES "yyyy-MM-dd,..."), and the patrol records sent from
 * the app (ConfirmPatrolRecordNew). Seeded from the "patrol" section: powers (account SN ->
 * PowerCode -> "True"), points, tasks (POINT = index of the point, SN = patroller) and records.
 * Today's tasks page up by ID; points and records page newest first.
 */
public class PatrolRoutes
{
	private final StubServer		mServer;
	private final Store				mStore;
	private JSONObject				mPowers;
	private final List<JSONObject>	mPoints		= new ArrayList<JSONObject>();
	private final List<JSONObject>	mTasks		= new ArrayList<JSONObject>();
	private final List<JSONObject>	mRecords	= new ArrayList<JSONObject>();
	private long					mNextID		= 1;

	public PatrolRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			load((JSONObject) mStore.getSeed("patrol"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws JSONException
	{
		mPowers = seed == null || !seed.has("powers") ? new JSONObject() : seed.getJSONObject("powers");
		JSONArray points = seed == null ? null : seed.optJSONArray("points");
		for (int i = 0; points != null && i < points.length(); i++)
		{
			addPoint(mStore.getAccountBySN(points.getJSONObject(i).getString("SN")), points.getJSONObject(i));
		}
		JSONArray tasks = seed == null ? null : seed.optJSONArray("tasks");
		for (int i = 0; tasks != null && i < tasks.length(); i++)
		{
			JSONObject task = tasks.getJSONObject(i);
			JSONObject point = mPoints.get(task.getInt("POINT"));
			task.put("ID", mNextID++);
			task.put("TASKID", "T" + task.getLong("ID"));
			task.put("PATROLPOINTID", point.getLong("ID"));
			task.put("REALNAME", mStore.getAccountBySN(task.getString("SN")).person.optString("RealName"));
			mTasks.add(task);
		}
		JSONArray records = seed == null ? null : seed.optJSONArray("records");
		for (int i = 0; records != null && i < records.length(); i++)
		{
			JSONObject record = records.getJSONObject(i);
			addRecord(mStore.getAccountBySN(record.getString("SN")), mPoints.get(record.getInt("POINT")), 0, record.getString("CREATETIME"),
					record.getString("MEMO"), "");
		}
	}

	public void register()
	{
		mServer.addRoute("CheckUserPower", this::checkUserPower);
		mServer.addRoute("GetPatrolPointList", this::getPatrolPointList);
		mServer.addRoute("AddPatrolPoint", this::addPatrolPoint);
		mServer.addRoute("UpdatePatrolPoint", this::updatePatrolPoint);
		mServer.addRoute("GetTodayPatrolTaskList", this::getTodayPatrolTaskList);
		mServer.addRoute("GetPatrolTaskInfo", this::getPatrolTaskInfo);
		mServer.addRoute("GetPatrolRecordList", this::getPatrolRecordList);
		mServer.addRoute("GetPatrolRecordInfo", this::getPatrolRecordInfo);
		mServer.addRoute("ConfirmPatrolRecordNew", this::confirmPatrolRecordNew);
	}

	private boolean hasPower(Store.Account account, String powerCode)
	{
		JSONObject powers = mPowers.optJSONObject(account.sn);
		return powers != null && "True".equals(powers.optString(powerCode));
	}

	private synchronized JSONObject addPoint(Store.Account account, JSONObject point) throws JSONException
	{
		point.put("ID", mNextID++);
		point.put("SN", account.sn);
		point.put("ORGCODE", account.orgCode);
		point.put("CREATETIME", StubServer.now());
		mPoints.add(point);
		return point;
	}

	/** The point of this ID in the account's school, or null. */
	private JSONObject point(Store.Account account, long id) throws JSONException
	{
		JSONObject point = ReserveRoutes.find(mPoints, id);
		return point != null && account.orgCode.equals(point.getString("ORGCODE")) ? point : null;
	}

	/** Whether a task is due today. */
	private static boolean dueToday(JSONObject task)
	{
		Calendar today = Calendar.getInstance();
		String date = StubServer.now().substring(0, 10);
		switch (task.optInt("TYPE"))
		{
			case 3:
				return true;
			case 1:
				return ("," + task.optString("WEEKS") + ",").contains("," + (today.get(Calendar.DAY_OF_WEEK) - 1) + ",");
			case 2:
				return task.optString("DATES").contains(date);
			default:
				return false;
		}
	}

	/** A task as a today's row (PatrolTaskEntity): its point's NAME, IMG and CODE, STATE 1 once the point has a record today. */
	private JSONObject todayTask(JSONObject task) throws JSONException
	{
		JSONObject row = new JSONObject(task.toString());
		JSONObject point = ReserveRoutes.find(mPoints, task.getLong("PATROLPOINTID"));
		row.put("NAME", point.getString("NAME"));
		row.put("IMG", point.optString("IMG"));
		row.put("CODE", point.optString("CODE"));
		int state = 0;
		for (JSONObject record : mRecords)
		{
			if (record.getLong("PATROLPOINTID") == point.getLong("ID") && record.getString("CREATETIME").startsWith(StubServer.now().substring(0, 10)))
			{
				state = 1;
			}
		}
		row.put("STATE", state);
		return row;
	}

	private synchronized void addRecord(Store.Account account, JSONObject point, long ticks, String time, String memo, String attachIds) throws JSONException
	{
		String taskName = "";
		for (JSONObject task : mTasks)
		{
			if (task.getLong("PATROLPOINTID") == point.getLong("ID") && dueToday(task) && taskName.isEmpty())
			{
				taskName = task.getString("TASKNAME");
			}
		}
		JSONObject record = new JSONObject();
		record.put("ID", mNextID++);
		record.put("PATROLPOINTID", point.getLong("ID"));
		record.put("TASKNAME", taskName);
		record.put("NAME", point.getString("NAME"));
		record.put("IMG", point.optString("IMG"));
		record.put("CODE", point.optString("CODE"));
		record.put("CREATETIME", time);
		record.put("REALNAME", account.person.optString("RealName"));
		record.put("SN", account.sn);
		record.put("ORGCODE", account.orgCode);
		record.put("MEMO", memo);
		record.put("ATTACHID", attachIds);
		record.put("TICKSTIME", ticks);
		mRecords.add(record);
	}

	/** {Power: "True" or "False"} for the token's account and PowerCode. */
	private JSONObject checkUserPower(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (request.get("PowerCode").isEmpty())
		{
			return StubServer.fail(1, "权限代码不能为空", null);
		}
		return StubServer.ok(new JSONObject().put("Power", hasPower(account, request.get("PowerCode")) ? "True" : "False"));
	}

	private synchronized JSONObject getPatrolPointList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> points = new ArrayList<JSONObject>();
		for (JSONObject point : mPoints)
		{
			if (account.orgCode.equals(point.getString("ORGCODE")))
			{
				points.add(point);
			}
		}
		return StubServer.ok(ReserveRoutes.page(points, request.getLong("ID"), request.getLong("Size")));
	}

	/** The point's fields from the request; null when the caller may not manage points or a field is missing. */
	private String pointError(Store.Account account, StubServer.Request request)
	{
		if (!hasPower(account, "PatrolPointList"))
		{
			return "没有管理巡更点的权限";
		}
		if (request.get("name").isEmpty() || request.get("code").isEmpty())
		{
			return "请填写巡更点名称和编号";
		}
		return null;
	}

	private JSONObject addPatrolPoint(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String error = pointError(account, request);
		if (error != null)
		{
			return StubServer.fail(1, error, null);
		}
		JSONObject point = new JSONObject();
		point.put("NAME", request.get("name"));
		point.put("CODE", request.get("code"));
		point.put("IMG", request.get("Img"));
		point.put("MEMO", request.get("memo"));
		addPoint(account, point);
		return StubServer.ok(null);
	}

	private synchronized JSONObject updatePatrolPoint(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String error = pointError(account, request);
		JSONObject point = point(account, request.getLong("ID"));
		if (error != null || point == null)
		{
			return StubServer.fail(1, error != null ? error : "巡更点不存在", null);
		}
		point.put("NAME", request.get("name"));
		point.put("CODE", request.get("code"));
		point.put("IMG", request.get("Img"));
		point.put("MEMO", request.get("memo"));
		return StubServer.ok(null);
	}

	/** The token's tasks due today, in ID order after the cursor ID. */
	private synchronized JSONObject getTodayPatrolTaskList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long size = request.getLong("Size") <= 0 ? 10 : request.getLong("Size");
		JSONArray tasks = new JSONArray();
		for (JSONObject task : mTasks)
		{
			if (account.sn.equals(task.getString("SN")) && dueToday(task) && task.getLong("ID") > request.getLong("ID") && tasks.length() < size)
			{
				tasks.put(todayTask(task));
			}
		}
		return StubServer.ok(tasks);
	}

	/** A task by its TASKID, as today's list shows it. */
	private synchronized JSONObject getPatrolTaskInfo(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		for (JSONObject task : mTasks)
		{
			if (task.getString("TASKID").equals(request.get("ID")))
			{
				return StubServer.ok(todayTask(task));
			}
		}
		return StubServer.fail(1, "巡更任务不存在", null);
	}

	/** Patrol records, newest first: the token's own, or the whole school's for who manages points. */
	private synchronized JSONObject getPatrolRecordList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		boolean all = hasPower(account, "PatrolPointList");
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject record : mRecords)
		{
			if (all ? account.orgCode.equals(record.getString("ORGCODE")) : account.sn.equals(record.getString("SN")))
			{
				records.add(record);
			}
		}
		return StubServer.ok(ReserveRoutes.page(records, request.getLong("ID"), request.getLong("Size")));
	}

	/** A record as PatrolInfoEntity reads it (mixed-case keys). */
	private synchronized JSONObject getPatrolRecordInfo(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject record = ReserveRoutes.find(mRecords, request.getLong("ID"));
		if (record == null)
		{
			return StubServer.fail(1, "巡更记录不存在", null);
		}
		JSONObject info = new JSONObject();
		info.put("id", record.getLong("ID"));
		info.put("PatrolPointID", record.getLong("PATROLPOINTID"));
		info.put("TaskName", record.getString("TASKNAME"));
		info.put("Name", record.getString("NAME"));
		info.put("CreateTime", record.getString("CREATETIME"));
		info.put("Memo", record.getString("MEMO"));
		info.put("attachid", record.getString("ATTACHID"));
		info.put("RealName", record.getString("REALNAME"));
		return StubServer.ok(info);
	}

	/**
	 * A patrol record from the app: point ID, photo ids ("0" = none), Tickstime (the app's batch
	 * number: a record sent again answers "{Tickstime} 存在！"), recordTime and memo.
	 */
	private synchronized JSONObject confirmPatrolRecordNew(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long ticks = request.getLong("Tickstime");
		for (JSONObject record : mRecords)
		{
			if (record.getLong("TICKSTIME") == ticks && account.sn.equals(record.getString("SN")))
			{
				return StubServer.fail(1, ticks + " 存在！", null);
			}
		}
		JSONObject point = point(account, request.getLong("ID"));
		if (point == null)
		{
			return StubServer.fail(1, "巡更点不存在", null);
		}
		if (request.get("memo").trim().isEmpty())
		{
			return StubServer.fail(1, "巡更内容不能为空", null);
		}
		String attachIds = "0".equals(request.get("attachids")) ? "" : request.get("attachids");
		String time = request.get("recordTime").isEmpty() ? StubServer.now() : request.get("recordTime");
		addRecord(account, point, ticks, time, request.get("memo"), attachIds);
		return StubServer.ok(null);
	}
}
