/*
 * Robolectric tests of the service-account screens, driven from the home page against the stub
 * server that TestSupport provides. They cover listing accounts by app type and category,
 * searching by keyword and city, an account's web home page and its JS bridge, following, muting
 * and unfollowing, a desktop shortcut, and the conversation screen sending, resending, sharing,
 * deleting and clearing. Each test starts the app in setUp and opens screens through the shared
 * Screens holder, which tearDown closes. Results are read from views, through helpers that build
 * adapter rows, or from the server's store. Loading is asynchronous, so every check after an
 * action goes through TestSupport.await.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.application.homework.HWHomeActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPCityActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPInfoActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPListActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPSearchActivity;
import com.renrarix.xxt.ui.activity.application.sp.SpHistoryActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.ui.activity.AlbumActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Server state written by one test can show up in later ones, so rows and bubbles are found by the
 * text they show, and sent replies are compared with the reply stored before the action rather
 * than counted.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest
{
	/**
	 * Serial number of parent1; lastReply reads this user's stored messages.
	 */
	private static final String	PARENT_SN	= "1000102000001";
	/**
	 * Serial number of teacher1; followedBy checks for it after teacher1 follows and after it
	 * unfollows.
	 */
	private static final String	TEACHER_SN	= "1000101000001";
	/**
	 * The school account's code: shown after "服务号：" on the profile, part of the logo's image tag,
	 * the ReceiverSN of replies and the spCode a shortcut opens.
	 */
	private static final String	SCHOOL_CODE	= "10001661";

	/**
	 * Holds the activities each test opens, so tearDown can close all of them.
	 */
	private final TestSupport.Screens	mScreens	= new TestSupport.Screens();

	@Before
	public void setUp() throws Exception
	{
		// Runs before each test, so every test begins from a started app with the server
		// available.
		TestSupport.startApp();
	}

	@After
	public void tearDown()
	{
		// Closes what open() built during the test.
		mScreens.close();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		// A click that leads to the wrong screen fails here with both class names, before any
		// activity is built from the Intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return mScreens.open(cls, intent);
	}

	/** Clicks the view and returns the Intent of the screen it starts. */
	private static Intent started(View view) throws Exception
	{
		// Drains Intents already queued on the application, so the Intent read after the click
		// comes from this click and not from an earlier screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
		view.performClick();
		// The view's context must be the hosting Activity, since awaitStarted waits on that
		// activity for the next screen it starts.
		return TestSupport.awaitStarted((Activity) view.getContext());
	}

	/** The rows of a list (headers and footers left out), laid out in it. */
	private static List<View> rows(ListView list)
	{
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// When a list has headers or footers, getAdapter wraps the data in an adapter whose count
		// includes them. For example, 1 header, 3 items and 1 footer give a count of 5, so i runs
		// from 1 to 3. A null adapter gives an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
		{
			// Each call builds a fresh row with no view to reuse, so callers call rows() again
			// after the data changes instead of keeping old rows.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** What the rows show under this id, top to bottom. */
	private static String texts(ListView list, int id)
	{
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list))
		{
			// A row without a TextView of this id makes findViewById return null, and the test
			// then fails here.
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		// List.toString gives the "[a, b]" form the assertions compare against; no rows gives
		// "[]".
		return texts.toString();
	}

	private static View row(ListView list, int id, String text)
	{
		for (View row : rows(list))
		{
			// The first row whose text matches is returned; a missing row fails the test with its
			// text.
			if (text.equals(((TextView) row.findViewById(id)).getText().toString()))
			{
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static ListView accounts(Activity screen)
	{
		View list = screen.findViewById(R.id.ptrl);
		// Screens that wrap their list in a PullToRefreshListView expose the ListView through
		// getRefreshableView; the others have a plain list with the id lv.
		return list != null ? ((PullToRefreshListView) list).getRefreshableView() : screen.findViewById(R.id.lv);
	}

	/** Whether the stub's school account (the seed's first service account) has this follower. */
	private static boolean followedBy(String sn) throws Exception
	{
		JSONArray accounts = (JSONArray) TestSupport.getServer().getStore().getSeed("serviceAccounts");
		// The Followers array is matched as text, and the store's seed data changes when the app
		// follows or unfollows, as the test following teacher1 relies on.
		return accounts.getJSONObject(0).getJSONArray("Followers").toString().contains(sn);
	}

	@Test
	public void appsListTheFollowedAccountsOfTheirTypeAndACategorysAccounts() throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage("parent1");
		SPListActivity list = open(SPListActivity.class, TestSupport.openApp(home, "其他学校"));
		ListView categories = list.findViewById(R.id.lv_sp_item_type);
		// The account list and the category list load separately, so the test waits for both
		// before reading either.
		TestSupport.await(() -> rows(accounts(list)).size() > 0 && rows(categories).size() > 0);
		assertEquals("其他学校", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[测试实验小学]", texts(accounts(list), R.id.tv_name));
		// The category texts leave out the header row, so "我的关注" appears only through adapter
		// position 0 below.
		assertEquals("[小学, 中学]", texts(categories, R.id.tv_name));
		TextView followed = categories.getAdapter().getView(0, null, categories).findViewById(R.id.tv_name);
		// Position 0 of the wrapped adapter is the header itself, so `followed` is the header view
		// that is clicked later.
		assertEquals("我的关注", followed.getText().toString());

		// Tapping a category reloads the account list with that category's accounts.
		row(categories, R.id.tv_name, "中学").findViewById(R.id.tv_name).performClick();
		TestSupport.await(() -> texts(accounts(list), R.id.tv_name).equals("[第二实验中学]"));
		// Not followed: its profile.
		Intent details = started(row(accounts(list), R.id.tv_name, "第二实验中学").findViewById(R.id.rl));
		assertEquals(SPDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, ((SpEntity) details.getSerializableExtra("extra_sp")).getSvrNumberId());

		// Back to the followed ones: its home page.
		followed.performClick();
		// Clicking the header brings the followed accounts back; a followed account opens its home
		// page instead of its profile.
		TestSupport.await(() -> texts(accounts(list), R.id.tv_name).equals("[测试实验小学]"));
		Intent spHome = started(rows(accounts(list)).get(0).findViewById(R.id.rl));
		assertEquals(SPHomeActivity.class.getName(), spHome.getComponent().getClassName());

		// 找家教 and 留学 list the accounts of their own types.
		SPListActivity tutors = open(SPListActivity.class, TestSupport.openApp(home, "找家教"));
		TestSupport.await(() -> rows(tutors.findViewById(R.id.lv_sp_item_type)).size() > 0);
		// Each app passes its own type, so the category list changes with the app.
		assertEquals("[学科辅导, 艺术特长]", texts(tutors.findViewById(R.id.lv_sp_item_type), R.id.tv_name));
		SPListActivity abroad = open(SPListActivity.class, TestSupport.openApp(home, "留学"));
		TestSupport.await(() -> rows(abroad.findViewById(R.id.lv_sp_item_type)).size() > 0);
		row(abroad.findViewById(R.id.lv_sp_item_type), R.id.tv_name, "美国").findViewById(R.id.tv_name).performClick();
		TestSupport.await(() -> texts(accounts(abroad), R.id.tv_name).equals("[远航留学]"));
	}

	/** The search of a list's type, as its search button opens it. */
	private SPSearchActivity openSearch(String user) throws Exception
	{
		SPListActivity list = open(SPListActivity.class, TestSupport.openApp(TestSupport.openHomePage(user), "其他学校"));
		// The search screen is reached through the list's search button, as a user would reach it.
		return open(SPSearchActivity.class, started(list.findViewById(R.id.btn_search)));
	}

	@Test
	public void searchByKeywordAndByCity() throws Exception
	{
		SPSearchActivity search = openSearch("parent1");
		TestSupport.type(search, R.id.et_search, "实验");
		TestSupport.click(search, R.id.btn_search);
		TestSupport.await(() -> rows(accounts(search)).size() > 0);
		// The keyword matches both seeded schools.
		assertEquals("[测试实验小学, 第二实验中学]", texts(accounts(search), R.id.tv_name));

		// A city: its province first, then its cities, ticked.
		SPCityActivity provinces = open(SPCityActivity.class, started(search.findViewById(R.id.rl_city)));
		TestSupport.await(() -> rows(provinces.findViewById(R.id.lv)).size() > 0);
		assertEquals("[广东省, 江苏省]", texts(provinces.findViewById(R.id.lv), R.id.tv_name));
		// The Intent is kept because the provinces screen started the cities screen, and the
		// cities result must be handed back to the provinces screen.
		Intent citiesIntent = started(row(provinces.findViewById(R.id.lv), R.id.tv_name, "江苏省").findViewById(R.id.rl));
		SPCityActivity cities = open(SPCityActivity.class, citiesIntent);
		TestSupport.await(() -> rows(cities.findViewById(R.id.lv)).size() > 0);
		assertEquals("[南京市, 苏州市]", texts(cities.findViewById(R.id.lv), R.id.tv_name));
		row(cities.findViewById(R.id.lv), R.id.tv_name, "苏州市").findViewById(R.id.rl).performClick();
		TestSupport.click(cities, R.id.btn_confirm);
		// Results are passed between screens by hand with receiveResult: first from the cities
		// screen to the provinces screen, then, after the provinces screen finishes, from it to
		// the search screen.
		shadowOf(provinces).receiveResult(citiesIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertTrue(provinces.isFinishing());
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(provinces).getResultIntent());
		assertEquals("苏州市", ((TextView) search.findViewById(R.id.tv_city)).getText().toString());
		TestSupport.click(search, R.id.btn_search);
		// With 苏州市 chosen, the same search returns only the school in that city.
		TestSupport.await(() -> texts(accounts(search), R.id.tv_name).equals("[第二实验中学]"));
	}

	/** Reads what a URL of the stub server answers. */
	private static String fetch(String url)
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (java.io.IOException e)
		{
			// Turning IOException into AssertionError lets await lambdas call fetch without
			// handling a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Calls the home page's JS bridge as its page does and returns the screen it starts, or null. */
	private static Intent bridge(SPHomeActivity home, String type, String ret)
	{
		// The WebView's bridge object is registered under the name "client", which the page's
		// script calls.
		Object client = shadowOf((WebView) home.findViewById(R.id.wv)).getJavascriptInterface("client");
		// Calls test(type, ret) by reflection, with the same two strings that the page's
		// client.test("1", "101") passes.
		ReflectionHelpers.callInstanceMethod(client, "test", ReflectionHelpers.ClassParameter.from(String.class, type),
				ReflectionHelpers.ClassParameter.from(String.class, ret));
		// Null when the call starts no screen, as for a type-4 link from a page that is not the
		// account's own.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void myFollowedSchoolOpensItsHomePageWhoseLinksCallTheApp() throws Exception
	{
		// parent1 follows the school, so 我的学校 opens its home page directly.
		SPHomeActivity home = open(SPHomeActivity.class, TestSupport.openApp(TestSupport.openHomePage("parent1"), "我的学校"));
		assertEquals("测试实验小学", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		WebView web = home.findViewById(R.id.wv);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = fetch(url);
		// The loaded page itself must contain the bridge calls that the test then makes.
		assertTrue(page, page.contains("client.test(\"1\", \"101\")") && page.contains("client.test(\"2\", \"17\")"));

		Intent conversation = bridge(home, "1", "101");
		assertEquals(SPInfoActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals(101, conversation.getLongExtra("extra_column_id", 0));
		assertEquals(HWHomeActivity.class.getName(), bridge(home, "2", "17").getComponent().getClassName());
		String link = TestSupport.getServer().getHostAddress() + "Pages/notice1.html?from=sp";
		// Type 3 opens the link unchanged in WebActivity.
		assertEquals(link, bridge(home, "3", link).getStringExtra("extra_url"));
		// A page of the account's own gets the user's token, only from the account's own page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
		// After the WebView reports a page of another site, a type-4 call starts nothing.
		assertNull(bridge(home, "4", link));
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Intent own = bridge(home, "4", link);
		assertEquals(WebActivity.class.getName(), own.getComponent().getClassName());
		// Once the account's own URL has started again, the token is added. The link already has
		// "?from=sp", so "&token=" follows it.
		assertTrue(own.getStringExtra("extra_url").startsWith(link + "&token="));
	}

	/** The school account's profile, as 我的学校 opens it for teacher1, who does not follow it; loaded. */
	private SPDetailsActivity openSchoolProfile() throws Exception
	{
		// teacher1 does not follow the school, so 我的学校 opens the profile, which counts as loaded
		// once rl_details is shown.
		SPDetailsActivity details = open(SPDetailsActivity.class, TestSupport.openApp(TestSupport.openHomePage("teacher1"), "我的学校"));
		TestSupport.await(() -> details.findViewById(R.id.rl_details).getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void followMuteLogoHistoryAndUnfollow() throws Exception
	{
		SPDetailsActivity details = openSchoolProfile();
		assertEquals("服务号：" + SCHOOL_CODE, ((TextView) details.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("测试实验小学官方服务号", ((TextView) details.findViewById(R.id.tv_details)).getText().toString());
		// The unfollow button stays hidden until the user follows.
		assertEquals(View.GONE, details.findViewById(R.id.btn_nofollow).getVisibility());
		// Following leads straight to the account's home page, and the server then lists teacher1
		// as a follower.
		Intent home = started(details.findViewById(R.id.btn_follow));
		assertEquals(SPHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(followedBy(TEACHER_SN));

		// Followed: the profile from the conversation's detail button.
		SPHomeActivity spHome = open(SPHomeActivity.class, home);
		SPInfoActivity conversation = open(SPInfoActivity.class, bridge(spHome, "1", "101"));
		// The Intent is kept so the profile can be opened a second time below.
		Intent profile = started(conversation.findViewById(R.id.ib_detail));
		SPDetailsActivity followed = open(SPDetailsActivity.class, profile);
		TestSupport.await(() -> followed.findViewById(R.id.btn_nofollow).getVisibility() == View.VISIBLE);
		CheckBox mute = followed.findViewById(R.id.cb_sms_noremind);
		assertFalse(mute.isChecked());
		// Muted: the server keeps it, as the profile shows when opened again.
		mute.performClick();
		// The same detail request the app makes, with SvrNumberId 1 and teacher1's token from the
		// store.
		String detail = TestSupport.getServer().getHostAddress() + "PushSvr.svc/GetPushSvrDetail?SvrNumberId=1&Token="
				+ TestSupport.getServer().getStore().findAccount("10001", "teacher1").token;
		// Waits for the server to report ReceiveMsg 0, the value that follows the mute click.
		TestSupport.await(() -> fetch(detail).contains("\"ReceiveMsg\":0"));
		SPDetailsActivity again = open(SPDetailsActivity.class, profile);
		TestSupport.await(() -> again.findViewById(R.id.btn_nofollow).getVisibility() == View.VISIBLE);
		// A new profile screen reads the muted state back from the server.
		assertTrue(((CheckBox) again.findViewById(R.id.cb_sms_noremind)).isChecked());
		assertTrue(mute.isChecked());

		Intent logo = started(followed.findViewById(R.id.div_logo));
		assertEquals(ViewImageActivity.class.getName(), logo.getComponent().getClassName());
		String url = logo.getStringExtra("extra_urls");
		// The logo is fetched by a tag made of the school code and "_0".
		assertTrue(url.endsWith("GetImage?TagID=" + SCHOOL_CODE + "_0&Type=21&IsSmall=0"));
		open(ViewImageActivity.class, logo);
		// The viewer saves the image under a name made from url.hashCode(), so the file is found
		// by that name and its size is compared with the stored media.
		File download = new File(followed.getFilesDir(), "renrarix/xxt/images/download/" + url.hashCode());
		TestSupport.await(() -> download.length() == TestSupport.getServer().getStore().getMedia(SCHOOL_CODE + "_0").bytes.length);

		SpHistoryActivity history = open(SpHistoryActivity.class, started(followed.findViewById(R.id.rl_history_details)));
		ListView messages = history.findViewById(R.id.lv);
		TestSupport.await(() -> rows(messages).size() > 0);
		assertEquals("[家长会通知, 开学通知]", texts(messages, R.id.tv_title));
		// The second history row opens its notice page in WebActivity.
		Intent web = started(rows(messages).get(1).findViewById(R.id.ll_msg));
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(TestSupport.getServer().getHostAddress() + "Pages/notice1.html", web.getStringExtra("extra_url"));

		TestSupport.click(followed, R.id.btn_nofollow);
		// Unfollowing closes the profile, the history and the conversation, and the server drops
		// teacher1.
		TestSupport.await(() -> followed.isFinishing() && history.isFinishing() && conversation.isFinishing());
		assertFalse(followedBy(TEACHER_SN));
	}

	@Test
	public void mySchoolOnTheDesktopOpensItFromTheShortcut() throws Exception
	{
		SPDetailsActivity details = openSchoolProfile();
		// The desk button opens a popup; its tv_name item pins the shortcut and dismisses the
		// popup.
		TestSupport.click(details, R.id.ib_desk);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView add = popup.getContentView().findViewById(R.id.tv_name);
		add.performClick();
		assertFalse(popup.isShowing());
		ShortcutManager shortcuts = details.getSystemService(ShortcutManager.class);
		assertEquals(1, shortcuts.getPinnedShortcuts().size());
		assertEquals("我的学校", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

		// Started from the desktop: the splash screen, the home screen, then My School.
		ShareManager.setFirstStart(details, false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shortcuts.getPinnedShortcuts().get(0).getIntent()).setup().get();
		// A one-element array, because the await lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		TestSupport.await(() -> {
			// Each poll moves the main looper forward 500 ms, until the splash screen starts its
			// next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		HomeActivity home = open(HomeActivity.class, next[0]);
		Intent mySchool = TestSupport.awaitStarted(home);
		// The shortcut's extras lead the home screen on to the school's profile.
		assertEquals(SPDetailsActivity.class.getName(), mySchool.getComponent().getClassName());
		assertEquals(SCHOOL_CODE, ((SpEntity) mySchool.getSerializableExtra("extra_sp")).getSpCode());
	}

	/** The school account's conversation, as its home page's first column opens it for parent1. */
	private SPInfoActivity openConversation() throws Exception
	{
		SPHomeActivity home = open(SPHomeActivity.class, TestSupport.openApp(TestSupport.openHomePage("parent1"), "我的学校"));
		// Type 1 with 101 opens the conversation of column 101, as the home page's first column
		// does.
		return open(SPInfoActivity.class, bridge(home, "1", "101"));
	}

	/**
	 * The bubble showing this text (or title); null when none. The server's earlier messages of
	 * other tests come in too, so bubbles are found by what they show.
	 */
	private static View bubble(SPInfoActivity conversation, String text)
	{
		for (View row : rows(conversation.findViewById(R.id.lv_message)))
		{
			// Text bubbles show tv_content and card bubbles show tv_title; the first is preferred.
			TextView shown = row.findViewById(R.id.tv_content) != null ? row.findViewById(R.id.tv_content) : row.findViewById(R.id.tv_title);
			if (shown != null && text.equals(shown.getText().toString()))
			{
				return row;
			}
		}
		return null;
	}

	/** The column button of this name in the conversation's menu. */
	private static View column(SPInfoActivity conversation, String name)
	{
		ViewGroup menu = conversation.findViewById(R.id.ll_types);
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			// Each child of the column menu holds its name in tv_name.
			if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()))
			{
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no column " + name);
	}

	/** Opens the column's menu of sub-columns and taps the one of this name; returns the screen it starts. */
	private static Intent subColumn(SPInfoActivity conversation, String column, String name) throws Exception
	{
		column(conversation, column).performClick();
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_column_item);
		// Checked on every call, so a change in the sub-column menu fails here before the tap.
		assertEquals("[作业, 学校简介]", texts(items, R.id.tv_name));
		return started(row(items, R.id.tv_name, name).findViewById(R.id.tv_name));
	}

	/** The last message the server stores from parent1 to the school account. */
	private static JSONObject lastReply()
	{
		try
		{
			// All stored messages of parent1; only those sent to the school account are
			// considered.
			JSONArray messages = TestSupport.getServer().getStore().getMessages(PARENT_SN, 0);
			JSONObject last = null;
			for (int i = 0; i < messages.length(); i++)
			{
				if (SCHOOL_CODE.equals(messages.getJSONObject(i).optString("ReceiverSN")))
				{
					last = messages.getJSONObject(i);
				}
			}
			// The last matching message in store order, or null once the conversation has been
			// cleared.
			return last;
		}
		catch (org.json.JSONException e)
		{
			// Wrapped so await lambdas can call lastReply.
			throw new AssertionError(e);
		}
	}

	/** Waits until the server stores a reply after this one and no bubble is still sending or failed; returns it. */
	private static JSONObject awaitSent(SPInfoActivity conversation, JSONObject before) throws Exception
	{
		TestSupport.await(() -> {
			JSONObject last = lastReply();
			for (View row : rows(conversation.findViewById(R.id.lv_message)))
			{
				View pb = row.findViewById(R.id.pb);
				// Only rows with a progress bar are outgoing bubbles. A visible spinner means the
				// bubble is still sending, and a visible status icon means it failed; either one
				// keeps the wait going.
				if (pb != null && (pb.getVisibility() == View.VISIBLE || row.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE))
				{
					return false;
				}
			}
			// A different ID from the reply stored before the send shows a new one arrived; with
			// no earlier reply, any stored reply is enough.
			return last != null && (before == null || last.optLong("ID") != before.optLong("ID"));
		});
		return lastReply();
	}

	/** A photo as the camera or the gallery stores it. */
	private static File photo(File file, int width, int height) throws Exception
	{
		file.getParentFile().mkdirs();
		// A black RGB image written as JPEG at the given size; the parent folders are created
		// first.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void conversationShowsColumnsAndSendsTextAndPhotos() throws Exception
	{
		SPInfoActivity conversation = openConversation();
		assertEquals("测试实验小学", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
		// The column the home page opened: its newest message.
		TestSupport.await(() -> bubble(conversation, "家长会通知") != null);
		// The time shows month-day, two spaces, then hours and minutes.
		assertEquals("09-15  09:00", ((TextView) bubble(conversation, "家长会通知").findViewById(R.id.tv_msg_time)).getText().toString());
		// The column menu comes in its own answer.
		TestSupport.await(() -> ((ViewGroup) conversation.findViewById(R.id.ll_types)).getChildCount() > 0);
		assertEquals(HWHomeActivity.class.getName(), subColumn(conversation, "校园服务", "作业").getComponent().getClassName());
		Intent web = subColumn(conversation, "校园服务", "学校简介");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Like the bridge's type-4 link, a 学校简介 sub-column gets the user's token added.
		assertTrue(web.getStringExtra("extra_url").startsWith(TestSupport.getServer().getHostAddress() + "Pages/notice1.html?from=sp&token="));

		TestSupport.click(conversation, R.id.cb_type);
		TestSupport.type(conversation, R.id.et_content, "收到，谢谢。");
		TestSupport.click(conversation, R.id.btn_send);
		// The reply stored before the send is captured first, so awaitSent waits for a newer one.
		JSONObject text = awaitSent(conversation, lastReply());
		assertEquals("收到，谢谢。", text.getString("SmsContent"));
		assertTrue(bubble(conversation, "收到，谢谢。") != null);

		// A photo from the album, then one from the camera.
		TestSupport.click(conversation, R.id.ib_select_photo);
		Intent album = started(conversation.findViewById(R.id.btn_photoes));
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		File picked = photo(new File(conversation.getCacheDir(), "DCIM/sports.jpg"), 800, 600);
		// The album's result hands back the chosen paths in extra_path, each followed by a comma.
		shadowOf(conversation).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("extra_path", picked.getPath() + ","));
		JSONObject fromAlbum = awaitSent(conversation, text);
		assertEquals(MessageEntity.MSG_TYPE_IMAGE, fromAlbum.getInt("MsgType"));
		// For an image, SmsContent holds the key of the media the server stored.
		assertTrue(TestSupport.getServer().getStore().getMedia(fromAlbum.getString("SmsContent")).bytes.length > 0);

		// The camera button needs the camera permission granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		TestSupport.click(conversation, R.id.ib_select_photo);
		Intent camera = started(conversation.findViewById(R.id.btn_camera));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written at the path the app reads after capture, so a null result Intent is
		// enough.
		File taken = photo(new File(ShareManager.getCameraPhotoPath(conversation)), 3000, 2000);
		shadowOf(conversation).receiveResult(camera, Activity.RESULT_OK, null);
		JSONObject fromCamera = awaitSent(conversation, fromAlbum);
		byte[] sent = TestSupport.getServer().getStore().getMedia(fromCamera.getString("SmsContent")).bytes;
		// The upload is smaller than the 3000x2000 file, so the photo is shrunk or compressed
		// before it is sent.
		assertTrue(sent.length > 0 && sent.length < taken.length());
	}

	/** Long-presses the bubble's text (or card) and picks this item of its menu (delete, clear, share, copy, resend). */
	private static void menu(View bubble, int item)
	{
		// Image bubbles have neither tv_content nor ll_msg, so the long press falls back to
		// div_image.
		View text = bubble.findViewById(R.id.tv_content) != null ? bubble.findViewById(R.id.tv_content) : bubble.findViewById(R.id.ll_msg);
		(text != null ? text : bubble.findViewById(R.id.div_image)).performLongClick();
		// Item positions follow the order in the javadoc: 0 delete, 1 clear, 2 share, 3 copy, 4
		// resend.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void failedReplyIsResentSharedDeletedAndTheConversationCleared() throws Exception
	{
		SPInfoActivity conversation = openConversation();
		ListView bubbles = conversation.findViewById(R.id.lv_message);
		TestSupport.await(() -> bubble(conversation, "家长会通知") != null);

		// Sent without a network: the message service tries three more times, 20 s apart, then
		// marks it failed; resent from its menu once the network is back.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		ConnectivityManager connectivity = (ConnectivityManager) conversation.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TestSupport.click(conversation, R.id.cb_type);
		TestSupport.type(conversation, R.id.et_content, "明天几点到校？");
		TestSupport.click(conversation, R.id.btn_send);
		TestSupport.await(() -> {
			// Each poll moves the looper forward 20 s, one retry interval, until the bubble's
			// failed icon shows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
			return bubble(conversation, "明天几点到校？").findViewById(R.id.iv_status).getVisibility() == View.VISIBLE;
		});
		JSONObject before = lastReply();
		// Nothing of the failed reply reached the server.
		assertFalse(String.valueOf(before).contains("明天几点到校？"));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		menu(bubble(conversation, "明天几点到校？"), 4);
		assertEquals("明天几点到校？", awaitSent(conversation, before).getString("SmsContent"));
		// Destroyed once its retries are no longer needed.
		service.destroy();

		// Share: the share service is not present, so it answers with an error.
		menu(bubble(conversation, "明天几点到校？"), 2);
		// Sharing fails, and the app shows its share error toast.
		assertEquals(conversation.getString(R.string.umeng_share_err), ShadowToast.getTextOfLatestToast());

		menu(bubble(conversation, "明天几点到校？"), 0);
		// Deleting removes the bubble from the list.
		TestSupport.await(() -> bubble(conversation, "明天几点到校？") == null);

		// Clearing forgets, on the server too, a reply still there.
		TestSupport.type(conversation, R.id.et_content, "好的。");
		TestSupport.click(conversation, R.id.btn_send);
		awaitSent(conversation, lastReply());
		// Clearing from any bubble's menu empties the list.
		menu(bubble(conversation, "家长会通知"), 1);
		TestSupport.await(() -> rows(bubbles).isEmpty());
		// The reply sent just before the clear is gone from the server too.
		assertNull(lastReply());
	}

	@Test
	public void anEmptySearchIsNotSentAndOneWithoutResultsShowsTheEmptyView() throws Exception
	{
		SPSearchActivity search = openSearch("parent1");
		TestSupport.type(search, R.id.et_search, "  ");
		TestSupport.click(search, R.id.btn_search);
		// A search of only spaces shows the hint toast instead of searching.
		assertEquals(search.getString(R.string.sp_search_hit), ShadowToast.getTextOfLatestToast());

		TestSupport.type(search, R.id.et_search, "不存在的学校");
		TestSupport.click(search, R.id.btn_search);
		TestSupport.await(() -> search.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
		// A search with no results shows the empty view and lists no rows.
		assertTrue(rows(accounts(search)).isEmpty());
	}
}
