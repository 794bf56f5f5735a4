package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScan;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.QrCodeResultActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Scanning from the home page: the scanner's result comes back to onActivityResult as an HmsScan. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest
{
	private HomePageActivity mHome;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		TestSupport.logIn("teacher1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// HomeActivity opens its first tab with this Intent.
		mHome = Robolectric.buildActivity(HomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
		while (shadowOf(mHome).getNextStartedActivity() != null);
	}

	/** Hands the text to the scanner screen the home page opened, as the scanner returns it. */
	private Intent scan(String text) throws Exception
	{
		ShadowActivity.IntentForResult scanner = shadowOf(mHome).getNextStartedActivityForResult();
		shadowOf(mHome).getNextStartedActivity();
		shadowOf(mHome).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(text)));
		return TestSupport.awaitStarted(mHome);
	}

	private static void assertResult(Intent next, int type, String message)
	{
		assertEquals(QrCodeResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getIntExtra("extra_result_type", -1));
		assertEquals(message, next.getStringExtra("extra_entity"));
	}

	@Test
	public void webQrOpensWebActivity() throws Exception
	{
		String url = System.getProperty("xxt.host.address") + "Pages/notice1.html";
		TestSupport.click(mHome, R.id.btn_code);
		Intent next = scan(url);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("extra_url"));
		// A code of another site, though in the app's own form, opens without the login token.
		TestSupport.click(mHome, R.id.btn_code);
		next = scan("http://school.example/QrCode.html?QrType=6&QrValue=1&t=[token]");
		assertEquals("http://school.example/QrCode.html?QrType=6&QrValue=1&t=", next.getStringExtra("extra_url"));
	}

	@Test
	public void webLoginQrIsConfirmedOnce() throws Exception
	{
		String content = TestSupport.getServer().getQrLoginContent("web0001");
		TestSupport.click(mHome, R.id.btn_code);
		assertResult(scan(content), QrCodeResultActivity.RESULR_TYPE_SUCCESS, "网页版登录成功");
		// The server's reason is shown for a code already used.
		TestSupport.click(mHome, R.id.btn_code);
		assertResult(scan(content), QrCodeResultActivity.RESULR_TYPE_FAIL, "二维码已使用");
	}

	@Test
	public void signInAppScansUserCode() throws Exception
	{
		// The "扫码签到" card (internal app 42) opens the scanner for a sign-in.
		mHome.startActivityByType("1", "42", "扫码签到");
		assertResult(scan("http://127.0.0.1/UserQrCode?QrType=6&QrValue=1000103000001"), QrCodeResultActivity.RESULR_TYPE_SUCCESS, "李小明 签到成功");
	}
}
