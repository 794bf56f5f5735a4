package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPListActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest
{
	private final List<ActivityController<?>>	mScreens	= new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> screen : mScreens)
		{
			screen.destroy();
		}
		mScreens.clear();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		mScreens.add(screen);
		return screen.get();
	}

	/** The names a list of service accounts shows, top to bottom. */
	private static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
		{
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void otherSchoolsListsTheFollowedAndACategorysAccounts() throws Exception
	{
		SPListActivity list = open(SPListActivity.class, TestSupport.openApp(TestSupport.openHomePage("parent1"), "其他学校"));
		ListView accounts = ((PullToRefreshListView) list.findViewById(R.id.ptrl)).getRefreshableView();
		ListView categories = list.findViewById(R.id.lv_sp_item_type);
		TestSupport.await(() -> names(accounts).size() > 0 && names(categories).size() > 0);
		assertEquals("[测试实验小学]", names(accounts).toString());
		assertEquals("[小学, 中学]", names(categories).toString());
	}
}
