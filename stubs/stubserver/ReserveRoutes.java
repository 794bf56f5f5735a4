package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Access control (FK.svc), teacher and parent side: reservations a parent makes with a teacher
 * (the same records the teacher handles and the guard lets in), and the parcels a guard registers
 * for teachers. Records are ApplyInfoEntity / ExpressEntity objects with their upper-case keys,
 * seeded from the "reserve" section (applies, expresses); a seeded apply is for today, or
 * DAYSAHEAD days later. Lists run newest first and page by ID: ID is the last ID the app holds (0 = first page).
 */
public class ReserveRoutes
{
	private final StubServer		mServer;
	private final Store				mStore;
	private final List<JSONObject>	mApplies	= new ArrayList<JSONObject>();
	private final List<JSONObject>	mExpresses	= new ArrayList<JSONObject>();
	private long					mNextApplyID	= 1;
	private int						mNextExpressID	= 1;

	public ReserveRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			load((JSONObject) mStore.getSeed("reserve"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject seed) throws JSONException
	{
		JSONArray applies = seed == null ? null : seed.optJSONArray("applies");
		for (int i = 0; applies != null && i < applies.length(); i++)
		{
			JSONObject apply = applies.getJSONObject(i);
			// Seeded for today, or DAYSAHEAD days later.
			Date date = new Date(System.currentTimeMillis() + apply.optLong("DAYSAHEAD") * 24 * 3600 * 1000);
			apply.put("APPLYDATE", applyDate(new SimpleDateFormat("yyyyMMdd").format(date)));
			addApply(apply, mStore.getAccountBySN(apply.getString("APPLICANT")), apply.getString("TEACHERSN"));
		}
		JSONArray expresses = seed == null ? null : seed.optJSONArray("expresses");
		for (int i = 0; expresses != null && i < expresses.length(); i++)
		{
			JSONObject express = expresses.getJSONObject(i);
			addExpress(mStore.getAccountBySN(express.getString("SN")), express.getString("TEACHERSN"), express.getString("IMGURL"), 0);
		}
	}

	public void register()
	{
		mServer.addRoute("AddApply", this::addApply);
		mServer.addRoute("GetParentApplyList", this::getParentApplyList);
		mServer.addRoute("CancleApply", this::cancleApply);
		mServer.addRoute("GetApplyInfo", this::getApplyInfo);
		mServer.addRoute("GetTeacherApplyUnProcessedList", r -> teacherApplyList(r, false));
		mServer.addRoute("GetTeacherApplyProcessedList", r -> teacherApplyList(r, true));
		mServer.addRoute("ConfirmApplyTime", this::confirmApplyTime);
		mServer.addRoute("TeacherApplyIsRead", r -> markApply(r, "TEACHERISREAD"));
		mServer.addRoute("ApplyIsConfirmed", r -> markApply(r, "TEACHERSTATE"));
		mServer.addRoute("AddExpress", this::addExpress);
		mServer.addRoute("GetExpressList", this::getExpressList);
		mServer.addRoute("ExpressConfirm", this::expressConfirm);
		mServer.addRoute("TeacherExpressIsRead", this::teacherExpressIsRead);
	}

	/** Newest first: the records with an ID below cursor (all when 0), at most size of them. */
	static JSONArray page(List<JSONObject> records, long cursor, long size) throws JSONException
	{
		JSONArray result = new JSONArray();
		for (int i = records.size() - 1; i >= 0 && result.length() < (size <= 0 ? 10 : size); i--)
		{
			JSONObject record = records.get(i);
			if (cursor <= 0 || record.getLong("ID") < cursor)
			{
				result.put(record);
			}
		}
		return result;
	}

	/** Whether sn is one of the comma-separated SNs. */
	static boolean hasSN(String sns, String sn)
	{
		for (String one : sns.split(","))
		{
			if (one.trim().equals(sn))
			{
				return true;
			}
		}
		return false;
	}

	/** The RealNames of comma-separated SNs, comma-separated; null when one is not an account. */
	static String names(Store store, String sns)
	{
		StringBuilder names = new StringBuilder();
		for (String sn : sns.split(","))
		{
			Store.Account account = store.getAccountBySN(sn.trim());
			if (account == null)
			{
				return null;
			}
			names.append(names.length() == 0 ? "" : ",").append(account.person.optString("RealName"));
		}
		return names.toString();
	}

	/** The record with this ID, or null. */
	static JSONObject find(List<JSONObject> records, long id) throws JSONException
	{
		for (JSONObject record : records)
		{
			if (record.getLong("ID") == id)
			{
				return record;
			}
		}
		return null;
	}

	/** "20240905" as the server answers a date: "2024/9/5 0:00:00". */
	private static String applyDate(String yyyyMMdd)
	{
		try
		{
			return new SimpleDateFormat("yyyy/M/d 0:00:00").format(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd));
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/** The apply with this ID (guard and teacher screens read the same record), or null. */
	public synchronized JSONObject getApply(long id) throws JSONException
	{
		return find(mApplies, id);
	}

	private synchronized JSONObject addApply(JSONObject apply, Store.Account parent, String teacherSNs) throws JSONException
	{
		Store.Account student = mStore.getAccountBySN(parent.seed.optString("StudentSN"));
		apply.put("ID", mNextApplyID++);
		apply.put("STATE", apply.optInt("STATE", 0));
		apply.put("TEACHERSTATE", apply.optInt("TEACHERSTATE", 0));
		apply.put("TEACHERISREAD", 0);
		apply.put("TEACHERNAME", names(mStore, teacherSNs));
		apply.put("TITLE", "预约访校");
		apply.put("CREATEDATE", StubServer.now());
		apply.put("APPLICANT", parent.sn);
		apply.put("SN", student == null ? parent.sn : student.sn);
		apply.put("NAME", (student == null ? parent : student).person.optString("RealName"));
		apply.put("GRADENAME", parent.person.optString("ClassName"));
		apply.put("PARENTMOBILE", parent.person.optString("Mobile") + "," + parent.person.optString("RealName"));
		mApplies.add(apply);
		return apply;
	}

	/** A parent's reservation with one or more teachers (TeacherSN), on ApplyDate yyyyMMdd. */
	private JSONObject addApply(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String teacherSNs = request.get("TeacherSN");
		if (teacherSNs.isEmpty() || names(mStore, teacherSNs) == null)
		{
			return StubServer.fail(1, "预约的老师不存在", null);
		}
		String date = applyDate(request.get("ApplyDate"));
		String begin = request.get("BeginTime");
		String end = request.get("EndTime");
		if (date == null || begin.isEmpty() || end.isEmpty() || end.compareTo(begin) < 0)
		{
			return StubServer.fail(1, "预约时间不正确", null);
		}
		JSONObject apply = new JSONObject();
		apply.put("TEACHERSN", teacherSNs);
		apply.put("APPLYDATE", date);
		apply.put("BEGINTIME", begin);
		apply.put("ENDTIME", end);
		apply.put("REASON", request.get("Reason"));
		addApply(apply, account, teacherSNs);
		return StubServer.ok(null);
	}

	private synchronized JSONObject getParentApplyList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject apply : mApplies)
		{
			if (account.sn.equals(apply.getString("APPLICANT")))
			{
				mine.add(apply);
			}
		}
		return StubServer.ok(page(mine, request.getLong("ID"), request.getLong("Size")));
	}

