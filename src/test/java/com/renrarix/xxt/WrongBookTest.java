/*
 * Robolectric tests of the 错题本 screens: adding, renaming, deleting and paging courses; a course's
 * entries newest first; a background photo upload; searching a month and deleting an entry; the
 * paging of the entry pager with its bookmark; and the refusal of empty input. Each screen is
 * built through mScreens from the Intent the previous screen started, and tearDown destroys them
 * all. Expected counts are computed from the stub server's live "wrongbook" data rather than
 * written in, so they follow whatever earlier calls stored. list, adapter and row reach the data
 * rows through PullToRefreshListView or a plain lv and unwrap any header adapter, so positions
 * count entries only.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.AddWrongCourse;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookDetailsActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookOptionActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookSearchActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongCategoryActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongPublishActivity;
import com.renrarix.xxt.ui.adapter.WrongBookAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.ui.widget.WheelView;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WrongBookTest
{
	/**
	 * storedCourse looks only at categories whose SN field equals this value, so courses of other
	 * accounts with the same name are ignored.
	 */
	private static final String					STUDENT_SN	= "1000103000001";

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own list of screens.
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
		// Destroying the screens and the message service keeps their receivers from reacting to
		// the next test's broadcasts.
		mScreens.close();
	}

	/** Opens the next screen this one starts, checking its class. */
	<T extends Activity> T openNext(Activity from, Class<T> cls) throws Exception
	{
		Intent intent = TestSupport.awaitStarted(from);
		// A screen of the wrong class fails here, with the class names in the message, rather than
		// later with a cast error.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return mScreens.open(cls, intent);
	}

	/**
	 * Set by openCourses(user); the no-argument openCourses needs it set first.
	 */
	private HomePageActivity	mHome;

	/** Logs in and opens the wrong-question book tile: the course list. */
	WrongCategoryActivity openCourses(String user) throws Exception
	{
		mHome = TestSupport.openHomePage(user);
		return openCourses();
	}

	/** Opens the tile again from the same home page. */
	WrongCategoryActivity openCourses() throws Exception
	{
		return mScreens.open(WrongCategoryActivity.class, TestSupport.openApp(mHome, "错题本"));
	}

	static ListView list(Activity screen)
	{
		View view = screen.findViewById(R.id.ptrl);
		// Screens with pull-to-refresh list their rows in its inner ListView; the others use the
		// plain lv.
		return view != null ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) screen.findViewById(R.id.lv);
	}

	static BaseAdapter adapter(Activity screen)
	{
		ListAdapter adapter = list(screen).getAdapter();
		// The wrapped adapter is returned, so header and footer views are left out of counts and
		// positions.
		return (BaseAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	static View row(Activity screen, int position)
	{
		// With a null convertView each call binds a fresh row at that data position.
		return adapter(screen).getView(position, null, list(screen));
	}

	/** The course names the list shows. */
	static List<String> names(WrongCategoryActivity courses)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter(courses).getCount(); i++)
		{
			names.add(((TextView) row(courses, i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	static WrongBookEntity entry(Activity screen, int position)
	{
		// The cast requires a WrongBookAdapter, so this works on the course's entry list and on
		// search results but not on the course list.
		return ((WrongBookAdapter) adapter(screen)).getWrongBookEntity(position);
	}

	/** Scrolls the list near its end, as a finger does, until the list holds count rows. */
	static void scrollToEnd(Activity screen, int count) throws Exception
	{
		ListView list = list(screen);
		// The list's own scroll listener is taken by reflection and called directly, as a scroll
		// near the end would call it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		TestSupport.await(() -> {
			list.setSelection(list.getCount() - 1);
			// For 10 rows this reports rows 7 and 8 visible out of 10, which is near enough to the
			// end to ask for the next page.
			listener.onScroll(list, list.getCount() - 3, 2, list.getCount());
			// The scroll is repeated on every round, because each loaded page moves the end
			// further down.
			return adapter(screen).getCount() >= count;
		});
	}

	/** The stub's live data of this area: "categories" or "entries". */
	static JSONArray stored(String key) throws Exception
	{
		// The seed object is read on each call, so additions and deletions made through the app
		// appear here.
		return ((JSONObject) TestSupport.getServer().getStore().getSeed("wrongbook")).getJSONArray(key);
	}

	static JSONObject storedCourse(String name) throws Exception
	{
		for (int i = 0; i < stored("categories").length(); i++)
		{
			JSONObject category = stored("categories").getJSONObject(i);
			if (STUDENT_SN.equals(category.getString("SN")) && name.equals(category.getString("Name")))
			{
				return category;
			}
		}
		// null when the course is absent; callers call getString on the result, so a missing
		// course ends in a NullPointerException.
		return null;
	}

	static int storedEntries(String courseId, String month) throws Exception
	{
		int count = 0;
		for (int i = 0; i < stored("entries").length(); i++)
		{
			JSONObject entry = stored("entries").getJSONObject(i);
			// startsWith("") is true for every entry, so an empty month counts all of the course's
			// entries, while "2024-08" counts only that month's.
			count += courseId.equals(entry.getString("CategoryId")) && entry.getString("CreateDate").startsWith(month) ? 1 : 0;
		}
		return count;
	}

	/** Types a name into the add/rename screen and submits it. */
	static void submitName(AddWrongCourse add, String name)
	{
		TestSupport.type(add, R.id.et_name, name);
		TestSupport.click(add, R.id.btn_submit);
	}

	/** Long-presses a course row and picks an item of its menu (0 rename, 1 delete). */
	static void courseMenu(WrongCategoryActivity courses, String name, int item)
	{
		// indexOf gives -1 for a name that is not listed, and the row lookup then fails.
		row(courses, names(courses).indexOf(name)).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void coursesAreListedPagedAddedRenamedAndDeleted() throws Exception
	{
		WrongCategoryActivity courses = openCourses("parent1");
		// The suffix makes the name differ between runs, because entries of earlier tests may
		// still be held by the stub server.
		String name = "物理" + System.nanoTime() % 10000;
		TestSupport.click(courses, R.id.btn_new);
		submitName(openNext(courses, AddWrongCourse.class), name);
		TestSupport.await(() -> names(courses).contains(name));

		courseMenu(courses, name, 0);
		AddWrongCourse rename = openNext(courses, AddWrongCourse.class);
		assertEquals(name, ((EditText) rename.findViewById(R.id.et_name)).getText().toString());
		submitName(rename, name + "上");
		// Renaming appends "上"; the wait needs the new name present and the old name gone, so a
		// copy added next to the original would not pass.
		TestSupport.await(() -> names(courses).contains(name + "上") && !names(courses).contains(name));

		courseMenu(courses, name + "上", 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button confirms the deletion started from the long-press menu.
		TestSupport.await(() -> !names(courses).contains(name + "上"));

		// Eleven more courses from another device: the list comes ten at a time.
		for (int i = 0; i < 11; i++)
		{
			// The eleven courses are added straight over HTTP with the logged-in token, bypassing
			// the app, so the open list never hears of them and a new screen is opened.
			InputStream in = new URL(ShareManager.getHttpHostAddress(courses, HttpRequest.URL_TYPE_HW) + "AddWrongCategory?Token=" + GlobalManager.getToken(courses)
					+ "&Name=" + URLEncoder.encode("科目" + i + name, "UTF-8")).openStream();
			in.close();
		}
		WrongCategoryActivity paged = openCourses();
		// The first page is expected to hold exactly ten rows, so at least ten courses must exist
		// by now.
		TestSupport.await(() -> adapter(paged).getCount() == 10);
		// The eleventh course, "科目10" plus the suffix, is only listed after a second page has
		// loaded.
		scrollToEnd(paged, 11);
		assertTrue(names(paged).contains("科目10" + name));
	}

	/** Logs in as the student and opens the course of this name. */
	WrongBookActivity openCourse(String name) throws Exception
	{
		WrongCategoryActivity courses = openCourses("student1");
		// The course list fills from the server, so the name is awaited before its position is
		// looked up.
		TestSupport.await(() -> names(courses).contains(name));
		row(courses, names(courses).indexOf(name)).performClick();
		WrongBookActivity book = openNext(courses, WrongBookActivity.class);
		// Returns only once the course's first entries have loaded.
		TestSupport.await(() -> adapter(book).getCount() > 0);
		return book;
	}

	@Test
	public void aCourseListsItsEntriesNewestFirstTenAtATime() throws Exception
	{
		WrongBookActivity book = openCourse("数学");
		assertEquals("数学", ((TextView) book.findViewById(R.id.tv_title)).getText().toString());
		// An empty month counts every entry of the course.
		int all = storedEntries(storedCourse("数学").getString("Id"), "");
		assertEquals(10, adapter(book).getCount());
		scrollToEnd(book, all);
		assertEquals(all, adapter(book).getCount());
		for (int i = 1; i < all; i++)
		{
			// Ids are numeric strings, and each must be larger than the next, so the order is
			// strictly newest first without duplicates.
			assertTrue(Long.parseLong(entry(book, i - 1).getId()) > Long.parseLong(entry(book, i).getId()));
		}
		// The row's date label shows the entry's year and month as the entity formats them.
		assertEquals(entry(book, 0).getYearAndMonth(), ((TextView) row(book, 0).findViewById(R.id.tv_date)).getText().toString());
	}

	@Test
	public void anEntryWithPhotoAndTextIsUploadedInTheBackground() throws Exception
	{
		WrongBookActivity book = openCourse("数学");
		// Builds the MessageService that home started after login, so a service is running while
		// the entry is uploaded in the background.
		mScreens.startMessageService();
		TestSupport.click(book, R.id.ib_add);
		WrongPublishActivity publish = openNext(book, WrongPublishActivity.class);
		((ViewGroup) ((LinearLayout) publish.findViewById(R.id.ll_publish_photo)).getChildAt(0)).getChildAt(0).performClick();
		Intent picker = TestSupport.awaitStarted(publish);
		// The picker is answered with a result carrying the path of HomeworkTest's photo under
		// extra_path.
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", HomeworkTest.photo()));
		// The nanoTime makes the text unique, so a match at row 0 can only be this upload.
		String text = "第" + System.nanoTime() + "题：单位换算";
		TestSupport.type(publish, R.id.et_content, text);
		TestSupport.click(publish, R.id.btn_submit);
		// The publish screen closes at once; the upload carries on without it.
		assertTrue(publish.isFinishing());

		// Shown while uploading, then as the server has it.
		TestSupport.await(() -> entry(book, 0).isPublishing());
		assertEquals(View.VISIBLE, row(book, 0).findViewById(R.id.pb).getVisibility());
		// The row is shown first while still uploading, and is then replaced by the server's copy
		// with the same text.
		TestSupport.await(() -> !entry(book, 0).isPublishing() && text.equals(entry(book, 0).getContent()));
		String image = entry(book, 0).getImageIds().get(0);
		// The photo's id must name media the stub server actually holds, with at least one byte.
		assertTrue(TestSupport.getServer().getStore().getMedia(image).bytes.length > 0);
	}

	@Test
	public void entriesOfAMonthAreFoundAndOneIsDeleted() throws Exception
	{
		WrongBookActivity book = openCourse("数学");
		TestSupport.click(book, R.id.rl_search);
		WrongBookOptionActivity option = openNext(book, WrongBookOptionActivity.class);
		((WheelView) option.findViewById(R.id.year)).setCurrentItem(2024 - 2000);
		((WheelView) option.findViewById(R.id.month)).setCurrentItem(8 - 1);
		// The two wheels count from the year 2000 and from month 0, so items 24 and 7 select
		// August 2024.
		TestSupport.click(option, R.id.btn_select);
		WrongBookSearchActivity search = openNext(option, WrongBookSearchActivity.class);
		String courseId = storedCourse("数学").getString("Id");
		int august = storedEntries(courseId, "2024-08");
		// Waits until the results match the server's count for that month exactly.
		TestSupport.await(() -> adapter(search).getCount() == august);
		for (int i = 0; i < august; i++)
		{
			assertEquals("2024年08月", entry(search, i).getYearAndMonth());
		}

		String id = entry(search, 0).getId();
		row(search, 0).findViewById(R.id.btn_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog confirms the deletion; afterwards both the list and the server hold one entry
		// fewer for the month.
		TestSupport.await(() -> adapter(search).getCount() == august - 1);
		assertFalse(id.equals(entry(search, 0).getId()));
		assertEquals(august - 1, storedEntries(courseId, "2024-08"));
	}

	/** A swipe on the pager: towards the previous page (finger moves right) or the next. */
	static void swipe(View pager, boolean toPrevious)
	{
		// Down at x 50 and up at x 400 moves the finger right, towards the previous page; the
		// other way leads to the next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, toPrevious ? 50 : 400, 300, 0));
		// The up comes 10 ms after the down, a quick swipe that is enough to change page.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toPrevious ? 400 : 50, 300, 0));
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void entriesArePagedAsImagesAndTheBookmarkIsSetAndFound() throws Exception
	{
		WrongBookActivity book = openCourse("数学");
		int all = storedEntries(storedCourse("数学").getString("Id"), "");
		row(book, 0).performClick();
		WrongBookDetailsActivity details = openNext(book, WrongBookDetailsActivity.class);
		ViewPager pager = details.findViewById(R.id.vp);
		TestSupport.await(() -> pager.getAdapter() != null);
		// The pager opens at the newest entry, whose place is the course's total, so with 12
		// entries the title argument is "12/12".
		assertEquals(details.getString(R.string.wrong_book_title, all + "/" + all), text(details, R.id.tv_title));
		// The pages are image views, and the first one's bitmap is loaded after the pager is set
		// up.
		TestSupport.await(() -> ((DynamicImageView) pager.getChildAt(0)).getSrcBitmap() != null);

		// Past the last page the older entries are loaded; the pager goes on with the next one.
		int pages = pager.getAdapter().getCount();
		// Jumping to the last loaded page makes the swipe below ask for older entries.
		pager.setCurrentItem(pages - 1);
		swipe(pager, false);
		TestSupport.await(() -> pager.getAdapter().getCount() > pages);
		// After the load the current page is the one at the old count, that is the first of the
		// newly loaded entries.
		assertEquals(pages, pager.getCurrentItem());

		String content = text(details, R.id.tv_content);
		TestSupport.click(details, R.id.btn_bookmark);
		// The button's text switches to the delete-bookmark label once the server has stored the
		// bookmark.
		TestSupport.await(() -> details.getString(R.string.wrong_book_mark_del).equals(text(details, R.id.btn_bookmark)));
		assertFalse(storedCourse("数学").getString("BookMark").isEmpty());

		// The bookmark button of the search options opens the pager at the bookmarked entry.
		TestSupport.click(book, R.id.rl_search);
		WrongBookOptionActivity option = openNext(book, WrongBookOptionActivity.class);
		TestSupport.click(option, R.id.btn_bookmark);
		WrongBookDetailsActivity marked = openNext(option, WrongBookDetailsActivity.class);
		ViewPager markedPager = marked.findViewById(R.id.vp);
		TestSupport.await(() -> markedPager.getAdapter() != null);
		// Opened from the bookmark, the pager starts at the bookmarked entry as its first page,
		// and that entry's button shows it selected.
		assertEquals(content, text(marked, R.id.tv_content));
		assertEquals(0, markedPager.getCurrentItem());
		assertTrue(marked.findViewById(R.id.btn_bookmark).isSelected());
		// Before its first page come the newer entries; the pager shows the one just before.
		int markedPages = markedPager.getAdapter().getCount();
		// The page before the first one cannot be shown until newer entries are loaded, so the
		// swipe below has to load them.
		int index = bookIndex(marked);
		swipe(markedPager, true);
		TestSupport.await(() -> markedPager.getAdapter().getCount() > markedPages);
		// The newer entry stands one place later in the course count, so the index rises by one.
		assertEquals(index + 1, bookIndex(marked));
	}

	/** The entry's place in the course that the title shows ("错题 9/12" gives 9). */
	static int bookIndex(Activity details)
	{
		// The lazy prefix is dropped up to the first number that is followed by a slash and a
		// number, and that number is kept.
		return Integer.parseInt(text(details, R.id.tv_title).replaceAll(".*?(\\d+)/\\d+", "$1"));
	}

	@Test
	public void anEmptyCourseNameAndAnEmptyEntryAreRefused() throws Exception
	{
		WrongCategoryActivity courses = openCourses("student1");
		TestSupport.click(courses, R.id.btn_new);
		AddWrongCourse add = openNext(courses, AddWrongCourse.class);
		// A name made only of spaces is refused on the device with the hint toast, without a
		// request.
		submitName(add, "  ");
		assertEquals(add.getString(R.string.wrong_add_course_hint), ShadowToast.getTextOfLatestToast());
		// The server refuses a name the student already has.
		submitName(add, "数学");
		// The duplicate is refused by the server, so its toast is awaited, and the screen stays
		// open so the name can be changed.
		TestSupport.await(() -> "科目已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		// The course list behind the add screen is still in use, and its rows are awaited before
		// the course is opened.
		TestSupport.await(() -> names(courses).contains("数学"));
		row(courses, names(courses).indexOf("数学")).performClick();
		WrongBookActivity book = openNext(courses, WrongBookActivity.class);
		TestSupport.click(book, R.id.ib_add);
		WrongPublishActivity publish = openNext(book, WrongPublishActivity.class);
		TestSupport.type(publish, R.id.et_content, "只有文字");
		TestSupport.click(publish, R.id.btn_submit);
		// Text without any photo is refused with the empty-entry toast, and the publish screen
		// stays open.
		assertEquals(publish.getString(R.string.wrong_publish_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
	}
}
