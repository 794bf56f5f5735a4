package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled messages (定时信): each account's pending messages and its sent history, from the seed's
 * "timing" section. A pending message is sent at its SendTime to each of its recipients (a group's
 * members for a group SN) as a message of their GetMessage, and then moves to the history.
 */
public class TimingRoutes
{
	private static final String			TIME_FORMAT	= "yyyy-MM-dd HH:mm:ss";

	private final StubServer				mServer;
	private final Store						mStore;
	/** {ID, SenderSN, SendTime, Content, RecName, RecObject, MsgType} */
	private final List<JSONObject>			mPending	= new ArrayList<JSONObject>();
	private final List<JSONObject>			mHistory	= new ArrayList<JSONObject>();
	private int								mNextID		= 1;
	private final ScheduledExecutorService	mTimer		= Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "stub timing");
		thread.setDaemon(true);
		return thread;
	});

	public TimingRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("timing");
		try
		{
			JSONArray history = seed.getJSONArray("history");
			for (int i = 0; i < history.length(); i++)
			{
				history.getJSONObject(i).put("ID", mNextID++);
				mHistory.add(history.getJSONObject(i));
			}
			JSONArray pending = seed.getJSONArray("pending");
			for (int i = 0; i < pending.length(); i++)
			{
				schedule(pending.getJSONObject(i));
			}
		}
		catch (JSONException | ParseException e)
		{
			throw new IllegalStateException("seed section timing", e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetTimingMessage", this::getTimingMessage);
		mServer.addRoute("SubmitTimingMessage", this::submitTimingMessage);
		mServer.addRoute("DeleteTimingMessage", this::deleteTimingMessage);
		mServer.addRoute("GetTimingMessageHistory", this::getTimingMessageHistory);
		mServer.addRoute("DeleteTimingMessageHistory", this::deleteTimingMessageHistory);
	}

	/** Stores a pending message under the next ID and has it sent at its SendTime. */
	private synchronized void schedule(JSONObject timing) throws JSONException, ParseException
	{
		int id = mNextID++;
		timing.put("ID", id);
		mPending.add(timing);
		long delay = new SimpleDateFormat(TIME_FORMAT).parse(timing.getString("SendTime")).getTime() - System.currentTimeMillis();
		mTimer.schedule(() -> send(id), Math.max(0, delay), TimeUnit.MILLISECONDS);
	}

	/** Delivers the pending message of this id (unless deleted meanwhile) and files it as sent. */
	private synchronized void send(int id)
	{
		try
		{
			JSONObject timing = find(mPending, null, id);
			if (timing == null)
			{
				return;
			}
			Store.Account sender = mStore.getAccountBySN(timing.getString("SenderSN"));
			for (String group : timing.getString("RecObject").split(","))
			{
				for (String sn : AddressBookRoutes.members(mStore, group))
				{
					Store.Account receiver = mStore.getAccountBySN(sn);
					JSONObject message = new JSONObject();
					message.put("SendTime", timing.getString("SendTime"));
					message.put("MsgType", timing.getInt("MsgType"));
					message.put("SmsContent", timing.getString("Content"));
					message.put("SenderSN", sender.sn);
					message.put("SenderName", sender.person.getString("RealName"));
					message.put("ReceiverSN", sn);
					message.put("ReceiverName", receiver == null ? "" : receiver.person.getString("RealName"));
					message.put("ReceiverState", 0);
					mStore.addMessage(message);
				}
			}
			mPending.remove(timing);
			mHistory.add(timing);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** The message with this id of this sender (null: of anyone), or null. */
	private static JSONObject find(List<JSONObject> timings, Store.Account account, int id) throws JSONException
	{
		for (JSONObject timing : timings)
		{
			if (timing.getInt("ID") == id && (account == null || account.sn.equals(timing.getString("SenderSN"))))
			{
				return timing;
			}
		}
		return null;
	}

	/** The account's messages of the list, by SendTime (newest first when asked). */
	private synchronized JSONObject list(StubServer.Request request, List<JSONObject> timings, boolean newestFirst) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject timing : timings)
		{
			if (account.sn.equals(timing.getString("SenderSN")))
			{
				own.add(timing);
			}
		}
		Comparator<JSONObject> bySendTime = Comparator.comparing(timing -> timing.optString("SendTime"));
		own.sort(newestFirst ? bySendTime.reversed() : bySendTime);
		return AddressBookRoutes.paged(request, own);
	}

	/** Removes the account's messages of IDs ("1,2") from the list; none of them there is an error. */
	private synchronized JSONObject delete(StubServer.Request request, List<JSONObject> timings) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		int removed = 0;
		for (String id : request.get("IDs").split(","))
		{
			JSONObject timing = id.trim().matches("\\d+") ? find(timings, account, Integer.parseInt(id.trim())) : null;
			if (timing != null && timings.remove(timing))
			{
				removed++;
			}
		}
		return removed == 0 ? StubServer.fail(1, "定时信不存在", null) : StubServer.ok(null);
	}

	private JSONObject getTimingMessage(StubServer.Request request) throws JSONException
	{
		return list(request, mPending, false);
	}

	private JSONObject getTimingMessageHistory(StubServer.Request request) throws JSONException
	{
		return list(request, mHistory, true);
	}

	private JSONObject deleteTimingMessage(StubServer.Request request) throws JSONException
	{
		return delete(request, mPending);
	}

	private JSONObject deleteTimingMessageHistory(StubServer.Request request) throws JSONException
	{
		return delete(request, mHistory);
	}

	/**
	 * The POST form token, recObject, recName, content, sendTime ("2024-9-1 8:05"), msgType: the
	 * recipients and content are needed and the time must be ahead.
	 */
	private JSONObject submitTimingMessage(StubServer.Request request) throws JSONException, ParseException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (request.get("recObject").trim().isEmpty())
		{
			return StubServer.fail(1, "请选择收件人", null);
		}
		if (request.get("content").trim().isEmpty())
		{
			return StubServer.fail(1, "内容不能为空", null);
		}
		Date sendTime;
		try
		{
			sendTime = new SimpleDateFormat("yyyy-M-d H:mm").parse(request.get("sendTime").trim());
		}
		catch (ParseException e)
		{
			return StubServer.fail(1, "发送时间不正确", null);
		}
		if (!sendTime.after(new Date()))
		{
			return StubServer.fail(1, "发送时间已过，请选择以后的时间", null);
		}
		JSONObject timing = new JSONObject();
		timing.put("SenderSN", account.sn);
		timing.put("SendTime", new SimpleDateFormat(TIME_FORMAT).format(sendTime));
		timing.put("Content", request.get("content").trim());
		timing.put("RecName", request.get("recName"));
		timing.put("RecObject", request.get("recObject"));
		timing.put("MsgType", request.getLong("msgType") == 0 ? 1 : request.getLong("msgType"));
		schedule(timing);
		return StubServer.ok(null);
	}
}