	/** The parent withdraws a reservation not yet visited (state 0 or 1 becomes -1). */
	private synchronized JSONObject cancleApply(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject apply = find(mApplies, request.getLong("ID"));
		if (apply == null || !account.sn.equals(apply.getString("APPLICANT")))
		{
			return StubServer.fail(1, "预约不存在", null);
		}
		if (apply.getInt("STATE") != 0 && apply.getInt("STATE") != 1)
		{
			return StubServer.fail(1, "该预约已不能取消", null);
		}
		apply.put("STATE", -1);
		return StubServer.ok(null);
	}

	private synchronized JSONObject getApplyInfo(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONObject apply = find(mApplies, request.getLong("ID"));
		return apply == null ? StubServer.fail(1, "预约不存在", null) : StubServer.ok(apply);
	}

	/** A teacher's reservations: unprocessed until the teacher answered or acknowledged (TEACHERSTATE 1). */
	private synchronized JSONObject teacherApplyList(StubServer.Request request, boolean processed) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject apply : mApplies)
		{
			if (hasSN(apply.getString("TEACHERSN"), account.sn) && (apply.getInt("TEACHERSTATE") == 1) == processed)
			{
				mine.add(apply);
			}
		}
		return StubServer.ok(page(mine, request.getLong("ID"), request.getLong("Size")));
	}

	/** The token's teacher's apply with the request's ID, or null. */
	private JSONObject teacherApply(Store.Account account, StubServer.Request request) throws JSONException
	{
		JSONObject apply = find(mApplies, request.getLong("ID"));
		return apply != null && hasSN(apply.getString("TEACHERSN"), account.sn) ? apply : null;
	}

	/** teacherState 1 agrees with the confirmed times, 2 refuses with memo as the reason. */
	private synchronized JSONObject confirmApplyTime(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject apply = teacherApply(account, request);
		if (apply == null)
		{
			return StubServer.fail(1, "预约不存在", null);
		}
		if (apply.getInt("STATE") != 0)
		{
			return StubServer.fail(1, "该预约已处理", null);
		}
		long state = request.getLong("teacherState");
		String begin = request.get("confirmedBeginTime");
		String end = request.get("confirmedEndTime");
		if (state == 1 && (begin.isEmpty() || end.isEmpty() || end.compareTo(begin) < 0))
		{
			return StubServer.fail(1, "到访时间不正确", null);
		}
		if (state == 2 && request.get("memo").isEmpty())
		{
			return StubServer.fail(1, "请填写拒绝原因", null);
		}
		if (state != 1 && state != 2)
		{
			return StubServer.fail(1, "处理状态不正确", null);
		}
		apply.put("STATE", state);
		apply.put("TEACHERSTATE", 1);
		apply.put("CONFIRMEDBEGINTIME", state == 1 ? begin : "");
		apply.put("CONFIRMEDENDTIME", state == 1 ? end : "");
		apply.put("MEMO", request.get("memo"));
		return StubServer.ok(null);
	}

	/** Sets a flag of the teacher's apply to 1: read (TEACHERISREAD) or acknowledged (TEACHERSTATE). */
	private synchronized JSONObject markApply(StubServer.Request request, String flag) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject apply = teacherApply(account, request);
		if (apply == null)
		{
			return StubServer.fail(1, "预约不存在", null);
		}
		apply.put(flag, 1);
		return StubServer.ok(null);
	}

	/** One parcel per teacher of teacherSNs, registered by the guard; batch 0 = seeded. */
	private synchronized void addExpress(Store.Account guard, String teacherSNs, String attachIds, long batchNumber) throws JSONException
	{
		for (String teacherSN : teacherSNs.split(","))
		{
			JSONObject express = new JSONObject();
			express.put("ID", mNextExpressID++);
			express.put("TEACHERSN", teacherSN.trim());
			express.put("TEACHERNAME", names(mStore, teacherSN));
			express.put("SN", guard.sn);
			express.put("NAME", guard.person.optString("RealName"));
			express.put("ORGCODE", guard.orgCode);
			express.put("IMGURL", attachIds);
			express.put("STATE", 0);
			express.put("CREATEDATE", StubServer.now());
			express.put("MEMO", "");
			express.put("TEACHERISREAD", 0);
			express.put("TYPE", "0");
			express.put("CONFIRMEDTIME", "");
			express.put("BATCHNUMBER", batchNumber);
			mExpresses.add(express);
		}
	}

	/** The background parcel upload: teacherSN (comma list), imgURL (attach ids); a batch sent again is stored once. */
	private synchronized JSONObject addExpress(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String teacherSNs = request.get("teacherSN");
		if (teacherSNs.isEmpty() || names(mStore, teacherSNs) == null)
		{
			return StubServer.fail(1, "收件人不存在", null);
		}
		long batchNumber = request.getLong("BatchNumber");
		for (JSONObject express : mExpresses)
		{
			if (batchNumber != 0 && express.getLong("BATCHNUMBER") == batchNumber && account.sn.equals(express.getString("SN")))
			{
				return StubServer.ok(null);
			}
		}
		addExpress(account, teacherSNs, request.get("imgURL"), batchNumber);
		return StubServer.ok(null);
	}

	/** Type 1: the parcels of the guard's school; type 2: the teacher's own. */
	private synchronized JSONObject getExpressList(StubServer.Request request) throws JSONException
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
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject express : mExpresses)
		{
			if (type == 1 ? account.orgCode.equals(express.getString("ORGCODE")) : account.sn.equals(express.getString("TEACHERSN")))
			{
				list.add(express);
			}
		}
		return StubServer.ok(page(list, request.getLong("ID"), request.getLong("Size")));
	}

	/** The parcel of the request's ID in the token's school (its teacher's, or any for a guard), or null. */
	private JSONObject express(Store.Account account, StubServer.Request request) throws JSONException
	{
		JSONObject express = find(mExpresses, request.getLong("ID"));
		return express != null && account.orgCode.equals(express.getString("ORGCODE")) ? express : null;
	}

	/** Picked up: Type 1 by the teacher, 2 at the guard's, 3 by someone else (memo says who). */
	private synchronized JSONObject expressConfirm(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject express = express(account, request);
		long type = request.getLong("Type");
		if (express == null)
		{
			return StubServer.fail(1, "邮件不存在", null);
		}
		if (express.getInt("STATE") != 0)
		{
			return StubServer.fail(1, "邮件已领取", null);
		}
		if (type < 1 || type > 3)
		{
			return StubServer.fail(1, "领取方式不正确", null);
		}
		express.put("STATE", 1);
		express.put("TYPE", String.valueOf(type));
		express.put("MEMO", request.get("memo"));
		express.put("CONFIRMEDTIME", StubServer.now());
		return StubServer.ok(null);
	}

	private synchronized JSONObject teacherExpressIsRead(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject express = express(account, request);
		if (express == null)
		{
			return StubServer.fail(1, "邮件不存在", null);
		}
		// Read by its teacher; the guard opening it marks nothing.
		if (account.sn.equals(express.getString("TEACHERSN")))
		{
			express.put("TEACHERISREAD", 1);
		}
		return StubServer.ok(null);
	}
}
