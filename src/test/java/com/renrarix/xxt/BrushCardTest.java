/*
 * Checks the card-swipe screen against the stub server's seeded swipes. For each of the three
 * tabs, swipesSince builds the expected rows from the "brushcard" seed, keeping entries timed on
 * or after the tab's first day, newest first. rows reads the rows the tab's list actually shows,
 * and the test compares the two lists. setUp starts the app before each test, so the server and
 * its store are ready when the screen loads.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.application.BrushCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** 刷卡记录 (app 12): the child's card swipes of today, this week and this month. */
@RunWith(RobolectricTestRunner.class)
public class BrushCardTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/** The stored swipes from this day on, newest first, as the rows show them. */
	private static List<String> swipesSince(LocalDate from) throws Exception
	{
		JSONArray swipes = ((JSONObject) TestSupport.getServer().getStore().getSeed("brushcard")).getJSONArray("swipes");
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < swipes.length(); i++)
		{
			JSONObject swipe = swipes.getJSONObject(i);
			// The comparison is on text, which works because a BrushTime that starts with the same
			// yyyy-MM-dd as from.toString() has that string as a prefix and so compares greater or
			// equal; earlier days compare less.
			if (swipe.getString("BrushTime").compareTo(from.toString()) >= 0)
			{
				rows.add(swipe.getString("BrushTime") + " " + swipe.getString("DevName") + " " + swipe.getString("CardNumber"));
			}
		}
		// A reverse text comparison puts the latest time first, which is the order the rows are
		// expected to be shown in.
		rows.sort((a, b) -> b.compareTo(a));
		return rows;
	}

	/** The rows of the tab's list once they arrived (the tabs lie in rl_all in their order). */
	private static List<String> rows(BrushCardActivity brushCard, int tab) throws Exception
	{
		// The tab constant is used as a child index in rl_all. Child 1 of the page is taken as the
		// list, and child 0 as the view whose visibility can end the wait.
		ViewGroup page = (ViewGroup) ((ViewGroup) brushCard.findViewById(R.id.rl_all)).getChildAt(tab);
		ListView lv = (ListView) page.getChildAt(1);
		// The wait ends when rows have arrived or when child 0 becomes visible, so a tab with no
		// swipes does not wait forever.
		TestSupport.await(() -> lv.getAdapter().getCount() > 0 || page.getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.getVisibility());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			// Building each row through the adapter with a null convertView reads every row, not
			// only those laid out on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.tv_time) + " " + text(row, R.id.tv_dev_name) + " " + text(row, R.id.tv_card_number));
		}
		return rows;
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void swipesOfTodayTheWeekAndTheMonth() throws Exception
	{
		BrushCardActivity brushCard = Robolectric.buildActivity(BrushCardActivity.class,
				TestSupport.openApp(TestSupport.openHomePage("parent1"), "刷卡记录")).setup().get();
		LocalDate today = LocalDate.now();
		List<String> todays = rows(brushCard, BrushCardActivity.TODAY);
		// Today's list must not be empty, so the equality below cannot pass with two empty lists.
		assertTrue(todays.size() > 0);
		assertEquals(swipesSince(today), todays);

		((RadioButton) brushCard.findViewById(R.id.rb_week)).setChecked(true);
		// today.with(MONDAY) moves back to the Monday of the current week. For example, a
		// Wednesday goes back two days.
		assertEquals(swipesSince(today.with(DayOfWeek.MONDAY)), rows(brushCard, BrushCardActivity.WEEK));

		((RadioButton) brushCard.findViewById(R.id.rb_month)).setChecked(true);
		assertEquals(swipesSince(today.withDayOfMonth(1)), rows(brushCard, BrushCardActivity.MONTH));
	}
}
