package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Textbooks (随时学, ES.svc): books with their pages from the seed's "ssx" section, and per reader
 * the page reached (PageNOLog), collected pages and wrong pages. A page's image (ShowType 2 for
 * the page, AnalysisShowType 2 for its analysis) is the seed's Base64 "Image", served by
 * MS.svc/GetImage under the page's ID. The course list (GetGradeCourse, Source SSX) is answered by
 * PaperRoutes from the same books.
 */
public class BookRoutes
{

	private final StubServer			mServer;
	private final Store					mStore;
	private final JSONArray				mBooks;
	/** {SN, BookID, PageNOLog} of each reader's books. */
	private final List<JSONObject>		mLogs		= new ArrayList<JSONObject>();
	/** {ID, SN, BookID, PageID} of collected pages. */
	private final List<JSONObject>		mFavorites	= new ArrayList<JSONObject>();
	/** {ID, SN, BookID, PageID} of pages marked wrong. */
	private final List<JSONObject>		mErrors		= new ArrayList<JSONObject>();
	private long						mNextID		= 1;

	public BookRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("ssx");
		mBooks = seed.optJSONArray("books") == null ? new JSONArray() : seed.optJSONArray("books");
		try
		{
			JSONArray logs = seed.optJSONArray("logs");
			for (int i = 0; logs != null && i < logs.length(); i++)
			{
				mLogs.add(logs.getJSONObject(i));
			}
			for (int i = 0; i < mBooks.length(); i++)
			{
				JSONArray pages = mBooks.getJSONObject(i).getJSONArray("Pages");
				for (int j = 0; j < pages.length(); j++)
				{
					JSONObject page = pages.getJSONObject(j);
					if (page.has("Image"))
					{
						mStore.putMedia(page.getString("ID"), Base64.getDecoder().decode(page.getString("Image")), "image/png");
					}
				}
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("seed.json ssx: " + e, e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetBookList", this::getBookList);
		mServer.addRoute("GetBookPage", this::getBookPage);
		mServer.addRoute("SubmitBookUser", this::submitBookUser);
		mServer.addRoute("SubmitBookPageLog", this::submitBookPageLog);
		mServer.addRoute("GetBookFavoritePageList", this::getFavoritePageList);
		mServer.addRoute("SetBookFavoritePage", this::setFavoritePage);
		mServer.addRoute("DelBookFavoritePage", this::delFavoritePage);
		mServer.addRoute("GetBookErrorPageList", this::getErrorPageList);
		mServer.addRoute("SetBookErrorPage", this::setErrorPage);
		mServer.addRoute("DelBookErrorPage", this::delErrorPage);
	}

	// ---------------------------------------------------------------------------------------------
	// Data

	private JSONObject getBook(long bookId) throws JSONException
	{
		for (int i = 0; i < mBooks.length(); i++)
		{
			if (mBooks.getJSONObject(i).getLong("ID") == bookId)
			{
				return mBooks.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject getLog(String sn, long bookId) throws JSONException
	{
		for (JSONObject log : mLogs)
		{
			if (log.getString("SN").equals(sn) && log.getLong("BookID") == bookId)
			{
				return log;
			}
		}
		return null;
	}

	/** The entry of this reader's list for the page, or null. */
	private static JSONObject find(List<JSONObject> marks, String sn, long pageId) throws JSONException
	{
		for (JSONObject mark : marks)
		{
			if (mark.getString("SN").equals(sn) && mark.getLong("PageID") == pageId)
			{
				return mark;
			}
		}
		return null;
	}

	/** The book as BookEntity reads it, with the reader's PageNOLog (0 = never opened). */
	private JSONObject bookData(JSONObject book, String sn) throws JSONException
	{
		JSONObject log = getLog(sn, book.getLong("ID"));
		long pageNo = log == null ? 0 : log.getLong("PageNOLog");
		int totalPage = book.getJSONArray("Pages").length();
		String courseName = "";
		JSONArray courses = mStore.getCourses();
		for (int i = 0; i < courses.length(); i++)
		{
			if (courses.getJSONObject(i).getLong("ID") == book.getLong("CourseID"))
			{
				courseName = courses.getJSONObject(i).getString("Name");
			}
		}
		JSONObject data = new JSONObject();
		data.put("ID", book.getLong("ID"));
		data.put("Name", book.getString("Name"));
		data.put("CourseID", book.getLong("CourseID"));
		data.put("CourseName", courseName);
		data.put("UpdateDate", book.getString("UpdateDate"));
		// 0 when the reader has reached the last page (BookEntity reads 0 as finished).
		data.put("IsFinished", totalPage > 0 && pageNo >= totalPage ? 0 : 1);
		data.put("TotalPage", totalPage);
		data.put("PageNOLog", pageNo);
		return data;
	}

	/** The page (index from 0) as PageEntity reads it, with this reader's marks. */
	private JSONObject pageData(JSONObject book, int index, String sn) throws JSONException
	{
		JSONArray pages = book.getJSONArray("Pages");
		JSONObject page = pages.getJSONObject(index);
		JSONObject favorite = find(mFavorites, sn, page.getLong("ID"));
		JSONObject error = find(mErrors, sn, page.getLong("ID"));
		JSONObject data = new JSONObject();
		data.put("ID", page.getLong("ID"));
		data.put("BookID", book.getLong("ID"));
		data.put("Content", page.optString("Content"));
		data.put("ContentAnalysis", page.optString("ContentAnalysis"));
		data.put("PageNO", index + 1);
		data.put("TotalPage", pages.length());
		data.put("ShowType", page.getInt("ShowType"));
		data.put("AnalysisShowType", page.getInt("AnalysisShowType"));
		data.put("IsFavorite", favorite == null ? 0 : 1);
		data.put("IsError", error == null ? 0 : 1);
		data.put("FavoriteID", favorite == null ? 0 : favorite.getLong("ID"));
		data.put("ErrorID", error == null ? 0 : error.getLong("ID"));
		return data;
	}

	/** The index (from 0) of the page with this ID in the book, -1 when it is not the book's. */
	private static int pageIndex(JSONObject book, long pageId) throws JSONException
	{
		JSONArray pages = book.getJSONArray("Pages");
		for (int i = 0; i < pages.length(); i++)
		{
			if (pages.getJSONObject(i).getLong("ID") == pageId)
			{
				return i;
			}
		}
		return -1;
	}

	private static JSONObject withTotal(JSONObject answer, int total) throws JSONException
	{
		answer.getJSONObject("Header").put("Total", total);
		return answer;
	}

	/**
	 * The reader's marked pages of BookID after the cursor (the ID of the last one the app holds),
	 * PageSize of them, oldest first; Header.Total counts all of them after the cursor.
	 */
	private JSONObject markedPages(StubServer.Request request, List<JSONObject> marks, String cursor) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject book = getBook(request.getLong("BookID"));
		if (book == null)
		{
			return StubServer.fail(1, "课本不存在", null);
		}
		long pageSize = request.getLong("PageSize") > 0 ? request.getLong("PageSize") : 10;
		JSONArray data = new JSONArray();
		int total = 0;
		for (JSONObject mark : marks)
		{
			if (mark.getString("SN").equals(account.sn) && mark.getLong("BookID") == book.getLong("ID") && mark.getLong("ID") > request.getLong(cursor))
			{
				if (total++ < pageSize)
				{
					data.put(pageData(book, pageIndex(book, mark.getLong("PageID")), account.sn));
				}
			}
		}
		return withTotal(StubServer.ok(data), total);
	}

	/** Marks a page of BookID (PageID) in the reader's list; a page marked already stays as it is. */
	private JSONObject markPage(StubServer.Request request, List<JSONObject> marks) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject book = getBook(request.getLong("BookID"));
		if (book == null || pageIndex(book, request.getLong("PageID")) < 0)
		{
			return StubServer.fail(1, "页面不存在", null);
		}
		if (find(marks, account.sn, request.getLong("PageID")) == null)
		{
			JSONObject mark = new JSONObject();
			mark.put("ID", mNextID++);
			mark.put("SN", account.sn);
			mark.put("BookID", book.getLong("ID"));
			mark.put("PageID", request.getLong("PageID"));
			marks.add(mark);
		}
		return StubServer.ok(null);
	}

	/** Removes the reader's mark with this ID. */
	private JSONObject unmarkPage(StubServer.Request request, List<JSONObject> marks) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		for (JSONObject mark : marks)
		{
			if (mark.getLong("ID") == request.getLong("ID") && mark.getString("SN").equals(account.sn))
			{
				marks.remove(mark);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, "记录不存在", null);
	}

	// ---------------------------------------------------------------------------------------------
	// Routes

	/** The books of CourseID with the reader's progress. */
	private JSONObject getBookList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < mBooks.length(); i++)
		{
			if (mBooks.getJSONObject(i).getLong("CourseID") == request.getLong("CourseID"))
			{
				data.put(bookData(mBooks.getJSONObject(i), account.sn));
			}
		}
		return withTotal(StubServer.ok(data), data.length());
	}

	/** PageSize pages of BookID from PageNO (from 1); a book without pages, or a PageNO past its end, fails. */
	private JSONObject getBookPage(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject book = getBook(request.getLong("BookID"));
		if (book == null)
		{
			return StubServer.fail(1, "课本不存在", null);
		}
		int totalPage = book.getJSONArray("Pages").length();
		if (totalPage == 0)
		{
			return StubServer.fail(1, "本书暂无内容", null);
		}
		long pageNo = request.getLong("PageNO");
		if (pageNo < 1 || pageNo > totalPage)
		{
			return StubServer.fail(1, "页码不存在", null);
		}
		long pageSize = request.getLong("PageSize") > 0 ? request.getLong("PageSize") : 10;
		JSONArray data = new JSONArray();
		for (long i = pageNo - 1; i < Math.min(totalPage, pageNo - 1 + pageSize); i++)
		{
			data.put(pageData(book, (int) i, account.sn));
		}
		return withTotal(StubServer.ok(data), totalPage);
	}

	/** Registers BookID with the reader, at its first page, and answers the book. */
	private JSONObject submitBookUser(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject book = getBook(request.getLong("BookID"));
		if (book == null)
		{
			return StubServer.fail(1, "课本不存在", null);
		}
		if (getLog(account.sn, book.getLong("ID")) == null)
		{
			JSONObject log = new JSONObject();
			log.put("SN", account.sn);
			log.put("BookID", book.getLong("ID"));
			log.put("PageNOLog", Math.min(1, book.getJSONArray("Pages").length()));
			mLogs.add(log);
		}
		return StubServer.ok(new JSONArray().put(bookData(book, account.sn)));
	}

	/** The reader's place in BookID becomes the page PageID. */
	private JSONObject submitBookPageLog(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject book = getBook(request.getLong("BookID"));
		int index = book == null ? -1 : pageIndex(book, request.getLong("PageID"));
		if (index < 0)
		{
			return StubServer.fail(1, "页面不存在", null);
		}
		JSONObject log = getLog(account.sn, book.getLong("ID"));
		if (log == null)
		{
			log = new JSONObject().put("SN", account.sn).put("BookID", book.getLong("ID"));
			mLogs.add(log);
		}
		log.put("PageNOLog", index + 1);
		return StubServer.ok(null);
	}

	private JSONObject getFavoritePageList(StubServer.Request request) throws JSONException
	{
		return markedPages(request, mFavorites, "FavoriteID");
	}

	private JSONObject setFavoritePage(StubServer.Request request) throws JSONException
	{
		return markPage(request, mFavorites);
	}

	private JSONObject delFavoritePage(StubServer.Request request) throws JSONException
	{
		return unmarkPage(request, mFavorites);
	}

	private JSONObject getErrorPageList(StubServer.Request request) throws JSONException
	{
		return markedPages(request, mErrors, "ErrorID");
	}

	private JSONObject setErrorPage(StubServer.Request request) throws JSONException
	{
		return markPage(request, mErrors);
	}

	private JSONObject delErrorPage(StubServer.Request request) throws JSONException
	{
		return unmarkPage(request, mErrors);
	}
}
