package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service accounts (PushSvr.svc): the school's own account from the seed's "serviceAccounts" and the
 * others of the "sp" section, each of a CompanyType (1 schools, 2 tutors, 3 study abroad) with a
 * category, an area (a city code of the "areas"), its Followers, its column menu (Columns) and its
 * messages (Msg, a column's by ColumnID). Following changes the account's Followers, which
 * GetMySchool reads too. Replies (UploadService/PushSvrReply) are stored as messages from the user
 * to the account's Code and come back in the user's GetMessage. SpHome is the account's home page:
 * its columns and messages as links that call the app's JS bridge (client.test).
 */
public class ServiceAccountRoutes
{
	private final StubServer				mServer;
	private final Store						mStore;
	private final JSONObject				mSeed;
	private final List<JSONObject>			mAccounts	= new ArrayList<JSONObject>();
	/** SNs that muted an account's reminders, by SvrNumberId. */
	private final Map<Integer, Set<String>>	mMuted		= new HashMap<Integer, Set<String>>();

	public ServiceAccountRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		mSeed = (JSONObject) mStore.getSeed("sp");
		try
		{
			JSONArray schools = (JSONArray) mStore.getSeed("serviceAccounts");
			JSONArray others = mSeed.getJSONArray("accounts");
			for (JSONArray accounts : new JSONArray[] { schools, others })
			{
				for (int i = 0; accounts != null && i < accounts.length(); i++)
				{
					mAccounts.add(accounts.getJSONObject(i));
					// The app reads a message's time from its BatchNumber: the Date in epoch ms, in this zone.
					JSONArray msgs = accounts.getJSONObject(i).getJSONArray("Msg");
					for (int j = 0; j < msgs.length(); j++)
					{
						msgs.getJSONObject(j).put("BatchNumber", StubServer.toMillis(msgs.getJSONObject(j).getString("Date")));
					}
				}
			}
			JSONObject logos = mSeed.getJSONObject("logos");
			Iterator<String> tagIds = logos.keys();
			while (tagIds.hasNext())
			{
				String tagId = tagIds.next();
				mStore.putMedia(tagId, Base64.getDecoder().decode(logos.getString(tagId)), "image/png");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("seed section sp", e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetPushSvrCategory", this::getPushSvrCategory);
		mServer.addRoute("GetPushSvrList", this::getPushSvrList);
		mServer.addRoute("PushSvrSearch", this::pushSvrSearch);
		mServer.addRoute("GetArea", this::getArea);
		mServer.addRoute("GetPushSvrDetail", this::getPushSvrDetail);
		mServer.addRoute("Follow", this::follow);
		mServer.addRoute("NoFollow", this::noFollow);
		mServer.addRoute("UpdateReceiveMsg", this::updateReceiveMsg);
		mServer.addRoute("GetMsgHistory", this::getMsgHistory);
		mServer.addRoute("GetPushSvrColumn", this::getPushSvrColumn);
		mServer.addRoute("GetColumnMsg", this::getColumnMsg);
		mServer.addRoute("PushSvrReply", this::pushSvrReply);
		mServer.addRoute("SpHome", this::spHome);
	}

	private JSONObject findAccount(long svrNumberId) throws JSONException
	{
		for (JSONObject account : mAccounts)
		{
			if (account.getLong("SvrNumberId") == svrNumberId)
			{
				return account;
			}
		}
		return null;
	}

	private static boolean follows(JSONObject account, String sn) throws JSONException
	{
		JSONArray followers = account.getJSONArray("Followers");
		for (int i = 0; i < followers.length(); i++)
		{
			if (sn.equals(followers.getString(i)))
			{
				return true;
			}
		}
		return false;
	}

	/** The account as this user sees it (SpEntity): IsFollow and ReceiveMsg its own, without the stub's keys. */
	private JSONObject spEntity(JSONObject account, Store.Account user) throws JSONException
	{
		JSONObject sp = new JSONObject(account.toString());
		sp.remove("Followers");
		sp.remove("Columns");
		sp.put("IsFollow", follows(account, user.sn) ? 1 : 0);
		Set<String> muted = mMuted.get(account.getInt("SvrNumberId"));
		sp.put("ReceiveMsg", muted != null && muted.contains(user.sn) ? 0 : account.optInt("ReceiveMsg", 1));
		return (JSONObject) mServer.withHost(sp);
	}

	/** One page (PageIndex from 1) of these accounts, with PageIndex, PageSize and Total in the Header. */
	private JSONObject page(List<JSONObject> accounts, Store.Account user, StubServer.Request request) throws JSONException
	{
		int pageIndex = (int) Math.max(1, request.getLong("PageIndex"));
		int pageSize = (int) Math.max(1, request.getLong("PageSize"));
		JSONArray data = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < Math.min(accounts.size(), pageIndex * pageSize); i++)
		{
			data.put(spEntity(accounts.get(i), user));
		}
		JSONObject answer = StubServer.ok(data);
		answer.getJSONObject("Header").put("PageIndex", pageIndex).put("PageSize", pageSize).put("Total", accounts.size());
		return answer;
	}

	/** The categories of CompanyType: [{ID, Name}]. */
	private synchronized JSONObject getPushSvrCategory(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONArray data = new JSONArray();
		JSONArray categories = mSeed.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++)
		{
			JSONObject category = categories.getJSONObject(i);
			if (category.getLong("CompanyType") == request.getLong("CompanyType"))
			{
				data.put(new JSONObject().put("ID", category.getInt("ID")).put("Name", category.getString("Name")));
			}
		}
		return StubServer.ok(data);
	}

	/** The accounts of CompanyType that the user follows, paged. */
	private synchronized JSONObject getPushSvrList(StubServer.Request request) throws JSONException
	{
		Store.Account user = mServer.tokenAccount(request);
		if (user == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject account : mAccounts)
		{
			if (account.getLong("CompanyType") == request.getLong("CompanyType") && follows(account, user.sn))
			{
				found.add(account);
			}
		}
		return page(found, user, request);
	}

	/**
	 * The accounts of CompanyType of SvrCategoryId (0: any), whose name, code or description holds
	 * KeyWord, in one of the areas of AreaCode (a comma list of province or city codes), paged.
	 * Each criterion left empty matches all.
	 */
	private synchronized JSONObject pushSvrSearch(StubServer.Request request) throws JSONException
	{
		Store.Account user = mServer.tokenAccount(request);
		if (user == null)
		{
			return StubServer.noToken();
		}
		String keyWord = request.get("KeyWord").trim();
		long categoryId = request.getLong("SvrCategoryId");
		String areaCodes = request.get("AreaCode").equals("null") ? "" : request.get("AreaCode").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject account : mAccounts)
		{
			boolean inArea = areaCodes.isEmpty();
			for (String areaCode : areaCodes.split(","))
			{
				inArea |= !areaCode.isEmpty() && account.getString("AreaCode").startsWith(areaCode);
			}
			if (account.getLong("CompanyType") == request.getLong("CompanyType")
					&& (categoryId == 0 || account.getLong("SvrCategoryId") == categoryId) && inArea
					&& (account.getString("Name") + account.getString("Code") + account.getString("Description")).contains(keyWord))
			{
				found.add(account);
			}
		}
		return page(found, user, request);
	}

	/** Type 1: the provinces; Type 2: the cities of the province AreaCode. [{Name, Code}] */
	private synchronized JSONObject getArea(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONArray provinces = mSeed.getJSONArray("areas");
		JSONArray data = new JSONArray();
		for (int i = 0; i < provinces.length(); i++)
		{
			JSONObject province = provinces.getJSONObject(i);
			if (request.getLong("Type") == 1)
			{
				data.put(new JSONObject().put("Name", province.getString("Name")).put("Code", province.getString("Code")));
			}
			else if (request.getLong("Type") == 2 && province.getString("Code").equals(request.get("AreaCode")))
			{
				return StubServer.ok(province.getJSONArray("Cities"));
			}
		}
		if (request.getLong("Type") != 1)
		{
			return StubServer.fail(1, "地区不存在", null);
		}
		return StubServer.ok(data);
	}

	/** The token's account, and the account of SvrNumberId (or reason[0] says why not). */
	private JSONObject account(StubServer.Request request, String svrNumberId, Store.Account[] user, String[] reason) throws JSONException
	{
		user[0] = mServer.tokenAccount(request);
		if (user[0] == null)
		{
			reason[0] = StubServer.NO_TOKEN;
			return null;
		}
		JSONObject account = findAccount(StubServer.toLong(svrNumberId));
		if (account == null)
		{
			reason[0] = "服务号不存在";
		}
		return account;
	}

	private synchronized JSONObject getPushSvrDetail(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		return StubServer.ok(spEntity(account, user[0]));
	}

	private synchronized JSONObject follow(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		if (follows(account, user[0].sn))
		{
			return StubServer.fail(1, "已关注该服务号", null);
		}
		account.getJSONArray("Followers").put(user[0].sn);
		return StubServer.ok(null);
	}

	private synchronized JSONObject noFollow(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		JSONArray followers = account.getJSONArray("Followers");
		for (int i = 0; i < followers.length(); i++)
		{
			if (user[0].sn.equals(followers.getString(i)))
			{
				followers.remove(i);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, "未关注该服务号", null);
	}

	/** State 1: the follower gets reminders of the account's messages; 0: muted. */
	private synchronized JSONObject updateReceiveMsg(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		if (!follows(account, user[0].sn))
		{
			return StubServer.fail(1, "未关注该服务号", null);
		}
		long state = request.getLong("State");
		if (!request.get("State").equals("0") && state != 1)
		{
			return StubServer.fail(1, "状态不正确", null);
		}
		int id = account.getInt("SvrNumberId");
		if (!mMuted.containsKey(id))
		{
			mMuted.put(id, new HashSet<String>());
		}
		if (state == 0)
		{
			mMuted.get(id).add(user[0].sn);
		}
		else
		{
			mMuted.get(id).remove(user[0].sn);
		}
		return StubServer.ok(null);
	}

	/** The account's messages newest first, of this column (0: all), with an id below beforeId (0: from the newest). */
	private JSONArray messages(JSONObject account, long columnId, long beforeId, int count) throws JSONException
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray msgs = account.getJSONArray("Msg");
		for (int i = 0; i < msgs.length(); i++)
		{
			JSONObject msg = msgs.getJSONObject(i);
			if ((columnId == 0 || msg.optLong("ColumnID") == columnId) && (beforeId == 0 || msg.getLong("SvrMessageId") < beforeId))
			{
				found.add(msg);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("SvrMessageId"), a.optLong("SvrMessageId")));
		JSONArray data = new JSONArray();
		for (int i = 0; i < Math.min(count, found.size()); i++)
		{
			data.put(found.get(i));
		}
		return (JSONArray) mServer.withHost(data);
	}

	/** Ten of the account's messages before the message Id (0: the newest ten). */
	private synchronized JSONObject getMsgHistory(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("svrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		return StubServer.ok(messages(account, 0, request.getLong("Id"), 10));
	}

	private synchronized JSONObject getPushSvrColumn(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		return StubServer.ok(mServer.withHost(account.getJSONArray("Columns")));
	}

	private static JSONObject findColumn(JSONArray columns, long columnId) throws JSONException
	{
		for (int i = 0; columns != null && i < columns.length(); i++)
		{
			JSONObject column = columns.getJSONObject(i);
			JSONObject sub = findColumn(column.optJSONArray("SubColumn"), columnId);
			if (column.getLong("ColumnID") == columnId || sub != null)
			{
				return sub != null ? sub : column;
			}
		}
		return null;
	}

	/** The messages of the account's column ColumnID, newest first. */
	private synchronized JSONObject getColumnMsg(StubServer.Request request) throws JSONException
	{
		Store.Account[] user = new Store.Account[1];
		String[] reason = new String[1];
		JSONObject account = account(request, request.get("SvrNumberId"), user, reason);
		if (account == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		if (findColumn(account.getJSONArray("Columns"), request.getLong("ColumnID")) == null)
		{
			return StubServer.fail(1, "栏目不存在", null);
		}
		return StubServer.ok(messages(account, request.getLong("ColumnID"), 0, Integer.MAX_VALUE));
	}

	/** A field of PushSvrReply's JSON: the app URL-encodes every value but File. */
	private static String field(StubServer.Request request, String name)
	{
		return URLDecoder.decode(request.get(name), StandardCharsets.UTF_8);
	}

	/**
	 * A reply to the account: MsgType 1 text (File is the text), 2 photo, 4 voice (File is the file
	 * as Base64, stored as media; TagID the voice's seconds). Stored as a message from the user to
	 * the account's Code, with the app's BatchNumber as ClientBatchNumber; a second try of the same
	 * BatchNumber answers the stored one. TagID answers the message's content (the text, the
	 * photo's id, "seconds,id").
	 */
	private synchronized JSONObject pushSvrReply(StubServer.Request request) throws JSONException
	{
		Store.Account user = mStore.getAccountByToken(field(request, "Token"));
		if (user == null)
		{
			return StubServer.noToken();
		}
		JSONObject account = findAccount(StubServer.toLong(field(request, "SvrNumberId")));
		if (account == null)
		{
			return StubServer.fail(1, "服务号不存在", null);
		}
		long clientBatchNumber = StubServer.toLong(field(request, "BatchNumber"));
		JSONObject message = null;
		JSONArray sent = mStore.getMessages(user.sn, 0);
		for (int i = 0; i < sent.length(); i++)
		{
			JSONObject old = sent.getJSONObject(i);
			if (user.sn.equals(old.optString("SenderSN")) && account.getString("Code").equals(old.optString("ReceiverSN"))
					&& old.optLong("ClientBatchNumber") == clientBatchNumber)
			{
				message = old;
			}
		}
		if (message == null)
		{
			String file = request.get("File");
			int msgType = (int) StubServer.toLong(field(request, "MsgType"));
			if (file.trim().isEmpty())
			{
				return StubServer.fail(1, "内容不能为空", null);
			}
			if (msgType != 1 && msgType != 2 && msgType != 4)
			{
				return StubServer.fail(1, "不支持的消息类型", null);
			}
			String content = file;
			if (msgType != 1)
			{
				String id = mStore.addMedia(Base64.getDecoder().decode(file), msgType == 2 ? "image/jpeg" : "audio/mpeg");
				content = msgType == 2 ? id : StubServer.toLong(field(request, "TagID")) + "," + id;
			}
			message = new JSONObject();
			message.put("SendTime", StubServer.now());
			message.put("MsgType", msgType);
			message.put("SmsContent", content);
			message.put("SenderSN", user.sn);
			message.put("SenderName", user.person.optString("RealName"));
			message.put("ReceiverSN", account.getString("Code"));
			message.put("ReceiverName", account.getString("Name"));
			message.put("ReceiverState", 0);
			message.put("ClientBatchNumber", clientBatchNumber);
			message.put("ColumnID", StubServer.toLong(field(request, "ColumnID")));
			mStore.addMessage(message);
		}
		String content = message.getString("SmsContent");
		JSONObject data = new JSONObject();
		data.put("TagID", content);
		data.put("AttachId", message.getInt("MsgType") == 1 ? 0 : StubServer.toLong(content.substring(content.indexOf(',') + 1)));
		data.put("BatchNumber", message.getLong("BatchNumber"));
		data.put("TCount", "1");
		data.put("FCount", "0");
		data.put("AutoReply1", new JSONArray());
		return StubServer.ok(data);
	}

	/** The JS call of a column or message link; type 0 (a menu of sub-columns) has none. */
	private static String bridgeCall(int type, String ret)
	{
		return type == 0 ? "" : " onclick='client.test(\"" + type + "\", " + JSONObject.quote(ret) + "); return false;'";
	}

	private static void appendColumns(StringBuilder html, JSONArray columns) throws JSONException
	{
		html.append("<ul>");
		for (int i = 0; columns != null && i < columns.length(); i++)
		{
			JSONObject column = columns.getJSONObject(i);
			int type = column.getInt("DeveloperType");
			String ret = type == 1 ? column.getString("ColumnID") : column.getString("DeveloperContent");
			html.append("<li><a href='#'").append(bridgeCall(type, ret)).append(">").append(column.getString("Name")).append("</a>");
			appendColumns(html, column.optJSONArray("SubColumn"));
			html.append("</li>");
		}
		html.append("</ul>");
	}

	/**
	 * SpHome?SvrNumberId=..&orgCode=..&token=..: the account's home page. A column of the menu calls
	 * client.test with its DeveloperType (1 its conversation, 2 an app id, 3 a web page, 4 a page of
	 * the account's own), a message opens its link (3).
	 */
	private synchronized JSONObject spHome(StubServer.Request request) throws JSONException
	{
		Store.Account user = mServer.tokenAccount(request);
		JSONObject account = findAccount(request.getLong("SvrNumberId"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		if (user == null || account == null)
		{
			html.append("</title></head><body><p>").append(user == null ? StubServer.NO_TOKEN : "服务号不存在").append("</p>");
		}
		else
		{
			account = (JSONObject) mServer.withHost(account);
			html.append(account.getString("Name")).append("</title></head><body><h3>").append(account.getString("Name")).append("</h3><p>")
					.append(account.getString("Description")).append("</p>");
			appendColumns(html, account.getJSONArray("Columns"));
			JSONArray msgs = messages(account, 0, 0, 10);
			for (int i = 0; i < msgs.length(); i++)
			{
				JSONObject msg = msgs.getJSONObject(i);
				html.append("<p><a href='#'").append(bridgeCall(3, msg.getString("ToLink"))).append(">").append(msg.getString("Title"))
						.append("</a> ").append(msg.getString("Date")).append("</p>");
			}
		}
		html.append("</body></html>");
		request.reply = new Store.StoredFile();
		request.reply.contentType = "text/html; charset=utf-8";
		request.reply.bytes = html.toString().getBytes(StandardCharsets.UTF_8);
		return null;
	}
}
