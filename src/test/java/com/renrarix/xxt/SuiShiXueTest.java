/*
 * Robolectric tests that drive the 随时学 screens against the stub server: each test logs in, opens
 * the book list and then follows every Intent a screen starts by building the next activity from
 * TestSupport.awaitStarted. Lists and pager pages fill only after HTTP results are delivered on
 * the main looper, so the helpers look views up by their shown text inside TestSupport.await loops
 * and retry until a match appears. open must come first; book, read and menu then work on the
 * SuiShiXueActivity it returns, and page on the ContentActivity that read returns.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.application.suishixue.ContentActivity;
import com.renrarix.xxt.ui.activity.application.suishixue.ContentAnalysisActivity;
import com.renrarix.xxt.ui.activity.application.suishixue.SuiShiXueActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 随时学 (app 3): books per course, reading, bookmarks, collected and wrong pages, analysis. */
@RunWith(RobolectricTestRunner.class)
public class SuiShiXueTest
{
	@Before
	public void setUp() throws Exception
	{
		// Drops the singletons left by the previous test and starts the stub server if none runs
		// yet; this has to happen before any screen is built.
		TestSupport.startApp();
	}

	/** Logs in and opens 随时学 from its home tile; waits for the first course's books. */
	private static SuiShiXueActivity open(String user) throws Exception
	{
		// The tile tap does not start the screen itself: its Intent is taken and SuiShiXueActivity
		// is built from it by hand, so the activity gets whatever extras the home page put in.
		Intent intent = TestSupport.openApp(TestSupport.openHomePage(user), "随时学");
		SuiShiXueActivity ssx = Robolectric.buildActivity(SuiShiXueActivity.class, intent).setup().get();
		ListView lv = ssx.findViewById(R.id.lv);
		// The adapter stays empty until the courses and the first course's books come back, so
		// callers can read rows as soon as this returns.
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
		return ssx;
	}

