/*
 * Drives the patrol screens of the guard app under Robolectric. Each test opens the guard home
 * through AccessControlTest, starts the message service that home launched, and taps into
 * SignPatrolListActivity. A check-in goes through a popup whose scan or NFC choice starts a reader
 * for a result; the test feeds that result back by hand and picks up the next screen started. A
 * submitted note is queued and sent later by the app's timer, so tests that wait on an upload move
 * the main looper clock forward in 15-second steps. NFC tags are built on a proxied INfcTag that
 * keeps one NDEF message, so a tag written by one screen can be read back by another.
 */
package com.renrarix.xxt;

import static com.renrarix.xxt.AccessControlTest.assertStarted;
import static com.renrarix.xxt.AccessControlTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.hms.ml.scan.HmsScan;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.QrCodeResultActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.AddPatrolActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolNFCActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolPointListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolReasonActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolTodayDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolTwoCodeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolUploadActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolUploadInfoActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.ui.activity.Write2NfcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Patrol: today's tasks and the records, checking in at a point, the upload queue, and the points. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest
{
	private GuardHomeActivity					mHome;
	/**
	 * Built from the intent the guard home started, so tearDown can destroy it; it stays null in a
	 * test that never calls openPatrol.
	 */
	private ServiceController<MessageService>	mService;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	@After
	public void tearDown()
	{
		if (mService != null)
		{
			mService.destroy();
		}
	}

	/** The guard home's patrol screen; the message service the guard home starts runs too. */
	private SignPatrolListActivity openPatrol() throws Exception
	{
		mHome = AccessControlTest.openGuardHome();
		// getNextStartedService consumes the service intent the guard home started, so this has to
		// run after openGuardHome and before any later tap starts something else; only create() is
		// called on the service.
		mService = Robolectric.buildService(MessageService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		TestSupport.click(mHome, R.id.btn_inspect);
		return open(SignPatrolListActivity.class, TestSupport.awaitStarted(mHome));
	}

	/** The list of today's tasks (0) or of the records (1). */
	private static ListView tab(SignPatrolListActivity patrol, int index)
	{
		// rl_content holds one child per tab, index 0 for today's tasks and 1 for the records; in
		// each tab, child 1 is the pull-to-refresh widget that wraps the actual ListView.
		ViewGroup tab = (ViewGroup) ((ViewGroup) patrol.findViewById(R.id.rl_content)).getChildAt(index);
		return ((PullToRefreshListView) tab.getChildAt(1)).getRefreshableView();
	}

	/** Waits for the list to hold this many rows, footer left out. */
	private static void awaitRows(ListView list, int count) throws Exception
	{
		// The adapter's count includes footer views, so the footer is subtracted: two task rows
		// plus the load-more footer give a count of 3, and 3 − 1 = 2.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
	}

	private static View row(ListView list, int position)
	{
		// A fresh row view is built with no view to reuse, so it reflects the adapter's current
		// data; it is detached from the list, and clicks reach only the listeners the adapter set
		// on it.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits while the app's clock runs (the upload queue is checked every 15 s). */
	private static void awaitClock(java.util.function.BooleanSupplier done) throws Exception
	{
		TestSupport.await(() -> {
			// Each poll moves the main looper clock ahead by 15 s, so a timer on that period has a
			// chance to fire between two checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			return done.getAsBoolean();
		});
	}

	/** Taps 扫码 or NFC in the check-in popup of the patrol screen. */
	private static void checkIn(SignPatrolListActivity patrol, int id)
	{
		TestSupport.click(patrol, R.id.btn_code);
		// btn_code must be clicked first, because the popup is read from the screen's mPopupWindow
		// field and its content view is searched for the chosen entry.
		PopupWindow popup = ReflectionHelpers.getField(patrol, "mPopupWindow");
		popup.getContentView().findViewById(id).performClick();
	}

	/** Checks in by scanning this text; returns the screen the scan opens. */
	private static Intent scan(SignPatrolListActivity patrol, String text) throws Exception
	{
		// The camera permission is granted before the tap because the next step expects the
		// scanner to have been started for a result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		checkIn(patrol, R.id.rl_code);
		Intent scanner = shadowOf(patrol).getNextStartedActivityForResult().intent;
		// The result is delivered the way the scanner returns it, RESULT_OK with an HmsScan under
		// SCAN_RESULT; the patrol screen reacts by starting the next screen, whose intent
		// awaitStarted returns.
		shadowOf(patrol).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(text)));
		return TestSupport.awaitStarted(patrol);
	}

	/**
	 * An NFC tag holding one text record, as the NFC service hands it to the app: the service
	 * reads and writes the tag's message. Robolectric's connect() only marks the technology object
	 * connected, so the tag is given as connected to NDEF, as the service makes it on connect().
	 */
	private static Tag tag(String text)
	{
		// A one-element array lets the proxy lambda replace the message on a write, so later reads
		// return what was written; the write-then-read in the points test depends on this.
		NdefMessage[] stored = { new NdefMessage(NdefRecord.createTextRecord("en", text)) };
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "ndefRead":
					return stored[0];
				case "ndefWrite":
					// The message is the second argument of the write call, and 0 is returned as
					// the status code.
					stored[0] = (NdefMessage) args[1];
					return 0;
				case "isTagUpToDate":
				case "isPresent":
				case "isNdef":
					return true;
				default:
					// Any other call gets 0 when it returns int and null otherwise.
					return method.getReturnType() == int.class ? 0 : null;
			}
		});
		Bundle ndef = new Bundle();
		// Ndef takes its cached message, maximum size, read-write mode and tag type from these
		// extras; the cached message is the initial one and is not refreshed by later writes.
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, stored[0]);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 256);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		// Id bytes, a single NDEF technology with its extras, service handle 1, and the proxy as
		// the tag's service.
		Tag tag = new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 1, 0, service);
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return tag;
	}

	/** Hands the tag to an NFC screen as the system delivers it, to the screen on top. */
	private static <T extends Activity> T touch(Class<T> cls, Intent intent, Tag tag)
	{
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		return screen.get();
	}

	/** Checks in at a point by touching its tag; returns the screen the check-in opens. */
	private static Intent touchTag(SignPatrolListActivity patrol, String text) throws Exception
	{
		checkIn(patrol, R.id.rl_nfc);
		// The reader was started for a result; the same intent is used to build the
		// PatrolNFCActivity, so the screen sees its real start extras.
		Intent reader = shadowOf(patrol).getNextStartedActivityForResult().intent;
		PatrolNFCActivity nfc = touch(PatrolNFCActivity.class, reader, tag(text));
		// The NFC screen's result code and intent are relayed to the patrol screen as if the
		// reader had finished.
		shadowOf(patrol).receiveResult(reader, shadowOf(nfc).getResultCode(), shadowOf(nfc).getResultIntent());
		return TestSupport.awaitStarted(patrol);
	}

	/** Writes the patrol note with these photos (may be none) and sends it off. */
	private static void writeNote(Intent intent, String text, int photos) throws Exception
	{
		PatrolUploadInfoActivity note = open(PatrolUploadInfoActivity.class, intent);
		for (int i = 0; i < photos; i++)
		{
			// The rows and their last child are looked up again on every pass, so the add slot is
			// still found if it moves after a photo is added.
			ViewGroup rows = note.findViewById(R.id.ll_publish_photo);
			ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
			last.getChildAt(last.getChildCount() - 1).performClick();
			Intent picker = TestSupport.awaitStarted(note);
			// The picked photo's path comes back under extra_path.
			shadowOf(note).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", AccessControlTest.photo()));
		}
		TestSupport.type(note, R.id.et_content, text);
		TestSupport.click(note, R.id.btn_submit);
		// Submitting finishes the note at once; the upload is left to the queue, which other tests
		// wait on with awaitClock.
		assertTrue(note.isFinishing());
	}

	@Test
	public void todaysTasksAndRecordsArePaged() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		// Three tasks, two to a row.
		ListView today = tab(patrol, 0);
		// Three tasks at two to a row fill two rows: row 0 holds the first two and row 1 only the
		// third.
		awaitRows(today, 2);
		assertEquals("早班巡更", text(row(today, 0), R.id.tv_name1));
		assertEquals("午间巡更", text(row(today, 0), R.id.tv_name2));
		assertEquals("晚班巡更", text(row(today, 1), R.id.tv_name1));

		// Ten records a page: the next page comes when the list is scrolled to its end.
		((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
		ListView records = tab(patrol, 1);
		TestSupport.await(() -> records.getAdapter().getCount() - records.getFooterViewsCount() >= 10);
		// One footer means more pages remain to be loaded.
		assertEquals(1, records.getFooterViewsCount());
		// Measuring and laying out the list 10000 px tall puts its end on screen, which is what
		// asks for the next page.
		records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		records.layout(0, 0, 480, 10000);
		// The footer is removed once no further page exists; after that the count has no footer in
		// it, so at least 11 means a second page arrived.
		TestSupport.await(() -> records.getFooterViewsCount() == 0);
		assertTrue(records.getAdapter().getCount() >= 11);
	}

	@Test
	public void checkInAtAPointByItsCodeOrItsTag() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		Intent byCode = scan(patrol, "001;1");
		assertStarted(PatrolUploadInfoActivity.class, byCode);
		// The number after the semicolon of the scanned text is what arrives as extra_patrol_id: 1
		// for the code here and 2 for the tag below.
		assertEquals(1, byCode.getLongExtra("extra_patrol_id", 0));
		Intent byTag = touchTag(patrol, "001;2");
		assertStarted(PatrolUploadInfoActivity.class, byTag);
		assertEquals(2, byTag.getLongExtra("extra_patrol_id", 0));
	}

	@Test
	public void aNoteWithPhotosIsKeptAndUploadedInTheBackground() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		writeNote(scan(patrol, "001;3"), "器材已归位", 2);
		// Once uploaded, the evening task is done and the record is the newest, with both photos.
		ListView today = tab(patrol, 0);
		// The list is empty while it reloads.
		awaitClock(() -> today.getAdapter().getCount() - today.getFooterViewsCount() > 1
				&& patrol.getString(R.string.ac_sign_patrol_do).equals(text(row(today, 1), R.id.tv_state1)));
		((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
		ListView records = tab(patrol, 1);
		// Records are listed newest first, so row 0 must carry today's date once the upload has
		// gone through.
		TestSupport.await(() -> records.getAdapter().getCount() > 0 && text(row(records, 0), R.id.tv_time).contains(today()));
		row(records, 0).performClick();
		PatrolDetailActivity detail = open(PatrolDetailActivity.class, TestSupport.awaitStarted(patrol));
		TestSupport.await(() -> "器材已归位".equals(text(detail, R.id.tv_note_detail)));
		ViewGroup images = detail.findViewById(R.id.ll_images);
		// The first child of ll_images holds one view per photo, so two photos give two children.
		assertEquals(2, ((ViewGroup) images.getChildAt(0)).getChildCount());
	}

	@Test
	public void pendingAndFailedRecordsAreUploadedAgain() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The current network info is kept so the test can go back online later; a null active
		// network is what makes the app see itself as offline.
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Offline, the photo waits; a point the server does not know fails.
		writeNote(scan(patrol, "001;2"), "门窗关好", 1);
		writeNote(scan(patrol, "001;99"), "此点不存在", 0);
		((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
		// Both notes are counted as waiting to upload: the first because the app is offline, the
		// second because the server refuses its point.
		TestSupport.await(() -> patrol.getString(R.string.ac_patrol_upload_count, "2").equals(text(patrol, R.id.tv_upload_count)));
		TestSupport.click(patrol, R.id.rl_upload_count);
		PatrolUploadActivity upload = open(PatrolUploadActivity.class, TestSupport.awaitStarted(patrol));
		ListView list = upload.findViewById(R.id.lv);
		String failed = upload.getString(R.string.ac_patrol_state, upload.getString(R.string.ac_patrol_fail));
		String waiting = upload.getString(R.string.ac_patrol_state, upload.getString(R.string.ac_patrol_wait));
		// The rows follow the order in which the notes were written: the photo note is still
		// waiting and the unknown point has failed.
		awaitClock(() -> list.getAdapter().getCount() == 2 && waiting.equals(text(row(list, 0), R.id.tv_state)) && failed.equals(text(row(list, 1), R.id.tv_state)));

		// Online again, everything is sent once more: the photo goes, the unknown point fails again.
		shadowOf(network).setActiveNetworkInfo(online);
		TestSupport.click(upload, R.id.btn_all_upload);
		// After "upload all", only the failed note is left in the queue.
		awaitClock(() -> list.getAdapter().getCount() == 1 && failed.equals(text(row(list, 0), R.id.tv_state)));
		ListView records = tab(patrol, 1);
		// The note that was sent now appears as today's newest record, under the name of the point
		// that was checked in.
		TestSupport.await(() -> records.getAdapter().getCount() > 0 && text(row(records, 0), R.id.tv_time).contains(today())
				&& text(row(records, 0), R.id.tv_patrol_name).contains("教学楼"));
	}

	@Test
	public void aRecordAndTodaysTaskShowTheirDetails() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		ListView today = tab(patrol, 0);
		awaitRows(today, 2);
		// div1 is the first cell of row 0, which is the first of today's tasks.
		row(today, 0).findViewById(R.id.div1).performClick();
		PatrolTodayDetailActivity task = open(PatrolTodayDetailActivity.class, TestSupport.awaitStarted(patrol));
		TestSupport.await(() -> "早班巡更".equals(text(task, R.id.tv_job_name_detail)));
		assertEquals("东门", text(task, R.id.tv_patrol_name_detail));
		assertEquals("07:00 - 08:00", text(task, R.id.tv_patrol_time_detail));
		assertEquals(patrol.getString(R.string.ac_patrol_time_day), text(task, R.id.tv_period_time_detail));

		((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
		ListView records = tab(patrol, 1);
		TestSupport.await(() -> records.getAdapter().getCount() > 0);
		// The last data row sits before the footer: ten rows plus a footer give a count of 11, so
		// index 11 − 1 − 1 = 9.
		View row = row(records, records.getAdapter().getCount() - 1 - records.getFooterViewsCount());
		row.performClick();
		PatrolDetailActivity detail = open(PatrolDetailActivity.class, TestSupport.awaitStarted(patrol));
		TestSupport.await(() -> !text(detail, R.id.tv_note_detail).isEmpty());
		assertTrue(text(row, R.id.tv_time).contains(text(detail, R.id.tv_patrol_time_detail)));
		// The row shows the detail screen's point name passed through the ac_patrol_patrol_name
		// format.
		assertEquals(text(row, R.id.tv_patrol_name), patrol.getString(R.string.ac_patrol_patrol_name, text(detail, R.id.tv_patrol_name_detail)));
		assertEquals("张师傅[保安]", text(detail, R.id.tv_real_name_detail));
	}

	@Test
	public void aManagerAddsViewsAndEditsPointsShowsTheirCodeAndWritesTheirTag() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		// The add button becomes visible only after the manager's power has been confirmed.
		TestSupport.await(() -> patrol.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		TestSupport.click(patrol, R.id.btn_add);
		PatrolPointListActivity points = open(PatrolPointListActivity.class, TestSupport.awaitStarted(patrol));
		TestSupport.click(points, R.id.btn_add);
		AddPatrolActivity add = open(AddPatrolActivity.class, TestSupport.awaitStarted(points));
		AccessControlTest.pickPhoto(add, R.id.btn_photo);
		TestSupport.type(add, R.id.et_name, "北门");
		TestSupport.type(add, R.id.et_code, "P004");
		TestSupport.click(add, R.id.rl_reason);
		Intent reasonIntent = TestSupport.awaitStarted(add);
		PatrolReasonActivity reason = open(PatrolReasonActivity.class, reasonIntent);
		TestSupport.type(reason, R.id.et_content, "检查栏杆");
		TestSupport.click(reason, R.id.ib_confirm);
		// The reason screen's result is relayed to the add screen by hand, as in the check-in
		// helpers.
		shadowOf(add).receiveResult(reasonIntent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
		TestSupport.click(add, R.id.ib_submit);
		TestSupport.await(add::isFinishing);

		// The new point, with its photo and reason: its code, its tag, then a new name.
		TestSupport.click(patrol, R.id.btn_add);
		PatrolPointListActivity again = open(PatrolPointListActivity.class, TestSupport.awaitStarted(patrol));
		// The point list is searched for the new point, and the intent its row opens is kept; that
		// intent carries the point entity.
		Intent seeIntent = AccessControlTest.openRow(again, AccessControlTest.list(again), i -> "北门".equals(point(i).getPatrolName()));
		PatrolPointEntity point = point(seeIntent);
		// The photo and the reason picked on the add screen were saved with the point.
		assertTrue(!point.getImg().isEmpty() && "检查栏杆".equals(point.getPatrolMemo()));
		AddPatrolActivity see = open(AddPatrolActivity.class, seeIntent);
		TestSupport.click(see, R.id.rl_look);
		PatrolTwoCodeActivity code = open(PatrolTwoCodeActivity.class, TestSupport.awaitStarted(see));
		assertNotNull(((ImageView) code.findViewById(R.id.iv_photo)).getDrawable());
		TestSupport.click(see, R.id.rl_nfc);
		Intent writeIntent = TestSupport.awaitStarted(see);
		// The text written to the tag has the same form a check-in reads: a prefix and the point's
		// id.
		assertEquals("001;" + point.getPatrolID(), writeIntent.getStringExtra("extra_entity"));
		Tag blank = tag("");
		Write2NfcActivity write = touch(Write2NfcActivity.class, writeIntent, blank);
		// The write screen finishes once the tag has been written.
		assertTrue(write.isFinishing());
		// Read back as a patrol reads it.
		PatrolNFCActivity read = touch(PatrolNFCActivity.class, new Intent(), blank);
		assertEquals("001;" + point.getPatrolID(), shadowOf(read).getResultIntent().getStringExtra("extra_entity"));
		TestSupport.click(see, R.id.btn_edit);
		TestSupport.type(see, R.id.et_name, "北门岗");
		TestSupport.click(see, R.id.ib_save);
		TestSupport.await(see::isFinishing);
		// The list is searched again, this time for the renamed point.
		AccessControlTest.openRow(again, AccessControlTest.list(again), i -> "北门岗".equals(point(i).getPatrolName()));
	}

	@Test
	public void withoutThePowerThePointsAreNotOffered() throws Exception
	{
		// A teacher opening 巡更 from the home page tile: the add button is set up once the power check is back.
		HomePageActivity home = TestSupport.openHomePage("teacher1");
		SignPatrolListActivity patrol = open(SignPatrolListActivity.class, TestSupport.openApp(home, "巡更"));
		View add = patrol.findViewById(R.id.btn_add);
		// A click listener on the add button shows that the power check has come back; only then
		// is the button's visibility final.
		TestSupport.await(add::hasOnClickListeners);
		assertEquals(View.GONE, add.getVisibility());
	}

	private static PatrolPointEntity point(Intent intent)
	{
		return (PatrolPointEntity) intent.getSerializableExtra("extra_entity");
	}

	@Test
	public void codesAndTagsOfNoPointAndNotesWithoutContentAreRefused() throws Exception
	{
		SignPatrolListActivity patrol = openPatrol();
		Intent wrongCode = scan(patrol, "http://127.0.0.1/other");
		assertStarted(QrCodeResultActivity.class, wrongCode);
		// Scanned text that is not a patrol code opens the QR result screen with the qrcode_err
		// message in place of the note screen.
		assertEquals(patrol.getString(R.string.qrcode_err), wrongCode.getStringExtra("extra_entity"));
		Intent wrongTag = touchTag(patrol, "hello");
		assertEquals(patrol.getString(R.string.nfc_err), wrongTag.getStringExtra("extra_entity"));

		// A note without content is still accepted and queued; the server's refusal only shows in
		// the upload screen.
		writeNote(scan(patrol, "001;1"), "", 0);
		((RadioButton) patrol.findViewById(R.id.rb_patrol_history)).setChecked(true);
		awaitClock(() -> patrol.findViewById(R.id.rl_upload_count).getVisibility() == View.VISIBLE);
		TestSupport.click(patrol, R.id.rl_upload_count);
		PatrolUploadActivity upload = open(PatrolUploadActivity.class, TestSupport.awaitStarted(patrol));
		ListView list = upload.findViewById(R.id.lv);
		// The empty note shows as failed once the queue has sent it.
		awaitClock(() -> list.getAdapter().getCount() == 1 && patrol.getString(R.string.ac_patrol_state, patrol.getString(R.string.ac_patrol_fail)).equals(text(row(list, 0), R.id.tv_state)));
		row(list, 0).performClick();
		// Tapping a failed row shows the reason it failed in a dialog.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("巡更内容不能为空"));
	}

	private static String today()
	{
		// The format matches the date part that the records show in tv_time; the current date uses
		// the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The text of a view of a row or screen. */
	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id)
	{
		// Searching the decor view covers the whole window of the screen.
		return text(screen.getWindow().getDecorView(), id);
	}
}
