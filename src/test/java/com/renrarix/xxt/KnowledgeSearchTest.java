/*
 * Opens the knowledge search screen from a student's home page and reads the address handed to its
 * WebView through the shadow's last loaded URL. The tests check the address built for each site
 * and query, and that a new screen starts on the last chosen site. They also check that a blank
 * query only raises a toast.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.application.KnowledgeSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 知识搜索 (app 11): the chosen site and the query make the address the WebView loads (nothing
 * is fetched here), and the site is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeSearchTest
{
	/**
	 * Built once per test in setUp; each open() taps the tile again and builds a new search
	 * activity.
	 */
	private HomePageActivity	mHome;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mHome = TestSupport.openHomePage("student1");
	}

	private KnowledgeSearchActivity open() throws Exception
	{
		// A new activity each time, so a second call shows what the screen restores from its saved
		// choice.
		return Robolectric.buildActivity(KnowledgeSearchActivity.class, TestSupport.openApp(mHome, "知识搜索")).setup().get();
	}

	private static String loaded(KnowledgeSearchActivity search)
	{
		// Null while the WebView has been given no address.
		return shadowOf((WebView) search.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	private static String site(KnowledgeSearchActivity search)
	{
		// The options button's label names the current site.
		return ((Button) search.findViewById(R.id.bt_search_options)).getText().toString();
	}

	@Test
	public void chooseASiteSearchAndTheChoiceIsRemembered() throws Exception
	{
		KnowledgeSearchActivity search = open();
		assertEquals("百科", site(search));
		TestSupport.type(search, R.id.et_select_content, "光合作用");
		TestSupport.click(search, R.id.bt_search);
		// The query is percent-encoded as UTF-8 (three %XX groups per Chinese character) and
		// appears both as word and as oq.
		assertEquals("http://wapbaike.baidu.com/search/word?word=%E5%85%89%E5%90%88%E4%BD%9C%E7%94%A8&pic=1&sug=1"
				+ "&enc=utf8&oq=%E5%85%89%E5%90%88%E4%BD%9C%E7%94%A8&rsp=%5Bobject+Object%5D", loaded(search));

		// Choosing another site searches the query there at once.
		TestSupport.click(search, R.id.bt_search_options);
		// The site list is a popup window, found as the application's latest one.
		PopupWindow sites = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sites.getContentView().findViewById(R.id.btn_handian).performClick();
		assertEquals("汉典", site(search));
		assertEquals("http://www.zdic.net/search/?c=3&q=%E5%85%89%E5%90%88%E4%BD%9C%E7%94%A8", loaded(search));

		KnowledgeSearchActivity again = open();
		assertEquals("汉典", site(again));
		TestSupport.type(again, R.id.et_select_content, "apple pie");
		TestSupport.click(again, R.id.bt_search);
		// Form encoding turns the space into "+".
		assertEquals("http://www.zdic.net/search/?c=3&q=apple+pie", loaded(again));
	}

	@Test
	public void anEmptySearchLoadsNothing() throws Exception
	{
		KnowledgeSearchActivity search = open();
		// A query of spaces counts as empty, so it must be trimmed before the check.
		TestSupport.type(search, R.id.et_select_content, "   ");
		TestSupport.click(search, R.id.bt_search);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(loaded(search));
	}
}
