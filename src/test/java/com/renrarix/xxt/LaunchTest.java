/*
 * Robolectric tests of app start-up: the launcher intent builds the splash screen, and the screen
 * it starts next depends on the saved state. A first start leads to the intro pages and then
 * login, later starts lead to login, and a saved login leads home with a renewed token. The splash
 * image newer on the server is downloaded once and not on the next start. launch() advances the
 * main looper in 500 ms steps until the splash starts something and returns that intent.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renrarix.xxt.http.response.NeedLoadImageResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.BootPagerActivity;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	private Intent launch() throws Exception
	{
		// The package manager's launch intent, as the launcher sends it.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrarix.xxt");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
		// A one-element array lets the lambda keep the started intent.
		final Intent[] next = new Intent[1];
		TestSupport.await(() -> {
			// Each poll moves the main looper clock by 500 ms so the splash's delayed work can
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	@Test
	public void firstStartShowsIntroPagesThenLogin() throws Exception
	{
		Intent next = launch();
		assertEquals(BootPagerActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<BootPagerActivity> boot = Robolectric.buildActivity(BootPagerActivity.class, next).setup();
		androidx.viewpager.widget.ViewPager pager = boot.get().findViewById(R.id.vp);
		// Moves to the last intro page before skipping; idle() lets the page change finish.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		boot.get().findViewById(R.id.btn_skip).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(boot.get()).getNextStartedActivity().getComponent().getClassName());

		// Later starts go straight to the login screen.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void savedTokenIsRenewedAndOpensHome() throws Exception
	{
		// Without this the launch would take the first-start route to the intro pages.
		ShareManager.setFirstStart(RuntimeEnvironment.getApplication(), false);
		TestSupport.logIn("parent1");
		String token = GlobalManager.getToken(RuntimeEnvironment.getApplication());

		Intent next = launch();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// A different token after launch shows the splash renewed the saved one.
		assertNotEquals(token, GlobalManager.getToken(RuntimeEnvironment.getApplication()));
	}

	/** NeedLoadImage answers among the app's HTTP answers. */
	private static long needLoadImageAnswers(List<Intent> answers)
	{
		// Counts the broadcast answers whose EXTRA_OBJECT is a NeedLoadImageResponse.
		return answers.stream().filter(intent -> intent.getSerializableExtra(BroadcastManager.EXTRA_OBJECT) instanceof NeedLoadImageResponse).count();
	}

	@Test
	public void splashImageNewerOnTheServerIsFetchedOnce() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShareManager.setFirstStart(app, false);
		TestSupport.logIn("teacher1");
		// Collecting starts before both launches so each launch's answer is counted.
		List<Intent> answers = TestSupport.receive(BroadcastManager.ACTION_HTTP_REQUEST);
		// Created directly rather than from a start intent, and destroyed in finally.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		try
		{
			launch();
			// The file path is computed by ImageTask from the load-image address, the same way the
			// app computes it.
			File image = new File(new ImageTask(ShareManager.getHttpHostAddress(app, HttpRequest.URL_TYPE_GETLOADIMAGE)).getFullPath(app));
			TestSupport.await(() -> image.length() > 0);
			// The saved bytes must equal the stub's loading image for the teacher.
			assertArrayEquals(TestSupport.getServer().getStore().getFile("Images/load_teacher.png").bytes, Files.readAllBytes(image.toPath()));

			// Now the app's image is the newer one: the next start fetches nothing.
			long fetched = ShareManager.getLoadingImageTimestamp(app, 0);
			launch();
			// Waits for the second launch's answer, so the unchanged timestamp below shows that
			// nothing was fetched.
			TestSupport.await(() -> needLoadImageAnswers(answers) == 2);
			assertEquals(fetched, ShareManager.getLoadingImageTimestamp(app, 0));
		}
		finally
		{
			// Destroyed even when an assertion fails, so the service ends with the test.
			service.destroy();
		}
	}
}
