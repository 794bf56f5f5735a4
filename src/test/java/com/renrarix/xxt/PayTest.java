/*
 * Exercises the online pay app as a parent: setUp opens it from the home page tile and waits until
 * the bill list has loaded. Expected rows are computed from the server's "pay" seed: a bill with
 * PayState 0 is due, and any other state belongs in the history. Paying goes through ShadowAliPay,
 * whose static sPaid is set to get a paid answer and whose sOrder records the order string it was
 * given. The detail screen then checks the bill's state with the server, and the success page
 * opens when the bill is found paid.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.http.response.onlinepay.GetPayStateResponse;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayActivity;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayDetailsActivity;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayLogActivity;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePaySuccessActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 在线缴费 (app 13): bills to pay, a bill's detail and paying it, the success page, the history. */
@RunWith(RobolectricTestRunner.class)
public class PayTest
{
	/**
	 * Only set once the due list has at least one row, so each test starts from a loaded list.
	 */
	private OnlinePayActivity	mPay;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		Intent intent = TestSupport.openApp(TestSupport.openHomePage("parent1"), "在线缴费");
		mPay = Robolectric.buildActivity(OnlinePayActivity.class, intent).setup().get();
		ListView lv = mPay.findViewById(R.id.lv);
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The rows of a bill list: title and cost. */
	private static List<String> rows(Activity list)
	{
		// Each row is rendered fresh and reduced to "title cost", the same form the expected lists
		// are built in.
		ListView lv = list.findViewById(R.id.lv);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.tv_content) + " " + text(row, R.id.tv_cost));
		}
		return rows;
	}

	/** The stored bill of this title. */
	private static JSONObject bill(String title) throws Exception
	{
		// The returned object is the seed's own entry, and aBillPaidMeanwhile edits it to change
		// what the server reports.
		JSONArray bills = ((JSONObject) TestSupport.getServer().getStore().getSeed("pay")).getJSONArray("bills");
		for (int i = 0; i < bills.length(); i++)
		{
			if (title.equals(bills.getJSONObject(i).getString("Title")))
			{
				return bills.getJSONObject(i);
			}
		}
		throw new AssertionError("no bill " + title);
	}

	/** Taps the row of this title; returns the detail screen it opens and the Intent. */
	private static OnlinePayDetailsActivity open(Activity list, String title, Intent[] intent) throws Exception
	{
		ListView lv = list.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			if (title.equals(text(row, R.id.tv_content)))
			{
				row.performClick();
				intent[0] = TestSupport.awaitStarted(list);
				return Robolectric.buildActivity(OnlinePayDetailsActivity.class, intent[0]).setup().get();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Pays on the detail screen. */
	private static void pay(OnlinePayDetailsActivity details)
	{
		TestSupport.click(details, R.id.ib_pay);
	}

	@Test
	public void billsToPayAndHistory() throws Exception
	{
		List<String> due = new ArrayList<>();
		List<String> done = new ArrayList<>();
		JSONArray bills = ((JSONObject) TestSupport.getServer().getStore().getSeed("pay")).getJSONArray("bills");
		// The seed is walked from last to first because the screens list bills in reverse seed
		// order: seed [A, B] gives rows [B, A].
		for (int i = bills.length() - 1; i >= 0; i--)
		{
			JSONObject bill = bills.getJSONObject(i);
			int state = bill.getInt("PayState");
			// State 3 shows as refunded and any other non-zero state as paid; a due row shows the
			// amount between "金额：" and "元".
			String paid = state == 3 ? "已退款" : "已支付";
			(state == 0 ? due : done).add(bill.getString("Title") + " " + (state == 0 ? "金额：" + bill.getString("PayAmount") + "元" : paid));
		}
		assertEquals(due, rows(mPay));

		TestSupport.click(mPay, R.id.btn_history);
		OnlinePayLogActivity log = Robolectric.buildActivity(OnlinePayLogActivity.class, TestSupport.awaitStarted(mPay)).setup().get();
		TestSupport.await(() -> ((ListView) log.findViewById(R.id.lv)).getAdapter().getCount() > 0);
		assertEquals(done, rows(log));

		// A refunded bill opens read-only, with its note and no pay button.
		OnlinePayDetailsActivity details = open(log, "校服费", new Intent[1]);
		assertEquals("退款详情", text(details.getWindow().getDecorView(), R.id.title));
		assertEquals("校服尺码不合已退款", text(details.getWindow().getDecorView(), R.id.tv_pay_instruction));
		assertEquals(View.GONE, details.findViewById(R.id.ll_pay).getVisibility());
	}

	@Test
	public void theStandInAnswersUnpaidAndTheBillStays() throws Exception
	{
		OnlinePayDetailsActivity details = open(mPay, "秋游活动费", new Intent[1]);
		assertEquals("金额：60.00元", text(details.getWindow().getDecorView(), R.id.tv_cost));
		assertEquals("秋游活动", text(details.getWindow().getDecorView(), R.id.tv_name));

		// Broadcasts are collected before the tap, so the answer cannot arrive before anyone is
		// listening.
		List<Intent> answers = TestSupport.receive(BroadcastManager.ACTION_HTTP_REQUEST);
		pay(details);
		// The state check's answer comes back; it finds the bill unpaid and nothing opens.
		TestSupport.await(() -> answers.stream()
				.anyMatch(i -> i.getSerializableExtra(BroadcastManager.EXTRA_OBJECT) instanceof GetPayStateResponse));
		// Idling runs any main-thread work posted after the answer, so a screen start would
		// already have been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}

	@Test
	public void aPaidAnswerShowsTheSuccessPageAndTheBillLeaves() throws Exception
	{
		// sPaid makes ShadowAliPay answer with a paid result.
		ShadowAliPay.sPaid = true;
		Intent[] intent = new Intent[1];
		OnlinePayDetailsActivity details = open(mPay, "十月午餐费", intent);
		TestSupport.type(details, R.id.et_pay_instruction, "李小明十月午餐");
		pay(details);

		OnlinePaySuccessActivity success = Robolectric.buildActivity(OnlinePaySuccessActivity.class, TestSupport.awaitStarted(details)).setup().get();
		assertEquals("350.00", text(success.getWindow().getDecorView(), R.id.tv_cost));
		assertEquals("PAY20240920004", text(success.getWindow().getDecorView(), R.id.tv_order));
		// The order Alipay got: the server's settings, the bill, the remark, signed with the key.
		assertTrue(ShadowAliPay.sOrder.startsWith("service=\"mobile.securitypay.pay\"&partner=\"2088000000010001\""));
		// The remark is appended to the body after a full-width bar.
		assertTrue(ShadowAliPay.sOrder.contains("&out_trade_no=\"PAY20240920004\"&subject=\"十月午餐费\"&body=\"｜李小明十月午餐\"&total_fee=\"350.00\""));
		// The signature must be at least 100 characters and is followed by the RSA sign type.
		assertTrue(ShadowAliPay.sOrder.matches(".*&sign=\"[^\"]{100,}\"&sign_type=\"RSA\""));

		assertTrue(details.isFinishing());
		// Relaying the detail screen's result makes the list reload, and the paid bill drops out
		// of it.
		shadowOf(mPay).receiveResult(intent[0], shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertFalse(rows(mPay).toString().contains("十月午餐费"));
	}

	@Test
	public void aBillPaidMeanwhileShowsTheSuccessPage() throws Exception
	{
		OnlinePayDetailsActivity details = open(mPay, "学生意外保险费", new Intent[1]);
		// Paid from another phone while this one shows it: the stand-in answers unpaid, and the
		// state check finds the bill paid.
		bill("学生意外保险费").put("PayState", 1);
		pay(details);

		OnlinePaySuccessActivity success = Robolectric.buildActivity(OnlinePaySuccessActivity.class, TestSupport.awaitStarted(details)).setup().get();
		assertEquals("PAY20240925005", text(success.getWindow().getDecorView(), R.id.tv_order));
	}
}
