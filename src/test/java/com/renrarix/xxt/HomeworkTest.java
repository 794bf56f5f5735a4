/*
 * Robolectric tests of the homework screens, run against a stub server whose seeded homework the
 * helpers read back to get expected counts and values. The helpers reach through the
 * pull-to-refresh list to the HomeworkAdapter. They load further pages by calling the list's own
 * scroll listener. They open follow-on screens through mScreens, which tearDown and openHomework
 * close. The tests cover paging, the parent's course filter, marking read and deleting, background
 * publishing with a photo, the image viewer and messaging, per-class unread names and publish
 * validation.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.ui.activity.application.homework.HWDetailsActivity;
import com.renrarix.xxt.ui.activity.application.homework.HWHomeActivity;
import com.renrarix.xxt.ui.activity.application.homework.HWOptionActivity;
import com.renrarix.xxt.ui.activity.application.homework.HWPublishActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.ui.adapter.HomeworkAdapter;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest
{
	/**
	 * stored() keeps only homework whose SN equals TEACHER_SN; the read test looks for PARENT_SN
	 * in a homework's Readers array.
	 */
	private static final String	TEACHER_SN	= "1000101000001";
	private static final String	PARENT_SN	= "1000102000001";

	/**
	 * Collects the activities the tests build so they can all be closed together.
	 */
	private final TestSupport.Screens			mScreens	= new TestSupport.Screens();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/** Closes the screens opened so far: rows of a list are laid out for the account logged in. */
	@After
	public void tearDown()
	{
		mScreens.close();
	}

	/** Logs in and opens the homework tile; waits for the first page. */
	HWHomeActivity openHomework(String user) throws Exception
	{
		// Closing first means a second call in the same test, under another user, doesn't leave
		// the first user's screens open.
		mScreens.close();
		// Logs in to the home page, taps the 作业 tile and builds the homework screen from the
		// intent that tap started.
		HWHomeActivity home = mScreens.open(HWHomeActivity.class, TestSupport.openApp(TestSupport.openHomePage(user), "作业"));
		// Polls until the first page has at least one row.
		TestSupport.await(() -> adapter(home).getCount() > 0);
		return home;
	}

	static ListView list(HWHomeActivity home)
	{
		return ((PullToRefreshListView) home.findViewById(R.id.ptrl)).getRefreshableView();
	}

	static HomeworkAdapter adapter(HWHomeActivity home)
	{
		ListAdapter adapter = list(home).getAdapter();
		// A list with header views wraps its adapter in a HeaderViewListAdapter, so the wrapper is
		// unwrapped; without headers the adapter is cast directly.
		return (HomeworkAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	static View row(HWHomeActivity home, int position)
	{
		// Each call inflates a new row with no convert view, so it reflects the entity's current
		// state; an earlier row view is not updated.
		return adapter(home).getView(position, null, list(home));
	}

	/** The ids the list shows, top to bottom. */
	static List<String> ids(HWHomeActivity home)
	{
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter(home).getCount(); i++)
		{
			ids.add(adapter(home).getHomeworkEntity(i).getId());
		}
		return ids;
	}

	/** The stub's homework (the live "homeworks" array of its seed section). */
	static List<JSONObject> stored(String courseId) throws Exception
	{
		// The array is the stub's live seed, so publishing and deleting change what later calls
		// return.
		JSONArray homeworks = ((JSONObject) TestSupport.getServer().getStore().getSeed("homework")).getJSONArray("homeworks");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < homeworks.length(); i++)
		{
			JSONObject homework = homeworks.getJSONObject(i);
			// A null courseId keeps all of the teacher's homework; for example stored("2") keeps
			// only entries whose CourseId is "2".
			if (TEACHER_SN.equals(homework.getString("SN")) && (courseId == null || courseId.equals(homework.getString("CourseId"))))
			{
				found.add(homework);
			}
		}
		return found;
	}

	/** Scrolls the list near its end, as a finger does, until the list holds count rows. */
	static void scrollToEnd(HWHomeActivity home, int count) throws Exception
	{
		ListView list = list(home);
		// Reflection fetches the listener the list registered, so the test can drive it directly.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		TestSupport.await(() -> {
			// Reports the window just before the end: with 12 items, first visible 9 and 2
			// visible, so the last visible item is 10, one before the final one.
			listener.onScroll(list, list.getCount() - 3, 2, list.getCount());
			// Repeated until the adapter holds count rows, with each poll able to load one more
			// page.
			return adapter(home).getCount() >= count;
		});
	}

	@Test
	public void teacherPagesOwnHomeworkAndParentFiltersByCourse() throws Exception
	{
		HWHomeActivity teacher = openHomework("teacher1");
		int all = stored(null).size();
		// More than 10 are needed so that a second page exists, since the first page holds 10
		// rows.
		assertTrue(all > 10);
		assertEquals(10, adapter(teacher).getCount());
		scrollToEnd(teacher, all);
		List<String> ids = ids(teacher);
		assertEquals(all, ids.size());
		for (int i = 1; i < ids.size(); i++)
		{
			// Each id must be numerically greater than the next one, which rules out both
			// duplicates and out-of-order pages.
			assertTrue("newest first", Long.parseLong(ids.get(i - 1)) > Long.parseLong(ids.get(i)));
		}

		// The parent's course popup: 数学 keeps that course's homework only.
		HWHomeActivity parent = openHomework("parent1");
		TestSupport.click(parent, R.id.ib_pop);
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView courses = popup.findViewById(R.id.lv);
		// The course list fills asynchronously; it must hold 3 entries, and position 1 is expected
		// to be 数学.
		TestSupport.await(() -> courses.getAdapter().getCount() == 3);
		View math = courses.getAdapter().getView(1, null, courses);
		assertEquals("数学", ((TextView) math.findViewById(R.id.tv_name)).getText().toString());
		math.performClick();
		// The teacher's stored homework for course "2" is the count that the 数学 filter must yield.
		int maths = stored("2").size();
		// The first filtered page holds at most 10 rows; with 13 such homeworks it holds 10, with
		// 4 it holds 4, and every row must be 数学.
		TestSupport.await(() -> adapter(parent).getCount() == Math.min(maths, 10) && aliases(parent).equals(Collections.singleton("数学")));
		scrollToEnd(parent, maths);
		assertEquals(maths, adapter(parent).getCount());
		assertEquals(Collections.singleton("数学"), aliases(parent));
	}

	/** The course names of the rows. */
	static Set<String> aliases(HWHomeActivity home)
	{
		Set<String> aliases = new HashSet<String>();
		for (int i = 0; i < adapter(home).getCount(); i++)
		{
			aliases.add(adapter(home).getHomeworkEntity(i).getAlias());
		}
		return aliases;
	}

	@Test
	public void parentMarksReadAndTeacherDeletesOwnHomework() throws Exception
	{
		HWHomeActivity parent = openHomework("parent1");
		int position = 0;
		// Walks to the first unread homework on the parent's first page.
		while (adapter(parent).getHomeworkEntity(position).isRead())
		{
			position++;
		}
		HomeworkEntity homework = adapter(parent).getHomeworkEntity(position);
		row(parent, position).findViewById(R.id.btn_read).performClick();
		// Polls the entity's own read flag, which the adapter updates once the server answers.
		TestSupport.await(homework::isRead);
		// A freshly inflated row must show the read button disabled.
		assertFalse(row(parent, position).findViewById(R.id.btn_read).isEnabled());
		JSONObject read = null;
		for (JSONObject stored : stored(null))
		{
			// Keeps the last stored homework with a matching id; read stays null if none matches.
			read = stored.getString("Id").equals(homework.getId()) ? stored : read;
		}
		assertTrue(read.getJSONArray("Readers").toString().contains(PARENT_SN));

		HWHomeActivity teacher = openHomework("teacher1");
		int before = stored(null).size();
		// Position 9 is the last row of the first ten-row page.
		String id = adapter(teacher).getHomeworkEntity(9).getId();
		row(teacher, 9).findViewById(R.id.ib_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> !ids(teacher).contains(id));
		// The stub's store must hold exactly one homework fewer for the teacher.
		assertEquals(before - 1, stored(null).size());
	}

	/** A small PNG in the app's files, as the photo picker answers it. */
	static String photo() throws Exception
	{
		// Written under the app's files directory so the publish screen can read it through the
		// path it is given.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mNwav1CEmIY1UALDQBIb92BrGPe6QAAAABJRU5ErkJggg=="));
		return file.getPath();
	}

	/** Picks rows of the option screen the publish screen opens from this row; hands its answer back. */
	void pick(HWPublishActivity publish, int rowId, int... rows) throws Exception
	{
		// Tapping the row makes the publish screen start the option screen, which the test then
		// builds from that intent.
		TestSupport.click(publish, rowId);
		Intent intent = TestSupport.awaitStarted(publish);
		HWOptionActivity option = mScreens.open(HWOptionActivity.class, intent);
		ListView list = option.findViewById(R.id.lv);
		for (int row : rows)
		{
			list.getAdapter().getView(row, null, list).performClick();
		}
		// When the option screen already finished itself after a tap, there is no confirm to
		// press; otherwise confirm closes it with its result.
		if (!option.isFinishing())
		{
			TestSupport.click(option, R.id.btn_confirm);
		}
		// The two activities are built separately, so the option screen's result code and intent
		// are handed to the publish screen by hand.
		shadowOf(publish).receiveResult(intent, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
	}

	/** The publish screen, after its classes and courses arrived. */
	HWPublishActivity openPublish(HWHomeActivity home) throws Exception
	{
		TestSupport.click(home, R.id.btn_publish);
		HWPublishActivity publish = mScreens.open(HWPublishActivity.class, TestSupport.awaitStarted(home));
		// The class progress bar disappears once the classes have loaded.
		TestSupport.await(() -> publish.findViewById(R.id.pb_class).getVisibility() == View.GONE);
		return publish;
	}

	@Test
	public void teacherPublishesHomeworkInTheBackgroundAndTheParentSeesIt() throws Exception
	{
		HWHomeActivity teacher = openHomework("teacher1");
		mScreens.startMessageService();
		HWPublishActivity publish = openPublish(teacher);
		// The nanosecond time makes the text unique to this run, so the first row can't match an
		// older homework by content.
		String text = "预习第" + System.nanoTime() + "课";
		TestSupport.type(publish, R.id.et_content, text);
		LinearLayout photos = publish.findViewById(R.id.ll_publish_photo);
		((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
		Intent picker = TestSupport.awaitStarted(publish);
		assertEquals(SelectPicActivity.class.getName(), picker.getComponent().getClassName());
		// Answers the picker as it would: RESULT_OK and the picked file's path under extra_path.
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", photo()));
		// Class row 0 and course row 1; the assertions below check which names those rows gave.
		pick(publish, R.id.rl_class, 0);
		pick(publish, R.id.rl_course, 1);
		assertEquals("一年级(1)班", ((TextView) publish.findViewById(R.id.tv_class)).getText().toString());
		assertEquals("数学", ((TextView) publish.findViewById(R.id.tv_course)).getText().toString());
		TestSupport.click(publish, R.id.btn_publish);
		// The screen finishes as soon as publish is tapped, before the upload is done.
		assertTrue(publish.isFinishing());

		// Shown as publishing at once, then from the server with its uploaded photo.
		TestSupport.await(() -> adapter(teacher).getHomeworkEntity(0).isPublishing());
		TestSupport.await(() -> !adapter(teacher).getHomeworkEntity(0).isPublishing() && text.equals(adapter(teacher).getHomeworkEntity(0).getContent()));
		// Exactly one image id must come back, and the stub must hold non-empty bytes under it.
		List<String> images = adapter(teacher).getHomeworkEntity(0).getImageIds();
		assertEquals(1, images.size());
		assertTrue(TestSupport.getServer().getStore().getMedia(images.get(0)).bytes.length > 0);

		// The parent's list must show the new homework first, with the teacher's course and name.
		HWHomeActivity parent = openHomework("parent1");
		HomeworkEntity homework = adapter(parent).getHomeworkEntity(0);
		assertEquals(text, homework.getContent());
		assertEquals("数学", homework.getAlias());
		assertEquals("王老师", homework.getName());
	}

	/** The first image view under a view. */
	static DynamicImageView firstImage(View view)
	{
		// Follows only each group's first child; an empty group yields null, and a plain view that
		// is not an image view fails the cast.
		if (view instanceof DynamicImageView || !(view instanceof ViewGroup))
		{
			return (DynamicImageView) view;
		}
		return firstImage(((ViewGroup) view).getChildAt(0));
	}

	@Test
	public void parentViewsTheHomeworkPhotosAndMessagesTheTeacher() throws Exception
	{
		HWHomeActivity parent = openHomework("parent1");
		int position = 0;
		// Walks to the first homework with at least two images; the viewer's "1/2" below expects
		// exactly two.
		while (adapter(parent).getHomeworkEntity(position).getImageIds().size() < 2)
		{
			position++;
		}
		View row = row(parent, position);
		firstImage(row.findViewById(R.id.ll_images)).performClick();
		Intent intent = TestSupport.awaitStarted(parent);
		assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
		// extra_urls holds the addresses joined by commas; the first belongs to the tapped image.
		String url = intent.getStringExtra("extra_urls").split(",")[0];
		assertTrue(url.contains("GetImage?AttachID=" + adapter(parent).getHomeworkEntity(position).getImageIds().get(0)));
		ViewImageActivity viewer = mScreens.open(ViewImageActivity.class, intent);
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_number)).getText().toString());
		// The viewer tags each page's image view with its address, so the tag finds the first
		// image.
		DynamicImageView image = viewer.findViewById(R.id.vp).findViewWithTag(url);
		TestSupport.await(() -> image.getSrcBitmap() != null);

		// The avatar opens the message screen addressed to the teacher, whose SN arrives inside a
		// serialized SendEntity.
		row.findViewById(R.id.div_avatar).performClick();
		intent = TestSupport.awaitStarted(parent);
		assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(TEACHER_SN, ((SendEntity) intent.getSerializableExtra("extra_sends")).getSNs());
	}

	@Test
	public void teacherSeesWhoHasNotReadAHomeworkOfAClass() throws Exception
	{
		HWHomeActivity teacher = openHomework("teacher1");
		int position = 0;
		View classRow;
		// For each row, takes its first class sub-row and stops at the first whose count text
		// begins with "0/", a class where none has read it.
		while (!((TextView) (classRow = ((ViewGroup) row(teacher, position).findViewById(R.id.ll_sub_class)).getChildAt(0)).findViewById(R.id.tv_num)).getText().toString().startsWith("0/"))
		{
			position++;
		}
		assertEquals("一年级(1)班", ((TextView) classRow.findViewById(R.id.tv_class)).getText().toString());
		classRow.performClick();
		Intent intent = TestSupport.awaitStarted(teacher);
		// The details screen gets the homework's id under extra_id.
		assertEquals(adapter(teacher).getHomeworkEntity(position).getId(), intent.getStringExtra("extra_id"));
		HWDetailsActivity details = mScreens.open(HWDetailsActivity.class, intent);
		ListView names = details.findViewById(R.id.lv);
		// The unread list loads asynchronously and must end with exactly one name.
		TestSupport.await(() -> names.getAdapter().getCount() == 1);
		assertEquals("李小明", names.getAdapter().getItem(0));
		// The empty-list text stays hidden because a name is shown.
		assertEquals(View.GONE, details.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void publishingNeedsTextOrPhotoAClassAndACourse() throws Exception
	{
		HWPublishActivity publish = openPublish(openHomework("teacher1"));
		TestSupport.click(publish, R.id.btn_publish);
		// Nothing typed, picked or chosen: the empty-content message comes first.
		assertEquals(publish.getString(R.string.hw_publish_empty), ShadowToast.getTextOfLatestToast());
		// Typing past 140 characters keeps the first 140.
		EditText content = publish.findViewById(R.id.et_content);
		// 139 null characters, each replaced, give 139 copies of one character.
		content.setText(new String(new char[139]).replace('\0', '读'));
		content.setSelection(139);
		// Appending four characters to 139 would make 143, so only the first appended character is
		// kept, giving 140.
		content.append("背诵课文");
		assertEquals(140, content.getText().length());
		// The counter shows the length, formatted through the gradezone_publish_number string.
		assertEquals(publish.getString(R.string.gradezone_publish_number, "140"), ((TextView) publish.findViewById(R.id.tv_number)).getText().toString());
		TestSupport.click(publish, R.id.btn_publish);
		// With content present the course is checked before the class, so the course message comes
		// first.
		assertEquals(publish.getString(R.string.hw_publish_course_empty), ShadowToast.getTextOfLatestToast());
		pick(publish, R.id.rl_course, 0);
		TestSupport.click(publish, R.id.btn_publish);
		assertEquals(publish.getString(R.string.hw_publish_class_empty), ShadowToast.getTextOfLatestToast());
		// Confirming the class list with nothing checked leaves no class either.
		pick(publish, R.id.rl_class);
		TestSupport.click(publish, R.id.btn_publish);
		assertEquals(publish.getString(R.string.hw_publish_class_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		// The publish queue holds nothing, since every attempt was refused.
		assertEquals(0, PublishNewHWSet.getHomeworkEntitys(publish).size());
	}
}
