package com.renrarix.xxt;

import static com.renrarix.xxt.MessagesTest.PARENT_SN;
import static com.renrarix.xxt.MessagesTest.TEACHER_SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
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

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CallsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// The device plays the ring tone.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** The device's network: Wi-Fi or mobile data. */
	static void network(int type)
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The teacher's conversation with the parent, on Wi-Fi. */
	static SendMessageActivity teacherToParent() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		MessagesTest.fromParent("王老师，方便通话吗？");
		return MessagesTest.openConversation(MessagesTest.openMessages("teacher1"), "李小明家长");
	}

	/** The pushes the stub server has for this account since the last call, oldest first. */
	static JSONArray takePushes(String sn) throws Exception
	{
		JSONArray pushes = ((JSONObject) TestSupport.getServer().getStore().getSeed("calls")).getJSONArray("Pushes");
		JSONArray taken = new JSONArray();
		synchronized (TestSupport.getServer().getStore())
		{
			for (int i = 0; i < pushes.length(); i++)
			{
				if (sn.equals(pushes.getJSONObject(i).getString("SN")))
				{
					taken.put(pushes.remove(i--));
				}
			}
		}
		return taken;
	}

	/** Hands a push to the app as the Getui push service does. */
	static void push(JSONObject push) throws Exception
	{
		Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, push.getString("Payload").getBytes(StandardCharsets.UTF_8));
		Robolectric.buildService(MyGTIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The call stored by the stub server for this channel. */
	static JSONObject call(String channel) throws Exception
	{
		JSONArray calls = ((JSONObject) TestSupport.getServer().getStore().getSeed("calls")).getJSONArray("Calls");
		for (int i = 0; i < calls.length(); i++)
		{
			if (channel.equals(calls.getJSONObject(i).getString("Channel")))
			{
				return calls.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void voiceCallOnMobileDataAsksFirstVideoCallOnWifiStartsAtOnce() throws Exception
	{
		SendMessageActivity conversation = teacherToParent();
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(conversation.findViewById(R.id.btn_voice_chat).isShown());
		MessagesTest.dropStarted();
		TestSupport.click(conversation, R.id.btn_voice_chat);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(conversation.getString(R.string.chat_network_prompt), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent voice = TestSupport.awaitStarted(conversation);
		assertEquals(VoiceChatActivity.class.getName(), voice.getComponent().getClassName());
		String channel = TEACHER_SN + voice.getStringExtra("extra_batchnumber");
		assertEquals(9, call(channel).getInt("MsgType"));
		assertEquals(PARENT_SN, call(channel).getString("ReceiverSN"));
		VoiceChatActivity caller = Robolectric.buildActivity(VoiceChatActivity.class, voice).setup().get();
		assertEquals("李小明家长", ((TextView) caller.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(caller.getString(R.string.chat_wait), ((TextView) caller.findViewById(R.id.tv_note)).getText().toString());
		JSONArray invites = takePushes(PARENT_SN);
		assertTrue(invites.getJSONObject(0).getString("Payload").contains(channel + "," + voice.getStringExtra("extra_batchnumber") + ","));

		network(ConnectivityManager.TYPE_WIFI);
		TestSupport.click(conversation, R.id.btn_video_chat);
		Intent video = TestSupport.awaitStarted(conversation);
		assertEquals(VideoChatActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(10, call(TEACHER_SN + video.getStringExtra("extra_batchnumber")).getInt("MsgType"));
		assertNotNull(Robolectric.buildActivity(VideoChatActivity.class, video).setup().get());
		takePushes(PARENT_SN);
	}
}
