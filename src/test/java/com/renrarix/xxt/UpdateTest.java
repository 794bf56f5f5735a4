/*
 * Tests the update path from SettingActivity through DownloadService. setUp logs in and starts
 * listening for ACTION_DOWNLOAD_APP broadcasts before the settings screen is built. agreeToUpdate
 * taps through the loading, update and download dialogs and returns the service Intent the app
 * queued. runService then starts that service by hand, because Robolectric only records started
 * services, and pumps the main looper until a success or failure state arrives. The assertions
 * read the whole ordered list of states received.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renrarix.xxt.service.DownloadService;
import com.renrarix.xxt.ui.activity.DownloadAPPActivity;
import com.renrarix.xxt.ui.activity.account.SettingActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Settings: check the version, then the update downloads through DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	/**
	 * Built fresh in each setUp, and also the Context the expected strings and the files directory
	 * are taken from.
	 */
	private SettingActivity mSetting;
	/**
	 * Filled on the main looper by the receiver from TestSupport.receive, so it grows only while
	 * await or idle runs the looper.
	 */
	private List<Intent> mDownloads;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		// The returned Intent is not used: logging in is needed only for the session the settings
		// screen works with.
		TestSupport.logIn("teacher1");
		// Registered before anything can download, so the START state is the first one recorded.
		mDownloads = TestSupport.receive(BroadcastManager.ACTION_DOWNLOAD_APP);
		// MoreActivity opens the settings with this Intent.
		mSetting = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
	}

	/** Checks the version and agrees to the update and, off Wi-Fi, to the download: the service's Intent. */
	private Intent agreeToUpdate() throws Exception
	{
		TestSupport.click(mSetting, R.id.rl_check_version);
		// The loading dialog is kept so the wait can tell when a newer dialog, the update prompt,
		// has replaced it.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 修复已知问题\n2. 优化首页加载", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted, so the download confirmation exists
		// before the next line taps it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService hands out the oldest queued service Intent not yet taken, and null
		// when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** extra_arg1 of the service's broadcasts so far. */
	private List<Integer> downloadStates()
	{
		List<Integer> states = new ArrayList<>();
		for (Intent intent : mDownloads)
		{
			// A broadcast without the extra records -1, which matches none of the
			// DownloadAPPActivity states.
			states.add(intent.getIntExtra(BroadcastManager.EXTRA_ARG1, -1));
		}
		return states;
	}

	private void runService(Intent intent) throws Exception
	{
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1 are passed as a single start by the system would pass them.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// The wait ends on the first terminal state; progress states may come before it in any
		// number.
		TestSupport.await(() -> downloadStates().contains(DownloadAPPActivity.DOWNLOAD_APP_SUCCESS) || downloadStates().contains(DownloadAPPActivity.DOWNLOAD_APP_FAIL));
	}

	@Test
	public void newVersionDownloads() throws Exception
	{
		Intent service = agreeToUpdate();
		// The service receives a full URL: the app's host address with the package's path
		// appended.
		assertEquals(System.getProperty("xxt.host.address") + "DownloadApp/app-release.apk", service.getStringExtra("url"));
		runService(service);

		List<Integer> states = downloadStates();
		assertEquals(Integer.valueOf(DownloadAPPActivity.DOWNLOAD_APP_START), states.get(0));
		assertTrue(states.contains(DownloadAPPActivity.DOWNLOAD_APP_PROGRESS));
		// START comes first, at least one PROGRESS follows, and SUCCESS is last, so nothing is
		// sent after success.
		assertEquals(Integer.valueOf(DownloadAPPActivity.DOWNLOAD_APP_SUCCESS), states.get(states.size() - 1));
		assertEquals(mSetting.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
		File apk = new File(mSetting.getFilesDir(), "renrarix/xxt/apk/download/app-release.apk");
		// The saved file must equal, byte for byte, the file the stub server serves at that path.
		assertArrayEquals(TestSupport.getServer().getStore().getFile("/DownloadApp/app-release.apk").bytes, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void unreachableServerFailsTheDownload() throws Exception
	{
		// Nothing listens on port 1.
		runService(agreeToUpdate().putExtra("url", "http://127.0.0.1:1/DownloadApp/app-release.apk"));
		// Only the URL extra is changed, so the same service runs with a host that refuses the
		// connection and has to end in FAIL with its toast.
		assertEquals(Integer.valueOf(DownloadAPPActivity.DOWNLOAD_APP_FAIL), downloadStates().get(downloadStates().size() - 1));
		assertEquals(mSetting.getString(R.string.download_app_fail), ShadowToast.getTextOfLatestToast());
	}
}
