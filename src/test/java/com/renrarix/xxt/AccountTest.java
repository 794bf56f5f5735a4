/*
 * Robolectric tests that drive the app's account screens against a stub server, reached through
 * TestSupport, whose Store and AccountRoutes keep accounts, media, sent SMS texts and feedback. A
 * test builds a screen, types and clicks into it, and then takes the Intent the screen started
 * through TestSupport.awaitStarted. It passes that Intent to open, which asserts the target class
 * and builds the next screen. Results are checked in views, toasts, ShareManager or GlobalManager
 * values, and the stub's records. The shared state is the static sScreens list, which setUp
 * empties, and mLogin, which startLogin sets. Helpers that read mLogin therefore need startLogin
 * to have run first.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.MoreActivity;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.ui.activity.account.AboutActivity;
import com.renrarix.xxt.ui.activity.account.AccountSwitchActivity;
import com.renrarix.xxt.ui.activity.account.ActivateUser_1;
import com.renrarix.xxt.ui.activity.account.ActivateUser_2;
import com.renrarix.xxt.ui.activity.account.ActivateUser_3;
import com.renrarix.xxt.ui.activity.account.AddAccountActivity;
import com.renrarix.xxt.ui.activity.account.ChangeBindPhoneActivity;
import com.renrarix.xxt.ui.activity.account.ChangePasscodeActivity;
import com.renrarix.xxt.ui.activity.account.FeedbackActivity;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.account.MoreServiceActivity;
import com.renrarix.xxt.ui.activity.account.SchoolCodeActivity;
import com.renrarix.xxt.ui.activity.account.SettingActivity;
import com.renrarix.xxt.ui.activity.account.SignActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.ui.activity.account.UserNameActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolTwoCodeActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.Store;

/** Account area: activation, school search, login pages and check code, profile, accounts, more, settings, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Every controller built by startLogin or open goes in this list, so that open can find
	 * screens that have finished but are still alive. The splash screen built in the logout test
	 * is never added.
	 */
	private static final List<ActivityController<?>> sScreens = new ArrayList<>();
	/**
	 * This is the login screen of the current test. It is null until startLogin runs, and
	 * fillLogin and logIn use it without checking.
	 */
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception
	{
		// The list is emptied after the app is started, so open never destroys or walks the
		// controllers of an earlier test.
		TestSupport.startApp();
		sScreens.clear();
	}

	/** Opens the login screen, privacy agreed. */
	private void startLogin()
	{
		// setup() takes the activity through create, start and resume, so its views exist and its
		// listeners are set before any click.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		sScreens.add(login);
		mLogin = login.get();
		// Both the stored privacy flag and the agreement box on the screen are set, because the
		// doc comment of this method treats the pair as "privacy agreed".
		ShareManager.setPrivacyStart(mLogin, false);
		((CheckBox) mLogin.findViewById(R.id.cb_check)).setChecked(true);
	}

	private static Store store()
	{
		// Tests read the stub's accounts, uploaded media and files from here, to check what the
		// app sent and to get fixture bytes.
		return TestSupport.getServer().getStore();
	}

	/** The last SMS the stub sent to this phone. */
	private static String sms(String phone)
	{
		// This is the text of the newest SMS to the number, as kept by the stub's account routes.
		return AccountRoutes.of(TestSupport.getServer()).getSms(phone);
	}

	/** The check code in the last SMS to this phone. */
	private static String code(String phone)
	{
		// Every non-digit is removed, so the result is all the digits of the message joined
		// together. For example, a text of "code 4821" gives "4821".
		return sms(phone).replaceAll("\\D", "");
	}

	/**
	 * Builds the screen an Intent starts. Screens that have finished are destroyed first, as the
	 * system does, so that they no longer take the HTTP answers that all live screens get.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		// The Intent must name a component, or getComponent() is null and this line throws. A
		// screen that starts a different class fails here before anything is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		for (ActivityController<?> screen : sScreens)
		{
			// A screen is destroyed only when it is finishing and not yet destroyed, so a
			// controller is never destroyed twice.
			if (screen.get().isFinishing() && !screen.get().isDestroyed())
			{
				screen.destroy();
			}
		}
		// The screen is built with the started Intent, so its getIntent() carries the same extras
		// the app put there.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		sScreens.add(screen);
		return screen.get();
	}

	/**
	 * Clicks the row of a list (header and footer rows included) that shows this text, or the
	 * button in it that does.
	 */
	private static void clickRow(ListView list, String text)
	{
		row(list, text).performClick();
	}

	/**
	 * A fresh view is asked of the adapter for each position, with no recycled view, so the search
	 * does not depend on which rows are laid out. The count includes header and footer rows when
	 * the list has them.
	 */
	private static View row(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			View hit = find(row, text);
			if (hit != null)
			{
				// The first match wins. A clickable match, such as a button inside the row, takes
				// the click. Otherwise the whole row view does, and its own click listener runs.
				return hit.isClickable() ? hit : row;
			}
		}
		// A missing row fails the test at once, instead of clicking nothing.
		throw new AssertionError("no row " + text);
	}

	/**
	 * This is a depth-first search in child order for a TextView whose text equals the given one
	 * exactly. Button extends TextView, so a labelled button matches too.
	 */
	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return view;
		}
		// The instanceof test is part of the loop condition, so a view that is not a group ends
		// the loop before any cast is made.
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
		// The view must be a TextView, or the cast throws. An id missing from the layout makes
		// findViewById return null and this line throw.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the next dialog it brings (not a loading view). */
	private static AlertDialog clickForDialog(View view) throws InterruptedException
	{
		// The newest alert dialog from before the click is kept, so that only a dialog shown after
		// the click ends the wait.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.performClick();
		// ProgressDialog extends AlertDialog, so a loading view would count as the new dialog
		// without the instanceof check.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickForDialogButton(View view, int which) throws InterruptedException
	{
		// getButton returns null when the dialog has no button of that kind, and then the click
		// throws.
		clickForDialog(view).getButton(which).performClick();
		// Idling the main looper runs work posted by the button's handler before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitToast(String text) throws InterruptedException
	{
		// getTextOfLatestToast may return null before any toast. text.equals(null) is false, so
		// the wait simply goes on.
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void fillLogin(String school, String user, String password)
	{
		TestSupport.type(mLogin, R.id.et_school_code, school);
		TestSupport.type(mLogin, R.id.et_username, user);
		TestSupport.type(mLogin, R.id.et_passcode, password);
	}

	/** Logs in (password 123456) and builds the screen the login opens. */
	private <T extends Activity> T logIn(String school, String user, Class<T> home) throws InterruptedException
	{
		// The password is always "123456", and the screen started next must be of the home class.
		// A login that shows a check-code dialog fails in open.
		startLogin();
		fillLogin(school, user, "123456");
		TestSupport.click(mLogin, R.id.ib_login);
		return open(home, TestSupport.awaitStarted(mLogin));
	}

	/** Logs in and opens the home activity's More tab. */
	private MoreActivity openMore(String school, String user) throws InterruptedException
	{
		HomeActivity home = logIn(school, user, HomeActivity.class);
		// The More tab is reached through its radio button and read back as the home screen's
		// current tab, not as a started activity.
		TestSupport.click(home, R.id.rb_more);
		return (MoreActivity) TestSupport.currentTab(home);
	}

	/** Clicks the view and builds the screen it starts. */
	private static <T extends Activity> T clickOpen(Activity activity, int id, Class<T> cls) throws InterruptedException
	{
		// The click and the build of the started screen are joined. open asserts that the started
		// screen is cls.
		TestSupport.click(activity, id);
		return open(cls, TestSupport.awaitStarted(activity));
	}

	@Test
	public void activationRegistersAStudentAndFillsTheSchoolCode() throws Exception
	{
		startLogin();
		// Activation runs over three screens: phone and SMS code first, then the student list,
		// then a user name and password.
		TestSupport.click(mLogin, R.id.btn_activate);
		ActivateUser_1 first = open(ActivateUser_1.class, TestSupport.awaitStarted(mLogin));
		TestSupport.type(first, R.id.edt_phone, "13800000002");
		// Asking for the code brings a dialog, and the wait for it also means the stub has sent
		// the SMS read on the next line.
		clickForDialog(first.findViewById(R.id.btn_code));
		TestSupport.type(first, R.id.edt_code, code("13800000002"));
		TestSupport.click(first, R.id.btn_next);
		ActivateUser_2 second = open(ActivateUser_2.class, TestSupport.awaitStarted(first));

		ListView students = second.findViewById(R.id.lv_student);
		// The student row is chosen first, then the "下一步" row of the list, which the row helper
		// finds among the header and footer rows too.
		clickRow(students, "李小红");
		clickRow(students, "下一步");
		// This Intent is popped straight from the shadow, without awaitStarted's wait.
		ActivateUser_3 third = open(ActivateUser_3.class, shadowOf(second).getNextStartedActivity());
		TestSupport.type(third, R.id.et_name, "xiaohong");
		TestSupport.type(third, R.id.et_password, "abc123");
		TestSupport.click(third, R.id.btn_complete);
		// The first try has a six-character password and an empty confirm field. It is refused on
		// the screen with the hint toast, read at once with no wait.
		assertEquals(third.getString(R.string.activate_password_hint), ShadowToast.getTextOfLatestToast());
		TestSupport.type(third, R.id.et_password, "abc12345");
		TestSupport.type(third, R.id.et_password_again, "abc12345");
		clickForDialogButton(third.findViewById(R.id.btn_complete), DialogInterface.BUTTON_POSITIVE);

		// The three activation screens finish, and the login screen is left with the new account's
		// school code, "10001".
		TestSupport.await(() -> first.isFinishing() && second.isFinishing() && third.isFinishing());
		assertEquals("10001", text(mLogin, R.id.et_school_code));
		TestSupport.type(mLogin, R.id.et_username, "xiaohong");
		TestSupport.type(mLogin, R.id.et_passcode, "abc12345");
		TestSupport.click(mLogin, R.id.ib_login);
		// The name and password chosen during activation are what this login uses.
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(mLogin).getComponent().getClassName());
	}

	@Test
	public void registeredStudentGetsItsPasswordBySms() throws Exception
	{
		startLogin();
		TestSupport.click(mLogin, R.id.btn_activate);
		ActivateUser_1 first = open(ActivateUser_1.class, TestSupport.awaitStarted(mLogin));
		TestSupport.type(first, R.id.edt_phone, "13800000002");
		clickForDialog(first.findViewById(R.id.btn_code));
		TestSupport.type(first, R.id.edt_code, code("13800000002"));
		TestSupport.click(first, R.id.btn_next);
		ActivateUser_2 second = open(ActivateUser_2.class, TestSupport.awaitStarted(first));
		ListView students = second.findViewById(R.id.lv_student);
		// This student takes a different path from the one in the previous test. The "下一步" row
		// brings a dialog, and its positive button makes the stub send the account by SMS.
		clickRow(students, "李小明");
		clickForDialogButton(row(students, "下一步"), DialogInterface.BUTTON_POSITIVE);

		// The SMS holds the existing user name and password, compared as the whole text.
		assertEquals("用户名student1，密码123456", sms("13800000002"));
		TestSupport.await(() -> first.isFinishing() && second.isFinishing());
	}

	@Test
	public void schoolSearchFillsTheSchoolCode() throws Exception
	{
		startLogin();
		TestSupport.click(mLogin, R.id.btn_school_code_search);
		Intent intent = TestSupport.awaitStarted(mLogin);
		SchoolCodeActivity search = open(SchoolCodeActivity.class, intent);
		TestSupport.type(search, R.id.et_search, "实验");
		TestSupport.click(search, R.id.btn_search);
		ListView list = search.findViewById(R.id.lv);
		// The search answer comes asynchronously, so the wait lasts until both matches for "实验"
		// are in the adapter.
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		clickRow(list, "示例实验学校");
		TestSupport.click(search, R.id.btn_selected);

		// Robolectric does not pass a finished screen's result back by itself. The result is
		// handed to the login screen here with the same Intent that started the search.
		shadowOf(mLogin).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("00001", text(mLogin, R.id.et_school_code));
	}

	@Test
	public void loginPagesOpenInTheWebScreen() throws Exception
	{
		startLogin();
		int[] ids = {R.id.btn_help, R.id.tv_register, R.id.tv_server, R.id.tv_privacy};
		// Two titles come from string resources and two are literal text, matched against each
		// page's title view in the order of ids.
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
		startLogin();
		fillLogin("00001", "sample_user", "123456");
		// This account needs a check code, so the login click brings a dialog, not a home screen.
		AlertDialog dialog = clickForDialog(mLogin.findViewById(R.id.ib_login));
		EditText phone = dialog.getWindow().findViewById(R.id.et_phone);
		// The dialog comes with the account's bound phone already filled in.
		assertEquals("13900000002", phone.getText().toString());
		dialog.getWindow().findViewById(R.id.btn_code).performClick();
		awaitToast(mLogin.getString(R.string.activate_code_successed));

		// A wrong code fails with the server's reason; the dialog comes back on the next try.
		((EditText) dialog.getWindow().findViewById(R.id.et_code)).setText("12345");
		dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
		awaitToast("验证码错误");
		// The second login click shows a new dialog, and the code entered in it is the one sent
		// earlier to the bound phone.
		AlertDialog again = clickForDialog(mLogin.findViewById(R.id.ib_login));
		((EditText) again.getWindow().findViewById(R.id.et_code)).setText(code("13900000002"));
		again.getWindow().findViewById(R.id.btn_confirm).performClick();
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(mLogin).getComponent().getClassName());
	}

	@Test
	public void profileFromTheHomeAvatarChangesAvatarAndSignatureAndShowsMyQrCode() throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage("teacher1");
		home.findViewById(R.id.div_avatar).performClick();
		UserInfoActivity info = open(UserInfoActivity.class, TestSupport.awaitStarted(home));

		// The camera and then the crop screen write the photo where the app asks them to.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		TestSupport.click(info, R.id.rl_select_pic);
		Intent pick = TestSupport.awaitStarted(info);
		SelectPicActivity select = open(SelectPicActivity.class, pick);
		// A fixture image from the stub store stands in for the camera photo, so the upload can be
		// compared byte for byte.
		byte[] photo = store().getFile("Images/banner1.png").bytes;
		TestSupport.click(select, R.id.btn_take_photo);
		// There are two passes, one for the camera and one for the crop screen. Each pass pops the
		// started Intent, writes the image at the camera photo path, and returns RESULT_OK with no
		// data.
		for (int i = 0; i < 2; i++)
		{
			Intent shot = shadowOf(select).getNextStartedActivityForResult().intent;
			Files.write(new File(ShareManager.getCameraPhotoPath(select)).toPath(), photo);
			shadowOf(select).receiveResult(shot, Activity.RESULT_OK, null);
		}
		// The picker's result code and Intent are forwarded to the profile screen, because
		// Robolectric does not pass them on by itself.
		shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The upload is done only when the stub holds media for this SN and its bytes equal the
		// photo.
		TestSupport.await(() -> store().getMedia("1000101000001") != null && Arrays.equals(photo, store().getMedia("1000101000001").bytes));
		DynamicImageView avatar = info.findViewById(R.id.div_select_pic);
		// The avatar view loads its bitmap later, so the test waits for it.
		TestSupport.await(() -> avatar.getSrcBitmap() != null);

		SignActivity sign = clickOpen(info, R.id.rl_sign, SignActivity.class);
		TestSupport.type(sign, R.id.et_sign, "认真教好每一课");
		TestSupport.click(sign, R.id.btn_complete);
		awaitToast(sign.getString(R.string.sign_success));
		// The new signature shows on the profile screen that is still open, not only on the sign
		// screen.
		assertEquals("认真教好每一课", text(info, R.id.tv_sign));

		PatrolTwoCodeActivity qr = clickOpen(info, R.id.rl_code, PatrolTwoCodeActivity.class);
		// The QR screen receives the code's text as an extra, made of the QR URL constant and a
		// type and value query.
		assertEquals(Constants.QR_CODE_URL + "QrType=6&QrValue=1000101000001", qr.getIntent().getStringExtra(PatrolTwoCodeActivity.EXTRA_ENTITY));
		// A drawable in the photo view shows that a QR image was drawn from that text.
		assertNotNull(((ImageView) qr.findViewById(R.id.iv_photo)).getDrawable());
	}

	@Test
	public void profileFromMoreChangesTheUserName() throws Exception
	{
		MoreActivity more = openMore("10001", "parent2");
		UserInfoActivity info = clickOpen(more, R.id.rl_info, UserInfoActivity.class);
		UserNameActivity name = clickOpen(info, R.id.rl_user_name, UserNameActivity.class);
		// The name change asks for the current password, "123456", alongside the new name.
		TestSupport.type(name, R.id.et_old, "123456");
		TestSupport.type(name, R.id.et_user_name, "zhoujia");
		TestSupport.click(name, R.id.btn_complete);
		awaitToast(name.getString(R.string.user_name_success));

		// After the change, the profile view, the stored user id and the stub's account all carry
		// the new name.
		assertEquals("zhoujia", text(info, R.id.tv_name));
		assertEquals("zhoujia", ShareManager.getUserId(info));
		assertNotNull(store().findAccount("10001", "zhoujia"));
	}

	@Test
	public void weakPasswordPromptLeadsToPasswordChangeWithSmsCode() throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage("teacher2");
		Dialog prompt = null;
		// Every dialog shown so far is searched, and the last one whose message view holds the
		// weak-password hint is kept. Dialogs without that view are passed over.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			TextView message = dialog.getWindow().findViewById(R.id.tv_message);
			prompt = message != null && message.getText().toString().equals(home.getString(R.string.change_passcode_new_hint)) ? dialog : prompt;
		}
		prompt.getWindow().findViewById(R.id.btn_confirm).performClick();
		ChangePasscodeActivity change = open(ChangePasscodeActivity.class, TestSupport.awaitStarted(home));
		// A code is asked for first, and a wrong one, "12345", is typed.
		TestSupport.click(change, R.id.btn_code);
		awaitToast(change.getString(R.string.activate_code_successed));
		TestSupport.type(change, R.id.et_old, "123456");
		TestSupport.type(change, R.id.edt_code, "12345");
		// An empty new password passes the screen's checks; the server refuses it.
		TestSupport.click(change, R.id.btn_complete);
		awaitToast("新密码不能为空");
		TestSupport.type(change, R.id.et_new, "abc12345");
		TestSupport.type(change, R.id.et_new_confirm, "abc12345");
		TestSupport.click(change, R.id.btn_complete);
		// With both new-password fields filled, the server refuses the wrong code next.
		awaitToast("验证码错误");

		// The real code is the one sent to this account's phone.
		TestSupport.type(change, R.id.edt_code, code("13800000011"));
		// The success dialog is told apart from earlier ones by being newer and having a confirm
		// button.
		Dialog before = ShadowDialog.getLatestDialog();
		TestSupport.click(change, R.id.btn_complete);
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_confirm) != null);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_confirm).performClick();

		assertEquals("abc12345", store().findAccount("10001", "teacher2").password);
		// After the password change, the token is cleared to an empty string.
		assertEquals("", GlobalManager.getToken(change));
	}

	@Test
	public void boundPhoneChangesWithAnSmsCode() throws Exception
	{
		MoreActivity more = openMore("00001", "test");
		UserInfoActivity info = clickOpen(more, R.id.rl_info, UserInfoActivity.class);
		ChangeBindPhoneActivity change = clickOpen(info, R.id.rl_bind_phone_teacher, ChangeBindPhoneActivity.class);
		// The current bound phone is read from the stub, because the SMS code goes to that number.
		String phone = store().findAccount("00001", "test").person.getString("Mobile");
		TestSupport.click(change, R.id.btn_code);
		awaitToast(change.getString(R.string.activate_code_successed));
		// The new number is whichever of the two numbers is not the current one, so the change is
		// a real one. For example, a current 13900000009 gives 13900000008.
		String newPhone = phone.equals("13900000009") ? "13900000008" : "13900000009";
		TestSupport.type(change, R.id.et_old, "123456");
		TestSupport.type(change, R.id.et_bind_phone, newPhone);
		TestSupport.type(change, R.id.edt_code, code(phone));
		TestSupport.click(change, R.id.btn_complete);
		awaitToast(change.getString(R.string.change_bind_phone_success));

		assertEquals(newPhone, store().findAccount("00001", "test").person.getString("Mobile"));
		assertEquals(newPhone, ShareManager.getBindingMobile(change));
		// The profile screen shows the new number in the masked form from XxtUtil.
		assertEquals(XxtUtil.getHidePhoneNumber(newPhone), text(info, R.id.tv_bind_phone_teacher));
	}

	/** Fills in the code sent to the phone in a check-code dialog and confirms it. */
	private static void confirmCode(AlertDialog dialog, String phone) throws InterruptedException
	{
		// The newest SMS before the request is kept, so that the wait ends only on a later one.
		String before = sms(phone);
		dialog.getWindow().findViewById(R.id.btn_code).performClick();
		// The wait compares by reference. It ends once getSms returns a different String object
		// from the one kept before the request.
		TestSupport.await(() -> sms(phone) != before);
		((EditText) dialog.getWindow().findViewById(R.id.et_code)).setText(code(phone));
		dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
	}

	/** The switch screen as the More tab opens it. */
	private static AccountSwitchActivity accountSwitch(Activity from)
	{
		// The Intent is built directly with no extras, as the More tab would start it, so the test
		// skips the path back through the tabs.
		return open(AccountSwitchActivity.class, new Intent(from, AccountSwitchActivity.class));
	}

	@Test
	public void accountsAreAddedSwitchedAndDeleted() throws Exception
	{
		MoreActivity more = openMore("10001", "teacher1");
		AccountSwitchActivity accounts = clickOpen(more, R.id.btn_switch, AccountSwitchActivity.class);
		clickRow(accounts.findViewById(R.id.lv), "+ 添加账号");
		AddAccountActivity add = open(AddAccountActivity.class, TestSupport.awaitStarted(accounts));
		TestSupport.click(add, R.id.btn_school_code_search);
		Intent intent = TestSupport.awaitStarted(add);
		SchoolCodeActivity search = open(SchoolCodeActivity.class, intent);
		TestSupport.type(search, R.id.et_search, "示例");
		TestSupport.click(search, R.id.btn_search);
		// The select button is enabled only once the search answer has arrived, which makes the
		// wait a sign of that answer.
		TestSupport.await(() -> search.findViewById(R.id.btn_selected).isEnabled());
		clickRow(search.findViewById(R.id.lv), "示例实验学校");
		TestSupport.click(search, R.id.btn_selected);
		shadowOf(add).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// The chosen school's code reaches the add screen only through the result handed over on
		// the line before.
		assertEquals("00001", text(add, R.id.et_school_code));
		TestSupport.type(add, R.id.et_username, "sample_user");
		TestSupport.type(add, R.id.et_passcode, "123456");
		// This account needs a check code. The switch screen below takes the login too: it
		// switches to the added account.
		confirmCode(clickForDialog(add.findViewById(R.id.btn_confirm)), "13900000002");
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(accounts).getComponent().getClassName());
		// Adding an account finishes the add screen, the switch screen and the More tab.
		assertTrue(add.isFinishing() && accounts.isFinishing() && more.isFinishing());
		assertEquals("sample_user", ShareManager.getUserId(accounts));
		// The saved account set now holds the original account and the added one.
		assertEquals(2, HHAccountSet.getAccounts(accounts).size());

		AccountSwitchActivity again = accountSwitch(accounts);
		// Switching to teacher1 needs no check code, so clicking the row goes straight to the home
		// screen.
		clickRow(again.findViewById(R.id.lv), "teacher1");
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(again).getComponent().getClassName());
		assertEquals("teacher1", ShareManager.getUserId(again));
		AccountSwitchActivity back = accountSwitch(again);
		// Switching back to sample_user brings the check-code dialog again.
		confirmCode(clickForDialog(row(back.findViewById(R.id.lv), "sample_user")), "13900000002");
		assertEquals(HomeActivity.class.getName(), TestSupport.awaitStarted(back).getComponent().getClassName());
		assertEquals("sample_user", ShareManager.getUserId(back));

		AccountSwitchActivity edit = accountSwitch(back);
		((CheckBox) edit.findViewById(R.id.cb_edit)).setChecked(true);
		ListView rows = edit.findViewById(R.id.lv);
		clickForDialogButton(row(rows, "teacher1"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, HHAccountSet.getAccounts(edit).size());
		// Both the saved set and the list adapter drop to one account.
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void moreServiceOpensPagesAboutAndFeedback() throws Exception
	{
		MoreActivity more = openMore("10001", "teacher1");
		MoreServiceActivity service = clickOpen(more, R.id.btn_service, MoreServiceActivity.class);
		int[] ids = {R.id.btn_help, R.id.btn_server, R.id.btn_privacy};
		String[] titles = {service.getString(R.string.login_help), "服务条款", "隐私协议"};
		for (int i = 0; i < ids.length; i++)
		{
			assertEquals(titles[i], text(clickOpen(service, ids[i], WebActivity.class), R.id.tv_title));
		}
		AboutActivity about = clickOpen(service, R.id.btn_about, AboutActivity.class);
		// The phone number and the QQ number on the about page are compared as literal text.
		assertEquals("400-800-1234", text(about, R.id.tv_tel));
		assertEquals("800012345", text(about, R.id.tv_sqq));

		FeedbackActivity feedback = clickOpen(service, R.id.btn_feedback, FeedbackActivity.class);
		TestSupport.click(feedback, R.id.btn_send);
		// Sending empty feedback is refused on the screen with a hint, read at once with no wait.
		assertEquals(feedback.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
		TestSupport.type(feedback, R.id.et_feedback, "希望增加夜间模式");
		TestSupport.click(feedback, R.id.btn_send);
		awaitToast(feedback.getString(R.string.feedback_success));
		List<JSONObject> feedbacks = AccountRoutes.of(TestSupport.getServer()).getFeedbacks();
		// The newest feedback the stub received must carry this user's SN and the typed message.
		JSONObject stored = feedbacks.get(feedbacks.size() - 1);
		assertEquals("1000101000001", stored.getString("SN"));
		assertEquals("希望增加夜间模式", stored.getString("Message"));
	}

	@Test
	public void settingsSwitchPushOnlineSmsAndIndividuation() throws Exception
	{
		SettingActivity setting = clickOpen(openMore("00001", "test"), R.id.rl_setting, SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_individuation_switch).getVisibility());
		CheckBox sms = setting.findViewById(R.id.cb_sms_switch);
		// The switch shows what the server keeps for this account (stored once its answer came,
		// the box being checked before it by default), and a tap changes it there.
		TestSupport.await(() -> ShareManager.getSmsSwitch(setting, "0000101000001", false) && sms.isChecked());
		sms.performClick();
		TestSupport.await(() -> !sms.isChecked());
		// Turning the switch off sets the stub's online-SMS value for this SN to 0.
		assertEquals(0, AccountRoutes.of(TestSupport.getServer()).getOnlineSms("0000101000001"));

		CheckBox push = setting.findViewById(R.id.cb_service_switch);
		assertTrue(push.isChecked());
		// Turning push off asks for confirmation, and only the positive button changes it.
		clickForDialogButton(push, DialogInterface.BUTTON_POSITIVE);
		assertFalse(push.isChecked());
		assertFalse(ShareManager.getServiceSwitch(setting, true));
		// Turning push back on needs no dialog.
		push.performClick();
		assertTrue(ShareManager.getServiceSwitch(setting, false));

		CheckBox individuation = setting.findViewById(R.id.cb_individuation_switch);
		individuation.performClick();
		// The individuation switch changes at once, with no dialog or wait.
		assertFalse(individuation.isChecked());
		assertFalse(ShareManager.getIndividuationSwitch(setting, true));
	}

	@Test
	public void guardSettingsOpenTheBluetoothPrinter() throws Exception
	{
		GuardHomeActivity guard = logIn("10001", "guard1", GuardHomeActivity.class);
		// The guard home screen has its own settings button, which opens the More screen as a
		// separate activity.
		MoreActivity more = clickOpen(guard, R.id.btn_setting, MoreActivity.class);
		SettingActivity setting = clickOpen(more, R.id.rl_setting, SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_bluetooth).getVisibility());
		// For the bluetooth button, the only check is that it starts BluetoothPrintActivity, which
		// open asserts.
		clickOpen(setting, R.id.btn_bluetooth, BluetoothPrintActivity.class);
	}

	@Test
	public void logoutClearsTheAccountAndGoesBackToLogin() throws Exception
	{
		MoreActivity more = openMore("10001", "teacher1");
		SettingActivity setting = clickOpen(more, R.id.rl_setting, SettingActivity.class);
		clickForDialogButton(setting.findViewById(R.id.ib_exit), DialogInterface.BUTTON_POSITIVE);
		// After the exit is confirmed, both the settings screen and the More screen finish.
		TestSupport.await(() -> setting.isFinishing() && more.isFinishing());
		assertEquals(LoginActivity.class.getName(), TestSupport.awaitStarted(setting).getComponent().getClassName());

		assertEquals("", GlobalManager.getToken(setting));
		assertNull(HHAccountSet.getAccounts(setting));
		// Logging out stops MessageService, the next stopped service the application shadow
		// reports.
		assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The first-start flag is cleared so the splash screen is checked on its normal path after
		// a logout.
		ShareManager.setFirstStart(setting, false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.await(() -> {
			// Each pass of the wait moves the main looper's clock 500 ms ahead, so delayed posts
			// from the splash screen run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.isFinishing();
		});
		// With no saved account, the splash screen goes to login.
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badInputIsRefusedAndServerErrorsAreShown() throws Exception
	{
		startLogin();
		fillLogin("99999", "teacher1", "123456");
		TestSupport.click(mLogin, R.id.ib_login);
		// A school code unknown to the stub is refused with the server's own message.
		awaitToast("学校代码不存在");

		TestSupport.click(mLogin, R.id.btn_activate);
		ActivateUser_1 first = open(ActivateUser_1.class, TestSupport.awaitStarted(mLogin));
		// A ten-digit phone number is refused on the screen before any request, so the toast is
		// read with no wait.
		TestSupport.type(first, R.id.edt_phone, "1380000000");
		TestSupport.click(first, R.id.btn_code);
		assertEquals(first.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		TestSupport.type(first, R.id.edt_phone, "13800000002");
		clickForDialog(first.findViewById(R.id.btn_code));
		// A four-digit code reaches the server check and fails there, so this toast is awaited.
		TestSupport.type(first, R.id.edt_code, "1234");
		TestSupport.click(first, R.id.btn_next);
		awaitToast(first.getString(R.string.activate_code_dug));

		SchoolCodeActivity search = clickOpen(mLogin, R.id.btn_school_code_search, SchoolCodeActivity.class);
		// A one-character search term is refused on the screen, which asks for at least two
		// characters.
		TestSupport.type(search, R.id.et_search, "实");
		TestSupport.click(search, R.id.btn_search);
		assertEquals(search.getString(R.string.school_code_must_more_two_char), ShadowToast.getTextOfLatestToast());
	}
}
