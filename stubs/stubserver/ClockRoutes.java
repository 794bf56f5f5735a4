package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Location attendance (Card.svc): each school's clock-in rules (place, Range in metres, StartTime
 * and EndTime) and the accounts' clock-in records, from the seed's "clock" section. A clock-in is
 * checked against its rule: a device position outside the range (less its accuracy) is taken as
 * field work only where the rule's OutsideAttendLocationSet allows it, and refused otherwise. The
 * month summary sorts a month's records into late, early, no clock-out, absent (weekdays before
 * today without records), field work and other.
 */
public class ClockRoutes
{
	private final StubServer		mServer;
	private final Store				mStore;
	/** {ID, OrgCode, Name, Longitude, Latitude, Range, StartTime, EndTime, OutsideAttendLocationSet} */
	private final JSONArray			mRules;
	/** {ID, SN, AttendLocationSetID, AttendDate, AttendTime, UserAddressName, UserAddress, AttendType, LateMinute, OutsideWork} */
	private final List<JSONObject>	mRecords	= new ArrayList<JSONObject>();

	public ClockRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("clock");
		try
		{
			mRules = seed.getJSONArray("rules");
			JSONArray records = seed.getJSONArray("records");
			for (int i = 0; i < records.length(); i++)
			{
				addRecord(records.getJSONObject(i));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("seed section clock", e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetAttendLocationSet", this::getAttendLocationSet);
		mServer.addRoute("GetLocationRecordDay", this::getLocationRecordDay);
		mServer.addRoute("SubmitLocationAttendence", this::submitLocationAttendence);
		mServer.addRoute("GetLocationAttendenceRecord", this::getLocationAttendenceRecord);
		mServer.addRoute("GetAttendRecordMonth", this::getAttendRecordMonth);
		mServer.addRoute("GetMonthLocationAttendSummary", this::getMonthLocationAttendSummary);
	}

	private static String today()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Stores a record under the next ID, with the BrushTime ("yyyy/MM/dd HH:mm:ss") and Month the app reads. */
	private synchronized void addRecord(JSONObject record) throws JSONException
	{
		record.put("ID", String.valueOf(mRecords.size() + 1));
		record.put("BrushTime", record.getString("AttendDate").replace('-', '/') + " " + record.getString("AttendTime"));
		record.put("Month", record.getString("AttendDate").substring(0, 7));
		mRecords.add(record);
	}

	/** The account's records whose AttendDate starts with the prefix (a day or a month), oldest first. */
	private synchronized List<JSONObject> records(Store.Account account, String datePrefix) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject record : mRecords)
		{
			if (record.getString("SN").equals(account.sn) && record.getString("AttendDate").startsWith(datePrefix))
			{
				result.add(record);
			}
		}
		result.sort(Comparator.comparing((JSONObject record) -> record.optString("BrushTime")));
		return result;
	}

	/** The rule of this ID in the account's school, or null. */
	private JSONObject rule(Store.Account account, String id) throws JSONException
	{
		for (int i = 0; i < mRules.length(); i++)
		{
			JSONObject rule = mRules.getJSONObject(i);
			if (rule.getString("ID").equals(id) && rule.getString("OrgCode").equals(account.orgCode))
			{
				return rule;
			}
		}
		return null;
	}

