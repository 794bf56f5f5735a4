/*
 * Drives voice and video calls between the teacher and parent accounts through the app and the
 * stub server. A call starts from the conversation screen, and the server records it under Calls
 * in the "calls" seed and queues payloads under Pushes. takePush waits for a payload addressed to
 * an SN that contains a given text and removes it. push hands that payload to MyGTIntentService,
 * the way the push SDK would, so the receiving side's screen opens. A channel is the teacher's SN
 * followed by the call screen's extra_batchnumber. Payloads are matched on "channel," for an
 * invite, and on "channel#0", "#1" and "#2" for a cancelled, refused or busy answer.
 */
package com.renrarix.xxt;

import static com.renrarix.xxt.MessagesTest.PARENT_SN;
import static com.renrarix.xxt.MessagesTest.TEACHER_SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.service.MyGTIntentService;
import com.renrarix.xxt.ui.activity.chat.VideoChatActivity;
import com.renrarix.xxt.ui.activity.chat.VoiceChatActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		// Both permissions are granted before any call screen is built in the tests.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// The device plays the ring tone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** The device's network: Wi-Fi or mobile data. */
	static void network(int type)
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's active network becomes a connected network of the given type, which is what
		// the app sees when it checks Wi-Fi against mobile data.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The teacher's conversation with the parent, on Wi-Fi. */
	static SendMessageActivity teacherToParent() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		// A message from the parent is seeded first, then the teacher's conversation with the
		// parent is opened.
		MessagesTest.fromParent("王老师，方便通话吗？");
		return MessagesTest.openConversation(MessagesTest.openMessages("teacher1"), "李小明家长");
	}

	/** Waits for the stub server's push to this account that holds this text, and takes it. */
	static JSONObject takePush(String sn, String text) throws InterruptedException
	{
		JSONArray pushes = calls().optJSONArray("Pushes");
		// A one-element array lets the lambda hand out the match, because captured locals must be
		// effectively final.
		JSONObject[] taken = new JSONObject[1];
		TestSupport.await(() -> {
			// The scan and removal hold the store's monitor, so they do not interleave with other
			// code that synchronizes on the same store.
			synchronized (TestSupport.getServer().getStore())
			{
				for (int i = 0; i < pushes.length() && taken[0] == null; i++)
				{
					JSONObject push = pushes.optJSONObject(i);
					if (sn.equals(push.optString("SN")) && push.optString("Payload").contains(text))
					{
						// Removing the push means a later takePush with the same text finds the
						// next matching push, not this one. The loop stops at the first match.
						taken[0] = (JSONObject) pushes.remove(i);
					}
				}
			}
			// The condition is checked again on each call of the lambda until a match has been
			// taken.
			return taken[0] != null;
		});
		return taken[0];
	}

	/** The stub server's "calls" section: Calls and Pushes. */
	static JSONObject calls()
	{
		return (JSONObject) TestSupport.getServer().getStore().getSeed("calls");
	}

	/** Hands a push to the app as the Getui push service does. */
	static void push(JSONObject push) throws Exception
	{
		// The payload string is encoded as UTF-8 bytes under GTIntentService.EXTRA_PAYLOAD.
		Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, push.getString("Payload").getBytes(StandardCharsets.UTF_8));
		// create() followed by startCommand(flags 0, startId 1) runs the service's handling of the
		// intent within this call.
		Robolectric.buildService(MyGTIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The call stored by the stub server for this channel. */
	static JSONObject call(String channel)
	{
		JSONArray calls = calls().optJSONArray("Calls");
		for (int i = 0; i < calls.length(); i++)
		{
			if (channel.equals(calls.optJSONObject(i).optString("Channel")))
			{
				return calls.optJSONObject(i);
			}
		}
		// Returns null when no stored call has this channel.
		return null;
	}

	@Test
	public void voiceCallOnMobileDataAsksFirstVideoCallOnWifiStartsAtOnce() throws Exception
	{
		SendMessageActivity conversation = teacherToParent();
		// The switch to mobile data comes after the conversation is open, so only the voice button
		// meets the network prompt.
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(conversation.findViewById(R.id.btn_voice_chat).isShown());
		MessagesTest.dropStarted();
		TestSupport.click(conversation, R.id.btn_voice_chat);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(conversation.getString(R.string.chat_network_prompt), shadowOf(prompt).getMessage().toString());
		// Accepting the prompt is what lets the voice call screen start.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent voice = TestSupport.awaitStarted(conversation);
		assertEquals(VoiceChatActivity.class.getName(), voice.getComponent().getClassName());
		// This is the same channel string that channel(voice) would build.
		String channel = TEACHER_SN + voice.getStringExtra("extra_batchnumber");
		assertEquals(MessageEntity.MSG_TYPE_VOICE_CHAT, call(channel).getInt("MsgType"));
		assertEquals(PARENT_SN, call(channel).getString("ReceiverSN"));
		VoiceChatActivity caller = Robolectric.buildActivity(VoiceChatActivity.class, voice).setup().get();
		assertEquals("李小明家长", ((TextView) caller.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(caller.getString(R.string.chat_wait), ((TextView) caller.findViewById(R.id.tv_note)).getText().toString());
		// The invite payload starts with the channel followed by the batch number. Taking it here
		// keeps later searches from matching this invite.
		takePush(PARENT_SN, channel + "," + voice.getStringExtra("extra_batchnumber") + ",");

		network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi no prompt is answered: the video screen is expected straight away.
		TestSupport.click(conversation, R.id.btn_video_chat);
		Intent video = TestSupport.awaitStarted(conversation);
		assertEquals(VideoChatActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(MessageEntity.MSG_TYPE_VIDEO_CHAT, call(TEACHER_SN + video.getStringExtra("extra_batchnumber")).getInt("MsgType"));
		Robolectric.buildActivity(VideoChatActivity.class, video).setup();
		takePush(PARENT_SN, channel(video) + ",");
	}

	@Test
	public void cancelledCallLeavesARecordThatCallsBack() throws Exception
	{
		SendMessageActivity conversation = teacherToParent();
		MessagesTest.dropStarted();
		TestSupport.click(conversation, R.id.btn_voice_chat);
		Intent call = TestSupport.awaitStarted(conversation);
		VoiceChatActivity caller = Robolectric.buildActivity(VoiceChatActivity.class, call).setup().get();
		TestSupport.click(caller, R.id.btn_refuse);
		assertTrue(caller.isFinishing());
		// Cancelling before an answer leaves a bubble in the conversation whose text is
		// chat_cancel_success.
		TestSupport.await(() -> caller.getString(R.string.chat_cancel_success).equals(MessagesTest.text(MessagesTest.lastBubble(conversation), R.id.tv_content)));
		takePush(PARENT_SN, channel(call) + ",");
		// The parent receives two pushes: first the invite, then the "#0" cancel for the same
		// channel.
		takePush(PARENT_SN, channel(call) + "#0");

		// Tapping that bubble's text starts a new voice call on a new channel, which the server
		// stores as a voice call.
		Intent again = MessagesTest.started(MessagesTest.lastBubble(conversation).findViewById(R.id.tv_content));
		assertEquals(VoiceChatActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(MessageEntity.MSG_TYPE_VOICE_CHAT, call(channel(again)).getInt("MsgType"));
		takePush(PARENT_SN, channel(again) + ",");
	}

	@Test
	public void pushedInviteOpensTheCallAndAnotherDuringItIsRefused() throws Exception
	{
		Intent[] calls = teacherCallsParentTwice();
		MessagesTest.openMessages("parent1");
		MessagesTest.dropStarted();
		// The invite for the voice call, pushed to the parent, opens VoiceChatActivity in receive
		// mode, showing the caller's name and an answer button.
		push(takePush(PARENT_SN, channel(calls[0]) + ","));
		Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VoiceChatActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(VoiceChatActivity.PERSON_TYPE_RECEIVE, invite.getIntExtra(VoiceChatActivity.PERSON_TYPE, 0));
		VoiceChatActivity callee = Robolectric.buildActivity(VoiceChatActivity.class, invite).setup().get();
		assertEquals("王老师", ((TextView) callee.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(callee.getString(R.string.chat_voice_note), ((TextView) callee.findViewById(R.id.tv_note)).getText().toString());
		assertTrue(callee.findViewById(R.id.btn_answer).isShown());

		// In a call the app answers the next invite as busy: "channel#2" to the caller.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Making the callee's screen the top activity is what the app is expected to read as a
		// call in progress.
		task.topActivity = new ComponentName(callee, VoiceChatActivity.class);
		shadowOf((ActivityManager) callee.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		push(takePush(PARENT_SN, channel(calls[1]) + ","));
		// Nothing starts for the second invite; instead a "#2" busy answer is queued for the
		// teacher.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		takePush(TEACHER_SN, channel(calls[1]) + "#2");
	}

	/** Calls the parent by voice, then by video; returns the Intents of the two call screens. */
	static Intent[] teacherCallsParentTwice() throws Exception
	{
		SendMessageActivity conversation = teacherToParent();
		MessagesTest.dropStarted();
		TestSupport.click(conversation, R.id.btn_voice_chat);
		Intent voice = TestSupport.awaitStarted(conversation);
		TestSupport.click(conversation, R.id.btn_video_chat);
		return new Intent[] {voice, TestSupport.awaitStarted(conversation)};
	}

	static String channel(Intent call)
	{
		return TEACHER_SN + call.getStringExtra("extra_batchnumber");
	}

	/** Hands the push to the app and returns the call screen it opens. */
	static <T extends Activity> T answerScreen(JSONObject invite, Class<T> cls) throws Exception
	{
		MessagesTest.dropStarted();
		push(invite);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The caller's device engine, which joins the channel; the callbacks it hears are listed in events. */
	static NRtc callerEngine(String channel, List<String> events)
	{
		// Every callback method's name is recorded in events, whichever method the engine invokes.
		NRtcCallback callback = (NRtcCallback) Proxy.newProxyInstance(NRtcCallback.class.getClassLoader(), new Class<?>[] {NRtcCallback.class},
				(proxy, method, args) -> events.add(method.getName()));
		NRtc engine = NRtc.create(RuntimeEnvironment.getApplication(), callback, null);
		// The engine joins the channel with the teacher's SN parsed as a long.
		engine.joinChannel("", "", channel, Long.parseLong(TEACHER_SN), 1, false, 0);
		return engine;
	}

	/** Whether the server holds a talk time this account reported for the channel. */
	static boolean talkTimeReported(String channel, String sn)
	{
		// The check searches the TalkTimes array's JSON text for "SN":"<sn>", so it only shows
		// that some entry carries this SN.
		return call(channel).optJSONArray("TalkTimes").toString().contains("\"SN\":\"" + sn + "\"");
	}

	@Test
	public void answeredCallsMuteSwitchSpeakerAndCameraFollowTheHeadsetAndReportTalkTime() throws Exception
	{
		Intent[] calls = teacherCallsParentTwice();
		String[] channels = {channel(calls[0]), channel(calls[1])};
		MessagesTest.openMessages("parent1");

		VoiceChatActivity voice = answerScreen(takePush(PARENT_SN, channels[0] + ","), VoiceChatActivity.class);
		TestSupport.click(voice, R.id.btn_answer);
		List<String> heard = new ArrayList<String>();
		callerEngine(channels[0], heard);
		// The caller's engine reporting onCallEstablished shows that the answered call connected.
		assertTrue(heard.contains("onCallEstablished"));
		assertTrue(voice.findViewById(R.id.rl_voice_time).isShown());
		CheckBox quiet = voice.findViewById(R.id.cb_quiet);
		CheckBox speaker = voice.findViewById(R.id.cb_speaker);
		quiet.performClick();
		speaker.performClick();
		assertTrue(quiet.isChecked() && speaker.isChecked());
		// A headset plug with state 1 must disable the speaker switch, and state 0 must enable it
		// again.
		voice.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestSupport.await(() -> !speaker.isEnabled());
		voice.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestSupport.await(() -> speaker.isEnabled());
		TestSupport.click(voice, R.id.btn_refuse);
		assertTrue(voice.isFinishing());
		// Hanging up on the callee's side is heard by the caller as onUserLeft.
		assertTrue(heard.contains("onUserLeft"));
		TestSupport.await(() -> talkTimeReported(channels[0], PARENT_SN));

		// Video: camera off and on, switched; the caller hangs up.
		VideoChatActivity video = answerScreen(takePush(PARENT_SN, channels[1] + ","), VideoChatActivity.class);
		TestSupport.click(video, R.id.btn_answer);
		NRtc caller = callerEngine(channels[1], new ArrayList<String>());
		CheckBox camera = video.findViewById(R.id.cb_camera);
		assertTrue(camera.isShown());
		camera.performClick();
		assertTrue(camera.isChecked());
		// A checked camera box hides the small preview, and unchecking it shows the preview again.
		assertFalse(video.findViewById(R.id.small_size_preview).isShown());
		camera.performClick();
		assertFalse(camera.isChecked());
		assertTrue(video.findViewById(R.id.small_size_preview).isShown());
		TestSupport.click(video, R.id.ib_camera);
		// This time the caller leaves the channel, and that alone must finish the callee's video
		// screen.
		caller.leaveChannel();
		assertTrue(video.isFinishing());
		TestSupport.await(() -> talkTimeReported(channels[1], PARENT_SN));
	}

	@Test
	public void refusedInviteTellsTheCallerAndACancelledOneClosesTheCall() throws Exception
	{
		Intent[] calls = teacherCallsParentTwice();
		// The teacher gives up the video call before it is answered: "channel#0" goes to the parent.
		VideoChatActivity cancelled = Robolectric.buildActivity(VideoChatActivity.class, calls[1]).setup().get();
		TestSupport.click(cancelled, R.id.ib_refuse);
		assertTrue(cancelled.isFinishing());
		// The "#0" payload is kept so that it can be pushed to the parent later, while the video
		// invite is still on screen.
		JSONObject cancel = takePush(PARENT_SN, channel(calls[1]) + "#0");

		MessagesTest.openMessages("parent1");
		VoiceChatActivity voice = answerScreen(takePush(PARENT_SN, channel(calls[0]) + ","), VoiceChatActivity.class);
		TestSupport.click(voice, R.id.btn_refuse_call);
		assertTrue(voice.isFinishing());
		// Refusing with btn_refuse_call sends "#1" back to the teacher.
		takePush(TEACHER_SN, channel(calls[0]) + "#1");

		VideoChatActivity video = answerScreen(takePush(PARENT_SN, channel(calls[1]) + ","), VideoChatActivity.class);
		push(cancel);
		// The cancel arrives after the invite's screen opened, so the screen closes and shows
		// chat_no_call as a toast.
		TestSupport.await(video::isFinishing);
		assertEquals(video.getString(R.string.chat_no_call), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callToNoAccountIsRefusedWithTheServersReason() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		SendMessageActivity office = MessagesTest.openConversation(MessagesTest.openMessages("teacher1"), "学校办公室");
		// The number of calls is recorded before the attempt, so the test can show that the
		// server's refusal stored no new call.
		int before = calls().getJSONArray("Calls").length();
		TestSupport.click(office, R.id.btn_voice_chat);
		TestSupport.await(() -> "对方不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, calls().getJSONArray("Calls").length());
	}
}
