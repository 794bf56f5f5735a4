package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Card swipes (刷卡记录, SSL.svc): the swipes {ID, SN, DevName, CardNumber, BrushTime} of the
 * seed's "brushcard" section. A seeded swipe gives its day as DaysAgo (days before the server
 * starts) and its Time, so the records stay within today, this week and this month. A parent
 * sees the child's swipes (StudentSN).
 */
public class BrushCardRoutes
{
	private final StubServer	mServer;
	private final JSONArray		mSwipes;

	public BrushCardRoutes(StubServer server)
	{
		mServer = server;
		JSONObject seed = (JSONObject) server.getStore().getSeed("brushcard");
		mSwipes = seed.optJSONArray("swipes") == null ? new JSONArray() : seed.optJSONArray("swipes");
		try
		{
			for (int i = 0; i < mSwipes.length(); i++)
			{
				JSONObject swipe = mSwipes.getJSONObject(i);
				if (swipe.has("DaysAgo"))
				{
					swipe.put("BrushTime", LocalDate.now().minusDays(swipe.getLong("DaysAgo")) + " " + swipe.remove("Time"));
					swipe.remove("DaysAgo");
				}
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetBrushCard", this::getBrushCard);
	}

	/**
	 * The swipes from BeginDate to EndDate (yyyy-MM-dd, both days included), newest first, page
	 * PageIndex (from 1) of PageSize; the header echoes PageIndex and PageSize.
	 */
	private synchronized JSONObject getBrushCard(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String sn = account.seed.optString("StudentSN", account.sn);
		String begin = request.get("BeginDate");
		String end = request.get("EndDate");
		List<JSONObject> swipes = new ArrayList<JSONObject>();
		for (int i = 0; i < mSwipes.length(); i++)
		{
			JSONObject swipe = mSwipes.getJSONObject(i);
			String day = swipe.getString("BrushTime").substring(0, 10);
			if (swipe.getString("SN").equals(sn) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0)
			{
				swipes.add(swipe);
			}
		}
		swipes.sort((a, b) -> b.optString("BrushTime").compareTo(a.optString("BrushTime")));
		long index = Math.max(1, request.getLong("PageIndex"));
		long size = Math.max(1, request.getLong("PageSize"));
		JSONArray page = new JSONArray();
		for (long i = (index - 1) * size; i < swipes.size() && i < index * size; i++)
		{
			page.put(swipes.get((int) i));
		}
		JSONObject answer = StubServer.ok(page);
		answer.getJSONObject("Header").put("PageIndex", index);
		answer.getJSONObject("Header").put("PageSize", size);
		return answer;
	}
}
