package com.renrarix.xxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.ui.widget.BanSlidViewPager;
import com.renrarix.xxt.ui.widget.DragImageView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.ui.activity.AlbumActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.SysImageActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.umeng.UmShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The shared screens as their callers open them: the web page of a home card with its JavaScript
 * bridge, the image and file picker, the device's albums, the image viewer, saving and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedTest
{
	private String	mHost;
	private byte[]	mBanner1;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mHost = System.getProperty("xxt.host.address");
		mBanner1 = TestSupport.getServer().getStore().getFile("Images/banner1.png").bytes;
	}

	/** The device's gallery: one row per image file (_id, bucket, path), as MediaStore answers. */
	public static class Gallery extends ContentProvider
	{
		static final String[]	COLUMNS	= {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		static MatrixCursor		sRows;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			String id = uri.getLastPathSegment();
			for (sRows.moveToFirst(); !sRows.isAfterLast(); sRows.moveToNext())
			{
				if (!id.matches("\\d+") || id.equals(sRows.getString(0)))
				{
					cursor.addRow(new Object[] {sRows.getLong(0), sRows.getInt(1), sRows.getString(2), sRows.getString(3)});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/** Puts PNG files into the gallery, "album/name" each; returns their paths. */
	private String[] gallery(String... names) throws Exception
	{
		Gallery.sRows = new MatrixCursor(Gallery.COLUMNS);
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + names[i] + ".png");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), mBanner1);
			paths[i] = file.getPath();
			String album = names[i].split("/")[0];
			Gallery.sRows.addRow(new Object[] {i + 1, album.hashCode(), album, paths[i]});
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		return paths;
	}

	/** Logs in, taps the 校园公告 tile of the home page's 校园服务 card and opens the page it links. */
	private WebActivity openNotice(String user) throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage(user);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.ptrl)).getRefreshableView();
		TestSupport.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
		{
			View card = list.getAdapter().getView(i, null, list);
			if ("校园服务".equals(((TextView) card.findViewById(R.id.tv_title)).getText().toString()))
			{
				TestSupport.tile(card.findViewById(R.id.ll_functions), "校园公告").performClick();
			}
		}
		return Robolectric.buildActivity(WebActivity.class, TestSupport.awaitStarted(home)).setup().get();
	}

	private static android.webkit.WebView page(WebActivity web)
	{
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.wv)).getView();
	}

	/** Calls the bridge `client` as the page's script does (Robolectric runs no JavaScript). */
	private static void js(WebActivity web, String method, String... args) throws Exception
	{
		Object client = shadowOf(page(web)).getJavascriptInterface("client");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = client.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(client, (Object[]) args);
	}

	/** The WebView's end of loading, as the page's server has answered. */
	private static void finishLoading(WebActivity web)
	{
		android.webkit.WebView page = page(web);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	private static void returnResult(Activity caller, Intent started, Activity child)
	{
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent)
	{
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void webPageTalksToTheAppThroughItsBridge() throws Exception
	{
		WebActivity web = openNotice("parent1");
		assertEquals("校园公告", text(web, R.id.tv_title));
		assertTrue(shadowOf(page(web)).getLastLoadedUrl().startsWith(mHost + "Pages/notice1.html?token="));

		// When the page has loaded, the app asks it for its title, description and image.
		finishLoading(web);
		assertTrue(shadowOf(page(web)).getLastLoadedUrl().startsWith("javascript:window.client.getShareImage"));
		js(web, "getPageTitle", "开学通知");
		assertEquals("开学通知", text(web, R.id.tv_title));

		// Tapping the second photo opens both in the viewer at the second.
		String img1 = mHost + "Images/banner1.png", img2 = mHost + "Images/banner2.png";
		js(web, "openImage", img2, "undefined" + img1 + "," + img2 + ",");
		Intent view = TestSupport.awaitStarted(web);
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(img1 + "," + img2, view.getStringExtra("extra_urls"));
		assertEquals(1, view.getIntExtra("extra_pos", 0));

		// The page's "contact the class teacher" link opens a conversation with him.
		js(web, "test", "5", "1000101000001", "王老师");
		Intent talk = TestSupport.awaitStarted(web);
		assertEquals(SendMessageActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("1000101000001", ((SendEntity) talk.getSerializableExtra("extra_sends")).getSNs());
	}

	@Test
	public void webPageOpensInBrowserAndIsSharedAsLink() throws Exception
	{
		WebActivity web = openNotice("parent1");
		String url = shadowOf(page(web)).getLastLoadedUrl();
		TestSupport.click(web, R.id.btn_more);
		popup().findViewById(R.id.tv_web).performClick();
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// The page's title and description go with the link, which loses the login token.
		js(web, "getPageTitle", "开学通知");
		js(web, "getShareDescription", "9月1日正式开学，请按时到校。");
		TestSupport.click(web, R.id.btn_more);
		popup().findViewById(R.id.tv_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Object link = ReflectionHelpers.getField(((UmShareManager) ReflectionHelpers.getField(web, "uMShareManager")).getShareAction(), "mMedia");
		assertEquals(mHost + "Pages/notice1.html", ReflectionHelpers.getField(link, "mUrl"));
		assertEquals("开学通知", ReflectionHelpers.getField(link, "mTitle"));
		assertEquals("9月1日正式开学，请按时到校。", ReflectionHelpers.getField(link, "mDescription"));
		// No share service is present: the Umeng stand-in answers with an error.
		assertEquals(web.getString(R.string.umeng_share_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webImageIsSavedFromLongPressMenu() throws Exception
	{
		WebActivity web = openNotice("parent1");
		// The device's Pictures folder.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
		shadowOf(page(web)).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, mHost + "Images/banner1.png"));
		web.findViewById(R.id.wv).showContextMenu();
		clickItem(0);
		assertArrayEquals(mBanner1, Files.readAllBytes(savedFile(web).toPath()));
	}

	private static View popup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps an item of the list dialog or menu shown last. */
	private static void clickItem(int position)
	{
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(items).performItemClick(position);
	}

	/** Waits for SaveImageTask's toast and returns the file it names. */
	private static File savedFile(Activity activity) throws Exception
	{
		ShadowToast.reset();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		String prefix = activity.getString(R.string.web_iamge_save_success, "");
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(prefix));
		return new File(toast.substring(prefix.length()));
	}
}
