package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.account.ActivateUser_1;
import com.renrarix.xxt.ui.activity.account.ActivateUser_2;
import com.renrarix.xxt.ui.activity.account.ActivateUser_3;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.account.SchoolCodeActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.Store;

/** Account area: activation, school search, login pages and check code, profile, accounts, more, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShareManager.setPrivacyStart(mLogin, false);
		((CheckBox) mLogin.findViewById(R.id.cb_check)).setChecked(true);
	}

	private static Store store()
	{
		return TestSupport.getServer().getStore();
	}

	/** The last SMS the stub sent to this phone. */
	private static String sms(String phone)
	{
		return AccountRoutes.of(TestSupport.getServer()).getSms(phone);
	}

	/** The check code in the last SMS to this phone. */
	private static String code(String phone)
	{
		return sms(phone).replaceAll("\\D", "");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Clicks the row of a list (header and footer rows included) that shows this text, or the
	 * button in it that does.
	 */
	private static void clickRow(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			View hit = find(row, text);
			if (hit != null)
			{
				(hit.isClickable() ? hit : row).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View hit = find(((ViewGroup) view).getChildAt(i), text);
			if (hit != null)
			{
				return hit;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the next dialog it brings (not a loading view). */
	private static AlertDialog clickForDialog(View view) throws InterruptedException
	{
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void awaitToast(String text) throws InterruptedException
	{
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Fills the login form and clicks login: the dialog it brings, if any. */
	private AlertDialog login(String school, String user, String password) throws InterruptedException
	{
		TestSupport.type(mLogin, R.id.et_school_code, school);
		TestSupport.type(mLogin, R.id.et_username, user);
		TestSupport.type(mLogin, R.id.et_passcode, password);
		return clickForDialog(mLogin.findViewById(R.id.ib_login));
	}

	@Test
	public void activationRegistersAStudentAndFillsTheSchoolCode() throws Exception
	{
		TestSupport.click(mLogin, R.id.btn_activate);
		ActivateUser_1 first = open(ActivateUser_1.class, TestSupport.awaitStarted(mLogin));
		TestSupport.type(first, R.id.edt_phone, "13800000002");
		clickForDialog(first.findViewById(R.id.btn_code));
		TestSupport.type(first, R.id.edt_code, code("13800000002"));
		TestSupport.click(first, R.id.btn_next);
		ActivateUser_2 second = open(ActivateUser_2.class, TestSupport.awaitStarted(first));

		ListView students = second.findViewById(R.id.lv_student);
		clickRow(students, "李小红");
		clickRow(students, "下一步");
		ActivateUser_3 third = open(ActivateUser_3.class, shadowOf(second).getNextStartedActivity());
		TestSupport.type(third, R.id.et_name, "xiaohong");
		TestSupport.type(third, R.id.et_password, "abc12345");
		TestSupport.type(third, R.id.et_password_again, "abc12345");
		clickForDialog(third.findViewById(R.id.btn_complete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TestSupport.await(() -> first.isFinishing() && second.isFinishing() && third.isFinishing());
		assertEquals("10001", text(mLogin, R.id.et_school_code));
		TestSupport.type(mLogin, R.id.et_username, "xiaohong");
		TestSupport.type(mLogin, R.id.et_passcode, "abc12345");
		TestSupport.click(mLogin, R.id.ib_login);
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(mLogin).getComponent().getClassName());
	}

	@Test
	public void registeredStudentGetsItsPasswordBySms() throws Exception
	{
		TestSupport.click(mLogin, R.id.btn_activate);
		ActivateUser_1 first = open(ActivateUser_1.class, TestSupport.awaitStarted(mLogin));
		TestSupport.type(first, R.id.edt_phone, "13800000002");
		clickForDialog(first.findViewById(R.id.btn_code));
		TestSupport.type(first, R.id.edt_code, code("13800000002"));
		TestSupport.click(first, R.id.btn_next);
		ActivateUser_2 second = open(ActivateUser_2.class, TestSupport.awaitStarted(first));
		ListView students = second.findViewById(R.id.lv_student);
		clickRow(students, "李小明");
		View next = ((ViewGroup) students.getAdapter().getView(students.getAdapter().getCount() - 1, null, students)).findViewById(R.id.btn_next);
		clickForDialog(next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals("用户名student1，密码123456", sms("13800000002"));
		TestSupport.await(() -> first.isFinishing() && second.isFinishing());
	}

	@Test
	public void schoolSearchFillsTheSchoolCode() throws Exception
	{
		TestSupport.click(mLogin, R.id.btn_school_code_search);
		Intent intent = TestSupport.awaitStarted(mLogin);
		SchoolCodeActivity search = open(SchoolCodeActivity.class, intent);
		TestSupport.type(search, R.id.et_search, "实验");
		TestSupport.click(search, R.id.btn_search);
		ListView list = search.findViewById(R.id.lv);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		clickRow(list, "示例实验学校");
		TestSupport.click(search, R.id.btn_selected);

		shadowOf(mLogin).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("00001", text(mLogin, R.id.et_school_code));
	}

	@Test
	public void loginPagesOpenInTheWebScreen() throws Exception
	{
		int[] ids = {R.id.btn_help, R.id.tv_register, R.id.tv_server, R.id.tv_privacy};
		String[] titles = {mLogin.getString(R.string.login_help), mLogin.getString(R.string.login_register_title), "服务条款", "隐私协议"};
		for (int i = 0; i < ids.length; i++)
		{
			TestSupport.click(mLogin, ids[i]);
			WebActivity web = open(WebActivity.class, TestSupport.awaitStarted(mLogin));
			assertEquals(titles[i], text(web, R.id.tv_title));
		}
	}

	@Test
	public void loginFinishesWithAnSmsCheckCode() throws Exception
	{
		AlertDialog dialog = login("00001", "sample_user", "123456");
		EditText phone = dialog.getWindow().findViewById(R.id.et_phone);
		assertEquals("13900000002", phone.getText().toString());
		dialog.getWindow().findViewById(R.id.btn_code).performClick();
		awaitToast(mLogin.getString(R.string.activate_code_successed));

		// A wrong code fails with the server's reason; the dialog comes back on the next try.
		((EditText) dialog.getWindow().findViewById(R.id.et_code)).setText("12345");
		dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
		awaitToast("验证码错误");
		AlertDialog again = clickForDialog(mLogin.findViewById(R.id.ib_login));
		((EditText) again.getWindow().findViewById(R.id.et_code)).setText(code("13900000002"));
		again.getWindow().findViewById(R.id.btn_confirm).performClick();
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(mLogin).getComponent().getClassName());
	}
}
