/*
 * Covers the teacher's clock-in screen, the monthly attendance statistics and history, and
 * scheduled messages. Each test opens an app by name from the teacher1 home page. Positions are
 * made with proxy TencentLocation objects and fed straight to ClockActivity.onLocationChanged, and
 * date, time and confirm dialogs are driven through Robolectric shadows. Helpers from
 * AddressBookTest follow started screens, read list rows and wait for toasts. pickClass returns
 * the address book's result to the create screen by hand, and pickDateTime sets the send time.
 */
package com.renrarix.xxt;

import static com.renrarix.xxt.AddressBookTest.awaitRows;
import static com.renrarix.xxt.AddressBookTest.awaitToast;
import static com.renrarix.xxt.AddressBookTest.next;
import static com.renrarix.xxt.AddressBookTest.row;
import static com.renrarix.xxt.AddressBookTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.application.register.AttendStatisticsActivity;
import com.renrarix.xxt.ui.activity.application.register.ClockActivity;
import com.renrarix.xxt.ui.activity.application.register.ClockHistoryActivity;
import com.renrarix.xxt.ui.activity.application.timing.CreateTimingActivity;
import com.renrarix.xxt.ui.activity.application.timing.TimingActivity;
import com.renrarix.xxt.ui.activity.application.timing.TimingHistoryActivity;
import com.tencent.map.geolocation.TencentLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ClockTimingTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		// Fine location is granted up front for the clock-in screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static <T extends Activity> T openApp(String name, Class<T> cls) throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage("teacher1");
		return Robolectric.buildActivity(cls, TestSupport.openApp(home, name)).setup().get();
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	static boolean shown(Activity activity, int id)
	{
		return shown(activity.getWindow().getDecorView(), id);
	}

	static boolean shown(View parent, int id)
	{
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A position as the location SDK hands it to its listener, 20 m accurate. */
	static TencentLocation fix(double latitude, double longitude)
	{
		// Only latitude, longitude and accuracy have real values. Any other method gets a zero or
		// false of its primitive return type, because returning null for a primitive result would
		// fail on unboxing.
		return (TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(), new Class<?>[] { TencentLocation.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "getLatitude":
							return latitude;
						case "getLongitude":
							return longitude;
						case "getAccuracy":
							return 20f;
						default:
							Class<?> type = method.getReturnType();
							return type == float.class ? 0f : type == double.class ? 0d : type == int.class ? 0 : type == long.class ? 0L
									: type == boolean.class ? (Object) false : null;
					}
				});
	}

	@Test
	public void teacherClocksInTwiceNearTheSchoolAfterRelocatingFromAFieldPlaceTheRuleRefuses() throws Exception
	{
		ClockActivity clock = openApp("考勤打卡", ClockActivity.class);
		// The clock button is looked up only after it exists, and the same view is clicked
		// throughout the test.
		TestSupport.await(() -> clock.findViewById(R.id.ll_clock) != null);
		View button = clock.findViewById(R.id.ll_clock);

		// The first position must offer 市图书馆 as the place. Revising it to the popup's second row,
		// 书香路地铁站, still leaves the clock-in refused as out of range.
		clock.onLocationChanged(fix(23.1252, 113.3402), 0, "");
		TestSupport.await(() -> shown(clock, R.id.tv_revise));
		assertEquals(clock.getString(R.string.register_clocked_add, "市图书馆"), text(clock, R.id.tv_add));
		TestSupport.click(clock, R.id.tv_revise);
		ListView places = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// performItemClick(null, 1, 1) selects the row at position 1 of the popup's list.
		places.performItemClick(null, 1, 1);
		assertEquals(clock.getString(R.string.register_clocked_add, "书香路地铁站"), text(clock, R.id.tv_add));
		button.performClick();
		awaitToast("不在考勤范围内，不能打卡");

		// A null location with error code 1 must bring up the retry view. Tapping it shows the
		// progress bar until the next fix arrives.
		clock.onLocationChanged(null, 1, "network");
		assertTrue(shown(clock, R.id.tv_again));
		TestSupport.click(clock, R.id.tv_again);
		assertTrue(shown(clock, R.id.pb));
		clock.onLocationChanged(fix(23.1066, 113.3246), 0, "");
		TestSupport.await(() -> text(clock, R.id.tv_title).equals(clock.getString(R.string.register_clocked)));
		// The first clock-in shows the afternoon view, and the second shows the full-day view with
		// the option to clock again.
		button.performClick();
		TestSupport.await(() -> shown(clock, R.id.ll_view_pm));
		button.performClick();
		TestSupport.await(() -> shown(clock, R.id.ll_view_all));
		assertTrue(shown(clock, R.id.tv_brush_again));
	}

	@Test
	public void teacherPicksAMonthForStatisticsAndSeesItsRecords() throws Exception
	{
		ClockActivity clock = openApp("考勤打卡", ClockActivity.class);
		TestSupport.click(clock, R.id.tv_history);
		AttendStatisticsActivity statistics = next(clock, AttendStatisticsActivity.class);
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// The month label uses the yyyy-MM form, and the statistics show six groups.
		TestSupport.await(() -> text(statistics, R.id.tv_mouth).equals(month) && ((ViewGroup) statistics.findViewById(R.id.ll)).getChildCount() == 6);

		TestSupport.click(statistics, R.id.tv_mouth);
		ListView months = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// The second row of the month dialog is picked, and the expected values below are that
		// month's seeded records.
		months.getAdapter().getView(1, null, months).performClick();
		ViewGroup groups = statistics.findViewById(R.id.ll);
		TestSupport.await(() -> text(statistics, R.id.tv_mouth).equals("2024-09") && text(groups.getChildAt(3), R.id.tv_count).equals("17次"));
		// The counts are for the six groups in their on-screen order. The first group is 迟到, and
		// its memo formats register_late with "12".
		String[] counts = { "1次", "1次", "1次", "17次", "1次", "0次" };
		for (int i = 0; i < 6; i++)
		{
			assertEquals(counts[i], text(groups.getChildAt(i), R.id.tv_count));
		}
		assertEquals("迟到", text(groups.getChildAt(0), R.id.tv_name));
		assertEquals(clock.getString(R.string.register_late, "12"), text(groups.getChildAt(0), R.id.tv_memo));

		TestSupport.click(statistics, R.id.btn_brush_history);
		ClockHistoryActivity history = next(statistics, ClockHistoryActivity.class);
		ListView records = history.findViewById(R.id.lv);
		TestSupport.await(() -> records.getAdapter().getCount() == 7);
		View newest = records.getAdapter().getView(0, null, records);
		assertEquals("09-05", text(newest, R.id.tv_date));
		assertEquals("17:10:00", text(newest, R.id.tv_time));
	}

	/** Picks the class on the address book's class tab, as the recipients of a scheduled message. */
	static void pickClass(CreateTimingActivity create) throws Exception
	{
		TestSupport.click(create, R.id.rl_choose_user);
		Intent pick = TestSupport.awaitStarted(create);
		assertEquals(AddressBookActivity.TYPE_SELECT_USER, pick.getIntExtra(AddressBookActivity.EXTRA_TYPE, -1));
		AddressBookActivity picker = Robolectric.buildActivity(AddressBookActivity.class, pick).setup().get();
		TestSupport.click(picker, R.id.rb_class);
		// Index 1 is the class tab. Opening its first row grows the list to three rows, and the
		// second row's checkbox picks the class.
		ListView classes = tab(picker, 1);
		awaitRows(classes, 2);
		row(classes, 0).performClick();
		awaitRows(classes, 3);
		row(classes, 1).findViewById(R.id.ib_check).performClick();
		TestSupport.click(picker, R.id.btn_complete);
		// The picker and the create screen were built separately, so the picker's result is
		// delivered to the create screen explicitly.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** Sets the date (days from today) and time with the screen's pickers. */
	static void pickDateTime(CreateTimingActivity create, int days, int hour, int minute) throws Exception
	{
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month and year, so negative or month-end offsets still give a
		// real day.
		day.add(Calendar.DAY_OF_MONTH, days);
		TestSupport.click(create, R.id.rl_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Calendar.MONTH is zero-based, so index 2 is shown as 3, and no zero padding is added;
		// the screen's tv_date is expected in exactly this form.
		String picked = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
		TestSupport.await(() -> text(create, R.id.tv_date).equals(picked));
		TestSupport.click(create, R.id.rl_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> !text(create, R.id.tv_time).isEmpty());
	}

	/** The position of the row showing this content, or -1. */
	static int position(ListView list, String content)
	{
		// The adapter count includes footer views, such as a loading row, so these are left out of
		// the search.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
		{
			if (text(row(list, i), R.id.tv_content).equals(content))
			{
				return i;
			}
		}
		return -1;
	}

	/** Long-presses the row on screen and confirms its delete. */
	static void delete(ListView list, int position) throws Exception
	{
		// Only rows on screen exist as child views. The list is scrolled until the target is the
		// first visible row, and then child 0 is long-pressed.
		list.setSelection(position);
		TestSupport.await(() -> list.getFirstVisiblePosition() == position && list.getChildCount() > 0);
		list.getChildAt(0).performLongClick();
		// Item 0 of the long-press dialog asks to delete, and the positive button of the next
		// dialog confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void teacherSchedulesAMessageForAClassPreviewsAndDeletesIt() throws Exception
	{
		TimingActivity timing = openApp("定时信", TimingActivity.class);
		ListView pending = timing.findViewById(R.id.lv);
		TestSupport.await(() -> pending.getAdapter() != null && pending.getAdapter().getCount() > 0);
		TestSupport.click(timing, R.id.btn_create);
		CreateTimingActivity create = next(timing, CreateTimingActivity.class);
		TestSupport.type(create, R.id.et_content, "明天带上运动鞋。");
		pickClass(create);
		pickDateTime(create, 1, 8, 5);
		TestSupport.click(create, R.id.btn_complete);
		TestSupport.await(create::isFinishing);

		TestSupport.await(() -> position(pending, "明天带上运动鞋。") >= 0);
		View row = row(pending, position(pending, "明天带上运动鞋。"));
		assertEquals("一年级(1)班", text(row, R.id.tv_name));
		row.performClick();
		CreateTimingActivity preview = next(timing, CreateTimingActivity.class);
		assertEquals("明天带上运动鞋。", text(preview, R.id.et_content));
		assertFalse(preview.findViewById(R.id.et_content).isEnabled());
		// The preview shows a read-only text, and its date-time ends in the chosen 08:05.
		assertTrue(text(preview, R.id.tv_date_time).endsWith(" 08:05"));

		delete(pending, position(pending, "明天带上运动鞋。"));
		awaitToast(timing.getString(R.string.timing_delete_success));
		assertEquals(-1, position(pending, "明天带上运动鞋。"));
	}

	@Test
	public void teacherPagesThroughTheSentHistoryAndDeletesOne() throws Exception
	{
		TimingActivity timing = openApp("定时信", TimingActivity.class);
		TestSupport.click(timing, R.id.btn_history);
		TimingHistoryActivity history = next(timing, TimingHistoryActivity.class);
		ListView sent = history.findViewById(R.id.lv);
		TestSupport.await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 11);
		sent.setSelection(10);
		// Scrolling to position 10 ends the paging. The wait holds once the list has 11 entries
		// and no footer, so row 10 is a real record.
		TestSupport.await(() -> sent.getAdapter().getCount() == 11 && sent.getFooterViewsCount() == 0);
		assertEquals("明天上午有升旗仪式，请穿校服。", text(row(sent, 10), R.id.tv_content));

		delete(sent, 0);
		TestSupport.await(() -> sent.getAdapter().getCount() == 10);
		// After the first record is deleted, the next one moves to the top.
		assertEquals("天气转凉，请注意添衣。", text(row(sent, 0), R.id.tv_content));
	}

	@Test
	public void aScheduledMessageWithoutRecipientsOrForAPastTimeIsRefused() throws Exception
	{
		TimingActivity timing = openApp("定时信", TimingActivity.class);
		TestSupport.click(timing, R.id.btn_create);
		CreateTimingActivity create = next(timing, CreateTimingActivity.class);
		TestSupport.type(create, R.id.et_content, "补交作业。");
		// The date is set one day in the past. With no recipients, the recipient error comes
		// first. Once the class is picked, the past time is refused, and the screen stays open.
		pickDateTime(create, -1, 8, 0);
		TestSupport.click(create, R.id.btn_complete);
		awaitToast(create.getString(R.string.create_timing_person_err));

		pickClass(create);
		TestSupport.click(create, R.id.btn_complete);
		awaitToast("发送时间已过，请选择以后的时间");
		assertFalse(create.isFinishing());
	}
}
