package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.service.BluetoothService;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReasonActivity;
import com.renrarix.xxt.util.ui.activity.IDCardInfoActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACVisitorActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ExpressListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardVisitorListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.StudentInOrOutActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Access control: the guard's screens and the teachers' and parents' side of visits and parcels. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest
{
	private Application mApp;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startApp();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Logs the guard in and builds the guard home the login opens, Bluetooth on. */
	private GuardHomeActivity openGuardHome() throws Exception
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent next = TestSupport.logIn("guard1");
		assertEquals(GuardHomeActivity.class.getName(), next.getComponent().getClassName());
		GuardHomeActivity home = Robolectric.buildActivity(GuardHomeActivity.class, next).setup().get();
		// Its permission requests.
		while (shadowOf(home).getNextStartedActivity() != null);
		return home;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		assertStarted(cls, intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A small PNG in the app's files, as the picture picker returns it. */
	static String photo() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mNwav1CEmIY1UALDQBIb92BrGPe6QAAAABJRU5ErkJggg=="));
		return file.getPath();
	}

	/** Taps the row that opens the picture picker and hands back a photo. */
	private static void pickPhoto(Activity screen, int rowId) throws Exception
	{
		TestSupport.click(screen, rowId);
		Intent picker = TestSupport.awaitStarted(screen);
		assertStarted(SelectPicActivity.class, picker);
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", photo()));
	}

	/** Taps the row that opens the address book picker of this type and hands back the person. */
	private static void pickPerson(Activity screen, int rowId, int type, String sn, String name) throws Exception
	{
		TestSupport.click(screen, rowId);
		Intent picker = TestSupport.awaitStarted(screen);
		assertStarted(AddressBookActivity.class, picker);
		assertEquals(type, picker.getIntExtra("extra_type", 0));
		SendEntity sends = new SendEntity();
		sends.setSNs(sn);
		sends.setNames(name);
		sends.setClassNames("一年级(1)班");
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_sends", sends));
	}

	/** Opens the reason screen from this row, ticks the option and types the rest; hands back its answer. */
	private static void pickReason(Activity screen, int option, String text) throws Exception
	{
		TestSupport.click(screen, R.id.rl_reason);
		Intent intent = TestSupport.awaitStarted(screen);
		ReasonActivity reason = open(ReasonActivity.class, intent);
		ViewGroup options = reason.findViewById(R.id.ll_option);
		TestSupport.await(() -> options.getChildCount() > 0);
		((CheckBox) ((ViewGroup) options.getChildAt(0)).getChildAt(option).findViewById(R.id.cb)).setChecked(true);
		TestSupport.type(reason, R.id.et_reason, text);
		TestSupport.click(reason, R.id.btn_submit);
		shadowOf(screen).receiveResult(intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
	}

	/** The list of the tab at this index of a screen whose tabs are the children of rl_content. */
	private static ListView tab(Activity screen, int index)
	{
		ViewGroup tab = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.rl_content)).getChildAt(index);
		return ((PullToRefreshListView) tab.getChildAt(0)).getRefreshableView();
	}

	/** Waits for the row whose tv_name shows this name and returns it. */
	private static View row(ListView list, String name) throws Exception
	{
		View[] row = new View[1];
		TestSupport.await(() -> {
			for (int i = 0; i < list.getAdapter().getCount() && row[0] == null; i++)
			{
				View view = list.getAdapter().getView(i, null, list);
				row[0] = name.equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString()) ? view : null;
			}
			return row[0] != null;
		});
		return row[0];
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Pairs a printer, chooses it on the printer screen and waits until the guard home has
	 * connected to it; returns what the printer receives.
	 */
	private static InputStream connectPrinter(GuardHomeActivity home) throws Exception
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(printer)));
		BluetoothPrintActivity print = Robolectric.buildActivity(BluetoothPrintActivity.class).setup().get();
		ListView list = print.findViewById(R.id.lv);
		assertEquals("Printer\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Printer(默认打印机)\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		TestSupport.await(() -> GuardHomeActivity.mService.getState() == BluetoothService.STATE_CONNECTED);
		return shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
	}

	/** What the printer has received so far, as the GB2312 text it prints. */
	private static String printed(InputStream printer) throws Exception
	{
		byte[] bytes = new byte[printer.available()];
		printer.read(bytes);
		return new String(bytes, "GB2312");
	}

	private static void assertStarted(Class<?> cls, Intent intent)
	{
		assertEquals(String.valueOf(intent), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
	}

	@Test
	public void guardHomeStartsTheServiceAsksForThePrinterAndOpensItsScreens() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		assertStarted(MessageService.class, shadowOf(mApp).getNextStartedService());
		// No printer yet: the first start offers the printer settings.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertStarted(BluetoothPrintActivity.class, TestSupport.awaitStarted(home));

		TestSupport.click(home, R.id.btn_mail);
		Intent mail = TestSupport.awaitStarted(home);
		assertStarted(ExpressListActivity.class, mail);
		assertEquals(1, mail.getIntExtra("extra_express_type", 0));
		TestSupport.click(home, R.id.btn_visitor);
		assertStarted(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(home, R.id.btn_student_out);
		Intent out = TestSupport.awaitStarted(home);
		assertStarted(StudentInOrOutActivity.class, out);
		assertEquals(1, out.getIntExtra("extra_student_type", 0));
		TestSupport.click(home, R.id.btn_homepage);
		assertStarted(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(home, R.id.btn_inspect);
		assertStarted(SignPatrolListActivity.class, TestSupport.awaitStarted(home));
	}

	@Test
	public void guardRegistersAVisitorAndPrintsTheSlip() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		InputStream printer = connectPrinter(home);
		TestSupport.click(home, R.id.btn_visitor);
		ACVisitorActivity visitor = open(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		pickPhoto(visitor, R.id.div_avatar);
		pickPhoto(visitor, R.id.div_photo);
		// The card reader's screen answers with the name, the number and the card's photo.
		TestSupport.click(visitor, R.id.btn_id_card);
		Intent reader = TestSupport.awaitStarted(visitor);
		assertStarted(IDCardInfoActivity.class, reader);
		shadowOf(visitor).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("extra_entity", "周女士,11010519491231002X")
				.putExtra("extra_entity_photo", new byte[1024]));
		assertEquals("11010519491231002X", text(visitor, R.id.et_id_card));
		TestSupport.type(visitor, R.id.et_phone, "13900000009");
		TestSupport.type(visitor, R.id.et_company, "图书公司");
		pickReason(visitor, 1, "送教材");
		assertEquals("送东西;送教材", text(visitor, R.id.tv_memo));
		pickPerson(visitor, R.id.rl_teacher, 2, "1000101000001", "王老师");
		TestSupport.click(visitor, R.id.ib_print);
		TestSupport.await(visitor::isFinishing);
		String slip = printed(printer);
		assertTrue(slip, slip.contains("访客登记单") && slip.contains("访客姓名：周女士") && slip.contains("访问对象：王老师"));

		// The visitor is on today's in list, with both photos uploaded.
		TestSupport.click(home, R.id.btn_homepage);
		GuardVisitorListActivity list = open(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		row(tab(list, 0), "周女士");
	}
}
