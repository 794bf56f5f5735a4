/*
 * These are end-to-end tests of the messages tab and the conversation screen, run under
 * Robolectric against a stub server that all tests share. Each test first stores the messages it
 * needs on the server, then logs in, opens home and the messages tab, and waits for the tab's
 * fetch before reading any rows. Rows are found by laying lists out tall enough to hold every
 * item. Screens started by a click are taken from the application's single started-activity queue,
 * which dropStarted empties first. The media tests write known bytes into the files the app opened
 * for recording. They then compare those bytes with what the server stored or what the other side
 * downloaded.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.VideoView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.SplashActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPInfoActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.ui.activity.AlbumActivity;
import com.renrarix.xxt.util.ui.activity.SysImageActivity;
import com.renrarix.xxt.util.ui.activity.VideoViewActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	/**
	 * These are package-private so that other tests in the package can reuse the two accounts'
	 * serial numbers.
	 */
	static final String	TEACHER_SN	= "1000101000001";
	static final String	PARENT_SN	= "1000102000001";

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/**
	 * A text message the server stores from one account to another, as sent from the sender's
	 * device; the stub server is shared by all tests, so each test makes the messages it reads.
	 */
	static String receive(String senderSN, String senderName, String receiverSN, String receiverName, String text) throws Exception
	{
		// SendTime comes from the stub server's clock, so this message is newer than any stored
		// before it.
		TestSupport.getServer().getStore().addMessage(new JSONObject().put("SendTime", StubServer.now()).put("MsgType", 1).put("SmsContent", text)
				.put("SenderSN", senderSN).put("SenderName", senderName).put("ReceiverSN", receiverSN).put("ReceiverName", receiverName)
				.put("ReceiverState", 0));
		// The stored text is returned so the caller can assert on exactly what the row or bubble
		// should show.
		return text;
	}

	static String fromParent(String text) throws Exception
	{
		// This sends from the parent to the teacher, the pair that most tests converse in.
		return receive(PARENT_SN, "李小明家长", TEACHER_SN, "王老师", text);
	}

	/**
	 * Drops the screens started so far (one queue for all, such as the permission prompts of
	 * earlier screens), so that the next one is the one the next step starts.
	 */
	static void dropStarted()
	{
		// Each call removes one queued Intent, so the loop stops once the queue is empty; the call
		// does the work, which is why the body is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
	}

	/** Clicks the view and returns the Intent of the screen that starts. */
	static Intent started(View view) throws Exception
	{
		// Without this, an Intent left by an earlier screen would be returned instead of the one
		// this click starts.
		dropStarted();
		view.performClick();
		// The view's context must be an Activity, because awaitStarted waits on that activity for
		// the next screen.
		return TestSupport.awaitStarted((Activity) view.getContext());
	}

	/** Logs in and opens the messages tab; waits for its fetch of new messages. */
	static MessageActivity openMessages(String user) throws Exception
	{
		dropStarted();
		// logIn supplies the Intent that opens home as the given user.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(user)).setup().get();
		TestSupport.click(home, R.id.rb_message);
		// The tab's screen is an activity hosted inside home, so it is read from the current tab
		// rather than built here.
		MessageActivity messages = (MessageActivity) TestSupport.currentTab(home);
		ListView list = messages.findViewById(R.id.lv_message);
		// This waits for the tab's first fetch to fill the list; a user with no conversations
		// would never satisfy it.
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		return messages;
	}

	/** The conversation row of this name, laid out in the list (a long press needs its parent). */
	static View row(Activity messages, String name)
	{
		for (View row : rows(messages.findViewById(R.id.lv_message)))
		{
			// The match is on the exact displayed name; the null below is what callers poll while
			// waiting, or assert after a delete.
			if (name.equals(text(row, R.id.tv_name)))
			{
				return row;
			}
		}
		return null;
	}

	/** The list's item views past its header, laid out tall enough to show all. */
	static View[] rows(ListView list)
	{
		// Measuring and laying out at 480 by 20000 pixels makes every item a child view; without
		// this, getChildAt finds no rows, and a long press has no parent.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// Header views come first among the children, so they are skipped; for example, 6 children
		// with 1 header give 5 rows, and rows[0] is child 1.
		View[] rows = new View[list.getChildCount() - list.getHeaderViewsCount()];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = list.getChildAt(i + list.getHeaderViewsCount());
		}
		return rows;
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationListShowsUnreadCountsAndSearches() throws Exception
	{
		String text = fromParent("王老师您好，小明今天发烧，请假一天。");
		int unread = 0;
		// The shared server may hold parent messages left by earlier tests, so the expected unread
		// count is taken from the store instead of assumed to be one.
		JSONArray stored = TestSupport.getServer().getStore().getMessages(TEACHER_SN, 0);
		for (int i = 0; i < stored.length(); i++)
		{
			unread += PARENT_SN.equals(stored.getJSONObject(i).getString("SenderSN")) ? 1 : 0;
		}
		MessageActivity messages = openMessages("teacher1");
		TestSupport.await(() -> row(messages, "李小明家长") != null);
		View parent = row(messages, "李小明家长");
		assertEquals(String.valueOf(unread), text(parent, R.id.tv_unread));
		assertEquals(text, text(parent, R.id.tv_content));
		int all = count(messages);
		// There are at least two rows, because the office row is deleted further down.
		assertTrue(all >= 2);

		// Searching matches the name or its pinyin, letter by letter.
		TestSupport.type(messages, R.id.et_search, "lxmjz");
		// Idling the main looper for 300 ms after each change lets the filtered list apply before
		// it is counted.
		idle(300);
		// The typed letters match exactly one row through its name's pinyin.
		assertEquals(1, count(messages));
		TestSupport.type(messages, R.id.et_search, "家长x");
		idle(300);
		// A letter added after the Chinese name matches no row.
		assertEquals(0, count(messages));
		TestSupport.click(messages, R.id.ib_search_clear);
		idle(300);
		// Clearing the search restores the count taken before searching.
		assertEquals(all, count(messages));

		// Long press: delete this conversation, then all.
		menu(row(messages, "李小明家长"), 0);
		// Menu item 0 removes only the pressed conversation.
		assertEquals(all - 1, count(messages));
		assertNull(row(messages, "李小明家长"));
		// Menu item 1 removes every conversation; the local table is polled because this delete
		// completes after the click returns.
		menu(row(messages, "学校办公室"), 1);
		TestSupport.await(() -> LastMessageSet.getMessageEntitys(messages).isEmpty());
		assertEquals(0, count(messages));
	}

	/**
	 * Right after login the messages tab is opened while the fetch of the service, which home
	 * starts, waits for the server: both fetches bring the new message, which counts once.
	 */
	@Test
	public void newMessageFetchedByTheServiceAndTheTabCountsOnce() throws Exception
	{
		// The message comes from the student account, so its row should end with an unread count
		// of one.
		receive("1000103000001", "李小明", TEACHER_SN, "王老师", "王老师，我的作业本忘在教室了。");
		dropStarted();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn("teacher1")).setup().get();
		ServiceController<MessageService> service;
		// The server answers once both fetches have asked.
		synchronized (TestSupport.getServer().getStore())
		{
			// The service is built from the Intent that home queued during setup. Starting it and
			// clicking the tab while holding the store's lock lets neither fetch be answered
			// before both have been sent.
			service = Robolectric.buildService(MessageService.class, shadowOf(home.getApplication()).getNextStartedService()).create();
			TestSupport.click(home, R.id.rb_message);
		}
		try
		{
			// Reads the HTTP manager's private task list by reflection; once it is empty, both
			// fetches have finished.
			List<?> requests = ReflectionHelpers.getField(HttpManager.getInstance(home), "mHttpTasks");
			TestSupport.await(requests::isEmpty);
			// An unread count of 1, although both fetches returned the message, shows it was
			// counted once.
			assertEquals("1", text(row(TestSupport.currentTab(home), "李小明"), R.id.tv_unread));
		}
		finally
		{
			// The service is destroyed in finally, so a failed assertion does not leave it running
			// into later tests.
			service.destroy();
		}
	}

	static int count(Activity messages)
	{
		// Counts the adapter's items without laying the list out, unlike rows.
		return ((ListView) messages.findViewById(R.id.lv_message)).getAdapter().getCount();
	}

	static void idle(long millis)
	{
		// Advances the paused main looper by this many milliseconds and runs whatever becomes due;
		// 0 runs only work that is already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void conversationsOpenAPersonOrAServiceAccount() throws Exception
	{
		// This is a service-account message whose content is a JSON array holding one card; the
		// row should preview the card's title, not the raw JSON.
		JSONObject spMessage = new JSONObject().put("SendTime", StubServer.now()).put("MsgType", 7)
				.put("SmsContent", "[" + new JSONObject().put("SvrMessageId", 2).put("Title", "运动会通知").put("Introduction", "10月10日举行秋季运动会。") + "]")
				.put("SenderSN", "10001661").put("SenderName", "测试实验小学").put("ReceiverSN", PARENT_SN).put("ReceiverName", "李小明家长").put("ReceiverState", 0);
		TestSupport.getServer().getStore().addMessage(spMessage);
		String text = receive("1000101000000", "学校办公室", PARENT_SN, "李小明家长", "明天上午开家长会。");
		MessageActivity messages = openMessages("parent1");
		TestSupport.await(() -> row(messages, "测试实验小学") != null);
		assertEquals("运动会通知", text(row(messages, "测试实验小学"), R.id.tv_content));
		// Tapping a service account's row opens its info screen instead of a conversation.
		Intent intent = started(row(messages, "测试实验小学"));
		assertEquals(SPInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, ((SpEntity) intent.getSerializableExtra("extra_sp")).getSvrNumberId());
		// The screen is built only to show that it sets up from this Intent without failing.
		Robolectric.buildActivity(SPInfoActivity.class, intent).setup();

		SendMessageActivity conversation = openConversation(messages, "学校办公室");
		assertEquals("学校办公室", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
		// The newest bubble holds the office message stored above.
		assertEquals(text, text(lastBubble(conversation), R.id.tv_content));
	}

	/** Opens the conversation of this name from the list. */
	static SendMessageActivity openConversation(MessageActivity messages, String name) throws Exception
	{
		Intent intent = started(row(messages, name));
		assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
		// The conversation is built from the Intent the row's click queued.
		return Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
	}

	/** The views of the conversation's message rows, oldest first. */
	static View[] bubbles(SendMessageActivity conversation)
	{
		// Uses the same tall layout as the conversation list, so the last entry is the newest
		// message.
		return rows(conversation.findViewById(R.id.lv_message));
	}

	static View lastBubble(SendMessageActivity conversation)
	{
		View[] rows = bubbles(conversation);
		// This throws an index error on an empty conversation.
		return rows[rows.length - 1];
	}

	@Test
	public void sentTextReachesTheOtherAccount() throws Exception
	{
		String question = fromParent("王老师，明天要带水彩笔吗？");
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		assertEquals(question, text(lastBubble(conversation), R.id.tv_content));
		TestSupport.type(conversation, R.id.et_content, "好的，祝小明早日康复。");
		TestSupport.click(conversation, R.id.btn_send);
		// The progress bar hides once sending ends; the status icon stays hidden on success and
		// shows on failure.
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals("好的，祝小明早日康复。", text(lastBubble(conversation), R.id.tv_content));
		assertEquals(View.GONE, lastBubble(conversation).findViewById(R.id.iv_status).getVisibility());

		// Logging in as the parent in the same run shows the message from the receiving side.
		MessageActivity parentMessages = openMessages("parent1");
		TestSupport.await(() -> row(parentMessages, "王老师") != null);
		assertEquals("好的，祝小明早日康复。", text(row(parentMessages, "王老师"), R.id.tv_content));
		// The parent has not opened the conversation yet, so its unread badge is shown.
		assertEquals(View.VISIBLE, row(parentMessages, "王老师").findViewById(R.id.tv_unread).getVisibility());
	}

	/** A finger on a view: down, or up after it stays there. */
	static void touch(View view, int action)
	{
		// Down time and event time are equal; how long the finger is held comes from the waits
		// between the two calls.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/** The newest file of this directory under the app's files. */
	static File newest(Activity activity, String dir)
	{
		File[] files = new File(activity.getFilesDir(), dir).listFiles();
		// Sorted newest first by modification time; listFiles gives null for a missing directory,
		// and an empty one fails at index 0, so call this only after the app has made its file.
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		return files[0];
	}

	/** The recorded bytes, as the device's recorder writes them into its output file. */
	static byte[] record(File file, String content) throws Exception
	{
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		// Overwrites the file the app opened for recording, so the known bytes can be traced to
		// the server and back.
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	@Test
	public void recordedVoiceIsSentAndPlayedByTheOtherSide() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		fromParent("王老师好。");
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		// Switching to voice input shows the hold-to-record button checked below.
		conversation.findViewById(R.id.cb_voice).performClick();
		View recordButton = conversation.findViewById(R.id.rb_record);
		assertEquals(View.VISIBLE, recordButton.getVisibility());
		touch(recordButton, MotionEvent.ACTION_DOWN);
		// The file is written right after the down touch, once the app has created its recording
		// file.
		byte[] voice = record(newest(conversation, "renrarix/xxt/audio/record"), "AMR voice of one second");
		// The recording's length is taken from the wall clock.
		idle(1000);
		// idle moves only the looper's clock, so a real one-second sleep is needed as well;
		// together they give the 1" label checked below.
		Thread.sleep(1000);
		touch(recordButton, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.rl_audition).getVisibility());
		TestSupport.click(conversation, R.id.btn_audition_send);
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals("1\"", text(lastBubble(conversation), R.id.tv_audio_time));
		assertEquals(View.GONE, lastBubble(conversation).findViewById(R.id.iv_status).getVisibility());

		List<DataSource> played = new ArrayList<DataSource>();
		// Every source the media player opens is recorded and reported as a 3000 ms clip, so a tap
		// can be counted as one playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		SendMessageActivity parentSide = openConversation(openMessages("parent1"), "王老师");
		View bubble = lastBubble(parentSide);
		// Before the parent plays the voice message, its bubble shows the unread-audio marker.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.iv_audio_unread).getVisibility());
		JSONObject sent = lastMessage(PARENT_SN);
		// The second comma-separated field of the stored content gives the audio URL, and the
		// downloaded file is named by that URL's hash code.
		File download = new File(parentSide.getFilesDir(), "renrarix/xxt/audio/download/"
				+ XxtUtil.getMsgAudioUrl(parentSide, sent.getString("SmsContent").split(",")[1]).hashCode());
		// Waits until the download reaches the recorded length, then compares the bytes.
		TestSupport.await(() -> download.length() == voice.length);
		assertArrayEquals(voice, Files.readAllBytes(download.toPath()));
		bubble.findViewById(R.id.rl_content).performClick();
		// One tap opens exactly one source.
		assertEquals(1, played.size());
		assertEquals(View.GONE, lastBubble(parentSide).findViewById(R.id.iv_audio_unread).getVisibility());
	}

	/** The newest message the stub server stores for this receiver. */
	static JSONObject lastMessage(String receiverSN) throws Exception
	{
		JSONArray messages = TestSupport.getServer().getStore().getMessages(receiverSN, 0);
		// Taking the last element as newest relies on the store listing messages oldest first.
		return messages.getJSONObject(messages.length() - 1);
	}

	/** A photo as the camera or the gallery stores it: a JPEG of this size. */
	static void photo(File file, int width, int height) throws Exception
	{
		file.getParentFile().mkdirs();
		// Writes a black JPEG; a 3000 by 2000 photo is large enough that the app's compression
		// makes the uploaded file smaller.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** Waits until the last message is sent; returns what the server stored for it. */
	static byte[] awaitSentMedia(SendMessageActivity conversation) throws Exception
	{
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals(View.GONE, lastBubble(conversation).findViewById(R.id.iv_status).getVisibility());
		// Messages in these tests go to the parent, and the stored SmsContent is the key under
		// which the server keeps the media bytes.
		return TestSupport.getServer().getStore().getMedia(lastMessage(PARENT_SN).getString("SmsContent")).bytes;
	}

	@Test
	public void photosFromCameraAndAlbumAreCompressedSentAndViewed() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		fromParent("王老师好。");
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		TestSupport.click(conversation, R.id.ib_select_photo);
		// idle(0) runs the work the tap posted, so the picker panel is shown.
		idle(0);
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.rl_select_photo).getVisibility());
		TestSupport.click(conversation, R.id.btn_camera);
		Intent camera = shadowOf(conversation).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app tells the camera to write to this path, so the photo is placed there before the
		// result is delivered.
		File taken = new File(ShareManager.getCameraPhotoPath(conversation));
		photo(taken, 3000, 2000);
		// The result carries no data, which matches a camera writing to the path it was given.
		shadowOf(conversation).receiveResult(camera, Activity.RESULT_OK, null);
		byte[] sent = awaitSentMedia(conversation);
		// A sent size smaller than the original file shows the photo was compressed before upload.
		assertTrue(sent.length > 0 && sent.length < taken.length());

		// From the album: the gallery's one photo, picked in its album.
		File gallery = new File(conversation.getCacheDir(), "DCIM/classroom.jpg");
		photo(gallery, 800, 600);
		SharedTest.Gallery.sRows.clear();
		// The gallery provider's single row holds an id, a bucket id taken from the folder name's
		// hash, the folder name and the file path.
		SharedTest.Gallery.sRows.add(new Object[] {1, "DCIM".hashCode(), "DCIM", gallery.getPath()});
		Robolectric.setupContentProvider(SharedTest.Gallery.class, MediaStore.AUTHORITY);
		TestSupport.click(conversation, R.id.ib_select_photo);
		idle(0);
		// isShown, unlike a visibility check, also requires every parent to be visible.
		assertTrue(conversation.findViewById(R.id.btn_photoes).isShown());
		TestSupport.click(conversation, R.id.btn_photoes);
		Intent albumIntent = shadowOf(conversation).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		ListView albums = album.findViewById(R.id.lv);
		// Picks the first album, then the first photo inside it.
		albums.performItemClick(null, 0, 0);
		Intent sysImageIntent = shadowOf(album).getNextStartedActivity();
		SysImageActivity sysImage = Robolectric.buildActivity(SysImageActivity.class, sysImageIntent).setup().get();
		GridView grid = sysImage.findViewById(R.id.gv);
		grid.performItemClick(null, 0, 0);
		TestSupport.click(sysImage, R.id.btn_finish);
		// Results are handed back by hand, from the photo grid to the album and then from the
		// album to the conversation.
		shadowOf(album).receiveResult(sysImageIntent, Activity.RESULT_OK, shadowOf(sysImage).getResultIntent());
		shadowOf(conversation).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		byte[] sentFromAlbum = awaitSentMedia(conversation);
		assertTrue(sentFromAlbum.length > 0);

		// The parent taps the photo and views it full size.
		SendMessageActivity parentSide = openConversation(openMessages("parent1"), "王老师");
		Intent view = started(lastBubble(parentSide).findViewById(R.id.div_image));
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		// The viewer receives every image URL as one comma-joined string plus the index of the
		// tapped one.
		String url = view.getStringExtra("extra_urls").split(",")[view.getIntExtra("extra_pos", 0)];
		assertEquals(XxtUtil.getMsgImageUrl(parentSide, lastMessage(PARENT_SN).getString("SmsContent"), false), url);
		Robolectric.buildActivity(ViewImageActivity.class, view).setup();
		// The full-size image is cached under the URL's hash code, and its size must reach what
		// the server stored.
		File download = new File(parentSide.getFilesDir(), "renrarix/xxt/images/download/" + url.hashCode());
		TestSupport.await(() -> download.length() == sentFromAlbum.length);
	}

	@Test
	public void recordedVideoIsSentAndPlayedByTheOtherSide() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		fromParent("王老师好。");
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		TestSupport.click(conversation, R.id.ib_select_photo);
		idle(0);
		assertTrue(conversation.findViewById(R.id.btn_video).isShown());
		TestSupport.click(conversation, R.id.btn_video);
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.rl_video).getVisibility());
		// Runs the video panel's pending work before the record button is touched.
		idle(100);
		View recordButton = conversation.findViewById(R.id.rb_video);
		touch(recordButton, MotionEvent.ACTION_DOWN);
		byte[] video = record(newest(conversation, "renrarix/xxt/videos/record"), "MP4 video of two seconds");
		// A video shorter than two seconds of wall-clock time is dropped.
		Thread.sleep(2000);
		touch(recordButton, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, conversation.findViewById(R.id.rl_video).getVisibility());
		// The server holds exactly the written bytes, so a video is sent as recorded, unlike a
		// photo.
		assertArrayEquals(video, awaitSentMedia(conversation));

		// The fetch downloads the video where its row looks for it.
		MessageActivity parentMessages = openMessages("parent1");
		String url = XxtUtil.getVideoUrl(parentMessages, lastMessage(PARENT_SN).getString("SmsContent"));
		File download = new File(parentMessages.getFilesDir(), "renrarix/xxt/videos/download/" + url.hashCode());
		// Also waits until the download manager has no task, so the file is finished before the
		// tap.
		TestSupport.await(() -> download.length() == video.length && FileDownloadManager.getDoingTask() == null);
		SendMessageActivity parentSide = openConversation(parentMessages, "王老师");
		// A tap while the video is still being fetched only says so: the parent taps again.
		View thumbnail = lastBubble(parentSide).findViewById(R.id.div_image);
		// A one-element array lets the lambda hand the started Intent back out.
		Intent[] play = new Intent[1];
		dropStarted();
		// Each round taps, advances the looper one second and checks the queue, repeating until a
		// tap starts the player.
		TestSupport.await(() -> {
			thumbnail.performClick();
			idle(1000);
			return (play[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		// The player receives the local file path rather than the URL.
		assertEquals(download.getPath(), play[0].getStringExtra("extra_urls"));
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play[0]).setup().get();
		VideoView videoView = player.findViewById(R.id.vv);
		assertEquals(download.getPath(), shadowOf(videoView).getVideoPath());
		assertTrue(videoView.isPlaying());
	}

	/** Long-presses the view and picks this item of the menu that opens. */
	static void menu(View view, int item)
	{
		// The item index follows the menu of the latest alert dialog, which that long press opens.
		view.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Whether the stub server still lists this text among the account's messages. */
	static boolean serverHas(String sn, String text) throws Exception
	{
		// Searches the JSON text of the whole list, which is enough for the distinct strings these
		// tests send.
		return TestSupport.getServer().getStore().getMessages(sn, 0).toString().contains(text);
	}

	@Test
	public void messageActionsResendShareDeleteAndOpenLinkCards() throws Exception
	{
		String link = TestSupport.getServer().getHostAddress() + "Pages/notice1.html";
		// A link card from another service account; its ToLink is the address the web screen must
		// open.
		TestSupport.getServer().getStore().addMessage(new JSONObject().put("SendTime", StubServer.now()).put("MsgType", 7)
				.put("SmsContent", "[" + new JSONObject().put("Title", "一年级识字课").put("Introduction", "认识生字").put("ToLink", link) + "]")
				.put("SenderSN", "999990003").put("SenderName", "课程中心").put("ReceiverSN", TEACHER_SN).put("ReceiverName", "王老师").put("ReceiverState", 0));
		fromParent("谢谢老师。");
		MessageActivity messages = openMessages("teacher1");
		TestSupport.await(() -> row(messages, "课程中心") != null);
		SendMessageActivity course = openConversation(messages, "课程中心");
		assertEquals("一年级识字课", text(lastBubble(course), R.id.tv_title));
		Intent web = started(lastBubble(course).findViewById(R.id.ll_msg));
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("extra_url"));

		// Sent without a network: the message service tries three more times, 20 s apart, then
		// marks it failed; resent from its menu once the network is back.
		SendMessageActivity conversation = openConversation(messages, "李小明家长");
		// Started without an Intent, only so that its retries run while the network is off.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		ConnectivityManager connectivity = (ConnectivityManager) conversation.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The current network is kept in order to restore it; null makes the app see no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TestSupport.type(conversation, R.id.et_content, "明天见");
		TestSupport.click(conversation, R.id.btn_send);
		TestSupport.await(() -> {
			// Each round advances 20 s, one retry interval, until the failed icon appears.
			idle(20000);
			return lastBubble(conversation).findViewById(R.id.iv_status).getVisibility() == View.VISIBLE;
		});
		// Nothing reached the server while the network was down.
		assertFalse(serverHas(TEACHER_SN, "明天见"));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Item 4 of a sent message's menu is resend.
		menu(lastBubble(conversation).findViewById(R.id.tv_content), 4);
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.iv_status).getVisibility() == View.GONE
				&& lastBubble(conversation).findViewById(R.id.pb).getVisibility() == View.GONE);
		// After the resend succeeds, the text is listed among the parent's messages.
		assertTrue(serverHas(PARENT_SN, "明天见"));
		service.destroy();

		// Share: the share service is not present, so it answers with an error.
		menu(lastBubble(conversation).findViewById(R.id.tv_content), 2);
		// The error toast is shown at once, so it is read without waiting.
		assertEquals(conversation.getString(R.string.umeng_share_err), ShadowToast.getTextOfLatestToast());

		// Delete one: gone here and, for this account, on the server; the parent keeps it.
		int count = bubbles(conversation).length;
		// Item 0 deletes the pressed message.
		menu(lastBubble(conversation).findViewById(R.id.tv_content), 0);
		TestSupport.await(() -> bubbles(conversation).length == count - 1);
		assertFalse(serverHas(TEACHER_SN, "明天见"));
		assertTrue(serverHas(PARENT_SN, "明天见"));
		// Item 1 clears the whole conversation, and the local copies go with it.
		menu(lastBubble(conversation).findViewById(R.id.tv_content), 1);
		TestSupport.await(() -> bubbles(conversation).length == 0);
		assertFalse(serverHas(TEACHER_SN, "谢谢老师。"));
		assertTrue(MessageSet.getMessageEntitys(conversation, PARENT_SN, Long.MAX_VALUE, 10).isEmpty());
	}

	@Test
	public void teacherOpensTheSenderOfAReceivedMessage() throws Exception
	{
		fromParent("王老师好。");
		SendMessageActivity conversation = openConversation(openMessages("teacher1"), "李小明家长");
		// Tapping the sender's photo opens the student info screen for the sender's serial number.
		Intent info = started(lastBubble(conversation).findViewById(R.id.div_photo));
		assertEquals(StudentInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(PARENT_SN, info.getStringExtra("extra_sn"));
		Robolectric.buildActivity(StudentInfoActivity.class, info).setup();
	}

	@Test
	public void emptyTextIsNotSentAndARefusedMessageStaysFailedForResend() throws Exception
	{
		MessageActivity messages = openMessages("teacher1");
		SendMessageActivity conversation = openConversation(messages, "学校办公室");
		int count = bubbles(conversation).length;
		// Text made only of spaces counts as empty, so no bubble is added.
		TestSupport.type(conversation, R.id.et_content, "   ");
		TestSupport.click(conversation, R.id.btn_send);
		assertEquals(conversation.getString(R.string.send_message_empty_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(count, bubbles(conversation).length);

		// The school office is no account: the server refuses the message.
		TestSupport.type(conversation, R.id.et_content, "收到，谢谢。");
		TestSupport.click(conversation, R.id.btn_send);
		// The server's refusal shows the failed icon and hides the progress bar.
		TestSupport.await(() -> lastBubble(conversation).findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lastBubble(conversation).findViewById(R.id.pb).getVisibility());
		// The local record keeps the failed status, which the menu relies on to offer resend.
		assertEquals(MessageEntity.MSG_STATUS_SEND_FAIL, MessageSet.getMessageEntitys(conversation, "1000101000000", Long.MAX_VALUE, 1).get(0).getMsgStatus());
		lastBubble(conversation).findViewById(R.id.tv_content).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Resend sits at index 4 of the menu, the index the resend step of the earlier test picks.
		assertEquals(conversation.getString(R.string.resend), menu.getAdapter().getItem(4));
	}

	@Test
	public void imageSharedIntoTheAppIsSentToTheChosenPeople() throws Exception
	{
		// Marks the first start as done before the share reaches the splash screen.
		ShareManager.setFirstStart(RuntimeEnvironment.getApplication(), false);
		TestSupport.logIn("teacher1");
		File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures/notice.jpg");
		photo(shared, 1600, 1200);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		// The share Intent is delivered to the splash screen, as the system would deliver it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, send).setup().get();
		dropStarted();
		TestSupport.await(() -> {
			// Each round advances the clock 500 ms until the splash finishes.
			idle(500);
			return splash.isFinishing();
		});
		Intent home = TestSupport.awaitStarted(splash);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Home then starts the address book, through which receivers for the shared image are
		// picked.
		Intent share = TestSupport.awaitStarted(homeScreen);
		// Under the share the home page is shown, for when the user comes back.
		assertEquals(1, ((ViewGroup) homeScreen.findViewById(R.id.fl_content)).getChildCount());
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, share).setup().get();

		// The whole class: its students and their parents.
		TestSupport.click(book, R.id.rb_class);
		// The class page is the second child of the content area, and its list is the second child
		// of that page.
		ViewGroup page = (ViewGroup) ((ViewGroup) book.findViewById(R.id.rl_content)).getChildAt(1);
		ListView classes = ((PullToRefreshListView) page.getChildAt(1)).getRefreshableView();
		// Waits until the list has a row besides its footer.
		TestSupport.await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > classes.getFooterViewsCount());
		// Ticks the first class, which selects its students and their parents.
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.ib_check).performClick();
		Intent message = started(book.findViewById(R.id.btn_send_message));
		// The address book closes once it hands the receivers to the conversation.
		assertTrue(book.isFinishing());
		SendMessageActivity conversation = Robolectric.buildActivity(SendMessageActivity.class, message).setup().get();
		// The success toast signals that every send has finished.
		TestSupport.await(() -> conversation.getString(R.string.umeng_share_success).equals(ShadowToast.getTextOfLatestToast()));
		byte[] sent = TestSupport.getServer().getStore().getMedia(lastMessage(PARENT_SN).getString("SmsContent")).bytes;
		// The uploaded image is smaller than the shared file, so it was compressed.
		assertTrue(sent.length > 0 && sent.length < shared.length());
		JSONObject toStudent = lastMessage("1000103000001");
		assertEquals(MessageEntity.MSG_TYPE_IMAGE, toStudent.getInt("MsgType"));
		// The student receives the same content, and so points to the same stored image.
		assertEquals(lastMessage(PARENT_SN).getString("SmsContent"), toStudent.getString("SmsContent"));
	}
}
