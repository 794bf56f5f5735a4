/*
 * Drives the family-picture screen through the app's own navigation. setUp logs in as parent1,
 * clicks the home page avatar into the profile, then opens the family pictures, building each
 * activity from the intent the one before it started. The tests compare the page with the stub
 * server's seed for that account, read through stored(), so they check what the app actually
 * submitted. pickPhoto answers the photo picker by writing a file and delivering its path as an
 * activity result, which fills edit rows without a real gallery.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.ui.activity.application.FamilyPicActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Family pictures (成员风采), from the profile: view, add, replace, delete, name, submit. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPicTest
{
	/**
	 * Built in setUp only after its info rows are filled, so each test starts from the loaded,
	 * non-editing page.
	 */
	private FamilyPicActivity	mFamilyPic;

	/** parent1's profile from the home page avatar, then its family pictures. */
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		HomePageActivity home = TestSupport.openHomePage("parent1");
		home.findViewById(R.id.div_avatar).performClick();
		// awaitStarted returns the intent the avatar click launched, so the profile gets whatever
		// extras the home page passed.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, TestSupport.awaitStarted(home)).setup().get();
		TestSupport.click(info, R.id.ll_family_info);
		mFamilyPic = Robolectric.buildActivity(FamilyPicActivity.class, TestSupport.awaitStarted(info)).setup().get();
		// Rows appear only once the server's answer has arrived; without this wait names() would
		// see an empty list.
		TestSupport.await(() -> ((ViewGroup) mFamilyPic.findViewById(R.id.ll_info)).getChildCount() > 0);
	}

	/**
	 * Reads the stub's live seed each call rather than a snapshot, so after a save it shows the
	 * server's new state; the key is the same serial GradeZoneTest uses as PARENT_SN.
	 */
	private static JSONArray stored() throws Exception
	{
		return ((JSONObject) TestSupport.getServer().getStore().getSeed("familypic")).getJSONObject("photos").getJSONArray("1000102000001");
	}

	/** The names shown on the page (not editing). */
	private List<String> names()
	{
		ViewGroup rows = mFamilyPic.findViewById(R.id.ll_info);
		List<String> names = new ArrayList<>();
		// One entry per ll_info child in display order, so comparing with a List also checks the
		// ordering.
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	private View editRow(int index)
	{
		// Rows of ll_edit exist only after btn_edit is clicked; the tests use index
		// stored().length() for the row past the existing pictures, which takes a new one.
		return ((ViewGroup) mFamilyPic.findViewById(R.id.ll_edit)).getChildAt(index);
	}

	/** Clicks the view and answers the photo picker it opens with a new PNG. */
	private void pickPhoto(View view, String name) throws Exception
	{
		view.performClick();
		// The click must start the picker first, because receiveResult needs that exact intent to
		// route the result back to its request.
		Intent picker = TestSupport.awaitStarted(mFamilyPic);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// The file goes in the app's files directory so the activity can open it by path;
		// "extra_path" is the extra the result carries it in.
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mNwav1CEmIY1UALDQBIb92BrGPe6QAAAABJRU5ErkJggg=="));
		shadowOf(mFamilyPic).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", file.getPath()));
	}

	@Test
	public void editAndSubmitTheFamilyPictures() throws Exception
	{
		// Each seeded name in stored order, compared one to one with the page rows, so the page
		// must keep the server's order.
		List<String> seeded = new ArrayList<>();
		for (int i = 0; i < stored().length(); i++)
		{
			seeded.add(stored().getJSONObject(i).getString("Name"));
		}
		assertEquals(seeded, names());
		DynamicImageView photo = mFamilyPic.findViewById(R.id.ll_info).findViewById(R.id.div_photo);
		// Waits until the first row's image has been fetched before opening the viewer from it.
		TestSupport.await(() -> photo.getSrcBitmap() != null);
		photo.performClick();
		// The trailing "&" after the first seeded TagId keeps a longer tag that merely starts with
		// the same digits from matching.
		assertTrue(TestSupport.awaitStarted(mFamilyPic).getStringExtra("extra_urls").contains("GetImage?TagID=" + stored().getJSONObject(0).getString("TagId") + "&"));

		// Edit: delete the first, replace the (now) first one's picture, add one; name them.
		TestSupport.click(mFamilyPic, R.id.btn_edit);
		// Taken before editing: this picture survives the delete but gets a new image, so its
		// TagId must not remain in the store after saving.
		String kept = stored().getJSONObject(1).getString("TagId");
		// After the delete, index 0 is the former second row and its tv_add replaces that picture,
		// while row 1 is the row that adds a new one.
		editRow(0).findViewById(R.id.tv_del).performClick();
		pickPhoto(editRow(0).findViewById(R.id.tv_add), "replaced.png");
		pickPhoto(editRow(1), "added.png");
		((EditText) editRow(0).findViewById(R.id.et_name)).setText("奶奶");
		((EditText) editRow(1).findViewById(R.id.et_name)).setText("爷爷");
		TestSupport.click(mFamilyPic, R.id.btn_save);

		// ll_info becomes visible again only when the save has finished and the page has left edit
		// mode.
		TestSupport.await(() -> mFamilyPic.findViewById(R.id.ll_info).getVisibility() == View.VISIBLE);
		assertEquals(List.of("奶奶", "爷爷"), names());
		JSONArray stored = stored();
		// Both submitted pictures must have uploaded media, and neither may reuse the kept TagId,
		// showing the replacement produced a new tag.
		assertEquals(2, stored.length());
		for (int i = 0; i < stored.length(); i++)
		{
			String tagId = stored.getJSONObject(i).getString("TagId");
			assertNotNull(TestSupport.getServer().getStore().getMedia(tagId));
			assertNotEquals(kept, tagId);
		}
	}

	@Test
	public void aPictureWithNoNameIsNotSubmitted() throws Exception
	{
		// A text snapshot of the seed, compared at the end to show that nothing reached the
		// server.
		String before = stored().toString();
		TestSupport.click(mFamilyPic, R.id.btn_edit);
		// No name is typed, so save must stop at the validation dialog and the page stays in edit
		// mode.
		pickPhoto(editRow(stored().length()), "unnamed.png");
		TestSupport.click(mFamilyPic, R.id.btn_save);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mFamilyPic.getString(R.string.family_pic_name_empty), shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, mFamilyPic.findViewById(R.id.ll_edit).getVisibility());
		assertEquals(before, stored().toString());
	}
}
