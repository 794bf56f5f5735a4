/*
 * Exercises the class-zone feed end to end against the stub server. openZone logs in, opens the
 * 班级家园 tile and waits until the pull-to-refresh list has an adapter and has stopped refreshing;
 * later checks go through the list(), adapter(), post() and row() helpers. Server state is read
 * straight from the stub's gradezone seed (stored, concerning) and changed as another phone would
 * through ask(), so the tests can compare what the app shows with what the server holds. Screens
 * are tracked by mScreens and closed after each test and before each openZone, and since gestures
 * and dialog answers take effect asynchronously, each is followed by an await.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.database.gradezone.PublishNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.ui.activity.application.gradezone.GZFavoritesActivity;
import com.renrarix.xxt.ui.activity.application.gradezone.GZHomeActivity;
import com.renrarix.xxt.ui.activity.application.gradezone.GZMessageActivity;
import com.renrarix.xxt.ui.activity.application.gradezone.GZPublishNewActivity;
import com.renrarix.xxt.ui.adapter.GZNewAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GradeZoneTest
{
	/**
	 * The serials of teacher1 and parent1 in the seed; posts carry them in SN and comments also in
	 * ReceiveMsgSN.
	 */
	private static final String	TEACHER_SN	= "1000101000001";
	private static final String	PARENT_SN	= "1000102000001";

	/**
	 * Holds the activities a test opened so they can be closed together.
	 */
	private final TestSupport.Screens			mScreens	= new TestSupport.Screens();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	@After
	public void tearDown()
	{
		mScreens.close();
	}

	/** Logs in and opens the 班级家园 tile; waits for the first page of the class feed. */
	GZHomeActivity openZone(String user) throws Exception
	{
		// Closing first lets a test switch users midway, such as parent then teacher, with only
		// the new login's screens alive.
		mScreens.close();
		GZHomeActivity home = mScreens.open(GZHomeActivity.class, TestSupport.openApp(TestSupport.openHomePage(user), "班级家园"));
		awaitFeed(home);
		return home;
	}

	static void awaitFeed(GZHomeActivity home) throws Exception
	{
		PullToRefreshListView ptrl = home.findViewById(R.id.ptrl_gzhome);
		// Both conditions are needed, because the adapter is set on the first answer while a
		// refresh may still be running, and tests must read the settled list.
		TestSupport.await(() -> ptrl.getRefreshableView().getAdapter() != null && !ptrl.isRefreshing());
	}

	static ListView list(GZHomeActivity home)
	{
		return ((PullToRefreshListView) home.findViewById(R.id.ptrl_gzhome)).getRefreshableView();
	}

	static GZNewAdapter adapter(ListView list)
	{
		// When the list has header or footer views, getAdapter returns a HeaderViewListAdapter
		// wrapper; unwrapping it keeps positions counted in posts, not in list rows.
		return (GZNewAdapter) (list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	static GZNewEntity post(ListView list, int position)
	{
		return (GZNewEntity) adapter(list).getItem(position);
	}

	static View row(ListView list, int position)
	{
		// Builds a fresh row from the adapter rather than reading a laid-out child, so callers
		// call it again after a change to see the new text.
		return adapter(list).getView(position, null, list);
	}

	/** The header of the class home (class logo, avatar, favourites, new-message button). */
	static View header(GZHomeActivity home)
	{
		// The header is read from the activity's mHeadView field by reflection rather than looked
		// up by id.
		return ReflectionHelpers.getField(home, "mHeadView");
	}

	/** The position of the first post of this author, or with this content. */
	static int position(ListView list, String snOrContent)
	{
		// Scans from the top, so the newest match wins; a post matches on its author serial or its
		// exact content.
		for (int i = 0; i < adapter(list).getCount(); i++)
		{
			if (snOrContent.equals(post(list, i).getSN()) || snOrContent.equals(post(list, i).getContent()))
			{
				return i;
			}
		}
		// A miss fails the test at once instead of returning -1 and indexing a wrong row.
		throw new AssertionError("no post " + snOrContent);
	}

	/** The stub's posts of class 1, of this author when sn is given. */
	static List<JSONObject> stored(String sn) throws Exception
	{
		JSONArray blogs = ((JSONObject) TestSupport.getServer().getStore().getSeed("gradezone")).getJSONArray("blogs");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < blogs.length(); i++)
		{
			JSONObject blog = blogs.getJSONObject(i);
			// Only class 1 counts; a null sn keeps posts of every author.
			if (blog.getInt("ClassId") == 1 && (sn == null || sn.equals(blog.getString("SN"))))
			{
				found.add(blog);
			}
		}
		return found;
	}

	static JSONObject stored(int id) throws Exception
	{
		for (JSONObject blog : stored(null))
		{
			if (blog.getInt("Id") == id)
			{
				return blog;
			}
		}
		// null means the post is gone from the store, which the delete test asserts.
		return null;
	}

	/** What another phone of this account asks CS.svc. */
	static JSONObject ask(String sn, String route, String query) throws Exception
	{
		Store store = TestSupport.getServer().getStore();
		// A new token for the same account makes the request as that user without touching the
		// app's own login.
		String token = store.newToken(store.getAccountBySN(sn));
		// Route and query are appended as given, so callers URL-encode the values, as the AddBlog
		// call does for its content.
		try (InputStream in = new URL(TestSupport.getServer().getHostAddress() + "CS.svc/" + route + "?Token=" + token + "&" + query).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static void pull(GZHomeActivity home) throws Exception
	{
		long now = SystemClock.uptimeMillis();
		PullToRefreshListView ptrl = home.findViewById(R.id.ptrl_gzhome);
		// A synthetic drag: down at y=10, moves to 60 and then 600, and up, a pull long enough to
		// start the list's refresh, which the assert below checks.
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
		// Checked before awaiting so the test fails if the gesture started no refresh, rather than
		// passing on the old data.
		assertTrue(ptrl.isRefreshing());
		awaitFeed(home);
	}

	/**
	 * Presses the positive button of the most recent dialog, the confirmation the delete actions
	 * raise.
	 */
	static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the comment box of a post's button or comment line, types and sends. */
	static void comment(Activity screen, View opener, String text)
	{
		opener.performClick();
		// The comment box must show on the click; typing and sending then use the screen's shared
		// et_comment and btn_docomment.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_docomment).getVisibility());
		TestSupport.type(screen, R.id.et_comment, text);
		TestSupport.click(screen, R.id.btn_docomment);
	}

	/** The comment line of the row that starts with this text. */
	static TextView commentLine(View row, String start)
	{
		ViewGroup comments = row.findViewById(R.id.ll_comments);
		for (int i = 0; i < comments.getChildCount(); i++)
		{
			// Matches on the start of the line, which is "author：" for a comment or "author 回复
			// receiver：" for a reply.
			if (((TextView) comments.getChildAt(i)).getText().toString().startsWith(start))
			{
				return (TextView) comments.getChildAt(i);
			}
		}
		throw new AssertionError("no comment " + start);
	}

	/** Comments stored on other posts concerning the account: written by others on its posts or to it. */
	static int concerning(String sn) throws Exception
	{
		// Counts comments on class 1 posts that are on the account's posts or addressed to it in
		// ReceiveMsgSN, leaving out the account's own; for example, a parent's comment on a
		// teacher's post counts 1 for the teacher, while the teacher's reply to it counts 0.
		int count = 0;
		for (JSONObject blog : stored(null))
		{
			JSONArray comments = blog.getJSONArray("Comments");
			for (int i = 0; i < comments.length(); i++)
			{
				JSONObject comment = comments.getJSONObject(i);
				boolean mine = sn.equals(blog.getString("SN")) || sn.equals(comment.getString("ReceiveMsgSN"));
				count += mine && !sn.equals(comment.getString("SN")) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void classFeedPagesRefreshesCountsUnreadAndSwitchesClass() throws Exception
	{
		GZHomeActivity home = openZone("teacher1");
		ListView list = list(home);
		assertEquals("一年级(1)班", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// 10 is the first page; the rest of the feed only comes with later pages.
		assertEquals(10, adapter(list).getCount());
		int all = stored((String) null).size();
		// The scroll listener is taken by reflection and, inside the await, fed a scroll reporting
		// the last rows as visible, which asks for the next page until all stored posts are
		// loaded.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		TestSupport.await(() -> {
			scroll.onScroll(list, list.getCount() - 3, 2, list.getCount());
			return adapter(list).getCount() >= all;
		});
		assertEquals(all, adapter(list).getCount());
		// Each id must exceed the next one, so the pages join newest first with no repeats.
		for (int i = 1; i < all; i++)
		{
			assertTrue("newest first", post(list, i - 1).getId() > post(list, i).getId());
		}

		// A parent posts from another phone: a pull shows it first, and the comments
		// concerning the teacher count as new messages.
		String text = "家长分享" + System.nanoTime();
		// Code 0 is the stub's success answer; nanoTime makes the batch number and the content
		// unique per run.
		assertEquals(0, ask(PARENT_SN, "AddBlog", "ClassId=1&AllowComment=1&BatchNumber=" + System.nanoTime() + "&Content=" + URLEncoder.encode(text, "UTF-8")).getInt("Code"));
		pull(home);
		assertEquals(text, post(list, 0).getContent());
		// The pull replaces the feed with a fresh first page of 10 rather than adding to what was
		// loaded.
		assertEquals(10, adapter(list).getCount());
		Button messages = header(home).findViewById(R.id.btn_msg);
		TestSupport.await(() -> messages.getVisibility() == View.VISIBLE);
		// The number in the label is whatever concerning(TEACHER_SN) counts in the store, so it
		// follows the seed instead of a fixed value.
		assertEquals(home.getString(R.string.notification_content, "" + concerning(TEACHER_SN)), messages.getText().toString());

		// The class picker: the other class has nothing new; picking it shows its own posts.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_arrow_down).getVisibility());
		TestSupport.click(home, R.id.tv_title);
		// The class picker is the latest dialog; its list holds two classes, and a gone tv_unread
		// on the second means no new posts there.
		ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		assertEquals(2, picker.getAdapter().getCount());
		View second = picker.getAdapter().getView(1, null, picker);
		assertEquals("一年级(2)班", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.tv_unread).getVisibility());
		second.performClick();
		assertEquals("一年级(2)班", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// Picking a class reloads the feed, so the list is awaited again before the adapter is
		// read.
		awaitFeed(home);
		assertEquals(2, adapter(list).getCount());
		assertEquals("我们班的向日葵开花了。", post(list, 0).getContent());
		assertEquals("刘小华", post(list, 0).getRealName());
		assertEquals("欢迎来到一年级(2)班的班级家园！", post(list, 1).getContent());
	}

	@Test
	public void teacherPraisesCommentsRepliesReadsAllAndDeletesAComment() throws Exception
	{
		GZHomeActivity home = openZone("teacher1");
		ListView list = list(home);
		int position = position(list, "本周班级之星：李小明。");
		GZNewEntity post = post(list, position);

		// Praise is asynchronous: the entity's praise id turns positive once the server answers,
		// and drops to zero or below after the unpraise.
		row(list, position).findViewById(R.id.btn_zan).performClick();
		TestSupport.await(() -> post.getMyPraiseId() > 0);
		View row = row(list, position);
		assertEquals(home.getString(R.string.gradezone_unpraise), ((Button) row.findViewById(R.id.btn_zan)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_praise)).getText().toString().contains("王老师"));
		row.findViewById(R.id.btn_zan).performClick();
		TestSupport.await(() -> post.getMyPraiseId() <= 0);
		// The store must no longer have the teacher's serial anywhere in the post's praises.
		assertFalse(stored(post.getId()).getJSONArray("Praises").toString().contains(TEACHER_SN));

		// Three comments show until the rest are asked for.
		int count = post.getCommentCount();
		// More than three comments are needed so that only three show at first and
		// tv_more_comments has more to load.
		assertTrue(count > 3);
		assertEquals(3, post.getComments().size());
		row(list, position).findViewById(R.id.tv_more_comments).performClick();
		TestSupport.await(() -> post.getComments().size() == count);
		assertEquals(View.GONE, row(list, position).findViewById(R.id.tv_more_comments).getVisibility());

		String text = "评论" + System.nanoTime();
		comment(home, row(list, position).findViewById(R.id.btn_comment), text);
		TestSupport.await(() -> post.getCommentCount() == count + 1);
		// The new comment shows as the first line of ll_comments, after the teacher's name.
		assertEquals("王老师：" + text, ((TextView) ((ViewGroup) row(list, position).findViewById(R.id.ll_comments)).getChildAt(0)).getText().toString());

		comment(home, commentLine(row(list, position), "李小明家长："), "回复" + text);
		// Opening the box from a comment line makes it a reply to that comment's author, named in
		// the hint.
		assertEquals(home.getString(R.string.gradezone_reply, "李小明家长"), ((EditText) home.findViewById(R.id.et_comment)).getHint().toString());
		TestSupport.await(() -> post.getCommentCount() == count + 2);
		commentLine(row(list, position), "王老师 回复 李小明家长：回复" + text);
		// Matching the raw JSON checks that the reply is stored with the parent as ReceiveMsgSN
		// and Category 1, relying on the key order the stub writes.
		assertTrue(stored(post.getId()).getJSONArray("Comments").toString().contains("\"ReceiveMsgSN\":\"" + PARENT_SN + "\",\"Category\":1"));

		// Clicking the teacher's own reply line and confirming deletes it, so the count falls back
		// to count + 1.
		commentLine(row(list, position), "王老师 回复").performClick();
		confirm();
		TestSupport.await(() -> post.getCommentCount() == count + 1);
		assertFalse(stored(post.getId()).getJSONArray("Comments").toString().contains("回复" + text));
	}

	@Test
	public void parentKeepsAndRemovesAFavouriteAndDeletesOwnPost() throws Exception
	{
		GZHomeActivity home = openZone("parent1");
		ListView list = list(home);
		GZNewEntity teacherPost = post(list, position(list, TEACHER_SN));
		View row = row(list, position(list, TEACHER_SN));
		// A parent gets no delete button on the teacher's post.
		assertEquals(View.GONE, row.findViewById(R.id.btn_delete).getVisibility());
		// Twice: the second answer (already kept) reads as kept too.
		for (int i = 0; i < 2; i++)
		{
			// Reset so the await sees this click's toast, not the one before.
			ShadowToast.reset();
			row.findViewById(R.id.btn_fav).performClick();
			TestSupport.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals(home.getString(R.string.gradezone_favorite_success), ShadowToast.getTextOfLatestToast());
		}

		header(home).findViewById(R.id.iv_favorites).performClick();
		GZFavoritesActivity favorites = mScreens.open(GZFavoritesActivity.class, TestSupport.awaitStarted(home));
		ListView kept = favorites.findViewById(R.id.lv_favorites);
		TestSupport.await(() -> kept.getAdapter().getCount() == 1);
		View favorite = kept.getAdapter().getView(0, null, kept);
		assertEquals(teacherPost.getContent(), ((TextView) favorite.findViewById(R.id.tv_content)).getText().toString());
		favorite.findViewById(R.id.btn_delete).performClick();
		confirm();
		TestSupport.await(() -> kept.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.rl_empty).getVisibility());
		// The stub's favorites list must be empty too, not only the screen.
		assertEquals("[]", ((JSONObject) TestSupport.getServer().getStore().getSeed("gradezone")).getJSONArray("favorites").toString());

		int own = position(list, PARENT_SN);
		GZNewEntity ownPost = post(list, own);
		row(list, own).findViewById(R.id.btn_delete).performClick();
		confirm();
		// Either the list is empty or the position now holds a different entity, which shows the
		// deleted post was taken out.
		TestSupport.await(() -> adapter(list).getCount() == 0 || post(list, own) != ownPost);
		assertEquals(null, stored(ownPost.getId()));
	}

	@Test
	public void ownSpaceAndAnotherUsersSpaceShowTheirPosts() throws Exception
	{
		GZHomeActivity home = openZone("teacher1");
		View header = header(home);
		// Waits for the header to show the teacher's name before its photo is clicked.
		TestSupport.await(() -> "王老师".equals(((TextView) header.findViewById(R.id.tv_name)).getText().toString()));
		header.findViewById(R.id.div_photo).performClick();
		GZHomeActivity mine = mScreens.open(GZHomeActivity.class, TestSupport.awaitStarted(home));
		awaitFeed(mine);
		assertEquals(home.getString(R.string.gradezone_my_blog_title), ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
		// The own space shows at most a page of 10, and its last loaded post is still the
		// teacher's, so the space is filtered by author.
		assertEquals(Math.min(10, stored(TEACHER_SN).size()), adapter(list(mine)).getCount());
		assertEquals(TEACHER_SN, post(list(mine), adapter(list(mine)).getCount() - 1).getSN());

		ListView list = list(home);
		row(list, position(list, PARENT_SN)).findViewById(R.id.div_avatar).performClick();
		GZHomeActivity parent = mScreens.open(GZHomeActivity.class, TestSupport.awaitStarted(home));
		awaitFeed(parent);
		assertEquals("李小明家长", ((TextView) parent.findViewById(R.id.tv_title)).getText().toString());
		// Another user's space hides the publish button.
		assertEquals(View.INVISIBLE, parent.findViewById(R.id.btn_publish_new).getVisibility());
		assertEquals(stored(PARENT_SN).size(), adapter(list(parent)).getCount());
		for (int i = 0; i < adapter(list(parent)).getCount(); i++)
		{
			assertEquals(PARENT_SN, post(list(parent), i).getSN());
		}
	}

	@Test
	public void parentsCommentReachesTheTeachersUnreadMessages() throws Exception
	{
		GZHomeActivity parentHome = openZone("parent1");
		ListView parentList = list(parentHome);
		int position = position(parentList, "本周班级之星：李小明。");
		String text = "家长留言" + System.nanoTime();
		comment(parentHome, row(parentList, position).findViewById(R.id.btn_comment), text);
		// The newest comment is at index 0, so this waits until the parent's comment is first.
		TestSupport.await(() -> post(parentList, position).getComments().get(0).getComment().equals(text));

		// The new-message count comes with a refresh.
		GZHomeActivity home = openZone("teacher1");
		pull(home);
		Button messages = header(home).findViewById(R.id.btn_msg);
		TestSupport.await(() -> messages.getVisibility() == View.VISIBLE);
		messages.performClick();
		Intent intent = TestSupport.awaitStarted(home);
		GZMessageActivity unread = mScreens.open(GZMessageActivity.class, intent);
		ListView list = unread.findViewById(R.id.lv);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		int mine = position(list, "本周班级之星：李小明。");
		GZNewEntity post = post(list, mine);
		commentLine(row(list, mine), "李小明家长：" + text);

		// Replying from the message list addresses the parent, giving the "王老师 回复 李小明家长" line
		// below.
		comment(unread, commentLine(row(list, mine), "李小明家长：" + text), "收到");
		TestSupport.await(() -> "收到".equals(post.getComments().get(0).getComment()));
		commentLine(row(list, mine), "王老师 回复 李小明家长：收到");
		int all = stored(post.getId()).getJSONArray("Comments").length();
		row(list, mine).findViewById(R.id.tv_more_comments).performClick();
		// Loading the rest must bring exactly as many comments as the store holds.
		TestSupport.await(() -> post.getComments().size() == all);

		unread.onBackPressed();
		// The message screen's result code is passed to the home page by hand, and receiving it
		// hides the new-message button.
		shadowOf(home).receiveResult(intent, shadowOf(unread).getResultCode(), null);
		assertEquals(View.GONE, messages.getVisibility());
	}

	/** A small PNG in the app's files, as the photo picker answers it. */
	static String photo() throws Exception
	{
		// Overwrites the same gz.png on each call; the picker result carries its path.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gz.png");
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mNwav1CEmIY1UALDQBIb92BrGPe6QAAAABJRU5ErkJggg=="));
		return file.getPath();
	}

	@Test
	public void teacherPublishesAPostWithAPhotoInTheBackgroundAndTheParentSeesIt() throws Exception
	{
		GZHomeActivity home = openZone("teacher1");
		// The message service is started so the publish can go on in the background after the
		// screen closes.
		mScreens.startMessageService();
		TestSupport.click(home, R.id.btn_publish_new);
		GZPublishNewActivity publish = mScreens.open(GZPublishNewActivity.class, TestSupport.awaitStarted(home));
		String text = "班级通知" + System.nanoTime();
		TestSupport.type(publish, R.id.et_content, text);
		((ViewGroup) ((ViewGroup) publish.findViewById(R.id.ll_publish_photo)).getChildAt(0)).getChildAt(0).performClick();
		Intent picker = TestSupport.awaitStarted(publish);
		assertEquals(SelectPicActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(SelectPicActivity.EXTRA_PATH, photo()));
		TestSupport.click(publish, R.id.btn_publish);
		// The publish screen finishes at once and the upload goes on without it.
		assertTrue(publish.isFinishing());

		// Shown as publishing at once, then from the server with its uploaded photo.
		ListView list = list(home);
		// The post is first shown flagged as publishing, then replaced by the server's copy with
		// the same content.
		TestSupport.await(() -> post(list, 0).isPublishing());
		TestSupport.await(() -> !post(list, 0).isPublishing() && text.equals(post(list, 0).getContent()));
		// Nothing is left pending locally for class 1 once the upload has succeeded.
		assertEquals(0, PublishNewSet.getGZNewEntitys(home, 1).size());
		List<String> images = post(list, 0).getImageIds();
		assertEquals(1, images.size());
		assertTrue(TestSupport.getServer().getStore().getMedia(images.get(0)).bytes.length > 0);

		GZHomeActivity parent = openZone("parent1");
		GZNewEntity seen = post(list(parent), 0);
		assertEquals(text, seen.getContent());
		assertEquals("王老师", seen.getRealName());
		assertEquals(images, seen.getImageIds());
	}

	@Test
	public void classLogoOpensFullScreen() throws Exception
	{
		GZHomeActivity home = openZone("parent1");
		// A long click on the class logo opens the full-screen viewer.
		header(home).findViewById(R.id.div_gz_bg).performLongClick();
		Intent intent = TestSupport.awaitStarted(home);
		assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("extra_urls");
		assertTrue(url, url.contains("GetImage?TagID=C10001001&Type=2&IsSmall=0"));
		ViewImageActivity viewer = mScreens.open(ViewImageActivity.class, intent);
		// The viewer tags each image view with its URL, which is how the test finds the one to
		// wait on.
		DynamicImageView image = viewer.findViewById(R.id.vp).findViewWithTag(url);
		TestSupport.await(() -> image.getSrcBitmap() != null);
	}

	@Test
	public void anEmptyCommentOrPostIsRefusedAndAServerErrorIsShown() throws Exception
	{
		GZHomeActivity home = openZone("teacher1");
		ListView list = list(home);
		int position = position(list, TEACHER_SN);
		GZNewEntity post = post(list, position);
		int count = post.getCommentCount();
		// A comment of only spaces is refused on the phone with a toast.
		comment(home, row(list, position).findViewById(R.id.btn_comment), "  ");
		assertEquals(home.getString(R.string.gradezone_comment_err), ShadowToast.getTextOfLatestToast());

		// The post was deleted on another phone: the server's reason is shown, nothing is added.
		assertEquals(0, ask(TEACHER_SN, "DeleteBlog", "Id=" + post.getId()).getInt("Code"));
		ShadowToast.reset();
		comment(home, row(list, position).findViewById(R.id.btn_comment), "还在吗");
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
		// The server's refusal leaves the local comment count as it was.
		assertEquals(count, post.getCommentCount());

		TestSupport.click(home, R.id.btn_publish_new);
		GZPublishNewActivity publish = mScreens.open(GZPublishNewActivity.class, TestSupport.awaitStarted(home));
		// A single space counts as empty: the screen stays open and nothing is queued for class 1.
		TestSupport.type(publish, R.id.et_content, " ");
		TestSupport.click(publish, R.id.btn_publish);
		assertEquals(publish.getString(R.string.gradezone_publish_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertEquals(0, PublishNewSet.getGZNewEntitys(publish, 1).size());
	}
}
