/*
 * Prints a visitor registration slip through a connected Bluetooth service: a centred size-2
 * title, then each list entry left-aligned at size 0, a dashed separator and a signature area
 * padded with blank feed lines. Text is encoded as GB2312 so the printer gets Chinese characters,
 * falling back to the platform's default charset.
 */
package com.renrarix.xxt.util.io;

import android.content.Context;
import android.widget.Toast;

import com.renrarix.xxt.R;
import com.renrarix.xxt.service.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BluetoothPrintUtil {

	public static void sendBlueMessage(Context context, List<String> list,
			BluetoothService mBluetoothService) {
		// When not connected nothing is written, and the user only sees a toast.
		if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
			Toast.makeText(context, R.string.bluetooth_print_err,
					Toast.LENGTH_SHORT).show();
			return;
		}

		mBluetoothService.printCenter();
		mBluetoothService.printSize(2);
		byte[] buffer;
		try {
			buffer = "访客登记单\n \n".getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			buffer = "访客登记单\n \n".getBytes();
		}

		mBluetoothService.write(buffer);

		mBluetoothService.printLeft();
		mBluetoothService.printSize(0);
		String str = "";
		for (String s : list) {
			str = str + s + "\n \n";
		}
		str += "--------------------------------\n \n签字：\n \n \n \n \n \n";
		if (str.length() > 0) {
			try {
				buffer = str.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				buffer = str.getBytes();
			}
			mBluetoothService.write(buffer);
		}
	}
}
