package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Looper;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.BootPagerActivity;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.ui.activity.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrarix.xxt");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
		final Intent[] next = new Intent[1];
		TestSupport.await(() -> {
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
		ShareManager.setFirstStart(RuntimeEnvironment.getApplication(), false);
		TestSupport.logIn("parent1");
		String token = GlobalManager.getToken(RuntimeEnvironment.getApplication());

		Intent next = launch();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertNotEquals(token, GlobalManager.getToken(RuntimeEnvironment.getApplication()));
	}
}
