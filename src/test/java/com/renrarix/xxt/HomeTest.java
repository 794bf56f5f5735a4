package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private ActivityController<HomeActivity> mHome;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	@After
	public void tearDown()
	{
		if (mHome != null)
		{
			mHome.destroy();
		}
	}

	/** Logs in as a person would and builds the screen the login starts. */
	static Intent loginToHome(String user) throws Exception
	{
		Intent next = TestSupport.logIn(user);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The tab screen the home activity starts, built as the system would show it. */
	private Activity showTab(Class<? extends Activity> cls) throws Exception
	{
		Intent intent = TestSupport.awaitStarted(mHome.get());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity tab = Robolectric.buildActivity(cls, intent).setup().get();
		assertFalse(tab.isFinishing());
		return tab;
	}

	@Test
	public void homeOpensTheHomePageAndEachTabShowsItsScreen() throws Exception
	{
		mHome = Robolectric.buildActivity(HomeActivity.class, loginToHome("teacher1")).setup();
		showTab(HomePageActivity.class);

		TestSupport.click(mHome.get(), R.id.rb_message);
		showTab(MessageActivity.class);
		TestSupport.click(mHome.get(), R.id.rb_address_book);
		showTab(AddressBookActivity.class);
		TestSupport.click(mHome.get(), R.id.rb_more);
		showTab(MoreActivity.class);
		TestSupport.click(mHome.get(), R.id.rb_home_page);
		showTab(HomePageActivity.class);
	}
}
