package com.renrarix.xxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.TCPManager;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.downloads.image.ImageManager;
import com.renrarix.xxt.util.network.http.HttpManager;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once for the test run and waits for the app's HTTP round trips. */
public final class TestSupport
{
	private static StubServer sServer;

	private TestSupport()
	{
	}

	/**
	 * A fresh app against the stub server. The app reads its first server from xxt.host.address
	 * (Constants.HOST_ADDRESS). The app's singletons outlive Robolectric's reset of the application
	 * between tests, holding the old one's context and receivers, so they are dropped.
	 */
	public static synchronized void startApp() throws Exception
	{
		GlobalManager.destory();
		// The TCP link of an earlier test would stay bound to the stub server.
		if (TCPManager.peekInstance() != null)
		{
			TCPManager.peekInstance().onDestory();
		}
		ReflectionHelpers.setStaticField(HttpManager.class, "mHttpManager", null);
		// An earlier test's download still running would report into this test, to the old
		// managers' receivers: their threads are let finish what they do.
		Object images = ReflectionHelpers.getStaticField(ImageManager.class, "mImageManager");
		awaitIdle(ReflectionHelpers.getStaticField(FileDownloadManager.class, "mFileDownloadManager"), "mFileNetworkTask");
		awaitIdle(images, "mDecodeTask", "mDecodeDownloadedTask");
		// What they reported after the earlier test's end waits on the main looper: it reaches the
		// old managers now, and a decode it hands on ends, before the managers are let go.
		shadowOf(Looper.getMainLooper()).idle();
		awaitIdle(images, "mDecodeDownloadedTask");
		ReflectionHelpers.setStaticField(FileDownloadManager.class, "mFileDownloadManager", null);
		ReflectionHelpers.setStaticField(ImageManager.class, "mImageManager", null);
		ReflectionHelpers.setStaticField(TCPManager.class, "mTCPManager", null);
		// A message fetch of an earlier test's service may never have come back.
		MessageService.mMsgRequesting = false;
		// A tap of an earlier test less than a second ago would count as a double tap.
		ReflectionHelpers.setStaticField(NormalUtil.class, "mLastClickId", 0);
		// A thread of an earlier test that reached the app's database after Robolectric's reset,
		// before this test's application was made, left a content provider with no context.
		((Map<?, ContentProvider>) ReflectionHelpers.getStaticField(ShadowContentResolver.class, "providers")).values()
				.removeIf(provider -> provider.getContext() == null);
		// FileProvider keeps the roots of the first application it served in a static cache.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// A device has its Pictures folder, where saved images go.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
		if (System.getProperty("xxt.host.address") == null)
		{
			sServer = StubServer.start(0);
			System.setProperty("xxt.host.address", sServer.getHostAddress());
		}
	}

	/** Waits (10 s at most) until each worker thread of the manager idles, waiting for its next task. */
	private static void awaitIdle(Object manager, String... fields) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		for (int i = 0; manager != null && i < fields.length; i++)
		{
			Thread thread = ReflectionHelpers.getField(manager, fields[i]);
			while (thread.isAlive() && thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
		}
	}

	/** The stub server the app talks to (its Store holds the seed data). */
	public static StubServer getServer()
	{
		return sServer;
	}

	/** Runs the main looper until the condition holds: HTTP results come back as broadcasts. */
	public static void await(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The app's broadcasts of one BroadcastManager type from now on, as its own receivers get them: on the main looper,
	 * which await runs. Shadow's list of sent broadcasts is written by the app's threads while a test reads it.
	 */
	public static List<Intent> receive(int type)
	{
		List<Intent> received = new ArrayList<>();
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, new IntentFilter(BroadcastManager.getFullAction(app, type)), Context.RECEIVER_NOT_EXPORTED);
		return received;
	}

	/** Waits for the next activity that the given one starts. */
	public static Intent awaitStarted(Activity activity) throws InterruptedException
	{
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in at school 10001 through the login screen; returns the Intent of the screen it opens. */
	public static Intent logIn(String user) throws InterruptedException
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShareManager.setPrivacyStart(login, false);
		((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
		type(login, R.id.et_school_code, "10001");
		type(login, R.id.et_username, user);
		type(login, R.id.et_passcode, "123456");
		click(login, R.id.ib_login);
		return awaitStarted(login);
	}

	/**
	 * Logs in and returns the home page that HomeActivity shows (its cards and banner may still be
	 * loading).
	 */
	public static HomePageActivity openHomePage(String user) throws Exception
	{
		return (HomePageActivity) currentTab(Robolectric.buildActivity(HomeActivity.class, logIn(user)).setup().get());
	}

	/** The tab screen that HomeActivity shows inside itself. */
	public static Activity currentTab(HomeActivity home)
	{
		LocalActivityManager tabs = ReflectionHelpers.getField(home, "mLocalActivityManager");
		return tabs.getCurrentActivity();
	}

	/**
	 * Taps the home page's app tile of this name (as the seed's SchoolFunction names it) and
	 * returns the Intent of the screen it starts.
	 */
	public static Intent openApp(HomePageActivity homePage, String name) throws InterruptedException
	{
		tile(homePage.findViewById(R.id.ll_apps), name).performClick();
		return awaitStarted(homePage);
	}

	/** The tile of this name in a grid of rows of tiles (tv_app or tv_name). */
	public static View tile(ViewGroup rows, String name)
	{
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
			{
				View tile = row.getChildAt(j);
				TextView text = tile.findViewById(R.id.tv_app) != null ? tile.findViewById(R.id.tv_app) : tile.findViewById(R.id.tv_name);
				if (name.equals(text.getText().toString()))
				{
					return tile;
				}
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** The tile of this name in the home page's card of this title (its list of card functions). */
	public static View cardTile(HomePageActivity homePage, String title, String name)
	{
		ListView list = ((PullToRefreshListView) homePage.findViewById(R.id.ptrl)).getRefreshableView();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
		{
			View card = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) card.findViewById(R.id.tv_title)).getText().toString()))
			{
				return tile(card.findViewById(R.id.ll_functions), name);
			}
		}
		throw new AssertionError("no card " + title);
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id)
	{
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** The screens and the message service that one test opens; close() destroys them all. */
	public static final class Screens
	{
		private final List<ActivityController<?>>	mScreens	= new ArrayList<ActivityController<?>>();
		private ServiceController<MessageService>	mService;

		/** Builds the screen the Intent starts. */
		public <T extends Activity> T open(Class<T> cls, Intent intent)
		{
			ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
			mScreens.add(screen);
			return screen.get();
		}

		/** Runs the message service that the app has started (home starts it after login). */
		public void startMessageService()
		{
			Intent intent;
			while (!MessageService.class.getName().equals((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()))
			{
			}
			mService = Robolectric.buildService(MessageService.class, intent).create();
		}

		/** Closes the screens opened so far: rows of a list are laid out for the account logged in. */
		public void close()
		{
			if (mService != null)
			{
				mService.destroy();
				mService = null;
			}
			for (ActivityController<?> screen : mScreens)
			{
				screen.destroy();
			}
			mScreens.clear();
		}
	}
}
