/*
 * Robolectric tests of MessageService and the jobs around it: timed and pushed message fetches,
 * the boot receiver, the service's restart after its task is removed, the media resend timer, the
 * five publish-queue threads and the app's content provider, all against the stub server.
 * bootAfterLogin logs in, sends the boot broadcast and builds the service from the intent the app
 * started, since Robolectric only records startService. awaitFetched then reads the service's
 * private mHandler and the static mMsgRequesting flag, while await advances the main looper 100 ms
 * per poll so that delayed fetches fall due. addMessage seeds the server's store and hasMessage
 * reads the app's local database, so a message found by hasMessage went through a real fetch. Each
 * test leaves any screen or service it built in mHome or mService, and tearDown destroys them.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.igexin.sdk.GTIntentService;
import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.service.MyGTIntentService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;

/** The background jobs: message fetches, pushes, boot, the publish queues' service and the provider. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * TEACHER_SN receives every message addMessage seeds and is the push target, PARENT_SN is the
	 * parent account and the parent's conversation, and OFFICE_SN sends the seeded messages, so
	 * hasMessage reads the office conversation.
	 */
	private static final String	TEACHER_SN	= "1000101000001";
	private static final String	PARENT_SN	= "1000102000001";
	private static final String	OFFICE_SN	= "1000101000000";

	private Application							mApp;
	/**
	 * Both stay null unless a test builds them; tearDown destroys only the non-null ones.
	 */
	private ActivityController<HomeActivity>	mHome;
	private ServiceController<MessageService>	mService;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		if (mHome != null)
		{
			// Destroys the home screen a test built, such as the one opened from a notification.
			mHome.destroy();
		}
		if (mService != null)
		{
			mService.destroy();
		}
	}

	/**
	 * Logs in; then the phone restarts (no screen open, so no TCP link) and the message service
	 * that boot starts makes its first fetch.
	 */
	private void bootAfterLogin(String user) throws Exception
	{
		TestSupport.logIn(user);
		// The app's boot receiver runs only when the main looper is idled; it starts the service,
		// whose intent startedService then collects.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// create() runs onCreate on the test's thread, which makes the first fetch that
		// awaitFetched waits on.
		mService = Robolectric.buildService(MessageService.class, startedService()).create();
		awaitFetched();
		// A message the stub server holds for the teacher; finding it locally shows that the first
		// fetch completed and was stored.
		assertTrue(hasMessage("王老师，欢迎使用校园通讯。"));
	}

	/** Waits until the service's fetches are done: none in flight, none waiting to run. */
	private void awaitFetched() throws InterruptedException
	{
		// Both conditions are needed: between pages the flag is already false but the next fetch
		// is still queued 100 ms ahead, so checking the flag alone would stop between pages.
		Handler handler = ReflectionHelpers.getField(mService.get(), "mHandler");
		await(() -> !MessageService.mMsgRequesting && !handler.hasMessages(MessageService.MSG_REQUEST_MESSAGE));
	}

	/** The last service started so far: the one the step just taken starts. */
	private Intent startedService()
	{
		Intent last = null;
		// Drains the recorded starts to keep only the last; if none was recorded, last stays null
		// and the test fails on the next line.
		for (Intent next; (next = shadowOf(mApp).getNextStartedService()) != null; )
		{
			last = next;
		}
		assertEquals(MessageService.class.getName(), last.getComponent().getClassName());
		return last;
	}

	/** Runs the app's clock while waiting: the service fetches again 100 ms after a page of messages. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		TestSupport.await(() -> {
			// Each poll first moves the app's clock on by 100 ms, so a fetch posted after a page
			// runs before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** A message from the school office to the teacher, stored by the stub server. */
	private static String addMessage(String text) throws Exception
	{
		// The field names are those the stub store reads; ReceiverSN ties the message to the
		// teacher's fetches.
		TestSupport.getServer().getStore().addMessage(new JSONObject().put("MsgType", 1).put("SmsContent", text).put("SenderSN", OFFICE_SN)
				.put("SenderName", "学校办公室").put("ReceiverSN", TEACHER_SN).put("ReceiverName", "王老师").put("ReceiverState", 0));
		return text;
	}

	/** Whether the app holds this message from the school office. */
	private boolean hasMessage(String text)
	{
		// Compares contents exactly against the office conversation's rows that this query
		// returns.
		for (MessageEntity message : MessageSet.getMessageEntitys(mApp, OFFICE_SN, Long.MAX_VALUE, 100))
		{
			if (text.equals(message.getSmsContent()))
			{
				return true;
			}
		}
		return false;
	}

	/** Hands a push to the app as the Getui push service does: {"Type":1,"Data":{SN, MsgType, Content}}. */
	private static void push(String sn, int msgType, String content) throws Exception
	{
		String payload = new JSONObject().put("Type", 1).put("Data", new JSONObject().put("SN", sn).put("MsgType", msgType).put("Content", content)).toString();
		// The app's intent service reads the payload as bytes under the SDK's payload key, so the
		// JSON is passed as UTF-8 bytes.
		Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
		// startCommand runs the service's onStartCommand at once, which lets callers check wake
		// locks and notifications straight after push returns.
		Robolectric.buildService(MyGTIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void bootAlarmEveryThreeMinutesAndPushBelowType8FetchNewMessagesUnderTheWakeLockAndNotify() throws Exception
	{
		// Boot sets the alarm that ticks the service every 3 minutes.
		bootAfterLogin("teacher1");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 3 * 60 * 1000 = 180000 ms between ticks, and RTC_WAKEUP wakes the device for each of
		// them.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(3 * 60 * 1000, alarm.interval);
		String ticked = addMessage("周五下午大扫除。");
		// Firing the alarm sends its PendingIntent; idling the looper delivers it, and the service
		// fetches the message seeded just before.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		awaitFetched();
		assertTrue(hasMessage(ticked));

		// A push of a new message wakes the device until the fetch has no more pages.
		String pushed = addMessage("请家长签字。");
		push(TEACHER_SN, 1, "1");
		// The latest wake lock is the one taken while handling the push; it must be held now and
		// released once the last page has been fetched.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		awaitFetched();
		assertTrue(hasMessage(pushed));
		assertFalse(lock.isHeld());

		// The new messages' count is notified.
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Notification id 1 shows the total of unread messages from LastMessageSet, formatted into
		// the string resource.
		assertEquals(mApp.getString(R.string.notification_content, "" + LastMessageSet.getTotalNewMessageCount(mApp)),
				shadowOf(notification).getContentText().toString());
	}

	/** Media stands for text and service-account replies: the service resends each the same way. */
	@Test
	public void photoSentOfflineIsResentEvery20sAndMarkedFailedAfterThreeResends() throws Exception
	{
		// With the camera permission granted, btn_camera opens the camera and not the permission
		// dialog.
		shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
		MessagesTest.fromParent("王老师好。");
		SendMessageActivity conversation = MessagesTest.openConversation(MessagesTest.openMessages("teacher1"), "李小明家长");
		// Opening the messages screen started the service; building it from that intent gives the
		// instance whose handler schedules the resends.
		mService = Robolectric.buildService(MessageService.class, startedService()).create();
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The saved network info is kept so that it can be put back, which ends the offline
		// period.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Handler handler = ReflectionHelpers.getField(mService.get(), "mHandler");
		for (int photo = 0; photo < 2; photo++)
		{
			TestSupport.click(conversation, R.id.ib_select_photo);
			MessagesTest.idle(0);
			TestSupport.click(conversation, R.id.btn_camera);
			Intent camera = shadowOf(conversation).getNextStartedActivity();
			// The picture has to exist at the path the app gave the camera before the camera
			// result is returned.
			MessagesTest.photo(new File(ShareManager.getCameraPhotoPath(conversation)), 800, 600);
			shadowOf(conversation).receiveResult(camera, Activity.RESULT_OK, null);
			// The first try and two resends 20 s apart fail offline; the first photo's third goes through.
			for (int tries = 0; tries < 3; tries++)
			{
				TestSupport.await(() -> handler.hasMessages(MessageService.MSG_RESEND_MEDIA_MESSAGE));
				// After 19 s the resend is still pending and after 1 more second it runs, so the
				// resend delay is pinned between 19 and 20 s.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
				assertTrue(handler.hasMessages(MessageService.MSG_RESEND_MEDIA_MESSAGE));
				// Only the first photo's third resend goes out with the network back; every other
				// try fails offline.
				if (photo == 0 && tries == 2)
				{
					shadowOf(connectivity).setActiveNetworkInfo(network);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			if (photo == 0)
			{
				MessagesTest.awaitSentMedia(conversation);
				// Offline again, so that all tries of the second photo fail.
				shadowOf(connectivity).setActiveNetworkInfo(null);
			}
		}
		// The second photo's third resend fails too: no fourth; it shows failed.
		TestSupport.await(() -> MessagesTest.lastBubble(conversation).findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
		// After three failed resends nothing more is queued and the bubble's status icon shows the
		// failure.
		assertFalse(handler.hasMessages(MessageService.MSG_RESEND_MEDIA_MESSAGE));
		assertEquals(MessageEntity.MSG_STATUS_SEND_FAIL, MessageSet.getMessageEntitys(mApp, PARENT_SN, Long.MAX_VALUE, 1).get(0).getMsgStatus());
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	@Test
	public void serviceEndEndsThePublishQueuesWaitingForWork() throws Exception
	{
		TestSupport.logIn("teacher1");
		// Without an intent the service still runs onCreate, which is what starts the queue
		// threads.
		mService = Robolectric.buildService(MessageService.class).create();
		// Each pair names a publish manager field on the service and that manager's worker thread
		// field, both read by reflection.
		String[][] queues = { { "mHWPublishManager", "mPublishHWTask" }, { "mGZPublishManager", "mPublishNewTask" },
				{ "mWrongBookPublishManager", "mPublishWrongBookTask" }, { "mExpressPublishManager", "mPublishExpressTask" },
				{ "mPatrolInfoPublishManager", "mPublishPatrolInfoTask" } };
		Thread[] threads = new Thread[queues.length];
		for (int i = 0; i < queues.length; i++)
		{
			threads[i] = ReflectionHelpers.getField(ReflectionHelpers.getField(mService.get(), queues[i][0]), queues[i][1]);
		}
		// All five threads must be blocked waiting for work first, so that what follows shows
		// destroy ends idle queues.
		await(() -> Arrays.stream(threads).allMatch(thread -> thread.getState() == Thread.State.WAITING));
		mService.destroy();
		// Already destroyed, so tearDown must not destroy it a second time.
		mService = null;
		for (Thread thread : threads)
		{
			// Each thread gets up to 5 s to end; its name labels a failing assertion.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}

	@Test
	public void pushOfType8NotifiesAndItsTapOpensHome() throws Exception
	{
		TestSupport.logIn("parent1");
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

		// A push for another account is not shown.
		push(TEACHER_SN, 8, "学校通知：周五放假。");
		// The parent is logged in, so a push addressed to the teacher's SN posts no notification.
		assertNull(shadowOf(notifications).getNotification(1));

		push(PARENT_SN, 8, "学校通知：周五放假。");
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("学校通知：周五放假。", shadowOf(notification).getContentText().toString());
		// The notification's saved content intent, launched as HomeActivity, has to land on the
		// home page tab.
		mHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
		assertTrue(TestSupport.currentTab(mHome.get()) instanceof HomePageActivity);
	}

	@Test
	public void bootStartsTheMessageServiceUnlessItRunsAndItRestartsAfterItsTaskIsRemoved() throws Exception
	{
		bootAfterLogin("teacher1");

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(mApp, MessageService.class);
		// The ActivityManager now reports MessageService as running, so the second boot broadcast
		// starts nothing.
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedService());

		// Swiped away with the app's task, the service has itself started again a second later.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		mService.get().onTaskRemoved(new Intent());
		// Filters by type so that the 3-minute RTC_WAKEUP alarm set at boot is skipped.
		ShadowAlarmManager.ScheduledAlarm restart = alarms.getScheduledAlarms().stream().filter(a -> a.type == AlarmManager.ELAPSED_REALTIME).findFirst().get();
		// The restart alarm is due 1000 ms after now; the clock does not move between scheduling
		// it and this check.
		assertEquals(SystemClock.elapsedRealtime() + 1000, restart.triggerAtTime);
		alarms.fireAlarm(restart);
		// Fails unless the fired alarm started MessageService again.
		startedService();
	}

	/** The homework queue stands for all five: the service checks each every 15 s. */
	@Test
	public void homeworkQueuedOfflineIsPublishedOnTheServicesNextCheck() throws Exception
	{
		bootAfterLogin("teacher1");
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// As the publish screen leaves it: stored, then the service told.
		String text = "背诵第" + System.nanoTime() + "课";
		PublishNewHWSet.insertPublishNew(mApp, text, "1", 2, HomeworkTest.photo() + ",");
		mApp.sendBroadcast(new Intent(BroadcastManager.getFullAction(mApp, BroadcastManager.ACTION_HW_PUBLISH)));
		shadowOf(Looper.getMainLooper()).idle();
		// The queue runs on its own thread, so a real sleep gives it time to take the row and find
		// no network.
		Thread.sleep(500);

		// Without a network the photo waits; back online, the next check sends it.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// 14 s is less than the 15 s check period, so the row has to remain queued locally.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		Thread.sleep(500);
		assertEquals(1, PublishNewHWSet.getHomeworkEntitys(mApp).size());
		JSONArray homeworks = ((JSONObject) TestSupport.getServer().getStore().getSeed("homework")).getJSONArray("homeworks");
		TestSupport.await(() -> {
			// Each poll adds 1 s, so the next check falls due; done once the server lists the text
			// and the local queue is empty.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return homeworks.toString().contains(text) && PublishNewHWSet.getHomeworkEntitys(mApp).isEmpty();
		});
	}

	@Test
	public void unreadableMessagesFromTheServerAreReportedAsFeedback() throws Exception
	{
		bootAfterLogin("teacher1");
		// A course push without its course: the app cannot read the page it comes in.
		JSONObject message = TestSupport.getServer().getStore().addMessage(new JSONObject().put("MsgType", 7).put("SmsContent", "")
				.put("SenderSN", "999990003").put("SenderName", "课程中心").put("ReceiverSN", TEACHER_SN).put("ReceiverName", "王老师").put("ReceiverState", 0));
		try
		{
			// A connectivity change makes the service fetch, which reaches the unreadable message.
			mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// A count taken before the fetch, so that only the feedback this fetch sends is read.
			List<JSONObject> feedbacks = AccountRoutes.of(TestSupport.getServer()).getFeedbacks();
			await(() -> AccountRoutes.of(TestSupport.getServer()).getFeedbacks().size() > feedbacks.size());
			JSONObject feedback = AccountRoutes.of(TestSupport.getServer()).getFeedbacks().get(feedbacks.size());
			assertEquals(TEACHER_SN, feedback.getString("SN"));
			assertEquals("Android System", feedback.getString("Title"));
			// The URL asked and the first 20 characters of the answer.
			assertTrue(feedback.getString("Message").matches("system error.*/GetMessage\\?.* response: \\{\"Code\":0,\"Header\":\\{"));
			// Fetches have to settle before the message is detached below.
			awaitFetched();
		}
		finally
		{
			// Locked because the server's threads may read the store; without ReceiverSN the
			// record stops matching the teacher in later fetches.
			synchronized (TestSupport.getServer().getStore())
			{
				message.remove("ReceiverSN");
			}
		}
	}

	/** Each table's URI: a row inserted, updated and read by its item URI, then deleted. */
	@Test
	public void providerServesEachTablesUris() throws Exception
	{
		String[][] tables = { { "hhmessage", "hhmessage" }, { "hhlastmessage", "hhlastmessage" }, { "hhcourse", "hhcourse" },
				{ "hhbook", "hhbook" }, { "publishnew", "publish_new" }, { "gznew", "gz_new" }, { "messagenoremind", "message_no_remind" },
				{ "hhaccount", "hh_account" }, { "publishhw", "publish_hw" }, { "publishwrongbook", "publish_wrong_book" },
				{ "publishexpress", "publish_express" }, { "patrolinfo", "patrol_info" }, { "patrolinforesult", "patrol_info_result" } };
		ContentResolver resolver = mApp.getContentResolver();
		for (String[] table : tables)
		{
			// table[0] is the provider's path and table[1] the SQL table the query below names.
			Uri list = Uri.parse("content://com.renrarix.xxt/" + table[0]);
			// Only hh_account keys its rows by sn; every other table uses account_sn.
			String column = table[0].equals("hhaccount") ? "sn" : "account_sn";
			ContentValues values = new ContentValues();
			values.put(column, TEACHER_SN);
			// The first row stays under TEACHER_SN, so the list-URI delete at the end removes
			// exactly that one (1) after the item's delete removes the updated row (1).
			resolver.insert(list, values);
			Uri item = resolver.insert(list, values);
			// Item URIs report the item MIME type built from the path.
			assertEquals("vnd.android.cursor.item/vnd.xxt." + table[0], resolver.getType(item));

			values.put(column, PARENT_SN);
			assertEquals(1, resolver.update(item, values, null, null));
			// The selection is a whole SQL statement over table[1], which the provider has to run
			// as given; its one column is what cursor.getString(0) reads.
			Cursor cursor = resolver.query(list, null, "select " + column + " from " + table[1] + " where _id = ?",
					new String[] { item.getLastPathSegment() }, null);
			assertTrue(cursor.moveToFirst());
			assertEquals(PARENT_SN, cursor.getString(0));
			cursor.close();

			assertEquals(1, resolver.delete(item, column + " = ?", new String[] { PARENT_SN }));
			assertEquals(1, resolver.delete(list, column + " = ?", new String[] { TEACHER_SN }));
		}
	}
}
