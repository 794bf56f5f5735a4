/*
 * Checks the home page after teacher1's login against the stub server's seeded school: the account
 * header, app tiles, cards and banner, the pull-to-refresh, and how tiles and card functions
 * dispatch to internal screens or the web view. setUp waits until the card list has rows past its
 * header and the banner has a page, since the two arrive as separate answers. Most started screens
 * are checked only through Robolectric's next-started intent; ApplicationActivity is actually
 * built, to show that it dispatches its own tiles the same way the home page does.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.application.ApplicationActivity;
import com.renrarix.xxt.ui.activity.application.timing.TimingActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest
{
	private HomePageActivity mHome;

	/** Logs in as teacher1 and builds the home page that HomeActivity opens; waits for its cards and banner. */
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mHome = TestSupport.openHomePage("teacher1");
		// Cards and banner come back as two answers; either one ends the refresh.
		ListView list = ptrl().getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() && bannerCount() > 0);
	}

	private int bannerCount()
	{
		// Each banner page adds one button to rg, so its child count is the number of banners.
		return ((RadioGroup) mHome.findViewById(R.id.rg)).getChildCount();
	}

	private PullToRefreshListView ptrl()
	{
		return mHome.findViewById(R.id.ptrl);
	}

	/** The titles of the cards the list shows, past its header. */
	private Set<String> cardTitles()
	{
		ListView list = ptrl().getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		Set<String> titles = new HashSet<String>();
		// Starts past the header views so only card rows are read; a set makes the comparison
		// ignore order.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
		{
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
		}
		return titles;
	}

	private View appTile(String name)
	{
		return TestSupport.tile(mHome.findViewById(R.id.ll_apps), name);
	}

	private String startedClass(Activity activity)
	{
		// Takes the next started intent off the queue, so each call sees the screen launched since
		// the previous call.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertVersionDialog(Activity activity)
	{
		// The latest dialog must be showing the version_err message.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.version_err), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
	}

	private void pull()
	{
		long now = SystemClock.uptimeMillis();
		PullToRefreshListView ptrl = ptrl();
		// The same synthetic drag as GradeZoneTest.pull, down at y=10 and up at 600; here the
		// caller asserts the refresh and waits.
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void homePageShowsAccountAppsCardsAndBanner() throws Exception
	{
		assertEquals("测试实验小学", ((TextView) mHome.findViewById(R.id.tv_school)).getText().toString());
		assertEquals("王老师", ((TextView) mHome.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("一年级(1)班", ((TextView) mHome.findViewById(R.id.tv_class)).getText().toString());
		for (String name : new String[] {"消息", "定时信", "作业", "班级家园", "错题本", "全部"})
		{
			appTile(name);
		}
		assertEquals(new HashSet<String>(Arrays.asList("常用应用", "校园服务")), cardTitles());
		assertEquals(2, bannerCount());
		assertEquals("开学典礼", ((TextView) mHome.findViewById(R.id.tv_ad_name)).getText().toString());
	}

	@Test
	public void pullToRefreshFetchesNewBanner() throws Exception
	{
		// Edits the live seed of school 10001 so the next fetch returns a third banner; the
		// finally removes index 2 so later tests see the seeded two.
		JSONArray banners = TestSupport.getServer().getStore().getSchool("10001").getJSONArray("Banners");
		banners.put(new JSONObject().put("ADName", "运动会").put("ImageUrl", "").put("ADUrl", ""));
		try
		{
			pull();
			// Checked right after the gesture, which shows the drag itself started the refresh.
			assertTrue(ptrl().isRefreshing());
			TestSupport.await(() -> bannerCount() == 3);
		}
		finally
		{
			banners.remove(2);
		}
	}

	@Test
	public void appTilesOpenInternalAppOrWebApp() throws Exception
	{
		appTile("定时信").performClick();
		assertEquals(TimingActivity.class.getName(), startedClass(mHome));

		// 校园公告 is a web card function: its [token] becomes the login token.
		TestSupport.cardTile(mHome, "校园服务", "校园公告").performClick();
		Intent web = shadowOf(mHome).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The [token] in the card's URL must have become the token the app logged in with.
		assertTrue(web.getStringExtra("extra_url").endsWith("Pages/notice1.html?token=" + GlobalManager.getToken(mHome)));
	}

	@Test
	public void allTileOpensApplicationsWithSameDispatcher() throws Exception
	{
		appTile("全部").performClick();
		Intent intent = shadowOf(mHome).getNextStartedActivity();
		assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
		ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();

		// One group of the account's function list, then the school's tiles in the header.
		ListView list = apps.findViewById(R.id.lv_app);
		// Exactly one group row follows the header views.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View group = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("校园应用", ((TextView) group.findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("定时信", ((TextView) group.findViewById(R.id.tv_app1)).getText().toString());
		group.findViewById(R.id.rl_app1).performClick();
		assertEquals(TimingActivity.class.getName(), startedClass(apps));

		// The 消息 tile in ApplicationActivity's header shows the version dialog instead of opening
		// a screen.
		TestSupport.tile(apps.findViewById(R.id.ll_apps), "消息").performClick();
		assertVersionDialog(apps);
	}
}
