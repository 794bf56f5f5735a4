package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Class circle (CS.svc; the class lists on SSL.svc, the unread counts on UploadService; AddBlog
 * after its photos are uploaded as raw bytes). The data is the seed's
 * "gradezone" section, kept and changed in place: "blogs" holds {Id, SN, ClassId, Content,
 * CreateDate, AllowOpen, AllowComment, ImageIds, BatchNumber, Praises [{Id, SN}], Comments [{Id, SN,
 * Content, ReceiveMsgSN, Category}]}, "favorites" {Id, SN, BlogId}, "images" the seeded photos by
 * id and "logos" each class's logo {ClassSN, UpdateDate, Base64} (served by GetImage; a class's
 * MsgSN is its ClassSN). Lists are newest first, paged by the id of the last one loaded (-1 for
 * the first page). A feed shows the newest PREVIEW comments of each post. A comment concerns a
 * user when someone else wrote it on the user's post or in reply to the user; those are the
 * unread comments after the last comment id the app has read.
 */
public class GradeZoneRoutes
{
	private static final int	PREVIEW	= 3;

	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mBlogs;
	private final JSONArray		mFavorites;
	private final JSONArray		mLogos;
	private long				mNextId	= 1;

	public GradeZoneRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			JSONObject seed = (JSONObject) mStore.getSeed("gradezone");
			for (String key : new String[] { "blogs", "favorites", "logos" })
			{
				if (!seed.has(key))
				{
					seed.put(key, new JSONArray());
				}
			}
			mBlogs = seed.getJSONArray("blogs");
			mFavorites = seed.getJSONArray("favorites");
			mLogos = seed.getJSONArray("logos");
			// One id sequence for posts, praises, comments and favourites.
			for (int i = 0; i < mBlogs.length(); i++)
			{
				JSONObject blog = mBlogs.getJSONObject(i);
				mNextId = Math.max(mNextId, blog.getLong("Id") + 1);
				for (String key : new String[] { "Praises", "Comments" })
				{
					for (int j = 0; j < blog.getJSONArray(key).length(); j++)
					{
						mNextId = Math.max(mNextId, blog.getJSONArray(key).getJSONObject(j).getLong("Id") + 1);
					}
				}
			}
			for (int i = 0; i < mFavorites.length(); i++)
			{
				mNextId = Math.max(mNextId, mFavorites.getJSONObject(i).getLong("Id") + 1);
			}
			JSONObject images = seed.optJSONObject("images");
			for (int i = 0; images != null && i < images.names().length(); i++)
			{
				String id = images.names().getString(i);
				mStore.putMedia(id, Base64.getDecoder().decode(images.getString(id)), "image/png");
			}
			for (int i = 0; i < mLogos.length(); i++)
			{
				JSONObject logo = mLogos.getJSONObject(i);
				mStore.putMedia(logo.getString("ClassSN"), Base64.getDecoder().decode(logo.getString("Base64")), "image/png");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetTeacherClass", this::getTeacherClass);
		mServer.addRoute("GetStudentClass", this::getStudentClass);
		mServer.addRoute("GetBlogMoblies", this::getBlogs);
		mServer.addRoute("GetNoReadBlogCount", this::getNoReadBlogCount);
		mServer.addRoute("GetNoReadComment", this::getNoReadComment);
		mServer.addRoute("AddBlog", this::addBlog);
		mServer.addRoute("DeleteBlog", this::deleteBlog);
		mServer.addRoute("AddPraise", this::addPraise);
		mServer.addRoute("DeletePraise", request -> deleteOwn(request, "Praises", "赞不存在"));
		mServer.addRoute("AddBlogComment", this::addComment);
		mServer.addRoute("DeleteComment", request -> deleteOwn(request, "Comments", "评论不存在"));
		mServer.addRoute("GetBlogComments", this::getComments);
		mServer.addRoute("AddFavoriteBlog", this::addFavorite);
		mServer.addRoute("DeleteFavoriteBlog", this::deleteFavorite);
		mServer.addRoute("GetFavoriteBlogs", this::getFavorites);
	}

	/** The classes the token's account teaches. */
	private synchronized JSONObject getTeacherClass(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		return account == null ? StubServer.noToken() : classes(account.sn);
	}

	/** The classes of the token's student (itself, or a parent's child). */
	private synchronized JSONObject getStudentClass(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		return account == null ? StubServer.noToken() : classes(account.seed.optString("StudentSN", account.sn));
	}

