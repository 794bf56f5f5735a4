/*
 * Drives the login screen under Robolectric against the shared stub server. Each test types a
 * school code, user name and password, taps login, and checks either the screen that starts next
 * or the toast that is shown. setUp clears the privacy gate before any test runs, so a tap always
 * reaches validation. The login helper covers the success path, which ends in a new screen; the
 * failure tests repeat its steps inline because they wait for a toast instead.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;

import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.util.normal.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	/**
	 * The screen is built fresh in setUp, and every helper and assertion reads views, toasts and
	 * preferences through it.
	 */
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The privacy dialog is agreed once; the box below the form must be ticked too.
		ShareManager.setPrivacyStart(mLogin, false);
		((CheckBox) mLogin.findViewById(R.id.cb_check)).setChecked(true);
	}

	/**
	 * Returns the Intent of the screen the activity starts after the tap, so callers can check
	 * where a given account is routed.
	 */
	private Intent login(String schoolCode, String user, String password) throws Exception
	{
		TestSupport.type(mLogin, R.id.et_school_code, schoolCode);
		TestSupport.type(mLogin, R.id.et_username, user);
		TestSupport.type(mLogin, R.id.et_passcode, password);
		TestSupport.click(mLogin, R.id.ib_login);
		return TestSupport.awaitStarted(mLogin);
	}

	@Test
	public void teacherLogsInAndGoesHome() throws Exception
	{
		Intent next = login("10001", "teacher1", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// A successful login leaves a non-empty token in the global state.
		assertFalse(StringUtil.isEmpty(GlobalManager.getToken(mLogin)));
		// After one successful login, exactly one account is stored.
		assertEquals(1, HHAccountSet.getAccounts(mLogin).size());
	}

	@Test
	public void guardLogsInToGuardHome() throws Exception
	{
		Intent next = login("10001", "guard1", "123456");
		// This uses the same school and password as the teacher test but another user, so the home
		// that opens depends on the account.
		assertEquals(GuardHomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerReason() throws Exception
	{
		TestSupport.type(mLogin, R.id.et_school_code, "10001");
		TestSupport.type(mLogin, R.id.et_username, "teacher1");
		TestSupport.type(mLogin, R.id.et_passcode, "654321");
		TestSupport.click(mLogin, R.id.ib_login);
		// The toast only appears once the server has answered, so the test waits for it instead of
		// reading it at once.
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the stored token as the empty string.
		assertEquals("", GlobalManager.getToken(mLogin));
	}

	@Test
	public void emptyFieldsAreCheckedBeforeAnyRequest() throws Exception
	{
		// Each click below is read back at once with no wait, which only works if these checks
		// show their toast before any request is made.
		TestSupport.click(mLogin, R.id.ib_login);
		assertEquals(mLogin.getString(R.string.login_school_code_empty), ShadowToast.getTextOfLatestToast());
		// A four-digit school code is rejected as malformed, while the five-digit code that
		// follows passes.
		TestSupport.type(mLogin, R.id.et_school_code, "1000");
		TestSupport.click(mLogin, R.id.ib_login);
		assertEquals(mLogin.getString(R.string.login_school_code_error), ShadowToast.getTextOfLatestToast());
		TestSupport.type(mLogin, R.id.et_school_code, "10001");
		TestSupport.click(mLogin, R.id.ib_login);
		assertEquals(mLogin.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
		TestSupport.type(mLogin, R.id.et_username, "teacher1");
		// A five-character password still gets the passcode message, so that check covers the
		// password's length, not only whether it is empty.
		TestSupport.type(mLogin, R.id.et_passcode, "12345");
		TestSupport.click(mLogin, R.id.ib_login);
		assertEquals(mLogin.getString(R.string.login_passcode_empty), ShadowToast.getTextOfLatestToast());
	}
}
