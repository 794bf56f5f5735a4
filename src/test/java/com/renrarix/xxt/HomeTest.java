/*
 * Robolectric tests of the home activity reached by logging in. They cover tab switching inside
 * the content frame, the message service's notification and message list, what back does, the
 * school card and desktop shortcut routes to service-account screens, and the update dialog's
 * download. Each test starts from TestSupport.startApp. Asynchronous results are polled with
 * TestSupport.await. Tests that build a home activity keep its controller in mHome, and tearDown
 * destroys it.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.service.DownloadService;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.MoreActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * JUnit makes a new instance for every test, so this is null unless the running test built a
	 * home activity.
	 */
	private ActivityController<HomeActivity> mHome;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	@After
	public void tearDown()
	{
		// Only tests that built a home activity set the field; the others leave it null and skip
		// the destroy.
		if (mHome != null)
		{
			// Destroying runs the activity to the end of its lifecycle, so it does not outlive the
			// test that built it.
			mHome.destroy();
		}
	}

	/** Logs in as a person would and builds the screen the login starts. */
	static Intent loginToHome(String user) throws Exception
	{
		// The intent is the one the login screen started; checking its target makes each test
		// build home exactly from what login produced.
		Intent next = TestSupport.logIn(user);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The tab screen shown inside the home activity, above its bar with this tab checked. */
	private Activity assertTab(Class<? extends Activity> cls, int tabId)
	{
		// Fails on the first check that doesn't hold and returns the tab so callers can compare
		// instances later.
		HomeActivity home = mHome.get();
		Activity tab = TestSupport.currentTab(home);
		assertEquals(cls, tab.getClass());
		assertFalse(tab.isFinishing());
		// The tab's decor view must be the first child of fl_content, showing that the tab is
		// embedded in the home window rather than started as a separate screen.
		assertSame(tab.getWindow().getDecorView(), ((ViewGroup) home.findViewById(R.id.fl_content)).getChildAt(0));
		assertTrue(((RadioButton) home.findViewById(tabId)).isChecked());
		// rb_more being shown on every tab confirms that the bar stays visible under the tab's
		// content.
		assertTrue(home.findViewById(R.id.rb_more).isShown());
		return tab;
	}

	@Test
	public void eachTabShowsItsScreenAboveTheBarAndKeepsIt() throws Exception
	{
		// setup() runs create, start and resume, so the first tab is already in place when the
		// assertion runs.
		mHome = Robolectric.buildActivity(HomeActivity.class, loginToHome("teacher1")).setup();
		assertTab(HomePageActivity.class, R.id.rb_home_page);

		TestSupport.click(mHome.get(), R.id.rb_message);
		Activity messages = assertTab(MessageActivity.class, R.id.rb_message);
		TestSupport.click(mHome.get(), R.id.rb_address_book);
		assertTab(AddressBookActivity.class, R.id.rb_address_book);
		TestSupport.click(mHome.get(), R.id.rb_more);
		assertTab(MoreActivity.class, R.id.rb_more);
		TestSupport.click(mHome.get(), R.id.rb_message);
		// Getting the same instance back after visiting two other tabs proves that tabs are kept,
		// not recreated.
		assertSame(messages, assertTab(MessageActivity.class, R.id.rb_message));
		TestSupport.click(mHome.get(), R.id.rb_home_page);
		assertTab(HomePageActivity.class, R.id.rb_home_page);
	}

	@Test
	public void newMessageIsNotifiedAndTheMessagesTabShowsItWhereBackLeavesTheApp() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		mHome = Robolectric.buildActivity(HomeActivity.class, loginToHome("teacher1")).setup();
		// Robolectric only records the service start the home activity made, so the test builds
		// MessageService from that intent and creates it itself.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create();
		try
		{
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Polls until the notification manager holds a notification with id 1.
			TestSupport.await(() -> shadowOf(notifications).getNotification(1) != null);

			TestSupport.click(mHome.get(), R.id.rb_message);
			Activity messages = assertTab(MessageActivity.class, R.id.rb_message);

			// The office's row shows when its seeded message was sent (2024-09-01 08:00:00).
			ListView list = messages.findViewById(R.id.lv_message);
			// A one-element array lets the lambda store the matching row, since captured locals
			// must be effectively final.
			View[] office = new View[1];
			TestSupport.await(() -> {
				// The adapter fills asynchronously, so the whole scan is retried on each poll and
				// stops at the first row whose name matches.
				for (int i = 0; i < list.getAdapter().getCount() && office[0] == null; i++)
				{
					View row = list.getAdapter().getView(i, null, list);
					// Rows are inflated fresh with no convert view; a non-matching row leaves the
					// slot null so the loop keeps going.
					office[0] = "学校办公室".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()) ? row : null;
				}
				return office[0] != null;
			});
			// The time is shown as month-day, two spaces, then hour and minute, with no year or
			// seconds.
			assertEquals("09-01  08:00", ((TextView) office[0].findViewById(R.id.tv_time)).getText().toString());

			mHome.get().onBackPressed();
			Intent next = shadowOf(app).getNextStartedActivity();
			// Back starts an intent with the HOME category and the activity stays unfinished, so
			// the app goes to the background instead of closing.
			assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
			assertFalse(mHome.get().isFinishing());
		}
		finally
		{
			// Destroyed in finally so the service doesn't keep running into later tests when an
			// assertion fails.
			service.destroy();
		}
	}

	@Test
	public void mySchoolCardOpensTheSchoolsServiceAccount() throws Exception
	{
		HomePageActivity homePage = TestSupport.openHomePage("teacher1");
		ListView cards = ((PullToRefreshListView) homePage.findViewById(R.id.ptrl)).getRefreshableView();
		// Header views count in the list, so the cards have arrived only once the count exceeds
		// the header count.
		TestSupport.await(() -> cards.getAdapter().getCount() > cards.getHeaderViewsCount());
		TestSupport.cardTile(homePage, "校园服务", "我的学校").performClick();

		// teacher1 does not follow it: its profile opens.
		Intent sp = TestSupport.awaitStarted(homePage);
		assertEquals(SPDetailsActivity.class.getName(), sp.getComponent().getClassName());
		// The profile screen gets the account as a serialized SpEntity under extra_sp; its name
		// identifies the school.
		assertEquals("测试实验小学", ((SpEntity) sp.getSerializableExtra("extra_sp")).getName());
	}

	@Test
	public void mySchoolShortcutOpensTheFollowedAccountsHomePage() throws Exception
	{
		// Without this the splash would take the first-start route to the intro pages instead of
		// going home.
		ShareManager.setFirstStart(RuntimeEnvironment.getApplication(), false);
		// Logging in first leaves the saved account that lets the splash skip the login screen.
		TestSupport.logIn("parent1");
		// The shortcut's Intent, as NormalUtil.createDeskShortCutByParameter makes it.
		Intent shortcut = new Intent(Constants.APP_SKIP_MY_SCHOOL).setPackage("com.renrarix.xxt").addCategory(Intent.CATEGORY_DEFAULT);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get();
		Intent[] next = new Intent[1];
		TestSupport.await(() -> {
			// Each poll advances the main looper clock by 500 ms, so the splash's delayed start
			// eventually runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The assignment inside the condition keeps the started intent for the assertions
			// below.
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

		mHome = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
		// The home activity reads the shortcut's action from its intent and starts the followed
		// account's home page.
		assertEquals(SPHomeActivity.class.getName(), TestSupport.awaitStarted(mHome.get()).getComponent().getClassName());
	}

	@Test
	public void versionCheckAfterLoginGivesTheUpdateDialogsDownload() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		HomePageActivity homePage = TestSupport.openHomePage("teacher1");
		// Expected download address: the host address from the xxt.host.address system property
		// with the apk path appended.
		String url = System.getProperty("xxt.host.address") + "DownloadApp/app-release.apk";
		// Waits until the version check run after login has stored that address.
		TestSupport.await(() -> url.equals(ShareManager.getDownloadAppUrl(app)));

		// 消息 (app 15) has no screen in this version: the update dialog.
		TestSupport.tile(homePage.findViewById(R.id.ll_apps), "消息").performClick();
		// The confirm button of the most recent alert dialog, which is the update prompt.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// The last recorded service start is the one the confirm button just made.
		Intent download = started.get(started.size() - 1);
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(url, download.getStringExtra("url"));
	}
}