	/** Metres between two positions in degrees (haversine). */
	private static double distance(double longitude1, double latitude1, double longitude2, double latitude2)
	{
		double a = Math.toRadians(latitude1 - latitude2);
		double b = Math.toRadians(longitude1 - longitude2);
		double s = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(b / 2), 2);
		return 2 * Math.asin(Math.sqrt(s)) * 6378137;
	}

	/** The rules of the token's school and the server's time. */
	private JSONObject getAttendLocationSet(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray rules = new JSONArray();
		for (int i = 0; i < mRules.length(); i++)
		{
			if (mRules.getJSONObject(i).getString("OrgCode").equals(account.orgCode))
			{
				rules.put(mRules.getJSONObject(i));
			}
		}
		JSONObject data = new JSONObject();
		data.put("ServerTime", StubServer.now());
		data.put("AttendLocationSet", rules);
		return StubServer.ok(data);
	}

	/** Today's records of the account under this rule. */
	private JSONObject getLocationRecordDay(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray data = new JSONArray();
		for (JSONObject record : records(account, today()))
		{
			if (record.getString("AttendLocationSetID").equals(request.get("AttendLocationSetID")))
			{
				data.put(record);
			}
		}
		return StubServer.ok(data);
	}

	private JSONObject submitLocationAttendence(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject rule = rule(account, request.get("AttendLocationSetID"));
		if (rule == null)
		{
			return StubServer.fail(1, "考勤规则不存在", null);
		}
		if (!today().equals(request.get("AttendDate")))
		{
			return StubServer.fail(1, "打卡日期不正确", null);
		}
		double distance;
		try
		{
			distance = distance(Double.parseDouble(rule.getString("Longitude")), Double.parseDouble(rule.getString("Latitude")),
					Double.parseDouble(request.get("Longitude")), Double.parseDouble(request.get("Latitude")));
			distance -= Double.parseDouble(request.get("Accuracy"));
		}
		catch (NumberFormatException e)
		{
			return StubServer.fail(1, "位置不正确", null);
		}
		boolean outside = distance >= Double.parseDouble(rule.getString("Range"));
		if (outside && !rule.optBoolean("OutsideAttendLocationSet"))
		{
			return StubServer.fail(1, "不在考勤范围内，不能打卡", null);
		}
		JSONObject record = new JSONObject();
		record.put("SN", account.sn);
		for (String key : new String[] { "AttendLocationSetID", "AttendDate", "AttendTime", "UserAddressName", "UserAddress", "UserLongitude",
				"UserLatitude", "Longitude", "Latitude", "AttendType", "LateMinute" })
		{
			record.put(key, request.get(key));
		}
		record.put("OutsideWork", outside ? "1" : "0");
		addRecord(record);
		return StubServer.ok(null);
	}

	/** The account's records of a month (Date "yyyy-MM"), newest first. */
	private JSONObject getLocationAttendenceRecord(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> records = records(account, request.get("Date"));
		JSONArray data = new JSONArray();
		for (int i = records.size() - 1; i >= 0; i--)
		{
			data.put(records.get(i));
		}
		return StubServer.ok(data);
	}

	/** This month and the months of the account's records, newest first: [{Month}]. */
	private JSONObject getAttendRecordMonth(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		TreeSet<String> months = new TreeSet<String>(Comparator.reverseOrder());
		months.add(today().substring(0, 7));
		for (JSONObject record : records(account, ""))
		{
			months.add(record.getString("Month"));
		}
		JSONArray data = new JSONArray();
		for (String month : months)
		{
			data.put(new JSONObject().put("Month", month));
		}
		return StubServer.ok(data);
	}

	/** A record as the summary shows it: AttendTime is "date time", or the date alone for a day. */
	private static JSONObject entry(String date, JSONObject record) throws JSONException
	{
		JSONObject entry = new JSONObject();
		entry.put("AttendDate", date);
		entry.put("AttendTime", record == null ? date : date + " " + record.getString("AttendTime"));
		entry.put("LateMinute", record == null ? "0" : record.getString("LateMinute"));
		return entry;
	}

	private JSONObject getMonthLocationAttendSummary(StubServer.Request request) throws JSONException, ParseException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String month = request.get("Date");
		if (!month.matches("\\d{4}-\\d{2}"))
		{
			return StubServer.fail(1, "月份不正确", null);
		}
		JSONArray late = new JSONArray();
		JSONArray leaveEarly = new JSONArray();
		JSONArray noLeave = new JSONArray();
		JSONArray absence = new JSONArray();
		JSONArray workOutside = new JSONArray();
		JSONArray abnormal = new JSONArray();
		List<JSONObject> records = records(account, month);
		for (JSONObject record : records)
		{
			String type = record.getString("AttendType");
			String date = record.getString("AttendDate");
			if (type.equals("1"))
			{
				late.put(entry(date, record));
			}
			else if (type.equals("2"))
			{
				leaveEarly.put(entry(date, record));
			}
			else if (!type.equals("3") && !type.equals("4"))
			{
				abnormal.put(entry(date, record));
			}
			if (!record.getString("OutsideWork").equals("0"))
			{
				workOutside.put(entry(date, record));
			}
		}
		// Each day of the month before today: weekdays without records are absent, days without
		// a clock-out (type 2, 4 or 8) are missing one.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar day = Calendar.getInstance();
		day.setTime(format.parse(month + "-01"));
		while (format.format(day.getTime()).startsWith(month) && format.format(day.getTime()).compareTo(today()) < 0)
		{
			String date = format.format(day.getTime());
			List<JSONObject> ofDay = new ArrayList<JSONObject>();
			for (JSONObject record : records)
			{
				if (record.getString("AttendDate").equals(date))
				{
					ofDay.add(record);
				}
			}
			int weekDay = day.get(Calendar.DAY_OF_WEEK);
			if (ofDay.isEmpty() && weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY)
			{
				absence.put(entry(date, null));
			}
			else if (!ofDay.isEmpty() && ofDay.stream().noneMatch(record -> record.optString("AttendType").matches("[248]")))
			{
				noLeave.put(entry(date, ofDay.get(0)));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		JSONObject data = new JSONObject();
		data.put("LateInfo", late).put("Late", late.length());
		data.put("LeaveEarlyInfo", leaveEarly).put("LeaveEarly", leaveEarly.length());
		data.put("NoLeaveInfo", noLeave).put("NoLeave", noLeave.length());
		data.put("AbsenceInfo", absence).put("Absence", absence.length());
		data.put("WorkOutsideInfo", workOutside).put("WorkOutside", workOutside.length());
		data.put("AbnormalInfo", abnormal).put("Abnormal", abnormal.length());
		return StubServer.ok(data);
	}
}
