/*
 * Robolectric tests that open the shared screens through the screens that use them: the home
 * page's notice card opens WebActivity, whose JavaScript bridge js invokes by reflection, since no
 * script runs. Picker chains go SelectPicActivity, AlbumActivity, SysImageActivity and then
 * ViewImageActivity, with open checking each started intent and returnResult passing each finished
 * screen's result back up, innermost first. The Gallery provider, registered under the media
 * authority, answers device-gallery queries from rows that gallery() writes along with real files.
 * pickAvatar stores the profile screen and its picker intent in mInfo and mPick, which
 * cropAndUpload needs, so it must run first. Touch helpers build multi-pointer events to drive the
 * viewer's zoom, drag and paging.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared screens as their callers open them: the web page of a home card with its JavaScript
 * bridge, the image and file picker, the device's albums, the image viewer, saving and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedTest
{
	/**
	 * Base URL of the stub server's pages and images; paths such as Images/banner1.png are
	 * appended to it directly.
	 */
	private String				mHost;
	/**
	 * The bytes the stub server serves for the two banners, used as file contents and as the
	 * expected saved or uploaded bytes.
	 */
	private byte[]				mBanner1;
	private byte[]				mBanner2;
	/**
	 * Set by pickAvatar and read by cropAndUpload.
	 */
	private UserInfoActivity	mInfo;
	private Intent				mPick;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		// Set outside the test, from the system property xxt.host.address.
		mHost = System.getProperty("xxt.host.address");
		mBanner1 = TestSupport.getServer().getStore().getFile("Images/banner1.png").bytes;
		mBanner2 = TestSupport.getServer().getStore().getFile("Images/banner2.png").bytes;
	}

	/** The device's gallery: one row per image file (_id, bucket, path), as MediaStore answers. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Column order matches each row gallery() adds: id, bucket id, bucket name, file path.
		 */
		static final String[]	COLUMNS	= {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		/**
		 * Static, because Robolectric creates the provider instance; gallery() refills it for each
		 * test.
		 */
		static List<Object[]>	sRows	= new ArrayList<Object[]>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			// A numeric last segment selects that id's row, and anything else returns all rows:
			// .../external/file/1 gives row 1, .../images/media gives every row.
			String id = uri.getLastPathSegment();
			for (Object[] row : sRows)
			{
				if (!id.matches("\\d+") || id.equals(row[0].toString()))
				{
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			// Every URI is reported as a PNG, the pdf row included.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Writes are ignored: the gallery is only read.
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
		// Rows left by an earlier call would otherwise show up as extra albums.
		Gallery.sRows.clear();
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + names[i]);
			file.getParentFile().mkdirs();
			// Every file holds banner1's bytes whatever its name, notice.pdf included.
			Files.write(file.toPath(), mBanner1);
			paths[i] = file.getPath();
			String album = names[i].split("/")[0];
			// Ids start at 1 and the bucket id is the album name's hash, so files of one album
			// share a bucket: Camera/a.png, Camera/b.png and Screenshots/c.png give two albums,
			// Camera with 2.
			Gallery.sRows.add(new Object[] {i + 1, album.hashCode(), album, paths[i]});
		}
		// MediaStore URIs use the media authority, so the app's gallery queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		return paths;
	}

	/** Logs in, taps the 校园公告 tile of the home page's 校园服务 card and opens the page it links. */
	private WebActivity openNotice(String user) throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage(user);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.ptrl)).getRefreshableView();
		// Waits for cards past the header rows, which load from the server.
		TestSupport.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
		{
			// A card view built fresh from the adapter; clicking its tile starts the web page as
			// the real card would.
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
		// The com.tencent.smtt WebView wraps a platform WebView, returned by getView, and that is
		// what Robolectric's shadow records.
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.wv)).getView();
	}

	/** Calls the bridge `client` as the page's script does (Robolectric runs no JavaScript). */
	private static void js(WebActivity web, String method, String... args) throws Exception
	{
		Object client = shadowOf(page(web)).getJavascriptInterface("client");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// The bridge method is looked up by name with one String parameter per argument, as script
		// calls pass strings.
		Method m = client.getClass().getMethod(method, types);
		// Makes the call work even when the bridge class itself is not public.
		m.setAccessible(true);
		m.invoke(client, (Object[]) args);
	}

	/** The WebView's end of loading, as the page's server has answered. */
	private static void finishLoading(WebActivity web)
	{
		android.webkit.WebView page = page(web);
		// Reports the finished load with the URL last loaded, as the WebView would.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	private static void returnResult(Activity caller, Intent started, Activity child)
	{
		// The child must have finished; its result code and intent go back to the caller under the
		// request that started it.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent)
	{
		// A wrong screen fails here, before it is built.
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
		// After load the app asks the page for its share data with a javascript: URL, so that is
		// the last URL loaded.
		assertTrue(shadowOf(page(web)).getLastLoadedUrl().startsWith("javascript:window.client.getShareImage"));
		js(web, "getPageTitle", "开学通知");
		assertEquals("开学通知", text(web, R.id.tv_title));

		// Tapping the second photo opens both in the viewer at the second.
		String img1 = mHost + "Images/banner1.png", img2 = mHost + "Images/banner2.png";
		// The list comes as the page's script builds it, starting "undefined" and ending with a
		// comma; the viewer gets img1,img2 without either, at position 1.
		js(web, "openImage", img2, "undefined" + img1 + "," + img2 + ",");
		Intent view = TestSupport.awaitStarted(web);
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(img1 + "," + img2, view.getStringExtra("extra_urls"));
		assertEquals(1, view.getIntExtra("extra_pos", 0));

		// The page's "contact the class teacher" link opens a conversation with the teacher.
		js(web, "test", "5", "1000101000001", "王老师");
		Intent talk = TestSupport.awaitStarted(web);
		assertEquals(SendMessageActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("1000101000001", ((SendEntity) talk.getSerializableExtra("extra_sends")).getSNs());
	}

	@Test
	public void appLinkTakesTheTokenOnlyFromAnOwnPageAndBackLeavesAFullScreenVideoFirst() throws Exception
	{
		WebActivity web = openNotice("parent1");
		android.webkit.WebView page = page(web);
		// An app link of the server's page goes with the login token, one of another site without.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "msh://open?id=1");
		// A link of the app's own page has &xxttoken= appended; once another site is loaded, the
		// same link leaves without it.
		assertTrue(shadowOf(web).getNextStartedActivity().getDataString().startsWith("msh://open?id=1&xxttoken="));
		page.loadUrl("http://school.example/page.html");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "msh://open?id=1");
		assertEquals("msh://open?id=1", shadowOf(web).getNextStartedActivity().getDataString());

		// Back with a video in full screen leaves the full screen and keeps the page.
		shadowOf(page).getWebChromeClient().onShowCustomView(new View(web), () -> {});
		assertTrue(web.inCustomView());
		web.onBackPressed();
		assertFalse(web.inCustomView());
		assertFalse(web.isFinishing());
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
		// The browser opens the exact URL loaded, login token included.
		assertEquals(url, browser.getDataString());

		// The page's title and description go with the link, which loses the login token.
		js(web, "getPageTitle", "开学通知");
		js(web, "getShareDescription", "9月1日正式开学，请按时到校。");
		js(web, "getShareImage", mHost + "Images/banner1.png");
		// The share image downloads off the main thread; sharing waits for the bitmap.
		TestSupport.await(() -> ReflectionHelpers.getField(web, "mImageBitmap") != null);
		TestSupport.click(web, R.id.btn_more);
		popup().findViewById(R.id.tv_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The share action's media object is read by reflection to check what the link carries.
		Object link = ReflectionHelpers.getField(((UmShareManager) ReflectionHelpers.getField(web, "uMShareManager")).getShareAction(), "mMedia");
		// The shared URL has lost the ?token= query seen when the page loaded.
		assertEquals(mHost + "Pages/notice1.html", ReflectionHelpers.getField(link, "mUrl"));
		assertEquals("开学通知", ReflectionHelpers.getField(link, "mTitle"));
		assertEquals("9月1日正式开学，请按时到校。", ReflectionHelpers.getField(link, "mDescription"));
		// The page's first image is the link's thumbnail.
		assertEquals(16, ((Bitmap) ReflectionHelpers.getField(ReflectionHelpers.getField(link, "mThumb"), "mBitmap")).getWidth());
		// No share service is present: the Umeng stand-in answers with an error.
		assertEquals(web.getString(R.string.umeng_share_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webImageIsSavedFromLongPressMenu() throws Exception
	{
		WebActivity web = openNotice("parent1");
		// A long press on an image: the hit test reports that image's URL and the context menu's
		// first item saves it.
		shadowOf(page(web)).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, mHost + "Images/banner1.png"));
		web.findViewById(R.id.wv).showContextMenu();
		clickItem(0);
		assertArrayEquals(mBanner1, Files.readAllBytes(savedFile(web).toPath()));
	}

	/** The page's file input asks the WebView for files of these types; returns what it gets back. */
	private static Uri[][] chooseFiles(WebActivity web, String accept)
	{
		// A one-slot array so the callback lambda can hand back the chosen URIs; it stays null
		// until a result arrives.
		Uri[][] chosen = new Uri[1][];
		shadowOf(page(web)).getWebChromeClient().onShowFileChooser(page(web), uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams()
		{
			@Override
			public String[] getAcceptTypes()
			{
				// ".doc,.pdf" becomes the types .doc and .pdf.
				return accept.split(",");
			}

			@Override
			public int getMode()
			{
				return MODE_OPEN_MULTIPLE;
			}

			@Override
			public boolean isCaptureEnabled()
			{
				return false;
			}

			@Override
			public CharSequence getTitle()
			{
				return null;
			}

			@Override
			public String getFilenameHint()
			{
				return null;
			}

			@Override
			public Intent createIntent()
			{
				return null;
			}
		});
		return chosen;
	}

	private static Uri shared(String path)
	{
		// Chosen files come back as this FileProvider's content URIs, which the expected arrays
		// are built the same way.
		return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.renrarix.xxt.fileprovider", new File(path));
	}

	@Test
	public void webFileInputGetsImagesPickedFromAnAlbum() throws Exception
	{
		String[] paths = gallery("Camera/a.png", "Camera/b.png", "Screenshots/c.png");
		WebActivity web = openNotice("parent1");
		Uri[][] chosen = chooseFiles(web, "image/*");
		Intent pick = TestSupport.awaitStarted(web);
		SelectPicActivity select = open(SelectPicActivity.class, pick);
		// For image types the sheet hides the file button; the attachment test below shows it for
		// .doc and .pdf.
		assertEquals(View.GONE, select.findViewById(R.id.btn_file).getVisibility());
		TestSupport.click(select, R.id.btn_pick_photo);

		// The device's albums, each with its number of images.
		Intent albumsIntent = TestSupport.awaitStarted(select);
		AlbumActivity albums = open(AlbumActivity.class, albumsIntent);
		ListView list = albums.findViewById(R.id.lv);
		// Three files in two albums; the Camera row comes first with count (2).
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
		shadowOf(list).performItemClick(0);

		// Both images of the album are ticked in the grid, then one is unticked in the preview.
		Intent gridIntent = TestSupport.awaitStarted(albums);
		SysImageActivity grid = open(SysImageActivity.class, gridIntent);
		GridView cells = grid.findViewById(R.id.gv);
		shadowOf(cells).performItemClick(0);
		shadowOf(cells).performItemClick(1);
		// Multiple choice: both ticks are kept and the button counts 2.
		assertEquals("完成(2)", text(grid, R.id.btn_finish));
		TestSupport.click(grid, R.id.btn_preview);
		Intent previewIntent = TestSupport.awaitStarted(grid);
		ViewImageActivity preview = open(ViewImageActivity.class, previewIntent);
		// The preview starts at the first of the two ticked images; btn_choice unticks it, leaving
		// 1.
		assertEquals("1/2", text(preview, R.id.tv_title));
		TestSupport.click(preview, R.id.btn_choice);
		assertEquals("完成(1)", text(preview, R.id.btn_finish));
		TestSupport.click(preview, R.id.btn_finish);

		// Results go back innermost first; each screen has finished after receiving its child's
		// result.
		returnResult(grid, previewIntent, preview);
		returnResult(albums, gridIntent, grid);
		returnResult(select, albumsIntent, albums);
		returnResult(web, pick, select);
		// Only b.png is still ticked, returned as its shared content URI.
		assertArrayEquals(new Uri[] {shared(paths[1])}, chosen[0]);
	}

	@Test
	public void webAttachmentInputGetsSystemPickedFile() throws Exception
	{
		String[] paths = gallery("Download/notice.pdf");
		WebActivity web = openNotice("parent1");
		Uri[][] chosen = chooseFiles(web, ".doc,.pdf");
		Intent pick = TestSupport.awaitStarted(web);
		SelectPicActivity select = open(SelectPicActivity.class, pick);
		TestSupport.click(select, R.id.btn_file);
		Intent files = TestSupport.awaitStarted(select);
		assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
		// The system picker answers with the file's entry in the media store.
		shadowOf(select).receiveResult(files, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1)));
		assertEquals(paths[0], shadowOf(select).getResultIntent().getStringExtra(SelectPicActivity.EXTRA_PATH));
		returnResult(web, pick, select);
		assertArrayEquals(new Uri[] {shared(paths[0])}, chosen[0]);
	}

	/** The device's camera or crop screen writes its picture where the app asked. */
	private static void answerPicture(Activity activity, Intent request, byte[] picture) throws Exception
	{
		// The app reads the picture from the file it named, so the result intent carries nothing.
		Files.write(new File(ShareManager.getCameraPhotoPath(activity)).toPath(), picture);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
	}

	/** Home page avatar, then the profile's "change avatar": the picker sheet. */
	private SelectPicActivity pickAvatar() throws Exception
	{
		HomePageActivity home = TestSupport.openHomePage("teacher1");
		// Sets mInfo and mPick for cropAndUpload.
		TestSupport.click(home, R.id.div_avatar);
		mInfo = open(UserInfoActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(mInfo, R.id.rl_select_pic);
		mPick = TestSupport.awaitStarted(mInfo);
		return open(SelectPicActivity.class, mPick);
	}

	/** The sheet asks to crop this picture; the cropped one goes back to the profile, which uploads it. */
	private byte[] cropAndUpload(SelectPicActivity select, String picture) throws Exception
	{
		Intent crop = TestSupport.awaitStarted(select);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input is the picture's FileProvider URI.
		assertEquals(shared(picture), crop.getData());
		// The crop answers with banner2 while the source was banner1, so uploaded bytes show which
		// picture was sent.
		answerPicture(select, crop, mBanner2);
		returnResult(mInfo, mPick, select);
		// The upload is stored in the stub server under the teacher's SN.
		TestSupport.await(() -> TestSupport.getServer().getStore().getMedia("1000101000001") != null);
		return TestSupport.getServer().getStore().getMedia("1000101000001").bytes;
	}

	@Test
	public void avatarTakenWithCameraIsCroppedAndUploaded() throws Exception
	{
		SelectPicActivity select = pickAvatar();
		// Without the camera permission the sheet explains instead of opening the camera.
		TestSupport.click(select, R.id.btn_take_photo);
		// Without the permission, a dialog shows chose_camera_err and no activity is started.
		assertEquals(select.getString(R.string.chose_camera_err), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(select).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		TestSupport.click(select, R.id.btn_take_photo);
		Intent camera = TestSupport.awaitStarted(select);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output path, which the crop request must then point to.
		String photo = ShareManager.getCameraPhotoPath(select);
		answerPicture(select, camera, mBanner1);
		assertArrayEquals(mBanner2, cropAndUpload(select, photo));

		// Tapping the avatar shows the uploaded picture, served back by GetImage.
		TestSupport.click(mInfo, R.id.div_select_pic);
		ViewImageActivity viewer = open(ViewImageActivity.class, TestSupport.awaitStarted(mInfo));
		DragImageView avatar = (DragImageView) ((BanSlidViewPager) viewer.findViewById(R.id.vp)).getChildAt(0);
		// The image loads from GetImage with the teacher's SN as TagID.
		assertTrue(avatar.getTag().toString().contains("GetImage?TagID=1000101000001"));
		TestSupport.await(() -> avatar.getSrcBitmap() != null);
		assertEquals(16, avatar.getSrcBitmap().getWidth());
	}

	@Test
	public void avatarFromAlbumKeepsTheLastTappedImage() throws Exception
	{
		String[] paths = gallery("Camera/a.png", "Camera/b.png");
		SelectPicActivity select = pickAvatar();
		TestSupport.click(select, R.id.btn_pick_photo);
		Intent albumsIntent = TestSupport.awaitStarted(select);
		AlbumActivity albums = open(AlbumActivity.class, albumsIntent);
		shadowOf((ListView) albums.findViewById(R.id.lv)).performItemClick(0);
		Intent gridIntent = TestSupport.awaitStarted(albums);
		SysImageActivity grid = open(SysImageActivity.class, gridIntent);
		// One image at a time: tapping another replaces the choice.
		GridView cells = grid.findViewById(R.id.gv);
		shadowOf(cells).performItemClick(0);
		shadowOf(cells).performItemClick(1);
		// Single choice: the second tap replaces the first and the button shows no count.
		assertEquals("完成", text(grid, R.id.btn_finish));
		TestSupport.click(grid, R.id.btn_finish);
		returnResult(albums, gridIntent, grid);
		returnResult(select, albumsIntent, albums);
		assertArrayEquals(mBanner2, cropAndUpload(select, paths[1]));
	}

	private static void swipeRight(View pager)
	{
		// Down at x=20, five moves of 40 px each 10 ms apart, up at x=220 after 60 ms: a fast 200
		// px swipe right; the idle lets the pager settle.
		long t = android.os.SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 5; i++)
		{
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 40, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 220, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Coordinates come in x,y pairs, one pointer each with ids from 0: four numbers give two
		// pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Precision 1 in x and y; the other fields are zero.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void viewerPagesZoomsDragsSavesAndSharesPageImages() throws Exception
	{
		WebActivity web = openNotice("parent1");
		String img1 = mHost + "Images/banner1.png", img2 = mHost + "Images/banner2.png";
		js(web, "openImage", img2, "undefined" + img1 + "," + img2 + ",");
		ViewImageActivity viewer = open(ViewImageActivity.class, TestSupport.awaitStarted(web));
		BanSlidViewPager pager = viewer.findViewById(R.id.vp);
		// Each page is tagged with its image URL.
		DragImageView image = pager.findViewWithTag(img2);
		TestSupport.await(() -> image.getSrcBitmap() != null);
		assertEquals("2/2", text(viewer, R.id.tv_number));

		// Two fingers spread: the image doubles and the pager stops paging; one finger drags it.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		assertEquals(2f, image.getScaleX(), 0.01f);
		// While zoomed, the pager refuses touches, so dragging the image does not change page.
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200)));
		// With the second finger up, the first moves from (50,200) to (80,210), translating the
		// image by 30 and 10.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 210));
		assertEquals(30f, image.getTranslationX(), 0.01f);
		assertEquals(10f, image.getTranslationY(), 0.01f);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 210));

		// Pinched back to its size, the image lets the pager page again: a swipe to the right.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 200));
		// Fingers 200 px apart pinched to 50 px; the image ends at scale 1 with its offset
		// cleared.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 150, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 150, 200));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		assertEquals(1f, image.getScaleX(), 0.01f);
		assertEquals(0f, image.getTranslationX(), 0.01f);
		// A swipe to the right goes back from the second page to the first.
		swipeRight(pager);
		assertEquals("1/2", text(viewer, R.id.tv_number));
		DragImageView first = pager.findViewWithTag(img1);
		TestSupport.await(() -> first.getSrcBitmap() != null);
		TestSupport.click(viewer, R.id.btn_save);
		// The save button writes the shown image; savedFile reads the path from the toast.
		assertTrue(savedFile(viewer).length() > 0);

		// Holding a finger on the image offers save and share and keeps the viewer open; sharing
		// the image reaches the Umeng stand-in.
		long t = android.os.SystemClock.uptimeMillis();
		// Held for 1 s before the up: a long press, which opens the save-or-share dialog.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(viewer.isFinishing());
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("分享图片", items.getAdapter().getItem(1));
		clickItem(1);
		assertEquals(viewer.getString(R.string.umeng_share_err), ShadowToast.getTextOfLatestToast());
	}

	private static View popup()
	{
		// The more menu is a PopupWindow; its content view holds the menu's items.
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
		// Clearing first stops an earlier toast from being taken as the save's toast.
		ShadowToast.reset();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The message formatted with an empty argument is the part before the path, and the rest
		// of the toast is the path.
		String prefix = activity.getString(R.string.web_iamge_save_success, "");
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(prefix));
		return new File(toast.substring(prefix.length()));
	}
}
