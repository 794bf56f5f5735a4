package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	@Test
	public void explore() throws Exception
	{
		Intent intent = TestSupport.openApp(TestSupport.openHomePage("parent1"), "在线缴费");
		OnlinePayActivity pay = Robolectric.buildActivity(OnlinePayActivity.class, intent).setup().get();
		ListView lv = pay.findViewById(R.id.lv);
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
		System.out.println("ROWS " + lv.getAdapter().getCount());
	}
}
