/*
 * Robolectric tests of the access-control screens for guards, parents and teachers, run against
 * the app with TestSupport's login and server. Each test taps through screens, builds the next
 * activity from the Intent the tap started, and hands results back with receiveResult as the
 * platform would. Bluetooth is played by shadows: a bonded printer whose socket output is read as
 * GB2312 text, and a BLE card reader whose GATT callback answers each write with prepared reply
 * frames. The started-activity queue, the default adapter and GuardHomeActivity.mService are
 * shared by all tests, so helpers drain or reset them before logging in.
 */
package com.renrarix.xxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huawei.hms.ml.scan.HmsScan;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.service.BluetoothService;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.ui.activity.QrCodeResultActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACTeacherInfoList;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACVisitorDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.AddMailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardReserveDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReasonDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReserveDetailsActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReserveHistoryActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReserveTeacherActivity;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReasonActivity;
import com.renrarix.xxt.util.ui.activity.IDCardInfoActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.Predicate;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACVisitorActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ExpressListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardVisitorListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.MailInfoActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.OrderDetailActiviry;
import com.renrarix.xxt.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.StudentInOrOutActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Access control: the guard's screens and the teachers' and parents' side of visits and parcels. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest
{
	/**
	 * Used to read the services the screens start.
	 */
	private Application mApp;

	@Before
	public void setUp() throws Exception
	{
		// Runs before every test, so each test starts from a freshly started app.
		TestSupport.startApp();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Logs the guard in and builds the guard home the login opens, Bluetooth on. */
	static GuardHomeActivity openGuardHome() throws Exception
	{
		drainStarted();
		// Enabled so the guard home finds Bluetooth on and does not ask to turn it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The printer link of an earlier test's guard home, which the test never destroyed.
		GuardHomeActivity.mService = null;
		// logIn returns the Intent the login started; the assertion checks it leads to the guard
		// home.
		Intent next = TestSupport.logIn("guard1");
		assertEquals(GuardHomeActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs the activity through create, start and resume.
		GuardHomeActivity home = Robolectric.buildActivity(GuardHomeActivity.class, next).setup().get();
		// Its permission requests.
		while (shadowOf(home).getNextStartedActivity() != null);
		return home;
	}

	/** Forgets the screens started so far (the queue is global), before logging in again. */
	static void drainStarted()
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		// Checking the Intent first makes a wrong screen fail with the Intent in the message
		// instead of building the wrong activity.
		assertStarted(cls, intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A small PNG in the app's files, as the picture picker returns it. */
	static String photo() throws Exception
	{
		// Always the same file name, so each call overwrites the previous photo.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mNwav1CEmIY1UALDQBIb92BrGPe6QAAAABJRU5ErkJggg=="));
		return file.getPath();
	}

	/** Taps the row that opens the picture picker and hands back a photo. */
	static void pickPhoto(Activity screen, int rowId) throws Exception
	{
		TestSupport.click(screen, rowId);
		// The Intent the tap started, i.e. the picker request that the result below answers.
		Intent picker = TestSupport.awaitStarted(screen);
		assertStarted(SelectPicActivity.class, picker);
		// extra_path is the key under which the picker's result carries the file path.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_path", photo()));
	}

	/** Taps the row that opens the address book picker of this type and hands back the person. */
	private static void pickPerson(Activity screen, int rowId, int type, String sn, String name) throws Exception
	{
		TestSupport.click(screen, rowId);
		Intent picker = TestSupport.awaitStarted(screen);
		assertStarted(AddressBookActivity.class, picker);
		// A picker started without extra_type reads as 0 and fails the check.
		assertEquals(type, picker.getIntExtra("extra_type", 0));
		SendEntity sends = new SendEntity();
		sends.setSNs(sn);
		sends.setNames(name);
		// The class name is fixed; only the SN and name vary between calls.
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
		// The options arrive asynchronously, so the test waits for the first group before ticking.
		TestSupport.await(() -> options.getChildCount() > 0);
		((CheckBox) ((ViewGroup) options.getChildAt(0)).getChildAt(option).findViewById(R.id.cb)).setChecked(true);
		TestSupport.type(reason, R.id.et_reason, text);
		TestSupport.click(reason, R.id.btn_submit);
		// Passes the reason screen's own result code and Intent back to the caller, as finishing
		// it would.
		shadowOf(screen).receiveResult(intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
	}

	/** The list of a screen with one pull-to-refresh list. */
	static ListView list(Activity screen)
	{
		// PullToRefreshListView wraps the ListView that holds the rows.
		return ((PullToRefreshListView) screen.findViewById(R.id.ptrl)).getRefreshableView();
	}

	/** The list of the tab at this index of a screen whose tabs are the children of rl_content. */
	private static ListView tab(Activity screen, int index)
	{
		// Index 0 is the first tab's list and 1 the second, each wrapped in a
		// PullToRefreshListView as the tab's first child.
		ViewGroup tab = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.rl_content)).getChildAt(index);
		return ((PullToRefreshListView) tab.getChildAt(0)).getRefreshableView();
	}

	private static View row(ListView list, String name) throws Exception
	{
		// A null state matches a row in any state.
		return row(list, name, null);
	}

	/** Shows the processed tab once the list request in flight is back (the screen drops a tab switch meanwhile). */
	private static void showProcessed(ACTeacherInfoList screen) throws Exception
	{
		// mLoading is read by reflection and polled until the request has returned.
		TestSupport.await(() -> !(Boolean) ReflectionHelpers.getField(screen, "mLoading"));
		((RadioButton) screen.findViewById(R.id.rb_finish)).setChecked(true);
	}

	/** Waits for the row whose tv_name shows this name (and tv_state this state, if given) and returns it. */
	private static View row(ListView list, String name, String state) throws Exception
	{
		// One-element array so the lambda can store the row it found.
		View[] row = new View[1];
		TestSupport.await(() -> {
			// Each poll builds every row fresh with no convertView and stops at the first match.
			for (int i = 0; i < list.getAdapter().getCount() && row[0] == null; i++)
			{
				View view = list.getAdapter().getView(i, null, list);
				boolean stateShown = state == null || state.equals(((TextView) view.findViewById(R.id.tv_state)).getText().toString());
				// Reset to null on a mismatch, so only a row matching both name and state ends the
				// search.
				row[0] = stateShown && name.equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString()) ? view : null;
			}
			return row[0] != null;
		});
		return row[0];
	}

	static String text(Activity screen, int id)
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
		// Bonded so the printer screen lists it.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(printer)));
		BluetoothPrintActivity print = Robolectric.buildActivity(BluetoothPrintActivity.class).setup().get();
		ListView list = print.findViewById(R.id.lv);
		// The printer screen shows each device as name and address on two lines.
		assertEquals("Printer\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// After the tap the chosen device is marked as default.
		assertEquals("Printer(默认打印机)\n00:11:22:33:44:55", list.getAdapter().getItem(0));
		// The guard home's static printer service must be connected before anything is printed.
		TestSupport.await(() -> GuardHomeActivity.mService.getState() == BluetoothService.STATE_CONNECTED);
		// The sink collects what the app writes to the printer socket.
		return shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
	}

	/** What the printer has received so far, as the GB2312 text it prints. */
	private static String printed(InputStream printer) throws Exception
	{
		// The slip goes to the guard home as a broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		// available() takes all bytes written so far, so each call reads only what was printed
		// since the previous one.
		byte[] bytes = new byte[printer.available()];
		printer.read(bytes);
		return new String(bytes, "GB2312");
	}

	/** A reply frame of the card reader: preamble, length of the rest, status 00 00 and code, data, check byte. */
	private static byte[] readerFrame(int code, byte[] data)
	{
		// Eleven bytes of framing around the data. Example: with no data the frame is 11 bytes and
		// its length field holds 4 (status 2, code 1, check 1).
		byte[] frame = new byte[11 + data.length];
		System.arraycopy(new byte[] {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69}, 0, frame, 0, 5);
		// Big-endian count of the bytes after index 6. Example: the card reply of 1286 data bytes
		// is 1297 long, so the field is 1290: 5 then 10.
		frame[5] = (byte) ((frame.length - 7) >> 8);
		frame[6] = (byte) (frame.length - 7);
		frame[9] = (byte) code;
		System.arraycopy(data, 0, frame, 10, data.length);
		// The check byte is the XOR of every byte from the length field to the one before it; the
		// five-byte preamble is left out.
		for (int i = 5; i < frame.length - 1; i++)
		{
			frame[frame.length - 1] ^= frame[i];
		}
		return frame;
	}

	/**
	 * Taps 读取身份证 and plays the BLE card reader the screen finds: it answers each command written
	 * to it (security module number, find, select, read the card) with its reply frame, in 20-byte
	 * notifications; the guard taps 确定 to read the card, and the screen's result goes back to the form.
	 */
	private static void readIdCard(ACVisitorActivity visitor) throws Exception
	{
		// The card: text and photo lengths (256, 1024), type and version, then the text in UTF-16LE
		// (name, sex, nation, birth date, address, ID number, ...) and the photo.
		ByteBuffer card = ByteBuffer.allocate(6 + 256 + 1024).put(new byte[] {1, 0, 4, 0, 0, 0});
		// Fixed widths: the name padded to 15 characters, one sex digit, two nation digits, the
		// 8-digit birth date, the address padded to 35 and the 18-character ID number; 79 UTF-16LE
		// characters take 158 bytes and the rest of the 256 text bytes stay zero.
		card.put(String.format("%-15s20119491231%-35s11010519491231002X", "周女士", "北京市西城区").getBytes("UTF-16LE"));
		// One reply per command in command order; the deque is emptied as the reader's writes
		// arrive.
		Deque<byte[]> replies = new ArrayDeque<>(Arrays.asList(readerFrame(0x90, new byte[16]),
				readerFrame(0x9F, new byte[4]), readerFrame(0x90, new byte[8]), readerFrame(0x90, card.array())));
		IDCardInfoActivity screen = connectReader(visitor, replies);
		// button3 is the 确定 button that reads the card.
		TestSupport.click(screen, R.id.button3);
		// An empty deque shows all four commands were written and answered.
		assertTrue(replies.isEmpty());
		// Hands the card screen's result to the visitor form as if the card screen had returned
		// it.
		shadowOf(visitor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps 读取身份证; the screen finds the reader and connects: the reader sends these replies, one for each command, while they last. */
	private static IDCardInfoActivity connectReader(ACVisitorActivity visitor, Deque<byte[]> replies) throws Exception
	{
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
		// Writable and notifying at once, so a client that takes the first characteristic of each
		// kind uses this one for both. No descriptor is added to it.
		BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(port);
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(reader).setName("IDCardReader");
		// Runs when the app calls connectGatt on this device; it wraps the app's callback before
		// reporting the connection.
		shadowOf(reader).setGattConnectionInterceptor(gatt -> {
			// The app's own callback, to which the wrapper forwards every event.
			BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
			shadowOf(gatt).setGattCallback(new BluetoothGattCallback()
			{
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
				{
					app.onConnectionStateChange(gatt, status, newState);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status)
				{
					app.onServicesDiscovered(gatt, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
				{
					// The write is confirmed to the app first, then the reply follows as
					// notifications; once the replies run out an empty reply sends no notification
					// at all.
					app.onCharacteristicWrite(gatt, characteristic, status);
					byte[] reply = replies.isEmpty() ? new byte[0] : replies.remove();
					for (int i = 0; i < reply.length; i += 20)
					{
						// 20 bytes per notification. Example: the 1297-byte card frame arrives as
						// 64 full pieces and one of 17 bytes.
						port.setValue(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
						app.onCharacteristicChanged(gatt, port);
					}
				}
			});
			// The service becomes discoverable, and the connection is then reported to the wrapped
			// callback.
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).notifyConnection(reader.getAddress());
		});

		TestSupport.click(visitor, R.id.btn_id_card);
		IDCardInfoActivity screen = open(IDCardInfoActivity.class, TestSupport.awaitStarted(visitor));
		// The card screen's scan is the first registered scan callback; it is fed the reader
		// directly.
		ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		// A result with no scan record and an RSSI of -50.
		scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(reader, null, -50, 0));
		return screen;
	}

	/** Logs in and opens 访校预约 from the home page. */
	private static ACHomeActivity openReserve(String user) throws Exception
	{
		drainStarted();
		HomePageActivity home = TestSupport.openHomePage(user);
		// Opens the home page app with this label and checks that it starts ACHomeActivity.
		return open(ACHomeActivity.class, TestSupport.openApp(home, "访校预约"));
	}

	/** Taps the rows of a list one by one until a row opens a screen whose Intent matches; returns that Intent. */
	static Intent openRow(Activity screen, ListView list, Predicate<Intent> match) throws Exception
	{
		Intent[] found = new Intent[1];
		TestSupport.await(() -> {
			for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++)
			{
				// Each row is clicked and the Intent it started is popped from the queue, so rows
				// that start nothing or the wrong screen are passed over.
				list.getAdapter().getView(i, null, list).performClick();
				Intent intent = shadowOf(screen).getNextStartedActivity();
				found[0] = match.test(intent) ? intent : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The reservation or visitor record a row of a list opens. */
	private static ApplyInfoEntity apply(Intent intent)
	{
		// extra_entity carries the record the row opened.
		return (ApplyInfoEntity) intent.getSerializableExtra("extra_entity");
	}

	/** Opens the time picker of this field and confirms the time. */
	private static void pickTime(Activity screen, int id, int hour, int minute)
	{
		TestSupport.click(screen, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = dialog.findViewById(R.id.timepicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		// In these time and date dialogs the negative button is the one that confirms.
		confirm(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	/** Taps a button of a dialog; the dialog handles the tap on the main looper. */
	static void confirm(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The dialog's click handler runs on the main looper, so the looper is drained before the
		// test reads the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The custom prompt (title, text field, confirm) some screens show: types the text and confirms. */
	static void prompt(String text)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_message)).setText(text);
		// The prompt's confirm button closes it with the typed text.
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	static void assertStarted(Class<?> cls, Intent intent)
	{
		// An Intent without a component compares as null and fails with the Intent's text as
		// message.
		assertEquals(String.valueOf(intent), cls.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
	}

	@Test
	public void guardHomeStartsTheServiceAsksForThePrinterAndOpensItsScreens() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		// Opening the guard home starts MessageService.
		assertStarted(MessageService.class, shadowOf(mApp).getNextStartedService());
		// No printer yet: the first start offers the printer settings.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button accepts the offer of printer settings.
		confirm(prompt, AlertDialog.BUTTON_POSITIVE);
		assertStarted(BluetoothPrintActivity.class, TestSupport.awaitStarted(home));

		TestSupport.click(home, R.id.btn_mail);
		Intent mail = TestSupport.awaitStarted(home);
		assertStarted(ExpressListActivity.class, mail);
		// The parcel list opens in guard mode.
		assertEquals(ExpressListActivity.TYPE_EXPRESS_GUARD, mail.getIntExtra("extra_express_type", 0));
		TestSupport.click(home, R.id.btn_visitor);
		assertStarted(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(home, R.id.btn_student_out);
		Intent out = TestSupport.awaitStarted(home);
		assertStarted(StudentInOrOutActivity.class, out);
		// The same student screen is opened in its out mode by this button.
		assertEquals(StudentInOrOutActivity.TYPE_STUDENT_OUT, out.getIntExtra("extra_student_type", 0));
		TestSupport.click(home, R.id.btn_homepage);
		assertStarted(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(home, R.id.btn_inspect);
		assertStarted(SignPatrolListActivity.class, TestSupport.awaitStarted(home));
	}

	@Test
	public void idCardReaderThatNeverAnswersLetsTheScreenGoOn() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		TestSupport.click(home, R.id.btn_visitor);
		ACVisitorActivity visitor = open(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		// An empty deque plays a reader that never answers any command.
		IDCardInfoActivity screen = connectReader(visitor, new ArrayDeque<>());
		// The wait for the security module's number ends; back then closes the screen.
		screen.onBackPressed();
		// Closing still works after the wait for the reader has ended.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void guardRegistersAVisitorAndPrintsTheSlip() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		// Connected before the form is filled so the slip can be printed on submit.
		InputStream printer = connectPrinter(home);
		TestSupport.click(home, R.id.btn_visitor);
		ACVisitorActivity visitor = open(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		pickPhoto(visitor, R.id.div_avatar);
		// Two photo rows on the form, each picked the same way.
		pickPhoto(visitor, R.id.div_photo);
		// Reading the card fills the name and ID number fields from the card's text.
		readIdCard(visitor);
		assertEquals("周女士", text(visitor, R.id.et_name));
		assertEquals("11010519491231002X", text(visitor, R.id.et_id_card));
		// The card's photo, the decoder's placeholder, is saved and becomes the avatar.
		Bitmap avatar = BitmapFactory.decodeFile((String) ReflectionHelpers.getField(visitor, "mAvatarPath"));
		// The saved photo is the placeholder the decoder writes for the card's photo bytes.
		assertEquals(102, avatar.getWidth());
		TestSupport.type(visitor, R.id.et_phone, "13900000009");
		TestSupport.type(visitor, R.id.et_company, "图书公司");
		// Option 1 plus typed text; the memo joins them with a semicolon.
		pickReason(visitor, 1, "送教材");
		assertEquals("送东西;送教材", text(visitor, R.id.tv_memo));
		// The teacher picker is opened with the teacher selection type.
		pickPerson(visitor, R.id.rl_teacher, AddressBookActivity.TYPE_AC_SELECT_TEACHER, "1000101000001", "王老师");
		TestSupport.click(visitor, R.id.ib_print);
		// The print button saves the visitor and closes the form, then the slip is printed.
		TestSupport.await(visitor::isFinishing);
		String slip = printed(printer);
		// The slip must hold its title, the visitor's name and the teacher picked.
		assertTrue(slip, slip.contains("访客登记单") && slip.contains("访客姓名：周女士") && slip.contains("访问对象：王老师"));

		// The visitor is on today's in list.
		TestSupport.click(home, R.id.btn_homepage);
		GuardVisitorListActivity list = open(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		// Tab 0 is today's in list.
		row(tab(list, 0), "周女士");
	}

	@Test
	public void guardRecordsAStudentComingInWithReasonAndPhoto() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		TestSupport.click(home, R.id.btn_student_in);
		StudentInOrOutActivity student = open(StudentInOrOutActivity.class, TestSupport.awaitStarted(home));
		pickPerson(student, R.id.rl_student, AddressBookActivity.TYPE_AC_SELECT_STUDENT, "1000103000001", "李小明");
		// Option 0 with no text leaves the reason as the option alone.
		pickReason(student, 0, "");
		assertEquals("迟到", text(student, R.id.tv_reason));
		pickPhoto(student, R.id.div_photo);
		TestSupport.click(student, R.id.btn_submit);
		TestSupport.await(student::isFinishing);

		// On today's in list as a student coming in.
		TestSupport.click(home, R.id.btn_homepage);
		GuardVisitorListActivity list = open(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		// The row's state text marks a student coming in.
		row(tab(list, 0), "李小明", home.getString(R.string.ac_guard_student_in));
	}

	@Test
	public void guardSeesTodaysListsLetsAVisitorOutAndOpensTheRecords() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		TestSupport.click(home, R.id.btn_homepage);
		GuardVisitorListActivity list = open(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		// A visitor already in TestSupport's server data.
		row(tab(list, 0), "赵先生").performClick();
		ACVisitorDetailActivity visitor = open(ACVisitorDetailActivity.class, TestSupport.awaitStarted(list));
		// Details load after the screen opens, so the test waits for the teacher's name.
		TestSupport.await(() -> "王老师".equals(text(visitor, R.id.tv_teacher_name)));
		assertEquals("13900000001", text(visitor, R.id.tv_phone));
		TestSupport.click(visitor, R.id.rl_reason);
		ReasonDetailActivity reason = open(ReasonDetailActivity.class, TestSupport.awaitStarted(visitor));
		// The reason screen shows the options and text joined with a semicolon.
		assertEquals("送东西;给孩子送外套", text(reason, R.id.tv_reason));
		TestSupport.click(visitor, R.id.div_photo);
		// The photo opens the image viewer with server image URLs.
		assertTrue(TestSupport.awaitStarted(visitor).getStringExtra("extra_urls").contains("GetImage?AttachID="));
		// No printer chosen yet: printing offers the printer settings.
		TestSupport.click(visitor, R.id.ib_print);
		// The positive button opens the printer settings.
		confirm(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertStarted(BluetoothPrintActivity.class, TestSupport.awaitStarted(visitor));
		// The visitor leaves: the out list is loaded again with the visitor on it.
		TestSupport.click(visitor, R.id.ib_agree);
		// Letting the visitor out closes the detail screen.
		TestSupport.await(visitor::isFinishing);
		((RadioButton) list.findViewById(R.id.rb_out)).setChecked(true);
		// Tab 1 is today's out list, which now holds the visitor.
		row(tab(list, 1), "赵先生");

		// A student who left today: the record is shown, read-only for the guard.
		row(tab(list, 1), "李小明", list.getString(R.string.ac_guard_student_out)).performClick();
		ACStudentDetail student = open(ACStudentDetail.class, TestSupport.awaitStarted(list));
		TestSupport.await(() -> "李小明".equals(text(student, R.id.tv_name)));
		assertTrue(text(student, R.id.tv_reason).contains("生病;发烧，家长接回"));
		// The guard sees no bottom buttons, so cannot act on the student's record.
		assertEquals(View.GONE, student.findViewById(R.id.ll_bottom).getVisibility());
	}

	/** Scans this text with the guard home's scanner; returns the screen the scan opens. */
	private static Intent scan(GuardHomeActivity home, String text) throws Exception
	{
		// Camera permission granted so the scanner opens without a request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		TestSupport.click(home, R.id.btn_code);
		// The scanner is started for a result; the next line pops the same start from the plain
		// queue, so awaitStarted later sees only the screen the scan opens.
		ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).getNextStartedActivity();
		// The scan comes back under SCAN_RESULT.
		shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(text)));
		return TestSupport.awaitStarted(home);
	}

	@Test
	public void guardLetsAReservedVisitInAndOutPrintsAndCalls() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		InputStream printer = connectPrinter(home);
		// A code of the form 002;ID names the reservation with that ID, as the parent test below
		// builds it.
		GuardReserveDetailActivity detail = open(GuardReserveDetailActivity.class, scan(home, "002;1"));
		// The in button shows once the reservation has loaded.
		TestSupport.await(() -> detail.findViewById(R.id.btn_in).getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.ac_apply_phone, "13800000002"), text(detail, R.id.tv_stu_phone));
		TestSupport.click(detail, R.id.iv_stu_phone);
		// The phone icon starts a dial Intent with a tel: URI.
		assertEquals("tel:13800000002", TestSupport.awaitStarted(detail).getDataString());
		TestSupport.click(detail, R.id.btn_print);
		String slip = printed(printer);
		assertTrue(slip, slip.contains("学生姓名：李小明") && slip.contains("预约教师：王老师"));
		TestSupport.click(detail, R.id.btn_in);
		TestSupport.await(detail::isFinishing);

		// In now: the next scan offers the way out.
		GuardReserveDetailActivity in = open(GuardReserveDetailActivity.class, scan(home, "002;1"));
		// Once in, the same code offers the way out.
		TestSupport.await(() -> in.findViewById(R.id.btn_out).getVisibility() == View.VISIBLE);
		TestSupport.click(in, R.id.btn_out);
		TestSupport.await(in::isFinishing);
		GuardReserveDetailActivity out = open(GuardReserveDetailActivity.class, scan(home, "002;1"));
		TestSupport.await(() -> out.findViewById(R.id.tv_out_time).getVisibility() == View.VISIBLE);
		// After leaving, the out time is shown and the out button is gone.
		assertEquals(View.GONE, out.findViewById(R.id.btn_out).getVisibility());

		// A code that is no reservation.
		Intent wrong = scan(home, "abc");
		// A code not of the reservation form opens the generic result screen.
		assertStarted(QrCodeResultActivity.class, wrong);
	}

	@Test
	public void guardChoosesAPrinterAndPrintsOnIt() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		BluetoothPrintActivity empty = Robolectric.buildActivity(BluetoothPrintActivity.class).setup().get();
		ListView devices = empty.findViewById(R.id.lv);
		// With no bonded devices the list holds one item, the empty message.
		assertEquals(home.getString(R.string.bluetooth_dev_empty), devices.getAdapter().getItem(0));
		InputStream printer = connectPrinter(home);

		TestSupport.click(home, R.id.btn_homepage);
		GuardVisitorListActivity list = open(GuardVisitorListActivity.class, TestSupport.awaitStarted(home));
		row(tab(list, 0), "钱女士").performClick();
		ACVisitorDetailActivity visitor = open(ACVisitorDetailActivity.class, TestSupport.awaitStarted(list));
		TestSupport.await(() -> "钱女士".equals(text(visitor, R.id.tv_name)));
		TestSupport.click(visitor, R.id.ib_print);
		String slip = printed(printer);
		// The slip includes the visitor's name, the company and a line to sign.
		assertTrue(slip, slip.contains("访客姓名：钱女士") && slip.contains("来访单位：区教育局") && slip.contains("签字："));
	}

	@Test
	public void guardFormsNeedANameAReasonAndAPerson() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		TestSupport.click(home, R.id.btn_visitor);
		ACVisitorActivity visitor = open(ACVisitorActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(visitor, R.id.ib_agree);
		// Submitting with nothing filled names the name first.
		assertEquals(home.getString(R.string.ac_visitor_name_err), ShadowToast.getTextOfLatestToast());
		TestSupport.type(visitor, R.id.et_name, "吴先生");
		TestSupport.click(visitor, R.id.ib_agree);
		// With a name, the missing teacher is reported next.
		assertEquals(home.getString(R.string.ac_visitor_teacher_err), ShadowToast.getTextOfLatestToast());

		TestSupport.click(home, R.id.btn_student_out);
		StudentInOrOutActivity student = open(StudentInOrOutActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(student, R.id.btn_submit);
		// The student form checks the student first, then the reason.
		assertEquals(home.getString(R.string.ac_student_empty), ShadowToast.getTextOfLatestToast());
		pickPerson(student, R.id.rl_student, AddressBookActivity.TYPE_AC_SELECT_STUDENT, "1000103000001", "李小明");
		TestSupport.click(student, R.id.btn_submit);
		assertEquals(home.getString(R.string.ac_student_reason_empty), ShadowToast.getTextOfLatestToast());
		// No form closed while its check failed.
		assertTrue(!visitor.isFinishing() && !student.isFinishing());
	}

	@Test
	public void parentReservesAVisitWithATeacher() throws Exception
	{
		ACHomeActivity ac = openReserve("parent1");
		TestSupport.click(ac, R.id.btn_order_teacher);
		ReserveTeacherActivity reserve = open(ReserveTeacherActivity.class, TestSupport.awaitStarted(ac));
		TestSupport.click(reserve, R.id.btn_submit);
		// The reservation form reports errors in a dialog, not a toast.
		assertEquals(ac.getString(R.string.ac_apply_teacher_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pickPerson(reserve, R.id.rl_teacher, AddressBookActivity.TYPE_AC_SELECT_TEACHER, "1000101000001", "王老师");
		// Tomorrow is worked out at run time, so the date check holds on any day.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		TestSupport.click(reserve, R.id.rl_date);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		confirm(dialog, AlertDialog.BUTTON_NEGATIVE);
		pickTime(reserve, R.id.tv_start_time, 9, 0);
		// An end of 8:30 before the 9:00 start is refused on submit.
		pickTime(reserve, R.id.tv_end_time, 8, 30);
		TestSupport.type(reserve, R.id.et_reserve_note, "商量运动会");
		TestSupport.click(reserve, R.id.btn_submit);
		// An end before the start is refused; then the end is put right.
		assertEquals(ac.getString(R.string.ac_apply_time_err), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With the end put after the start the submit goes through.
		pickTime(reserve, R.id.tv_end_time, 10, 30);
		TestSupport.click(reserve, R.id.btn_submit);
		TestSupport.await(reserve::isFinishing);

		// In the parent's list, waiting for the teacher.
		TestSupport.click(ac, R.id.btn_order_history);
		ReserveHistoryActivity history = open(ReserveHistoryActivity.class, TestSupport.awaitStarted(ac));
		ListView list = list(history);
		// The row is found by its note, which the form sends as the reason.
		ApplyInfoEntity apply = apply(openRow(history, list, i -> "商量运动会".equals(apply(i).getReason())));
		assertEquals(ApplyInfoEntity.STATE_APPLY_UNTREATED, apply.getApplyState());
		assertEquals("09:00-10:30", apply.getBeginTime() + "-" + apply.getEndTime());
		// The date is in yyyy/M/d form without leading zeros, before the first space.
		assertEquals(new SimpleDateFormat("yyyy/M/d").format(tomorrow.getTime()), apply.getApplyDate().split(" ")[0]);

		// The guard scans it before the teacher answers: the asked-for times, with no label, are printed.
		GuardHomeActivity guard = openGuardHome();
		// A guard is logged in on the same app, with its own printer.
		InputStream printer = connectPrinter(guard);
		// The code carries the ID of the reservation just made.
		GuardReserveDetailActivity pending = open(GuardReserveDetailActivity.class, scan(guard, "002;" + apply.getApplyID()));
		TestSupport.await(() -> "09:00-10:30".equals(text(pending, R.id.tv_time)));
		TestSupport.click(pending, R.id.btn_print);
		String slip = printed(printer);
		// The leading space shows no label precedes the times.
		assertTrue(slip, slip.contains(" 09:00-10:30") && slip.contains("事由：商量运动会"));
	}

	@Test
	public void parentOpensAReservationSeesItsCodeAndCancelsIt() throws Exception
	{
		ACHomeActivity ac = openReserve("parent1");
		TestSupport.click(ac, R.id.btn_order_history);
		ReserveHistoryActivity history = open(ReserveHistoryActivity.class, TestSupport.awaitStarted(ac));
		ListView list = list(history);
		ReserveDetailsActivity detail = open(ReserveDetailsActivity.class, openRow(history, list, i -> "参加班会".equals(apply(i).getReason())));
		// Approved: the code the guard scans is shown.
		assertEquals(ac.getString(R.string.ac_apply_time, "10:00-10:30"), text(detail, R.id.tv_time));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_code).getVisibility());
		// The code image has been drawn.
		assertNotNull(((ImageView) detail.findViewById(R.id.iv_code)).getDrawable());
		TestSupport.click(detail, R.id.btn_cancel);
		// The positive button confirms the cancellation.
		confirm(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.await(detail::isFinishing);
		// The list is loaded again, the reservation cancelled.
		openRow(history, list, i -> "参加班会".equals(apply(i).getReason()) && apply(i).getApplyState() == ApplyInfoEntity.STATE_APPLY_CANCEL);
	}

	@Test
	public void teacherSeesReservationsVisitorsAndStudentsAndLetsAStudentLeave() throws Exception
	{
		ACHomeActivity ac = openReserve("teacher1");
		TestSupport.click(ac, R.id.btn_reserve_info);
		ACTeacherInfoList reserves = open(ACTeacherInfoList.class, TestSupport.awaitStarted(ac));
		// Untreated reservations are in tab 0.
		row(tab(reserves, 0), "李小明", ac.getString(R.string.ac_t_apply_untreated));
		showProcessed(reserves);
		// After switching, the same student's agreed reservation is in tab 1.
		row(tab(reserves, 1), "李小明", ac.getString(R.string.ac_t_apply_agree));

		TestSupport.click(ac, R.id.btn_temporary);
		ACTeacherInfoList visitors = open(ACTeacherInfoList.class, TestSupport.awaitStarted(ac));
		// The visitor screen of the same list activity shows a visitor already let in.
		row(tab(visitors, 0), "孙先生", ac.getString(R.string.ac_apply_enter));

		TestSupport.click(ac, R.id.btn_student_info);
		ACTeacherInfoList students = open(ACTeacherInfoList.class, TestSupport.awaitStarted(ac));
		row(tab(students, 0), "李小明", ac.getString(R.string.ac_apply_out)).performClick();
		ACStudentDetail student = open(ACStudentDetail.class, TestSupport.awaitStarted(students));
		assertTrue(text(student, R.id.tv_reason).contains("生病;发烧，家长接回"));
		// The teacher agrees to the student leaving, which closes the record.
		TestSupport.click(student, R.id.ib_agree);
		TestSupport.await(student::isFinishing);
		showProcessed(students);
		// The agreed student moves to the processed tab.
		row(tab(students, 1), "李小明", ac.getString(R.string.ac_apply_out));
	}

	@Test
	public void teacherAgreesRefusesAcknowledgesAndCallsTheParent() throws Exception
	{
		ACHomeActivity ac = openReserve("teacher1");
		TestSupport.click(ac, R.id.btn_reserve_info);
		ACTeacherInfoList reserves = open(ACTeacherInfoList.class, TestSupport.awaitStarted(ac));
		OrderDetailActiviry agree = open(OrderDetailActiviry.class, openRow(reserves, tab(reserves, 0), i -> "沟通近期表现".equals(apply(i).getReason())));
		// The start time is taken from the request.
		assertEquals("14:00", text(agree, R.id.tv_start_time));
		// The teacher sets the end time before agreeing.
		pickTime(agree, R.id.tv_end_time, 14, 30);
		TestSupport.click(agree, R.id.iv_stu_phone);
		assertEquals("tel:13800000002", TestSupport.awaitStarted(agree).getDataString());
		TestSupport.click(agree, R.id.ib_agree);
		TestSupport.await(agree::isFinishing);

		OrderDetailActiviry refuse = open(OrderDetailActiviry.class, openRow(reserves, tab(reserves, 0), i -> "送学习用品".equals(apply(i).getReason())));
		TestSupport.click(refuse, R.id.ib_refuse);
		// An empty refusal reason is rejected with a toast and the prompt is used again.
		prompt("");
		assertEquals(ac.getString(R.string.ac_teacher_reason_err), ShadowToast.getTextOfLatestToast());
		prompt("当天有课");
		TestSupport.await(refuse::isFinishing);

		// Both handled: agreed with the time given, refused with the reason.
		showProcessed(reserves);
		ApplyInfoEntity agreed = apply(openRow(reserves, tab(reserves, 1), i -> "沟通近期表现".equals(apply(i).getReason())));
		// The agreed times are the ones the teacher set, not the ones asked for.
		assertEquals("14:00-14:30", agreed.getConfirmedBeginTime() + "-" + agreed.getConfirmedEndTime());
		// The teacher's read flag is 1 once handled.
		assertEquals(1, agreed.getTeacherIsRead());
		ApplyInfoEntity refused = apply(openRow(reserves, tab(reserves, 1), i -> "送学习用品".equals(apply(i).getReason())));
		// The refusal reason is stored in the AppleMemo field.
		assertEquals("当天有课", refused.getAppleMemo());

		// A visitor let in, and one who has left and is only acknowledged.
		TestSupport.click(ac, R.id.btn_temporary);
		ACTeacherInfoList visitors = open(ACTeacherInfoList.class, TestSupport.awaitStarted(ac));
		row(tab(visitors, 0), "钱女士").performClick();
		OrderDetailActiviry visitor = open(OrderDetailActiviry.class, TestSupport.awaitStarted(visitors));
		TestSupport.click(visitor, R.id.ib_agree);
		// Letting a visitor in takes a note for them.
		prompt("请到三楼办公室");
		TestSupport.await(visitor::isFinishing);
		row(tab(visitors, 0), "李女士").performClick();
		OrderDetailActiviry left = open(OrderDetailActiviry.class, TestSupport.awaitStarted(visitors));
		// For a visitor who has left only the acknowledge button is offered.
		assertEquals(View.VISIBLE, left.findViewById(R.id.ib_know).getVisibility());
		TestSupport.click(left, R.id.ib_know);
		TestSupport.await(left::isFinishing);
		showProcessed(visitors);
		row(tab(visitors, 1), "钱女士", ac.getString(R.string.ac_visitor_agree));
		// Each row's state text reflects how it was handled.
		row(tab(visitors, 1), "李女士", ac.getString(R.string.ac_apply_out));
	}

	/** The parcel a row of a mail list opens. */
	private static ExpressEntity mail(Intent intent)
	{
		// extra_entity carries the parcel the row opened.
		return (ExpressEntity) intent.getSerializableExtra("extra_entity");
	}

	@Test
	public void guardRegistersAParcelUploadedInTheBackgroundAndHandsItToSomeoneElse() throws Exception
	{
		GuardHomeActivity home = openGuardHome();
		// Built from the Intent the guard home started and only created, so it runs the background
		// upload; it is destroyed once checked.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, shadowOf(mApp).getNextStartedService()).create();
		TestSupport.click(home, R.id.btn_mail);
		ExpressListActivity mails = open(ExpressListActivity.class, TestSupport.awaitStarted(home));
		TestSupport.click(mails, R.id.ib_add);
		AddMailActivity add = open(AddMailActivity.class, TestSupport.awaitStarted(mails));
		pickPhoto(add, R.id.btn_photo);
		TestSupport.click(add, R.id.btn_submit);
		// Submitting without a person is refused with a toast.
		assertEquals(home.getString(R.string.wrong_publish_person_empty), ShadowToast.getTextOfLatestToast());
		pickPerson(add, R.id.rl_teacher, AddressBookActivity.TYPE_AC_SELECT_TEACHER, "1000101000001", "王老师");
		TestSupport.click(add, R.id.btn_submit);
		// The form closes at once; the upload is left to the service.
		assertTrue(add.isFinishing());

		// The message service uploads the photo and the parcel; the list then shows it.
		ListView list = list(mails);
		// A row with photo paths appears only after the upload has finished.
		ExpressEntity mail = mail(openRow(mails, list, i -> !mail(i).getPhotoPaths().isEmpty()));
		assertEquals("王老师", mail.getPersonName());
		// The server store holds the uploaded photo.
		assertNotNull(TestSupport.getServer().getStore().getMedia(mail.getPhotoPaths()));
		assertEquals(home.getString(R.string.ac_add_express_successed), ShadowToast.getTextOfLatestToast());
		service.destroy();

		// Someone else picks it up for the teacher.
		MailInfoActivity info = open(MailInfoActivity.class, openRow(mails, list, i -> mail(i).getExpressID() == mail.getExpressID()));
		// The parcel is handed to someone else, whose note is typed in the prompt.
		TestSupport.click(info, R.id.btn_get_other);
		prompt("李小明家长代领");
		TestSupport.await(info::isFinishing);
		// Opening the parcel and picking it up each reload the list, which drops a reload while
		// one runs: the list is opened again.
		TestSupport.click(home, R.id.btn_mail);
		ExpressListActivity again = open(ExpressListActivity.class, TestSupport.awaitStarted(home));
		ListView againList = list(again);
		// The note is kept as memo and the parcel's type becomes 3.
		openRow(again, againList, i -> "李小明家长代领".equals(mail(i).getMemo()) && "3".equals(mail(i).getExpressType()));
	}

	@Test
	public void teacherReadsAndPicksUpMail() throws Exception
	{
		ACHomeActivity ac = openReserve("teacher1");
		TestSupport.click(ac, R.id.btn_mail_info);
		ExpressListActivity mails = open(ExpressListActivity.class, TestSupport.awaitStarted(ac));
		ListView list = list(mails);
		// A parcel not yet picked up.
		Intent open = openRow(mails, list, i -> mail(i).getExpressState() == ExpressEntity.EXPRESS_TYPE_UN_GET);
		// The ID is kept to find the same parcel after the reload.
		int id = mail(open).getExpressID();
		MailInfoActivity info = open(MailInfoActivity.class, open);
		assertEquals(ac.getString(R.string.ac_teacher_express_un_get), text(info, R.id.tv_memo));
		TestSupport.click(info, R.id.btn_get);
		TestSupport.await(info::isFinishing);
		// Read and picked up by the teacher (the list opened again, as above).
		TestSupport.click(ac, R.id.btn_mail_info);
		ExpressListActivity again = open(ExpressListActivity.class, TestSupport.awaitStarted(ac));
		ListView againList = list(again);
		// State 1 after the teacher picks it up.
		ExpressEntity taken = mail(openRow(again, againList, i -> mail(i).getExpressID() == id && mail(i).getExpressState() == 1));
		// Picked up by the teacher gives type 1, against 3 for someone else.
		assertEquals("1", taken.getExpressType());
		assertEquals(1, taken.getTeacherIsRead());

	}
}
