/*
 * Writes a text string passed in the intent onto an NFC tag held near the phone. While the screen
 * is in front, foreground dispatch sends every discovered tag to this activity as a new intent.
 * onNewIntent hands the tag to writeText, which uses Ndef when the tag supports it and
 * NdefFormatable otherwise. Dispatch is enabled in onResume and disabled in onPause, because the
 * NFC API allows it only while the activity is resumed.
 */
package com.renrarix.xxt.util.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;

import java.io.IOException;

/**
 * 写NFC标签：把 "extra_entity" 的文字（巡更点的 "001;" + id）作为文本记录写入靠近的标签，
 * 写成功后关闭。A failed write keeps the screen open for another try.
 */
public class Write2NfcActivity extends BaseActivity
{
	public static final String EXTRA_ENTITY = "extra_entity";

	private NfcAdapter mNfcAdapter;

	private PendingIntent mPendingIntent;

	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_nfc);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		mContent = getIntent().getStringExtra(EXTRA_ENTITY);
		// This is null on devices without NFC; dispatch is then never enabled and the screen just
		// waits.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
		// SINGLE_TOP delivers the tag to onNewIntent of this instance instead of starting another
		// copy.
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
			// Null filters and tech lists take every tag type.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mNfcAdapter != null)
		{
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Intents without a tag are ignored.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null)
		{
			return;
		}
		if (writeText(tag))
		{
			NormalUtil.showToast(mBaseActivity, R.string.nfc_write_success);
			finish();
		}
		else
		{
			NormalUtil.showToast(mBaseActivity, R.string.nfc_err);
		}
	}

	/**
	 * Writes one text record; an unformatted tag is formatted with it.
	 */
	private boolean writeText(Tag tag)
	{
		// createTextRecord stores the language code and the text as UTF-8.
		NdefMessage message = new NdefMessage(new NdefRecord[]
		{
				NdefRecord.createTextRecord("en", mContent)
		});
		TagTechnology tech = null;
		try
		{
			Ndef ndef = Ndef.get(tag);
			if (ndef != null)
			{
				tech = ndef;
				ndef.connect();
				// The whole message must fit: a 100-byte message on a tag whose getMaxSize is 48
				// is refused without writing.
				if (!ndef.isWritable() || ndef.getMaxSize() < message.toByteArray().length)
				{
					ndef.close();
					return false;
				}
				ndef.writeNdefMessage(message);
				ndef.close();
				return true;
			}
			NdefFormatable formatable = NdefFormatable.get(tag);
			if (formatable != null)
			{
				tech = formatable;
				formatable.connect();
				// format writes the message while formatting, so no separate write is needed.
				formatable.format(message);
				formatable.close();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the connection when an exception skipped the close above.
			if (tech != null)
			{
				try
				{
					tech.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		// Reached after an exception or when the tag supports neither technology.
		return false;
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