	private static String text(View parent, int id)
	{
		// The view under id is cast to TextView; an id absent under parent gives a
		// NullPointerException rather than a failed assertion.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity)
	{
		// Searching the decor view finds tv_title anywhere in the window, not only inside the
		// content layout.
		return text(activity.getWindow().getDecorView(), R.id.tv_title);
	}

	/** The row of the book of this name in the checked course's list. */
	private static View book(SuiShiXueActivity ssx, String course, String name) throws InterruptedException
	{
		RadioGroup rg = ssx.findViewById(R.id.rg_courses);
		for (int i = 0; i < rg.getChildCount(); i++)
		{
			// Every button whose text equals course is checked; with no match the current course
			// stays checked and the wait below times out unless the book is already listed there.
			if (course.equals(((RadioButton) rg.getChildAt(i)).getText().toString()))
			{
				((RadioButton) rg.getChildAt(i)).setChecked(true);
			}
		}
		ListView lv = ssx.findViewById(R.id.lv);
		// One-element holder, because the lambda passed to await can only capture effectively
		// final locals.
		View[] row = new View[1];
		TestSupport.await(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
			{
				// A null convertView makes the adapter inflate and bind a fresh row on each pass,
				// so the row is not a child of the ListView.
				View each = lv.getAdapter().getView(i, null, lv);
				// The last match wins, and no match keeps the previous value, so await keeps
				// re-scanning until the new course's books are bound.
				row[0] = name.equals(text(each, R.id.tv_name)) ? each : row[0];
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Opens a book from its row and waits for the page it opens at to be loaded. */
	private static ContentActivity read(SuiShiXueActivity ssx, String course, String name, String title) throws Exception
	{
		// The row returned by book is clicked directly, so this relies on the click handling the
		// adapter binds to the row.
		book(ssx, course, name).performClick();
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, TestSupport.awaitStarted(ssx)).setup().get();
		// The title reads page/total, so "1/12" is page one of a twelve-page book; callers pass
		// the page the book is expected to open at.
		TestSupport.await(() -> title.equals(title(content)));
		return content;
	}

	/** The page of the pager that shows this text, or (text null) the one showing an image. */
	private static View page(Activity activity, String content) throws InterruptedException
	{
		// Only pages the pager has created as children are searched, so the wanted page must be
		// the current one or next to it.
		ViewGroup pager = activity.findViewById(R.id.vp);
		View[] page = new View[1];
		TestSupport.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
			{
				View each = pager.getChildAt(i);
				// A visible div_question marks a page shown as an image rather than as text.
				boolean image = each.findViewById(R.id.div_question).getVisibility() == View.VISIBLE;
				// With content null the first condition is the image flag; otherwise the text must
				// match exactly, line breaks included.
				page[0] = (content == null ? image : content.equals(text(each, R.id.tv_content))) ? each : page[0];
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** Taps an item of the popup last shown (the menu of btn_more). */
	private static void menu(Activity activity, int item)
	{
		TestSupport.click(activity, R.id.btn_more);
		// The popup exists only after btn_more is tapped, and getLatestPopupWindow returns the one
		// shown last, so the order of these two calls matters.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void booksPerCourseAndAFirstOpenRegistersTheBook() throws Exception
	{
		SuiShiXueActivity ssx = open("parent1");
		assertEquals(3, ((RadioGroup) ssx.findViewById(R.id.rg_courses)).getChildCount());
		View row = book(ssx, "语文", "语文一年级上册");
		// An unopened book shows index 0 of its 12 pages, and iv_update marks it as new.
		assertEquals("0", text(row, R.id.tv_index));
		assertEquals("/12", text(row, R.id.tv_total));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_update).getVisibility());
		row.performClick();
		assertEquals(ContentActivity.class.getName(), TestSupport.awaitStarted(ssx).getComponent().getClassName());

		// Courses now come from the local store at once; the book is registered at page 1 and
		// no longer new.
		SuiShiXueActivity again = Robolectric.buildActivity(SuiShiXueActivity.class).setup().get();
		assertEquals(3, ((RadioGroup) again.findViewById(R.id.rg_courses)).getChildCount());
		TestSupport.await(() -> ((ListView) again.findViewById(R.id.lv)).getAdapter().getCount() > 0);
		View registered = book(again, "语文", "语文一年级上册");
		// The first open registered the book at page 1, so the index moves from 0 to 1 and the new
		// mark is hidden.
		assertEquals("1", text(registered, R.id.tv_index));
		assertEquals(View.INVISIBLE, registered.findViewById(R.id.iv_update).getVisibility());
	}

	@Test
	public void textSizeChosenInThePopupSizesThePages() throws Exception
	{
		SuiShiXueActivity ssx = open("student1");
		// The size is chosen on the list screen before any book is open, so the reading screen has
		// to pick it up when it starts.
		menu(ssx, R.id.rl_size_big);
		assertEquals("字号设置成功", ShadowToast.getTextOfLatestToast());
		ContentActivity content = read(ssx, "语文", "语文一年级上册", "1/12");
		// 26 sp is converted with the device's scaled density; at a density of 1 that is 26 px and
		// at 2 it is 52 px.
		float big = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, content.getResources().getDisplayMetrics());
		assertEquals(big, ((TextView) page(content, "天 地 人\n你 我 他").findViewById(R.id.tv_content)).getTextSize(), 0.01);
	}

	@Test
	public void bookIsReadPageByPageBookmarkedAndRestarted() throws Exception
	{
		SuiShiXueActivity ssx = open("student1");
		// For student1 this book is expected to open at page 2 of 3, not at page 1.
		ContentActivity content = read(ssx, "数学", "数学一年级上册", "2/3");
		page(content, "比一比：多 少 同样多");
		TestSupport.click(content, R.id.ib_pre);
		TestSupport.await(() -> "1/3".equals(title(content)));
		page(content, "数一数：1 2 3 4 5");
		TestSupport.click(content, R.id.ib_next);
		TestSupport.click(content, R.id.ib_next);
		// From page 1, two taps on next reach the last page, and the next button is then hidden.
		assertEquals("3/3", title(content));
		assertEquals(View.INVISIBLE, content.findViewById(R.id.ib_next).getVisibility());

		menu(content, R.id.rl_tag);
		TestSupport.await(() -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list activity is still alive behind the reading screen, and a freshly bound row has
		// to show the bookmarked page 3.
		assertEquals("3", text(book(ssx, "数学", "数学一年级上册"), R.id.tv_index));

		menu(content, R.id.rl_restart);
		// Restart changes the title at once, without a server round trip, whereas the page text is
		// awaited.
		assertEquals("1/3", title(content));
		page(content, "数一数：1 2 3 4 5");
	}

	@Test
	public void pageIsCollectedAndMarkedWrongThenRemovedFromItsSet() throws Exception
	{
		ContentActivity content = read(open("parent1"), "数学", "数学一年级上册", "1/3");
		// The collect button is enabled only once the page's marks have loaded; a tap made earlier
		// would be lost.
		TestSupport.await(() -> content.findViewById(R.id.btn_collect).isEnabled());
		TestSupport.click(content, R.id.btn_collect);
		TestSupport.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.click(content, R.id.btn_err);
		TestSupport.await(() -> "已加入错题本".equals(ShadowToast.getTextOfLatestToast()));
		// Once a page is marked, both buttons stay disabled so the same page cannot be added
		// twice.
		assertFalse(content.findViewById(R.id.btn_collect).isEnabled());
		assertFalse(content.findViewById(R.id.btn_err).isEnabled());

		// Each row holds the menu item that opens a set, the text shown when that set is empty,
		// and the button on the book page that must be enabled again once the page leaves the set.
		int[][] sets = {{R.id.rl_collections, R.string.ssx_collect_empty, R.id.btn_collect}, {R.id.rl_errors, R.string.ssx_err_empty, R.id.btn_err}};
		for (int[] set : sets)
		{
			menu(content, set[0]);
			// This screen is built from the Intent that the menu item made content start, so it
			// shows only the marked pages.
			ContentActivity marked = Robolectric.buildActivity(ContentActivity.class, TestSupport.awaitStarted(content)).setup().get();
			TestSupport.await(() -> "1/1".equals(title(marked)));
			page(marked, "数一数：1 2 3 4 5");
			// On the marked-set screen a plain btn_more tap, with no popup, takes the shown page
			// out of the set.
			TestSupport.click(marked, R.id.btn_more);
			// With its only page removed the set shows "0/0" and the empty text belonging to that
			// set.
			TestSupport.await(() -> "0/0".equals(title(marked)));
			assertEquals(View.VISIBLE, marked.findViewById(R.id.rl_empty).getVisibility());
			assertEquals(marked.getString(set[1]), text(marked.getWindow().getDecorView(), R.id.tv_empty));
			// The open book page can be marked again.
			TestSupport.await(() -> content.findViewById(set[2]).isEnabled());
		}
	}

	@Test
	public void pageAnalysisIsTextOrImage() throws Exception
	{
		ContentActivity content = read(open("student1"), "语文", "语文一年级上册", "1/12");
		// The note button of a text page opens ContentAnalysisActivity with that page's analysis.
		page(content, "天 地 人\n你 我 他").findViewById(R.id.bt_note).performClick();
		ContentAnalysisActivity text = Robolectric.buildActivity(ContentAnalysisActivity.class, TestSupport.awaitStarted(content)).setup().get();
		assertEquals("认识六个生字：天、地、人、你、我、他。", text(text.getWindow().getDecorView(), R.id.tv_content));
		// A text analysis hides the image view.
		assertEquals(View.INVISIBLE, text.findViewById(R.id.div_question).getVisibility());

		TestSupport.click(content, R.id.ib_next);
		DynamicImageView pageImage = page(content, null).findViewById(R.id.div_question);
		// The second page is an image page; its bitmap arrives only after a download and decode,
		// hence the wait.
		TestSupport.await(() -> pageImage.getSrcBitmap() != null);
		TestSupport.click(content, R.id.ib_next);
		page(content, "金木水火土").findViewById(R.id.bt_note).performClick();
		ContentAnalysisActivity image = Robolectric.buildActivity(ContentAnalysisActivity.class, TestSupport.awaitStarted(content)).setup().get();
		DynamicImageView analysisImage = image.findViewById(R.id.div_question);
		// The third page's analysis is an image, so the same view is visible this time and gets
		// its own bitmap.
		assertEquals(View.VISIBLE, analysisImage.getVisibility());
		TestSupport.await(() -> analysisImage.getSrcBitmap() != null);

		// A page without analysis has no note button.
		TestSupport.click(content, R.id.ib_next);
		// The fourth page has no analysis and keeps its note button hidden.
		assertEquals(View.INVISIBLE, page(content, "口耳目").findViewById(R.id.bt_note).getVisibility());
	}

	@Test
	public void bookWithoutPagesSaysSo() throws Exception
	{
		SuiShiXueActivity ssx = open("student1");
		// A total of "/0" means the book has no pages.
		assertEquals("/0", text(book(ssx, "英语", "英语一年级上册"), R.id.tv_total));
		// book is called again so the row is bound anew before it is clicked.
		book(ssx, "英语", "英语一年级上册").performClick();
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, TestSupport.awaitStarted(ssx)).setup().get();
		TestSupport.await(() -> "本书暂无内容".equals(ShadowToast.getTextOfLatestToast()));
		// The page number starts at 1 even when there is nothing to show, which gives "1/0".
		assertEquals("1/0", title(content));
		assertFalse(content.findViewById(R.id.btn_collect).isEnabled());
		assertEquals(View.INVISIBLE, content.findViewById(R.id.ib_next).getVisibility());
		// The pager has no children, and collecting and moving on are both blocked.
		assertTrue(((ViewGroup) content.findViewById(R.id.vp)).getChildCount() == 0);
	}
}
