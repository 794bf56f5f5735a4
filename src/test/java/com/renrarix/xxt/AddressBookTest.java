/*
 * Robolectric tests drive the address book screens as a teacher, a parent and a guard. Each test
 * logs a user in and opens AddressBookActivity, either through the home screen's tab button or
 * directly as a picker with an extra_type. Lists fill in later, so every step waits with
 * TestSupport.await before it reads or clicks rows. The helpers tab, row and names turn the
 * on-screen lists into row views and comma-joined name strings for the assertions. setUp runs
 * before each test, and PhoneContacts must be registered before the book opens so that the contact
 * pick reaches it.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.database.message.MessageNoRemindSet;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.addressbook.PersonInfoActivity;
import com.renrarix.xxt.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		// Granted before every test, so the call started from the student screen is allowed and
		// shows up as a started tel: intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
	}

	/** The address book as the home screen opens it: its tab button on HomeActivity. */
	static AddressBookActivity openAddressBook(String user) throws Exception
	{
		// The intent returned by logIn starts HomeActivity, and setup() takes it through create,
		// start and resume before the tab button is clicked.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(user)).setup().get();
		TestSupport.click(home, R.id.rb_address_book);
		return (AddressBookActivity) TestSupport.currentTab(home);
	}

	/** The list of tab 0, 1 or 2 (department, class, personal). */
	static ListView tab(AddressBookActivity book, int index)
	{
		// Each tab page is the child of rl_content at the tab's index, and its pull-to-refresh
		// list is the page's second child.
		ViewGroup page = (ViewGroup) ((ViewGroup) book.findViewById(R.id.rl_content)).getChildAt(index);
		return ((PullToRefreshListView) page.getChildAt(1)).getRefreshableView();
	}

	/** The row at a position, bound as the list would show it. */
	static View row(ListView list, int position)
	{
		// Passing a null convertView builds a new row on each call, so a row must be fetched again
		// after the list changes rather than reused.
		return list.getAdapter().getView(position, null, list);
	}

	static String name(View row)
	{
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Waits until the list holds this many rows (footer left out). */
	static void awaitRows(ListView list, int count) throws InterruptedException
	{
		// The adapter is null until the list is filled. Footer views are subtracted so a loading
		// footer never counts as a row.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
	}

	@Test
	public void teacherBrowsesDepartmentsClassesAndOwnContacts() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		ListView departments = tab(book, 0);
		// Two departments load first. Clicking the second expands it by one member row, which
		// lands at position 2.
		awaitRows(departments, 2);
		assertEquals("语文教研组", name(row(departments, 0)));
		row(departments, 1).performClick();
		awaitRows(departments, 3);
		assertEquals("张师傅[保安]", name(row(departments, 2)));

		TestSupport.click(book, R.id.rb_class);
		ListView classes = tab(book, 1);
		// Clicking class 0 inserts its student at row 1, which pushes the second class down to row
		// 2.
		awaitRows(classes, 2);
		row(classes, 0).performClick();
		awaitRows(classes, 3);
		assertEquals("李小明", name(row(classes, 1)));
		assertEquals("一年级(2)班", name(row(classes, 2)));

		assertEquals(View.VISIBLE, book.findViewById(R.id.rb_personal).getVisibility());
		TestSupport.click(book, R.id.rb_personal);
		ListView personal = tab(book, 2);
		// Matched as a substring of the comma-joined names, because the personal list's order and
		// length are not fixed here.
		TestSupport.await(() -> names(personal).contains("赵医生"));
	}

	@Test
	public void parentSeesClassTeachersAndClassmates() throws Exception
	{
		AddressBookActivity parentBook = openAddressBook("parent1");
		ListView teachers = tab(parentBook, 0);
		awaitRows(teachers, 1);
		assertEquals("王老师", name(row(teachers, 0)));
		// A parent's teacher rows also carry the course the teacher teaches.
		assertEquals("语文", ((TextView) row(teachers, 0).findViewById(R.id.tv_coursename)).getText().toString());
		TestSupport.click(parentBook, R.id.rb_class);
		awaitRows(tab(parentBook, 1), 1);
		assertEquals("李小明", name(row(tab(parentBook, 1), 0)));
	}

	/** The started screen of this class, built. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException
	{
		// Waits for the intent that from started and checks its target class. It then builds that
		// screen with the same intent, so the new screen receives the caller's extras.
		Intent intent = TestSupport.awaitStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void awaitToast(String text) throws InterruptedException
	{
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The names of the rows of a list of persons. */
	static String names(ListView list)
	{
		// Every name gets a trailing comma, so two rows A and B give "A,B," and an empty list
		// gives "".
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
		{
			names += name(row(list, i)) + ",";
		}
		return names;
	}

	@Test
	public void teacherSearchesTeachersAndStudentsByName() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		awaitRows(tab(book, 0), 2);
		// Search hits go to this separate list inside rl_search_result, not into the tab lists.
		ListView found = book.findViewById(R.id.lv);
		TestSupport.type(book, R.id.et_search, "王");
		TestSupport.click(book, R.id.btn_search);
		TestSupport.await(() -> book.findViewById(R.id.rl_search_result).getVisibility() == View.VISIBLE);
		assertEquals("王老师,", names(found));

		TestSupport.click(book, R.id.rb_class);
		awaitRows(tab(book, 1), 2);
		TestSupport.type(book, R.id.et_search, "小明");
		TestSupport.click(book, R.id.btn_search);
		TestSupport.await(() -> book.findViewById(R.id.rl_search_result).getVisibility() == View.VISIBLE);
		assertEquals("李小明,", names(found));
	}

	@Test
	public void teacherChecksPeopleAndSendsThemAMessageAWholeGroupGoesAsTheGroup() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		ListView departments = tab(book, 0);
		awaitRows(departments, 2);
		row(departments, 0).performClick();
		awaitRows(departments, 3);
		// Group 0 grew from 2 to 3 rows, so it has one member at row 1. The other group, now at
		// row 2, grows to 4 rows with its one member at row 3.
		row(departments, 2).performClick();
		awaitRows(departments, 4);
		// Checking the only member of each group sends the two groups' SNs and names rather than
		// the persons' own, as the assertions below expect.
		row(departments, 1).findViewById(R.id.ib_check).performClick();
		row(departments, 3).findViewById(R.id.ib_check).performClick();
		TestSupport.click(book, R.id.btn_send_message);

		Intent send = TestSupport.awaitStarted(book);
		assertEquals(SendMessageActivity.class.getName(), send.getComponent().getClassName());
		SendEntity sends = (SendEntity) send.getSerializableExtra("extra_sends");
		assertEquals("1000111000001,1000111000002", sends.getSNs());
		assertEquals("语文教研组,保卫处", sends.getNames());
	}

	/** The phone's contacts app: one contact with a mobile number. */
	public static class PhoneContacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Any other URI gets null. The Contacts URI yields one contact with id 7 and its
			// has-phone flag set.
			MatrixCursor cursor = null;
			if (uri.equals(Contacts.CONTENT_URI))
			{
				cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				cursor.addRow(new Object[] { 7, "Zhou Shifu", 1 });
			}
			else if (uri.equals(Phone.CONTENT_URI))
			{
				// The selection is ignored, so any contact id gets this same mobile number.
				cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
				// The pick test expects this spaced, +86-prefixed value to appear on the form as
				// 13900000007.
				cursor.addRow(new Object[] { "+86 139 0000 0007", Phone.TYPE_MOBILE });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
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

	/** Adds a contact through the add dialog's choice (0 phone contacts, 1 by hand). */
	static void chooseAdd(AddressBookActivity book, int choice)
	{
		TestSupport.click(book, R.id.btn_add);
		// Picks an item in the dialog that btn_add just opened, so it must follow that click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void teacherAddsContactsByHandAndFromThePhoneThenEditsAndDeletesOne() throws Exception
	{
		// Registered under the contacts authority before the book opens, so the app's contact
		// queries reach PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		AddressBookActivity book = openAddressBook("teacher1");
		TestSupport.click(book, R.id.rb_personal);
		ListView personal = tab(book, 2);
		// Waits for the personal list to load, so that additions can be seen as changes to it.
		TestSupport.await(() -> personal.getAdapter().getCount() > 0);

		chooseAdd(book, 1);
		PersonInfoActivity add = next(book, PersonInfoActivity.class);
		TestSupport.type(add, R.id.et_name, "孙阿姨");
		TestSupport.type(add, R.id.et_mobile, "13900000002");
		TestSupport.click(add, R.id.btn_complete);
		TestSupport.await(add::isFinishing);
		TestSupport.await(() -> names(personal).contains("孙阿姨"));

		chooseAdd(book, 0);
		Intent pick = TestSupport.awaitStarted(book);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Plays the contact picker returning contact 7's URI, which leads the app to open a
		// prefilled PersonInfoActivity.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		PersonInfoActivity fromPhone = next(book, PersonInfoActivity.class);
		assertEquals("13900000007", ((TextView) fromPhone.findViewById(R.id.et_mobile)).getText().toString());
		TestSupport.click(fromPhone, R.id.btn_complete);
		TestSupport.await(() -> names(personal).contains("Zhou Shifu"));

		// The last name's index is the split count minus one. For example, "赵医生,孙阿姨,Zhou Shifu,"
		// splits into three names, since split drops the trailing empty string, which gives index
		// 2.
		int zhou = names(personal).split(",").length - 1;
		assertEquals("Zhou Shifu", name(row(personal, zhou)));
		row(personal, zhou).findViewById(R.id.div_avatar).performClick();
		PersonInfoActivity edit = next(book, PersonInfoActivity.class);
		// The first btn_complete click puts the form into editing. The second saves the new
		// mobile, which the test then waits for in the tv_mobile display field.
		TestSupport.click(edit, R.id.btn_complete);
		TestSupport.type(edit, R.id.et_mobile, "13900000008");
		TestSupport.click(edit, R.id.btn_complete);
		TestSupport.await(() -> ((TextView) edit.findViewById(R.id.tv_mobile)).getText().toString().equals("13900000008"));

		// Another btn_complete click, then ib_send_message and a confirmed dialog, is the delete
		// path this test checks. The form finishes and the contact leaves the list.
		TestSupport.click(edit, R.id.btn_complete);
		TestSupport.click(edit, R.id.ib_send_message);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(edit::isFinishing);
		TestSupport.await(() -> !names(personal).contains("Zhou Shifu"));
	}

	@Test
	public void teacherViewsAStudentCallsMessagesMutesAndSeesTheAvatar() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		TestSupport.click(book, R.id.rb_class);
		ListView classes = tab(book, 1);
		awaitRows(classes, 2);
		row(classes, 0).performClick();
		awaitRows(classes, 3);
		// The avatar, not the row, opens the student's details. In picker mode a row click selects
		// the student instead.
		row(classes, 1).findViewById(R.id.div_avatar).performClick();
		StudentInfoActivity info = next(book, StudentInfoActivity.class);
		assertEquals("李小明", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		ViewGroup parent = info.findViewById(R.id.rl_user1);
		// The parent's name is the first child of rl_user1.
		assertEquals("李小明家长", ((TextView) parent.getChildAt(0)).getText().toString());

		TestSupport.click(info, R.id.iv_user1_call);
		assertEquals("tel:13800000002", TestSupport.awaitStarted(info).getDataString());
		TestSupport.click(info, R.id.ib_send_sms);
		assertEquals("1000103000001", ((SendEntity) TestSupport.awaitStarted(info).getSerializableExtra("extra_sends")).getSNs());

		CheckBox mute = info.findViewById(R.id.cb_sms_noremind);
		mute.performClick();
		// Muting needs the dialog confirmed before the box turns checked and the SN is stored in
		// MessageNoRemindSet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(mute::isChecked);
		assertTrue(MessageNoRemindSet.isExist(info, "1000103000001"));
		// Unmuting needs no dialog, so the box and the stored set are checked straight away.
		mute.performClick();
		assertFalse(mute.isChecked());
		assertFalse(MessageNoRemindSet.isExist(info, "1000103000001"));

		TestSupport.click(info, R.id.div_user_logo);
		Intent avatar = TestSupport.awaitStarted(info);
		assertEquals(ViewImageActivity.class.getName(), avatar.getComponent().getClassName());
		// The avatar URL carries the student's SN as its image tag.
		assertTrue(avatar.getStringExtra("extra_urls").contains("GetImage?TagID=1000103000001"));
	}

	/** A picker screen started by a caller with its extra_type. */
	static AddressBookActivity picker(int type)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class);
		// Built directly with only extra_type, so the user must be logged in before this call.
		return Robolectric.buildActivity(AddressBookActivity.class, intent.putExtra("extra_type", type)).setup().get();
	}

	@Test
	public void guardPicksATeacherAndAStudentForAccessControl() throws Exception
	{
		TestSupport.logIn("guard1");
		AddressBookActivity teachers = picker(AddressBookActivity.TYPE_AC_SELECT_TEACHER);
		ListView departments = tab(teachers, 0);
		awaitRows(departments, 2);
		row(departments, 0).performClick();
		awaitRows(departments, 3);
		row(departments, 1).performClick();
		// In the teacher picker, clicking a member row ends the picker with RESULT_OK and returns
		// the member's SN in extra_sends.
		assertTrue(teachers.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(teachers).getResultCode());
		assertEquals("1000101000001", ((SendEntity) shadowOf(teachers).getResultIntent().getSerializableExtra("extra_sends")).getSNs());

		AddressBookActivity students = picker(AddressBookActivity.TYPE_AC_SELECT_STUDENT);
		// The student picker selects from the class tab, with the student found inside an expanded
		// class.
		ListView classes = tab(students, 1);
		awaitRows(classes, 2);
		row(classes, 0).performClick();
		awaitRows(classes, 3);
		row(classes, 1).performClick();
		assertEquals("李小明", ((SendEntity) shadowOf(students).getResultIntent().getSerializableExtra("extra_sends")).getNames());
	}

	@Test
	public void anEmptySearchOrNoMatchAndAContactWithoutNameOrMobileAreRefused() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		awaitRows(tab(book, 0), 2);
		// A search made only of spaces is refused with the hint toast.
		TestSupport.type(book, R.id.et_search, "  ");
		TestSupport.click(book, R.id.btn_search);
		awaitToast(book.getString(R.string.search_person_hint));
		TestSupport.type(book, R.id.et_search, "钱");
		TestSupport.click(book, R.id.btn_search);
		// A search with no match shows the empty-search image instead of a list.
		TestSupport.await(() -> book.findViewById(R.id.iv_empty_search).getVisibility() == View.VISIBLE);

		TestSupport.click(book, R.id.rb_personal);
		chooseAdd(book, 1);
		PersonInfoActivity add = next(book, PersonInfoActivity.class);
		TestSupport.type(add, R.id.et_mobile, "13900000009");
		TestSupport.click(add, R.id.btn_complete);
		// The name is checked before the mobile, so a missing name is reported even when a mobile
		// is filled in.
		awaitToast(add.getString(R.string.person_info_name_prompt));
		TestSupport.type(add, R.id.et_name, "吴老师");
		TestSupport.type(add, R.id.et_mobile, "");
		TestSupport.click(add, R.id.btn_complete);
		awaitToast(add.getString(R.string.person_info_mobile_prompt));
		// Both refusals leave the form open for the user to correct.
		assertFalse(add.isFinishing());
	}
}