	/** The classes that hold this SN, as GZClassEntity reads them. */
	private JSONObject classes(String sn) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (int i = 0; i < mStore.getClasses().length(); i++)
		{
			JSONObject schoolClass = mStore.getClasses().getJSONObject(i);
			if (contains(schoolClass.getJSONArray("Teachers"), sn) || contains(schoolClass.getJSONArray("Students"), sn))
			{
				JSONObject logo = logo(schoolClass.getString("ClassSN"));
				data.put(new JSONObject().put("ClassID", schoolClass.getInt("ClassID")).put("ClassName", schoolClass.getString("ClassName"))
						.put("MsgSN", schoolClass.getString("ClassSN")).put("UserLogoUpdateDate", logo == null ? "" : logo.getString("UpdateDate")));
			}
		}
		return StubServer.ok(data);
	}

	/**
	 * A class's feed (SN is its MsgSN) or one user's posts in it (SN is the user's), of ClassId;
	 * Header.Total counts all of them.
	 */
	private synchronized JSONObject getBlogs(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject schoolClass = memberClass(account, request.getLong("ClassId"));
		if (schoolClass == null)
		{
			return StubServer.fail(1, "您不是该班级成员", null);
		}
		String sn = request.get("SN");
		boolean feed = sn.equals(schoolClass.getString("ClassSN"));
		if (!feed && mStore.getAccountBySN(sn) == null)
		{
			return StubServer.fail(1, "用户不存在", null);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject blog : newestFirst(mBlogs))
		{
			if (blog.getLong("ClassId") == schoolClass.getLong("ClassID") && (feed || sn.equals(blog.getString("SN"))))
			{
				found.add(blog);
			}
		}
		long cursor = request.getLong("id");
		long size = request.getLong("pageSize") > 0 ? request.getLong("pageSize") : 10;
		JSONArray data = new JSONArray();
		for (JSONObject blog : found)
		{
			if (data.length() < size && (cursor < 0 || blog.getLong("Id") < cursor))
			{
				data.put(answer(blog, account, blog.getJSONArray("Comments"), PREVIEW));
			}
		}
		JSONObject answer = StubServer.ok(data);
		answer.getJSONObject("Header").put("Total", found.size()).put("PageSize", size);
		return answer;
	}

	/**
	 * Unread counts per class: the POST body ("jsonlist") is an array of {ClassID, BlogId, CommentId},
	 * the newest post and comment ids the app has seen (each element may be JSON text). Answers
	 * {ClassID, BlogCount, CommentCount}: newer posts of others and newer comments concerning the user.
	 */
	private synchronized JSONObject getNoReadBlogCount(StubServer.Request request) throws JSONException
	{
		String[] segments = request.path.split("/");
		Store.Account account = null;
		for (int i = 0; i < segments.length - 1; i++)
		{
			if (segments[i].equalsIgnoreCase("GetNoReadBlogCount"))
			{
				account = mStore.getAccountByToken(segments[i + 1]);
			}
		}
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray seen = new JSONArray(new String(request.body, StandardCharsets.UTF_8));
		JSONArray data = new JSONArray();
		for (int i = 0; i < seen.length(); i++)
		{
			Object item = seen.get(i);
			JSONObject last = item instanceof JSONObject ? (JSONObject) item : new JSONObject(item.toString());
			JSONObject schoolClass = memberClass(account, last.getLong("ClassID"));
			if (schoolClass == null)
			{
				continue;
			}
			int blogs = 0;
			for (JSONObject blog : classBlogs(schoolClass))
			{
				blogs += blog.getLong("Id") > last.getLong("BlogId") && !account.sn.equals(blog.getString("SN")) ? 1 : 0;
			}
			int comments = 0;
			for (JSONObject blog : classBlogs(schoolClass))
			{
				comments += concerning(blog, account, last.getLong("CommentId")).length();
			}
			data.put(new JSONObject().put("ClassID", schoolClass.getInt("ClassID")).put("BlogCount", blogs).put("CommentCount", comments));
		}
		return StubServer.ok(data);
	}

	/**
	 * The posts of the class (msgsn is its MsgSN) with comments concerning the user after comment id,
	 * each with those comments only.
	 */
	private synchronized JSONObject getNoReadComment(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject schoolClass = null;
		for (int i = 0; i < mStore.getClasses().length(); i++)
		{
			if (mStore.getClasses().getJSONObject(i).getString("ClassSN").equals(request.get("msgsn")))
			{
				schoolClass = memberClass(account, mStore.getClasses().getJSONObject(i).getLong("ClassID"));
			}
		}
		if (schoolClass == null)
		{
			return StubServer.fail(1, "您不是该班级成员", null);
		}
		JSONArray data = new JSONArray();
		for (JSONObject blog : classBlogs(schoolClass))
		{
			JSONArray comments = concerning(blog, account, request.getLong("id"));
			if (comments.length() > 0)
			{
				data.put(answer(blog, account, comments, comments.length()));
			}
		}
		return StubServer.ok(data);
	}

	/**
	 * Stores a post of the token's account in its class (the app's background publish). A
	 * BatchNumber the account already sent (a retry) answers 0 without storing it twice.
	 */
	private synchronized JSONObject addBlog(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject schoolClass = memberClass(account, request.getLong("ClassId"));
		if (schoolClass == null)
		{
			return StubServer.fail(1, "您不是该班级成员", null);
		}
		String content = request.get("Content").trim();
		JSONArray imageIds = new JSONArray();
		for (String id : request.get("Attachids").split(","))
		{
			if (!id.trim().isEmpty())
			{
				if (mStore.getMedia(id.trim()) == null)
				{
					return StubServer.fail(1, "图片不存在", null);
				}
				imageIds.put(id.trim());
			}
		}
		if (content.isEmpty() && imageIds.length() == 0)
		{
			return StubServer.fail(1, "动态内容不能为空", null);
		}
		for (int i = 0; i < mBlogs.length(); i++)
		{
			JSONObject blog = mBlogs.getJSONObject(i);
			if (account.sn.equals(blog.getString("SN")) && request.get("BatchNumber").equals(blog.optString("BatchNumber")))
			{
				return StubServer.ok(null);
			}
		}
		JSONObject blog = new JSONObject();
		blog.put("Id", mNextId++);
		blog.put("SN", account.sn);
		blog.put("ClassId", schoolClass.getInt("ClassID"));
		blog.put("Content", content);
		blog.put("CreateDate", StubServer.now());
		blog.put("AllowOpen", request.getLong("AllowOpen"));
		blog.put("AllowComment", request.getLong("AllowComment"));
		blog.put("ImageIds", imageIds);
		blog.put("BatchNumber", request.get("BatchNumber"));
		blog.put("Praises", new JSONArray());
		blog.put("Comments", new JSONArray());
		mBlogs.put(blog);
		return StubServer.ok(null);
	}

	/** Deletes a post of the token's account, and the favourites of it. */
	private synchronized JSONObject deleteBlog(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject blog = find(mBlogs, request.getLong("Id"));
		if (blog == null || !account.sn.equals(blog.getString("SN")))
		{
			return StubServer.fail(1, "动态不存在", null);
		}
		remove(mBlogs, blog);
		for (int i = mFavorites.length() - 1; i >= 0; i--)
		{
			if (mFavorites.getJSONObject(i).getLong("BlogId") == blog.getLong("Id"))
			{
				mFavorites.remove(i);
			}
		}
		return StubServer.ok(null);
	}

	/** The token's account praises a post of its class, once; answers the praise {Id, RealName}. */
	private synchronized JSONObject addPraise(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject blog = visibleBlog(account, request.getLong("BlogId"));
		if (blog == null)
		{
			return StubServer.fail(1, "动态不存在", null);
		}
		if (myPraise(blog, account) != null)
		{
			return StubServer.fail(1, "您已经赞过了", null);
		}
		JSONObject praise = new JSONObject().put("Id", mNextId++).put("SN", account.sn);
		blog.getJSONArray("Praises").put(praise);
		return StubServer.ok(new JSONObject().put("Id", praise.getLong("Id")).put("RealName", realName(account.sn)));
	}

	/** Takes back a praise or deletes a comment (by its Id, in list) of the token's account. */
	private synchronized JSONObject deleteOwn(StubServer.Request request, String list, String missing) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		for (int i = 0; i < mBlogs.length(); i++)
		{
			JSONArray items = mBlogs.getJSONObject(i).getJSONArray(list);
			JSONObject item = find(items, request.getLong("Id"));
			if (item != null && account.sn.equals(item.getString("SN")))
			{
				remove(items, item);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, missing, null);
	}

	/**
	 * A comment (Category 0) or a reply to ReceivedMsgSN (Category 1) on a post of the account's
	 * class that allows comments; answers the stored comment.
	 */
	private synchronized JSONObject addComment(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject blog = visibleBlog(account, request.getLong("blogID"));
		if (blog == null)
		{
			return StubServer.fail(1, "动态不存在", null);
		}
		if (blog.optInt("AllowComment", 1) == 0)
		{
			return StubServer.fail(1, "该动态不允许评论", null);
		}
		String content = request.get("Content").trim();
		if (content.isEmpty())
		{
			return StubServer.fail(1, "评论内容不能为空", null);
		}
		String receiver = request.get("ReceivedMsgSN").trim();
		if (!receiver.isEmpty() && mStore.getAccountBySN(receiver) == null)
		{
			return StubServer.fail(1, "回复的用户不存在", null);
		}
		JSONObject comment = new JSONObject().put("Id", mNextId++).put("SN", account.sn).put("Content", content)
				.put("ReceiveMsgSN", receiver).put("Category", request.getLong("Category"));
		blog.getJSONArray("Comments").put(comment);
		return StubServer.ok(comment(comment));
	}

	/** All comments of a post, newest first. */
	private synchronized JSONObject getComments(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject blog = visibleBlog(account, request.getLong("BlogID"));
		if (blog == null)
		{
			return StubServer.fail(1, "动态不存在", null);
		}
		JSONArray data = new JSONArray();
		for (JSONObject comment : newestFirst(blog.getJSONArray("Comments")))
		{
			data.put(comment(comment));
		}
		return StubServer.ok(data);
	}

	/** Keeps a post among the token's favourites; one already kept answers Code 1005. */
	private synchronized JSONObject addFavorite(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject blog = visibleBlog(account, request.getLong("BlogId"));
		if (blog == null)
		{
			return StubServer.fail(1, "动态不存在", null);
		}
		for (int i = 0; i < mFavorites.length(); i++)
		{
			JSONObject favorite = mFavorites.getJSONObject(i);
			if (account.sn.equals(favorite.getString("SN")) && favorite.getLong("BlogId") == blog.getLong("Id"))
			{
				return StubServer.fail(1005, "已经收藏过了", null);
			}
		}
		mFavorites.put(new JSONObject().put("Id", mNextId++).put("SN", account.sn).put("BlogId", blog.getLong("Id")));
		return StubServer.ok(null);
	}

	/** Removes a favourite (by its Id) of the token's account. */
	private synchronized JSONObject deleteFavorite(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject favorite = find(mFavorites, request.getLong("Id"));
		if (favorite == null || !account.sn.equals(favorite.getString("SN")))
		{
			return StubServer.fail(1, "收藏不存在", null);
		}
		remove(mFavorites, favorite);
		return StubServer.ok(null);
	}

	/** The token's favourites, newest first, paged by favourite id; each post with the favourite's Id. */
	private synchronized JSONObject getFavorites(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long cursor = request.getLong("id");
		long size = request.getLong("PageSize") > 0 ? request.getLong("PageSize") : 10;
		JSONArray data = new JSONArray();
		for (JSONObject favorite : newestFirst(mFavorites))
		{
			JSONObject blog = find(mBlogs, favorite.getLong("BlogId"));
			if (account.sn.equals(favorite.getString("SN")) && blog != null && data.length() < size && (cursor < 0 || favorite.getLong("Id") < cursor))
			{
				data.put(answer(blog, account, blog.getJSONArray("Comments"), PREVIEW).put("Id", favorite.getLong("Id")));
			}
		}
		JSONObject answer = StubServer.ok(data);
		answer.getJSONObject("Header").put("PageSize", size);
		return answer;
	}

	/** A post as GZNewEntity reads it for this account, with at most count of the comments given. */
	private JSONObject answer(JSONObject blog, Store.Account account, JSONArray comments, int count) throws JSONException
	{
		JSONObject answer = new JSONObject();
		answer.put("Id", blog.getLong("Id"));
		answer.put("SN", blog.getString("SN"));
		answer.put("RealName", realName(blog.getString("SN")));
		answer.put("Content", blog.getString("Content"));
		answer.put("CreateDate", blog.getString("CreateDate"));
		answer.put("AllowComment", blog.optInt("AllowComment", 1));
		answer.put("CommentCount", blog.getJSONArray("Comments").length());
		JSONObject myPraise = myPraise(blog, account);
		answer.put("MyPraiseId", myPraise == null ? "" : myPraise.getString("Id"));
		JSONArray images = new JSONArray();
		for (int i = 0; i < blog.getJSONArray("ImageIds").length(); i++)
		{
			images.put(new JSONObject().put("Id", blog.getJSONArray("ImageIds").getString(i)));
		}
		answer.put("ImageIds", images);
		JSONArray praises = new JSONArray();
		for (JSONObject praise : newestFirst(blog.getJSONArray("Praises")))
		{
			praises.put(new JSONObject().put("Id", praise.getLong("Id")).put("RealName", realName(praise.getString("SN"))));
		}
		answer.put("PraiseIds", praises);
		JSONArray list = new JSONArray();
		for (JSONObject comment : newestFirst(comments))
		{
			if (list.length() < count)
			{
				list.put(comment(comment));
			}
		}
		answer.put("CommentList", list);
		return answer;
	}

	/** A comment as GZCommentEntity reads it. */
	private JSONObject comment(JSONObject comment) throws JSONException
	{
		String receiver = comment.getString("ReceiveMsgSN");
		return new JSONObject().put("Id", comment.getLong("Id")).put("SN", comment.getString("SN")).put("Content", comment.getString("Content"))
				.put("RealName", realName(comment.getString("SN"))).put("ReceiveMsgSN", receiver)
				.put("ReceivedRealName", receiver.isEmpty() ? "" : realName(receiver)).put("Category", comment.getLong("Category"));
	}

	/** The comments of a post after the id that someone else wrote on the account's post or to it. */
	private JSONArray concerning(JSONObject blog, Store.Account account, long afterId) throws JSONException
	{
		JSONArray found = new JSONArray();
		JSONArray comments = blog.getJSONArray("Comments");
		for (int i = 0; i < comments.length(); i++)
		{
			JSONObject comment = comments.getJSONObject(i);
			boolean mine = account.sn.equals(blog.getString("SN")) || account.sn.equals(comment.getString("ReceiveMsgSN"));
			if (mine && !account.sn.equals(comment.getString("SN")) && comment.getLong("Id") > afterId)
			{
				found.put(comment);
			}
		}
		return found;
	}

	/** The class of this id when the account teaches or learns in it (a parent through its child), else null. */
	private JSONObject memberClass(Store.Account account, long classId) throws JSONException
	{
		for (int i = 0; i < mStore.getClasses().length(); i++)
		{
			JSONObject schoolClass = mStore.getClasses().getJSONObject(i);
			if (schoolClass.getLong("ClassID") == classId && (contains(schoolClass.getJSONArray("Teachers"), account.sn)
					|| contains(schoolClass.getJSONArray("Students"), account.seed.optString("StudentSN", account.sn))))
			{
				return schoolClass;
			}
		}
		return null;
	}

	/** The post of this id when it is in a class of the account, else null. */
	private JSONObject visibleBlog(Store.Account account, long id) throws JSONException
	{
		JSONObject blog = find(mBlogs, id);
		return blog == null || memberClass(account, blog.getLong("ClassId")) == null ? null : blog;
	}

	private List<JSONObject> classBlogs(JSONObject schoolClass) throws JSONException
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject blog : newestFirst(mBlogs))
		{
			if (blog.getLong("ClassId") == schoolClass.getLong("ClassID"))
			{
				found.add(blog);
			}
		}
		return found;
	}

	private JSONObject myPraise(JSONObject blog, Store.Account account) throws JSONException
	{
		JSONArray praises = blog.getJSONArray("Praises");
		for (int i = 0; i < praises.length(); i++)
		{
			if (account.sn.equals(praises.getJSONObject(i).getString("SN")))
			{
				return praises.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject logo(String classSN) throws JSONException
	{
		for (int i = 0; i < mLogos.length(); i++)
		{
			if (mLogos.getJSONObject(i).getString("ClassSN").equals(classSN))
			{
				return mLogos.getJSONObject(i);
			}
		}
		return null;
	}

	private String realName(String sn)
	{
		Store.Account account = mStore.getAccountBySN(sn);
		return account == null ? sn : account.person.optString("RealName");
	}

	private static List<JSONObject> newestFirst(JSONArray array) throws JSONException
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
		{
			list.add(array.getJSONObject(i));
		}
		list.sort((a, b) -> Long.compare(b.optLong("Id"), a.optLong("Id")));
		return list;
	}

	private static JSONObject find(JSONArray array, long id) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
		{
			if (array.getJSONObject(i).getLong("Id") == id)
			{
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item)
	{
		for (int i = 0; i < array.length(); i++)
		{
			if (array.opt(i) == item)
			{
				array.remove(i);
				return;
			}
		}
	}

	private static boolean contains(JSONArray array, String value) throws JSONException
	{
		for (int i = 0; array != null && i < array.length(); i++)
		{
			if (array.getString(i).equals(value))
			{
				return true;
			}
		}
		return false;
	}
}
