package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Wrong-question book (HW.svc): each account's own courses ("categories", oldest first, paged by
 * the id of the last loaded one) and their entries (newest first), the course's bookmark, and
 * AddWrongBook from the background publish (its photo uploaded first as raw bytes). The data is the seed's "wrongbook" section, kept and changed in place:
 * "categories" {Id, SN, Name, BookMark}, "entries" {Id, CategoryId, Content, PicId, CreateDate,
 * BatchNumber}, "images" the seeded photos by id (served by GetImage).
 *
 * GetWrongBook: id 0 starts at the newest entry, another id after it (dir 0, older) or before it
 * (dir 1, the nearest newer ones); cur 1 includes the entry of id itself, cur -1 starts at the
 * bookmark; date "yyyy-MM" keeps that month. BookIndex counts the course's entries from the
 * oldest (1); Header.Total is the number of entries that match course and date.
 */
public class WrongBookRoutes
{
	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mCategories;
	private final JSONArray		mEntries;
	private long				mNextCategoryId	= 1;
	private long				mNextEntryId	= 1;

	public WrongBookRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			JSONObject seed = (JSONObject) mStore.getSeed("wrongbook");
			for (String key : new String[] { "categories", "entries" })
			{
				if (!seed.has(key))
				{
					seed.put(key, new JSONArray());
				}
			}
			mCategories = seed.getJSONArray("categories");
			mEntries = seed.getJSONArray("entries");
			for (int i = 0; i < mCategories.length(); i++)
			{
				mNextCategoryId = Math.max(mNextCategoryId, mCategories.getJSONObject(i).getLong("Id") + 1);
			}
			for (int i = 0; i < mEntries.length(); i++)
			{
				mNextEntryId = Math.max(mNextEntryId, mEntries.getJSONObject(i).getLong("Id") + 1);
			}
			JSONObject images = seed.optJSONObject("images");
			for (int i = 0; images != null && i < images.names().length(); i++)
			{
				String id = images.names().getString(i);
				mStore.putMedia(id, Base64.getDecoder().decode(images.getString(id)), "image/png");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetWrongCategory", this::getWrongCategory);
		mServer.addRoute("AddWrongCategory", this::addWrongCategory);
		mServer.addRoute("UpdateWrongCategory", this::updateWrongCategory);
		mServer.addRoute("DelWrongCategory", this::delWrongCategory);
		mServer.addRoute("GetWrongBook", this::getWrongBook);
		mServer.addRoute("DelWrongBook", this::delWrongBook);
		mServer.addRoute("UpdateBookId", this::updateBookId);
		mServer.addRoute("AddWrongBook", this::addWrongBook);
	}

	/** The account's courses as [{Id, Name}], oldest first, those after id (0 = from the first). */
	private synchronized JSONObject getWrongCategory(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long size = pageSize(request);
		int total = 0;
		JSONArray data = new JSONArray();
		for (int i = 0; i < mCategories.length(); i++)
		{
			JSONObject category = mCategories.getJSONObject(i);
			if (account.sn.equals(category.getString("SN")))
			{
				total++;
				if (data.length() < size && category.getLong("Id") > request.getLong("id"))
				{
					data.put(new JSONObject().put("Id", category.getString("Id")).put("Name", category.getString("Name")));
				}
			}
		}
		return paged(data, total, size);
	}

	private synchronized JSONObject addWrongCategory(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String reason = checkName(account, request.get("Name").trim(), -1);
		if (reason != null)
		{
			return StubServer.fail(1, reason, null);
		}
		mCategories.put(new JSONObject().put("Id", mNextCategoryId++).put("SN", account.sn).put("Name", request.get("Name").trim()).put("BookMark", ""));
		return StubServer.ok(null);
	}

	private synchronized JSONObject updateWrongCategory(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject category = category(account, request.getLong("id"));
		if (category == null)
		{
			return StubServer.fail(1, "科目不存在", null);
		}
		String reason = checkName(account, request.get("Name").trim(), category.getLong("Id"));
		if (reason != null)
		{
			return StubServer.fail(1, reason, null);
		}
		category.put("Name", request.get("Name").trim());
		return StubServer.ok(null);
	}

	/** Deletes the course with its entries. */
	private synchronized JSONObject delWrongCategory(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject category = category(account, request.getLong("id"));
		if (category == null)
		{
			return StubServer.fail(1, "科目不存在", null);
		}
		for (int i = mEntries.length() - 1; i >= 0; i--)
		{
			if (mEntries.getJSONObject(i).getLong("CategoryId") == category.getLong("Id"))
			{
				mEntries.remove(i);
			}
		}
		remove(mCategories, category);
		return StubServer.ok(null);
	}

