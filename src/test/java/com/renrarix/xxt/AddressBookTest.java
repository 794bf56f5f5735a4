package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
	}

	/** The address book as the home screen opens it: its tab button on HomeActivity. */
	static AddressBookActivity openAddressBook(String user) throws Exception
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(user)).setup().get();
		TestSupport.awaitStarted(home);
		TestSupport.click(home, R.id.rb_address_book);
		return Robolectric.buildActivity(AddressBookActivity.class, TestSupport.awaitStarted(home)).setup().get();
	}

	/** The list of tab 0, 1 or 2 (department, class, personal). */
	static ListView tab(AddressBookActivity book, int index)
	{
		ViewGroup page = (ViewGroup) ((ViewGroup) book.findViewById(R.id.rl_content)).getChildAt(index);
		return ((PullToRefreshListView) page.getChildAt(1)).getRefreshableView();
	}

	/** The row at a position, bound as the list would show it. */
	static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	static String name(View row)
	{
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Waits until the list holds this many rows (footer left out). */
	static void awaitRows(ListView list, int count) throws InterruptedException
	{
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
	}

	@Test
	public void teacherBrowsesDepartmentsClassesAndOwnContacts() throws Exception
	{
		AddressBookActivity book = openAddressBook("teacher1");
		ListView departments = tab(book, 0);
		awaitRows(departments, 2);
		assertEquals("语文教研组", name(row(departments, 0)));
		row(departments, 1).performClick();
		awaitRows(departments, 3);
		assertEquals("张师傅[保安]", name(row(departments, 2)));

		TestSupport.click(book, R.id.rb_class);
		ListView classes = tab(book, 1);
		awaitRows(classes, 1);
		row(classes, 0).performClick();
		awaitRows(classes, 2);
		assertEquals("李小明", name(row(classes, 1)));

		assertEquals(View.VISIBLE, book.findViewById(R.id.rb_personal).getVisibility());
		TestSupport.click(book, R.id.rb_personal);
		ListView personal = tab(book, 2);
		TestSupport.await(() -> personal.getAdapter().getCount() > 0);
		assertEquals("赵医生", name(row(personal, 0)));
	}

	@Test
	public void parentSeesClassTeachersAndClassmates() throws Exception
	{
		AddressBookActivity parentBook = openAddressBook("parent1");
		ListView teachers = tab(parentBook, 0);
		awaitRows(teachers, 1);
		assertEquals("王老师", name(row(teachers, 0)));
		assertEquals("语文", ((TextView) row(teachers, 0).findViewById(R.id.tv_coursename)).getText().toString());
		TestSupport.click(parentBook, R.id.rb_class);
		awaitRows(tab(parentBook, 1), 1);
		assertEquals("李小明", name(row(tab(parentBook, 1), 0)));
	}
}
