/*
 * Waits for an NFC tag while in the foreground, reads its first NDEF record as text and returns it
 * to the caller as the activity result. The PendingIntent built in onCreate points back at this
 * same instance. onResume and onPause turn foreground dispatch on and off around it, and
 * onNewIntent receives the tag, calls readText and finishes with RESULT_OK.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.nio.charset.Charset;

/**
 * NFC巡更：等待巡更点标签靠近，读出标签里的文字（如 "001;25"）并作为 "extra_entity" 返回给
 * SignPatrolListActivity。A tag without readable text returns "", which the caller reports.
 */
public class PatrolNFCActivity extends BaseActivity
{
	public static final String EXTRA_ENTITY = "extra_entity";

	/**
	 * Null on devices without NFC; the resume and pause hooks then skip dispatch, and the screen
	 * waits with no way to read a tag.
	 */
	private NfcAdapter mNfcAdapter;

	private PendingIntent mPendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_nfc);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
		// SINGLE_TOP makes the tag intent arrive in onNewIntent of this running instance instead
		// of starting a new one.
		Intent intent = new Intent(mBaseActivity, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The system adds the tag to this intent, so it must stay mutable.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		mPendingIntent = PendingIntent.getActivity(mBaseActivity, 0, intent, flags);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mNfcAdapter != null)
		{
			// Null filters and tech lists route every discovered tag to this activity while it is
			// resumed.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mNfcAdapter != null)
		{
			// Foreground dispatch is only allowed while resumed, so it is turned off in onPause,
			// the counterpart of onResume.
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Intents without a tag are ignored and the screen keeps waiting.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null)
		{
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_ENTITY, readText(tag));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Text of the first record of the tag's NDEF message, or "" when there is none.
	 */
	private String readText(Tag tag)
	{
		// A tag that is not NDEF-formatted gives "" and the screen still finishes with RESULT_OK.
		Ndef ndef = Ndef.get(tag);
		if (ndef == null)
		{
			return "";
		}
		try
		{
			ndef.connect();
			NdefMessage message = ndef.getNdefMessage();
			// The message is already read into memory, so the connection is closed before the
			// payload is parsed.
			ndef.close();
			if (message == null || message.getRecords().length == 0)
			{
				return "";
			}
			NdefRecord record = message.getRecords()[0];
			byte[] payload = record.getPayload();
			// Any well-known record is parsed with the text layout. For example, status byte 0x02
			// means UTF-8 with a 2-byte language code, so the text starts at index 3.
			if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && payload.length > 0)
			{
				// Text record: status byte (bit 7 UTF-16, low 6 bits language length), language,
				// then the text.
				int langLength = payload[0] & 0x3F;
				Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
				return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
			}
			// Payloads of other record kinds are taken whole as UTF-8.
			return new String(payload, Charset.forName("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An I/O or parse failure closes the connection on a best-effort basis and returns "",
			// as for an empty tag.
			try
			{
				ndef.close();
			}
			catch (Exception ignored)
			{
			}
			return "";
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_back)
			{
				finish();
			}
		}
	};
}