	private synchronized JSONObject getWrongBook(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject category = category(account, request.getLong("categoryid"));
		if (category == null)
		{
			return StubServer.fail(1, "科目不存在", null);
		}
		long id = request.getLong("id");
		long cur = request.getLong("cur");
		if (cur == -1)
		{
			if (category.getString("BookMark").isEmpty())
			{
				return StubServer.fail(1, "还没有设置书签", null);
			}
			id = category.getLong("BookMark");
		}
		// The course's entries, oldest first: BookIndex is the place in this list.
		List<JSONObject> entries = entries(category.getLong("Id"));
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject entry : entries)
		{
			if (entry.getString("CreateDate").startsWith(request.get("date")))
			{
				matching.add(entry);
			}
		}
		long size = pageSize(request);
		List<JSONObject> page = new ArrayList<JSONObject>();
		if (request.getLong("dir") == 1)
		{
			for (int i = 0; i < matching.size() && page.size() < size; i++)
			{
				if (matching.get(i).getLong("Id") > id)
				{
					page.add(0, matching.get(i));
				}
			}
		}
		else
		{
			for (int i = matching.size() - 1; i >= 0 && page.size() < size; i--)
			{
				long entryId = matching.get(i).getLong("Id");
				if (id <= 0 || entryId < id || (cur != 0 && entryId == id))
				{
					page.add(matching.get(i));
				}
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject entry : page)
		{
			data.put(new JSONObject().put("Id", entry.getString("Id")).put("CreateDate", entry.getString("CreateDate"))
					.put("Content", entry.getString("Content")).put("PicId", entry.getString("PicId"))
					.put("BookIndex", entries.indexOf(entry) + 1).put("BookMake", category.getString("BookMark")));
		}
		return paged(data, matching.size(), size);
	}

	private synchronized JSONObject delWrongBook(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject entry = entry(account, request.get("Id"));
		if (entry == null)
		{
			return StubServer.fail(1, "错题不存在", null);
		}
		JSONObject category = category(account, entry.getLong("CategoryId"));
		if (category.getString("BookMark").equals(entry.getString("Id")))
		{
			category.put("BookMark", "");
		}
		remove(mEntries, entry);
		return StubServer.ok(null);
	}

	/** state 1 sets the course's bookmark (id) on entry bookid, state 0 clears it. */
	private synchronized JSONObject updateBookId(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject category = category(account, request.getLong("id"));
		JSONObject entry = entry(account, request.get("bookid"));
		if (category == null || entry == null || entry.getLong("CategoryId") != category.getLong("Id"))
		{
			return StubServer.fail(1, "错题不存在", null);
		}
		category.put("BookMark", request.getLong("state") == 1 ? entry.getString("Id") : "");
		return StubServer.ok(null);
	}

	/** Stores an entry of an own course; a BatchNumber already stored (a retry) answers 0 again. */
	private synchronized JSONObject addWrongBook(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject category = category(account, request.getLong("Categoryid"));
		if (category == null)
		{
			return StubServer.fail(1, "科目不存在", null);
		}
		String content = request.get("Content").trim();
		String picids = request.get("Picids").trim();
		if (content.isEmpty() && picids.isEmpty())
		{
			return StubServer.fail(1, "错题内容不能为空", null);
		}
		for (JSONObject entry : entries(category.getLong("Id")))
		{
			if (request.get("BatchNumber").equals(entry.optString("BatchNumber")))
			{
				return StubServer.ok(null);
			}
		}
		mEntries.put(new JSONObject().put("Id", mNextEntryId++).put("CategoryId", category.getLong("Id")).put("Content", content)
				.put("PicId", picids).put("CreateDate", StubServer.now()).put("BatchNumber", request.get("BatchNumber")));
		return StubServer.ok(null);
	}

	/** Why this name can't be a course name of the account (other than course exceptId), or null. */
	private String checkName(Store.Account account, String name, long exceptId) throws JSONException
	{
		if (name.isEmpty())
		{
			return "科目名称不能为空";
		}
		for (int i = 0; i < mCategories.length(); i++)
		{
			JSONObject category = mCategories.getJSONObject(i);
			if (account.sn.equals(category.getString("SN")) && name.equals(category.getString("Name")) && category.getLong("Id") != exceptId)
			{
				return "科目已存在";
			}
		}
		return null;
	}

	/** The account's course with this id, or null. */
	private JSONObject category(Store.Account account, long id) throws JSONException
	{
		for (int i = 0; i < mCategories.length(); i++)
		{
			JSONObject category = mCategories.getJSONObject(i);
			if (category.getLong("Id") == id && account.sn.equals(category.getString("SN")))
			{
				return category;
			}
		}
		return null;
	}

	/** The entry with this id in one of the account's courses, or null. */
	private JSONObject entry(Store.Account account, String id) throws JSONException
	{
		for (int i = 0; i < mEntries.length(); i++)
		{
			JSONObject entry = mEntries.getJSONObject(i);
			if (entry.getString("Id").equals(id) && category(account, entry.getLong("CategoryId")) != null)
			{
				return entry;
			}
		}
		return null;
	}

	/** A course's entries, oldest (smallest id) first. */
	private List<JSONObject> entries(long categoryId) throws JSONException
	{
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < mEntries.length(); i++)
		{
			if (mEntries.getJSONObject(i).getLong("CategoryId") == categoryId)
			{
				entries.add(mEntries.getJSONObject(i));
			}
		}
		entries.sort((a, b) -> Long.compare(a.optLong("Id"), b.optLong("Id")));
		return entries;
	}

	private static long pageSize(StubServer.Request request)
	{
		return request.getLong("pageSize") > 0 ? request.getLong("pageSize") : 10;
	}

	private static JSONObject paged(JSONArray data, int total, long size) throws JSONException
	{
		JSONObject answer = StubServer.ok(data);
		answer.getJSONObject("Header").put("Total", total).put("PageSize", size);
		return answer;
	}

	private static void remove(JSONArray array, JSONObject item) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
		{
			if (array.getJSONObject(i) == item)
			{
				array.remove(i);
				return;
			}
		}
	}
}
