package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;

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

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.TcpServer;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest
{
	private static final String	TEACHER_SN	= "1000101000001";
	private static final String	OFFICE_SN	= "1000101000000";

	private Application							mApp;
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
			mHome.destroy();
		}
		if (mService != null)
		{
			mService.destroy();
		}
	}

	/** Logs in as the teacher, opens home and runs the message service home starts. */
	private void loginAndStartHome() throws Exception
	{
		mHome = Robolectric.buildActivity(HomeActivity.class, HomeTest.loginToHome("teacher1")).setup();
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		mService = Robolectric.buildService(MessageService.class, service).create();
	}

	/** Waits while the app's clock runs: the service fetches again 100 ms after a page of messages or a notice during a fetch. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** Whether the app holds this message from the school office. */
	private boolean hasMessage(String text)
	{
		for (MessageEntity message : MessageSet.getMessageEntitys(mApp, OFFICE_SN, Long.MAX_VALUE, 100))
		{
			if (text.equals(message.getSmsContent()))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void messageServiceFetchesMessagesOnStart() throws Exception
	{
		loginAndStartHome();
		await(() -> hasMessage("王老师，欢迎使用校园通讯。"));
	}

	/** A new message for the teacher, stored by the stub server, which sends the notice on TCP. */
	private static String addMessage(String text) throws Exception
	{
		JSONObject message = new JSONObject().put("MsgType", 1).put("SmsContent", text)
				.put("SenderSN", OFFICE_SN).put("SenderName", "学校办公室").put("ReceiverSN", TEACHER_SN)
				.put("ReceiverName", "王老师").put("ReceiverState", 0);
		return String.valueOf(TestSupport.getServer().getStore().addMessage(message).getLong("ID"));
	}

	@Test
	public void tcpNoticeFetchesMessagesAndNetworkChangeRetriesTheLink() throws Exception
	{
		TcpServer tcp = TestSupport.getServer().getTcpServer();
		loginAndStartHome();
		await(() -> tcp.isBound(TEACHER_SN) && hasMessage("王老师，欢迎使用校园通讯。"));

		// The notice makes the app fetch the message and ack the notice.
		String id = addMessage("明天上午开家长会。");
		await(() -> hasMessage("明天上午开家长会。") && tcp.getAcks().contains(id));

		// The link drops; a message sent meanwhile is fetched on the network change, whose
		// retry the next minute's check carries out: notices arrive on the new link.
		tcp.dropConnections();
		await(() -> !tcp.isBound(TEACHER_SN));
		addMessage("请带好学生证。");
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> hasMessage("请带好学生证。"));
		assertTrue(ShareManager.isRetryTcpConnect(mApp, false));
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		await(() -> !ShareManager.isRetryTcpConnect(mApp, false) && tcp.isBound(TEACHER_SN));
		String id2 = addMessage("下午三点放学。");
		await(() -> hasMessage("下午三点放学。") && tcp.getAcks().contains(id2));
	}

	/** Tapping the new-message notification shows the messages tab and keeps the link: a later message arrives. */
	@Test
	public void notificationTapKeepsTheLink() throws Exception
	{
		TcpServer tcp = TestSupport.getServer().getTcpServer();
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		loginAndStartHome();
		await(() -> tcp.isBound(TEACHER_SN) && shadowOf(notifications).getNotification(1) != null);

		// Android hands the tap's Intent (CLEAR_TOP) to the running home, whose manifest entry is
		// singleTop, rather than making a new home and destroying the old one after it.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, mApp.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
		mHome.newIntent(tap);
		assertTrue(TestSupport.currentTab(mHome.get()) instanceof MessageActivity);
		String id = addMessage("请于周五前交教案。");
		await(() -> hasMessage("请于周五前交教案。") && tcp.getAcks().contains(id));
	}

	/** Reads one frame: its cmd, then its fields. */
	private static String[] read(DataInputStream in) throws Exception
	{
		byte[] body = new byte[in.readInt() - TcpServer.HEADER_LENGTH];
		String cmd = String.valueOf(in.readInt());
		in.readInt();
		in.readInt();
		in.readFully(body);
		return (cmd + "\0" + new String(body, StandardCharsets.UTF_8)).split("\0");
	}

	/** A login of the same account on phone B takes the link: the app gets the unbind and stays off, notices go to B. */
	@Test
	public void loginOnAnotherPhoneTakesTheLink() throws Exception
	{
		TcpServer tcp = TestSupport.getServer().getTcpServer();
		loginAndStartHome();
		await(() -> tcp.isBound(TEACHER_SN) && !ShareManager.isForceBind(mApp, false));

		// Phone B's first bind after its login: another device id, force bind "1".
		try (Socket phoneB = new Socket(StubServer.HOST, tcp.getPort()))
		{
			phoneB.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(phoneB.getInputStream());
			phoneB.getOutputStream().write(TcpServer.frame(TcpServer.CMD_BIND, "teacher1",
					ShareManager.getPassWord(mApp), TEACHER_SN, "2", "phone-b", "0", "1"));
			String[] answer = read(in);
			assertEquals(String.valueOf(TcpServer.ANSWER | TcpServer.CMD_BIND), answer[0]);
			assertEquals("0", answer[1]);
			await(() -> ShareManager.isForceUnbind(mApp, false));

			String id = addMessage("请于周五前交教案。");
			String[] notice = read(in);
			assertEquals(String.valueOf(TcpServer.CMD_NEW_MESSAGE), notice[0]);
			assertEquals(id, notice[3]);
		}
		await(() -> !tcp.isBound(TEACHER_SN));

		// The next minute's check does not connect the app again.
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(TcpServer.FRAME_GAP);
		assertFalse(tcp.isBound(TEACHER_SN));
	}
}
