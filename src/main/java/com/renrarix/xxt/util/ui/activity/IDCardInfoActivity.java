/*
 * Drives a Bluetooth LE ID-card reader from one screen and returns the decoded card to the caller.
 * onCreate links a MyBLECentralEvent, an hxgcBLECentralInit and an hxgcBLECentral, then starts a
 * scan. The three buttons scan, connect (which also reads the reader's SAM ID) and read a card.
 * Each exchange resets the receive state on the shared event object, Sends a command over m_oGatt,
 * polls a completion flag in 10 ms sleeps for about 10 s, and then parses m_bysRecvBuffer. A
 * successful card read puts the name, ID number and photo bytes into the result Intent and leaves
 * through MyExit, which uninitializes the central.
 */
package com.renrarix.xxt.util.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.widget.tool_thread;

import java.io.UnsupportedEncodingException;

public class IDCardInfoActivity extends BaseActivity {

	//身份证信息
	public final static String EXTRA_ENTITY = "extra_entity";
	//头像
	public final static String EXTRA_ENTITY_PHOTO = "extra_entity_photo";
	
	
	protected TextView m_textView01 = null;
	protected hxgcBLECentralInit m_oInitParam = null;
	protected hxgcBLECentral m_ohxgcBLECentral = null;
	/**
	 * Callback object shared with the central; its m_bIsGetIDCompleteResp, m_iRecvOffset,
	 * m_iLen1Len2 and m_bysRecvBuffer fields are the handshake between Send and the wait loops
	 * here.
	 */
	protected MyBLECentralEvent m_oMyBLECentralEvent = null;

	/**
	 * GATT handle from ConnectDevice, passed to every later Send, so reading a card relies on
	 * connectReader having run first.
	 */
	protected BluetoothGatt m_oGatt = null;
	protected int m_iReadNum = 0;
	/**
	 * Formatted SAM ID stored by onReadSamID and echoed at the start of every read.
	 */
	protected String m_strSamID = "";
	protected Handler m_handler = null;
	protected Runnable m_runnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_card_info);
		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
		tool_thread.GetCurrentThreadID();
		// The event object gets back-references to this activity and to the same central instance,
		// so its callbacks can update this screen and reach the central.
		m_oMyBLECentralEvent = new MyBLECentralEvent();
		m_oMyBLECentralEvent.m_oMainActivity = this;
		m_oInitParam = new hxgcBLECentralInit();
		m_oInitParam.m_oActivity = this;
		m_oInitParam.m_oBLECentralEvent = m_oMyBLECentralEvent;
		m_ohxgcBLECentral = new hxgcBLECentral();
		m_oMyBLECentralEvent.m_ohxgcBLECentral = m_ohxgcBLECentral;
		m_oMyBLECentralEvent.m_iRecvOffset = 0;
		m_textView01 = findViewById(R.id.textView01);
		// button1 scans, button2 connects and reads the SAM ID, button3 reads a card; the handlers
		// run on the UI thread.
		Button scanButton = findViewById(R.id.button1);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tool_thread.GetCurrentThreadID();
				startScan();
			}
		});
		Button connectButton = findViewById(R.id.button2);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectReader();
			}
		});
		Button readButton = findViewById(R.id.button3);
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				readCard();

			}
		});
		
		// A scan starts automatically only when Init returns 0.
		int iRet = m_ohxgcBLECentral.Init(m_oInitParam);
		//成功
		if(0 == iRet)
		{
			ShowStringInUI("");
			startScan();
		}
		else
		{
			ShowStringInUI("");
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through MyExit so the central is uninitialized before finishing; no result is
		// set on this path, so the caller gets the default cancelled result.
		MyExit();
	}

	/**
	 * Runs the same connect sequence as the connect button, for callers outside the click
	 * handlers.
	 */
	public void connectFoundReader()
	{
		connectReader();
	}
	
	
	public void refreshButton()
	{
			Button button3 = findViewById(R.id.button3);
			button3.setEnabled(true);
	}

	/**
	 * Appends on the UI thread, so it may be called from BLE callback threads or from the wait
	 * loops; a null view is skipped.
	 */
	public void ShowStringInUI(final String strMsg)
	{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_textView01 != null) {
					m_textView01.append(strMsg);
				}
			}
		});
	}

	/**
	 * Like ShowStringInUI but replaces the text, which clears the view at the start of a scan or a
	 * read.
	 */
	public void SetStringInUI(final String strMsg)
	{

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_textView01 != null) {
					m_textView01.setText(strMsg);
				}
			}
		});
	}

	public void showBitmap( Bitmap bitp) {  
		// 创建ImageSpan对象  
		ImageSpan span = new ImageSpan(IDCardInfoActivity.this, bitp);  
		// 创建SpannableString对象, "icon"字符串被替换成图片显示在控件上面  
		final SpannableString spanString = new SpannableString("icon");  
		// The span covers indices 0 to 4, exactly the four characters of "icon", so the whole word
		// is drawn as the bitmap.
		spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		
		// The span is built on the calling thread and only the append is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_textView01 != null) {
					m_textView01.append(spanString);  
				}
			}
		});
		
		  
	}  

	/**
	 * Any pending m_runnable is removed before the handler is dropped, so it cannot run after
	 * finish. onReadIDData sets its result before calling this.
	 */
	protected void MyExit()
	{
		if(m_handler != null) 
		{
			if(m_runnable != null) 
			{
				m_handler.removeCallbacks( m_runnable );
				
				m_runnable = null;
			}
			m_handler = null;
		}
		m_ohxgcBLECentral.UnInit();
		finish();
	}

	/**
	 * Accepts the find-card reply only when bytes 7 and 8 are both zero and byte 9 equals -97 (159
	 * unsigned); the buffer needs at least 10 bytes or the indexing throws.
	 */
	protected boolean IsFindIdOK(byte[] bysRecvdata)
	{
		byte  CRCFirst = bysRecvdata[7];
		byte  CRCdouble = bysRecvdata[8];
		byte  OrderType = bysRecvdata[9];
		if (CRCFirst == 0 && CRCdouble == 0 && -97 == OrderType)
			return true;
		else
			return false;
	}

	/**
	 * Same status check for the select-card reply, but byte 9 must equal -112, the value
	 * onReadIDData and onReadSamID also accept.
	 */
	protected boolean IsSelectIdOK(byte[] bysRecvdata)
	{
		byte  CRCFirst = bysRecvdata[7];
		byte  CRCdouble = bysRecvdata[8];
		byte  OrderType = bysRecvdata[9];
		if (CRCFirst == 0 && CRCdouble == 0 && -112 == OrderType)
			return true;
		else
			return false; 
	}

	protected boolean onReadIDData(byte[] bysRecvdata)
	{
	    byte  CRCFirst = bysRecvdata[7];
	    byte  CRCdouble = bysRecvdata[8];
	    byte  OrderType = bysRecvdata[9];
	    if(CRCFirst == 0 && CRCdouble == 0 && -112 == OrderType)
	    {
	    	// Frames shorter than 1024 bytes are rejected before any copy, which keeps every fixed
	    	// text offset (up to byte 235) in range.
	    	if(bysRecvdata.length < 1024) 
	    	{
				return false;
			}
	    	// Fixed field sizes in bytes. Every field is UTF-16LE with two bytes per character, so
	    	// 30 bytes hold 15 name characters and 36 hold 18 ID-number characters.
	    	byte[]  szName 	= new byte[30]; //0-29
	        byte[]  szSex 		= new byte[2];
	        byte[]  szNation 	= new byte[4];
	        byte[]  szBorn		= new byte[16];
	        byte[]  szAddress 	= new byte[70];
	        byte[]  szIdNum 	= new byte[36];
	        byte[]  szIdString	= new byte[30];
	        byte[] szStartDate	= new byte[16];
	        byte[]  szEndDate	= new byte[16];
	        
	        int iPhotoOffset	= 0;
	        int iPhotoLen		= 0;
	     
	        byte   szIDCardType	= 0;
	        byte 	szIDCardVersion	= 0;
	        int i			=	0;//循环变量
	        int j			=	0;
	        
	        String strName = null; //姓名 name
	        String strSex  = null; //性别
	        String strNation  = null; //民族
	        String strBorn  = null; //出生日期
	        String strAddress  = null; //住址
	        String strIdNum  = null; //身份证号
	        String strIdString  = null; //签发机关
	        String strStartDate  = null; //启用期限
	        String strEndDate  = null; //结束期限
	        
	        int iMostHight = 0;
	        int iMostLow = 0;
	        int iLeastHight = 0;
	        int iLeastLow = 0;
	     
			iMostHight =  bysRecvdata[10];
			iMostLow =  bysRecvdata[11];
			iLeastHight =  bysRecvdata[12];
			iLeastLow =  bysRecvdata[13];
			szIDCardType =  bysRecvdata[14];
			szIDCardVersion =  bysRecvdata[15];
		   
			// Masking with 0xFF stops sign extension before the two bytes are combined big-endian:
			// bytes 0x01,0x00 give 256, and a byte of -1 counts as 255.
			iPhotoOffset = ((iMostHight & 0xFF) << 8) + (iMostLow & 0xFF); //头像存储逻辑偏移地址
			
			iPhotoLen = ((iLeastHight & 0xFF) << 8) + (iLeastLow & 0xFF); //头像信息的长度
			//姓名
			for(i = 16, j = 0; i < 16+30; i++)
			{
				szName[j] =  bysRecvdata[i];
				j++;
			}
			// The name is frame bytes 16 to 45; every space is removed after decoding.
			try {
				strName = new String(szName, "UTF-16LE");
				
				strName = strName.replace(" ", "");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//性别
			for(i = 42+4, j = 0; i < 44+4; i++)
			{
				// Sex is bytes 46 and 47, one UTF-16 character handed to getSexFromCode.
				szSex[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				String sexCode = new String(szSex, "UTF-16LE");
				strSex = getSexFromCode(sexCode);
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			//民族
			for(i = 44+4, j = 0; i < 48+4; i++)
			{
				// Nation is bytes 48 to 51, two characters matched against the codes in
				// getNationFromCode.
				szNation[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				String sexCode = new String(szNation, "UTF-16LE");
				strNation = getNationFromCode(sexCode);
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			//出生日期
			for(i = 48+4, j = 0; i < 64+4; i++)
			{
				// Birth date is bytes 52 to 67, eight characters.
				szBorn[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				
				strBorn = new String(szBorn, "UTF-16LE");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			for(i = 64+4, j = 0; i < 134+4; i++)
			{
				// Address is bytes 68 to 137, 35 characters; unlike the name, its spaces are kept.
				szAddress[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				strAddress = new String(szAddress, "UTF-16LE");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			for(i = 134+4, j = 0; i < 170+4; i++)
			{
				// ID number is bytes 138 to 173.
				szIdNum[j] =  bysRecvdata[i];
				j++;
			}
			try {
				strIdNum = new String(szIdNum, "UTF-16LE");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			for(i = 170+4, j = 0; i < 200+4; i++)
			{
				// Issuing field is bytes 174 to 203.
				szIdString[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				
				strIdString = new String(szIdString, "UTF-16LE");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			for(i = 200+4, j = 0; i < 216+4; i++)
			{
				// Start date is bytes 204 to 219.
				szStartDate[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				
				strStartDate = new String(szStartDate, "UTF-16LE");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			for(i = 216+4, j = 0; i < 232+4; i++)
			{
				// End date is bytes 220 to 235.
				szEndDate[j] =  bysRecvdata[i];
				j++;
			}
			
			try {
				if ((szEndDate[0] >= 48) && (szEndDate [0]<= 57))	
				{
				
					strEndDate = new String(szEndDate, "UTF-16LE");
				}
				else										
				{
					strEndDate = new String(szEndDate, "UTF-16LE");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The photo buffer is always 1024 bytes and is returned whole, even when iPhotoLen is
			// smaller.
			byte[] idPhotoByte = new byte[1024];
			// The sum is done in long so it cannot overflow. For example, offset 256 with length
			// 1024 needs a frame of at least 256 + 16 + 1024 = 1296 bytes. A zero length skips the
			// check and copies nothing.
			if (iPhotoLen > 0 && (iPhotoOffset < 0
					|| iPhotoLen > idPhotoByte.length
					|| (long) iPhotoOffset + 16 + iPhotoLen > bysRecvdata.length))
			{
				return false;
			}
			//头像
			for(i = 0; i < iPhotoLen; i++)
			{
				// The photo offset counts from byte 16 of the frame, where the text fields begin.
				idPhotoByte[i] =  bysRecvdata[iPhotoOffset+16+i];
			} 
			
			String idPhotoStr = strName  + "," + strIdNum;
			
			Intent data = new Intent();
			data.putExtra(EXTRA_ENTITY, idPhotoStr);//姓名和身份证号
			data.putExtra(EXTRA_ENTITY_PHOTO, idPhotoByte);//头像数据
			// The result is set before MyExit calls finish, so the caller receives it.
			this.setResult(RESULT_OK, data);
			this.MyExit();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * When the status bytes match, builds the SAM ID from two 2-digit parts joined by '.', then an
	 * unpadded number and two 10-digit zero-padded numbers, all joined by '-'.
	 */
	protected boolean onReadSamID(byte[] bysRecvdata)
	{
	    byte  CRCFirst = bysRecvdata[7];
	    byte  CRCdouble = bysRecvdata[8];
	    byte  OrderType = bysRecvdata[9];
	    if(CRCFirst == 0 && CRCdouble == 0 && -112 == OrderType)
	    {
			String strSAM = "";
			String strTemp = "";
			int iLen = 0;
				
			long lData = 0;
			        		
			byte[] bysData = new byte[4];
			        		
			//第一部分
			{
				// Bytes 10 and 11 go swapped into the low half of a big-endian buffer, so the
				// field is read little-endian: b10=5 with b11=0 gives 5, padded to "05".
				bysData[0] = 0;
				bysData[1] = 0;
				bysData[2] = bysRecvdata[11];
				bysData[3] = bysRecvdata[10];
			        	 
				lData = unsigned4BytesToInt(bysData, 0);
				// When the number already has two or more digits, iLen is zero or negative and no
				// zero is added.
				iLen = 2 - Long.toString(lData).length();
				for(int i = 0; i < iLen; i++)
				{
					strTemp = strTemp + "0";
				}
			}		
			strTemp = strTemp + Long.toString(lData);
			strSAM = strSAM + strTemp;
			strSAM = strSAM + ".";
			        		
			//第二部分
			{
				bysData[0] = 0;
				bysData[1] = 0;
				bysData[2] = bysRecvdata[13];
				bysData[3] = bysRecvdata[12];
				lData = unsigned4BytesToInt(bysData, 0);
				iLen = 2 - Long.toString(lData).length();
				strTemp = "";
				for(int i = 0; i < iLen; i++)
				{
					strTemp = strTemp + "0";
				}
			}    
			strTemp = strTemp + Long.toString(lData);
			strSAM = strSAM + strTemp;
			strSAM = strSAM + "-";
			{
				// Bytes 14 to 17 reversed form another little-endian 32-bit value, printed without
				// padding.
				bysData[0] = bysRecvdata[17];
				bysData[1] = bysRecvdata[16];
				bysData[2] = bysRecvdata[15];
				bysData[3] = bysRecvdata[14];
				lData = unsigned4BytesToInt(bysData, 0);
			}
			        		     
			strTemp = Long.toString(lData);
			strSAM = strSAM + strTemp;
			strSAM = strSAM + "-";
			    
			//第三部分
			{
				bysData[0] = bysRecvdata[21];
				bysData[1] = bysRecvdata[20];
				bysData[2] = bysRecvdata[19];
				bysData[3] = bysRecvdata[18];
				lData = unsigned4BytesToInt(bysData, 0);
				// Pads to 10 digits, the widest an unsigned 32-bit value can print (4294967295).
				iLen = 10-Long.toString(lData).length();
				
				strTemp = "";
				for(int i = 0; i < iLen; i++)
				{
					strTemp = strTemp + "0";
				}
			}
			strTemp = strTemp + Long.toString(lData);;
			strSAM = strSAM + strTemp;
			strSAM = strSAM + "-";
			//	第四部分序列号
			{
				bysData[0] = bysRecvdata[25];
				bysData[1] = bysRecvdata[24];
				bysData[2] = bysRecvdata[23];
				bysData[3] = bysRecvdata[22];
				lData = unsigned4BytesToInt(bysData, 0);
				iLen = 10-Long.toString(lData).length();
				strTemp = "";
				for(int i = 0; i < iLen; i++)
				{
					strTemp = strTemp + "0";
				}
			}
			strTemp = strTemp + Long.toString(lData);
			strSAM = strSAM + strTemp;
			ShowStringInUI("" + strSAM + "\n");
			// Kept so readCard can show it on every read.
			m_strSamID = strSAM;
			return true;
	    }
	    else
			return false;
	}

	protected void startScan()
	{
		// The found flag is cleared before scanning so connectReader waits for a fresh discovery;
		// return codes 1 to 5 each print their own error line.
		SetStringInUI("");
		m_oMyBLECentralEvent.m_bIsFindDevice = false;
		int iRet= m_ohxgcBLECentral.StartScan();
		if(0 == iRet)
		{
			ShowStringInUI("");
		}
		else
		{
			ShowStringInUI("扫描启动失败!!!\n");
			if(1 == iRet)
			{
				ShowStringInUI("ERROR: 没有获取本地代理\n");
			}
			else if(2 == iRet)
			{
				ShowStringInUI("ERROR: 没有定义扫描回调\n");
			}
			else if(3 == iRet)
			{
				ShowStringInUI("");
			}
			else if(4 == iRet)
			{
				ShowStringInUI("ERROR: 启动扫描方法失败\n");
			}
			else if(5 == iRet)
			{
				ShowStringInUI("ERROR: 设置扫描时间失败\n");
			}
		}
	}
		
	protected void connectReader()
	{
		// This class only ever clears m_bIsFindDevice, so connecting needs the event object to
		// have set it since the last startScan.
		if (!m_oMyBLECentralEvent.m_bIsFindDevice) 
		{
			ShowStringInUI("还未扫描到设备.\n");
			return;
		}
		// Cleared at once, so a second press needs a new discovery.
		m_oMyBLECentralEvent.m_bIsFindDevice = false; 
		ShowStringInUI("");
		m_oGatt = m_ohxgcBLECentral.ConnectDevice( m_oMyBLECentralEvent.m_oDevice);
		if (m_oGatt == null) 
		{
			ShowStringInUI("连接发起失败!!!\n");
		}
		byte[] bufCMD = new byte[] 
		{
		};
		// Offset, length and completion flag are reset before every Send so the wait loop and the
		// parser see only this command's reply.
		m_oMyBLECentralEvent.m_iRecvOffset = 0;
		m_oMyBLECentralEvent.m_iLen1Len2 = 0;
		m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
		int iRet = m_ohxgcBLECentral.Send(m_oGatt, bufCMD);
		//读安全模块号
		if(0 == iRet)
		{
			
		}
		else
		{
			ShowStringInUI("读安全模块号发起失败!!!\n\n");
			return;
		}
		// Polls every 10 ms up to 1000 times. On timeout the buffer is still parsed, and
		// onReadSamID rejects it unless the status bytes match.
		for (int iWait = 0; iWait < 1000; iWait++) // at most about 10 s, as the card read waits
		{
			if (!m_oMyBLECentralEvent.m_bIsGetIDCompleteResp) 
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			else
			{
				break;
			}
		} 
		if (!onReadSamID(m_oMyBLECentralEvent.m_bysRecvBuffer))
		{
			ShowStringInUI("");
		}	
	}

	protected void readCard()
	{
		// Runs find, select and read in strict order with the same reset-send-wait pattern. A
		// failed send or status check stops the sequence, and only the read step can end the
		// activity.
		m_iReadNum++;
		SetStringInUI("");
		ShowStringInUI("");
		ShowStringInUI("SAMID: " + m_strSamID + "\n");
		ShowStringInUI("");
		ShowStringInUI("" + m_iReadNum + "");
		//发起寻卡	
		Long startTime = System.currentTimeMillis();
		Long time2 = Long.parseLong(0 + "");
		int iRet;
		byte[] bufCMD = new byte[] 
		{
		};
		m_oMyBLECentralEvent.m_iRecvOffset = 0;
		m_oMyBLECentralEvent.m_iLen1Len2 = 0;
		m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
		iRet = m_ohxgcBLECentral.Send(m_oGatt, bufCMD);
		if(0 == iRet)
		{
		}
		else
		{
			ShowStringInUI("寻卡发起失败!!!\n");
			return;
		}
		for (int iWait = 0; iWait < 1000; iWait++) // at most about 10 s, as the card read waits
		{
			if (!m_oMyBLECentralEvent.m_bIsGetIDCompleteResp) 
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			else
			{
				break;
			}
		} 
		if(IsFindIdOK(m_oMyBLECentralEvent.m_bysRecvBuffer))
		{
		}
		else
		{
			ShowStringInUI("");
			return;
		}
		Long elapsed = System.currentTimeMillis() - startTime;
		//选卡
		startTime = System.currentTimeMillis();
		bufCMD = new byte[] 
		{
		};
		m_oMyBLECentralEvent.m_iRecvOffset = 0;
		m_oMyBLECentralEvent.m_iLen1Len2 = 0;
		m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
		iRet = m_ohxgcBLECentral.Send(m_oGatt, bufCMD);
		if(0 == iRet)
		{
		}
		else
		{
			ShowStringInUI("选卡发起失败!!!\n");
			return;
		}
		for (int iWait = 0; iWait < 1000; iWait++) // at most about 10 s, as the card read waits
		{
			if (!m_oMyBLECentralEvent.m_bIsGetIDCompleteResp) 
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			else
			{
				break;
			}
		} 
		if(IsSelectIdOK(m_oMyBLECentralEvent.m_bysRecvBuffer))
		{
		}
		else
		{
			ShowStringInUI("");
			return;
		}
		elapsed = System.currentTimeMillis() - startTime;
		//读卡
		startTime = System.currentTimeMillis();
		bufCMD = new byte[] 
		{
		};
		m_oMyBLECentralEvent.m_iRecvOffset = 0;
		m_oMyBLECentralEvent.m_iLen1Len2 = 0;
		m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
		iRet = m_ohxgcBLECentral.Send(m_oGatt, bufCMD);
		if(0 == iRet)
		{
		}
		else
		{
			ShowStringInUI("读卡发起失败.\n");
			return;
		}
		// 等待读卡返回, 最多约10秒
		int iTempCount = 0;
		// This loop counts milliseconds in steps of 10 and breaks once iTempCount passes 10000,
		// after roughly 1000 sleeps or about 10 s. An interrupted sleep adds nothing to the count
		// and keeps waiting.
		while (true) 
		{
			if (!m_oMyBLECentralEvent.m_bIsGetIDCompleteResp) 
			{
				try {
					Thread.sleep(10);
					if(iTempCount <= 1000 * 10)
					{
						iTempCount += (10);
					}
					else
					{
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			else
			{
				break;
			}
		} 
		elapsed = System.currentTimeMillis() - startTime;
		// Also reached on timeout; onReadIDData then returns false unless the buffer holds a
		// matching frame of at least 1024 bytes.
		if(onReadIDData(m_oMyBLECentralEvent.m_bysRecvBuffer))
		{
		}
		else
		{
			ShowStringInUI("");
			return;
		}
	}

	//获得性别
	protected String getSexFromCode(String code)
	{
		// Only the first character is used. '0', '1', '2' and '9' each have a branch and anything
		// else reaches the last one; an empty code throws StringIndexOutOfBoundsException.
		char chMC = code.charAt(0);
		if ('0' == chMC) {
		return "";
		}
		else if ('1' == chMC) {
			return "";
		}
		else if ('2' == chMC) {
			return "";
		}
		else if ('9' == chMC){
			return "";
			}
			else {
				return "";
			}
	}

	protected String getNationFromCode(String code)
	{
		// Needs an exact two-character match with 01 to 56, 97 or 98; a code with trailing NUL
		// characters or spaces matches none and reaches the final return.
		if (code.equals("01") ) { return ""; }
		if (code.equals("02") ) { return ""; }
		if (code.equals("03") ) { return ""; }
		if (code.equals("04") ) { return ""; }
		if (code.equals("05") ) { return ""; }
		if (code.equals("06") ) { return ""; }
		if (code.equals("07") ) { return ""; }
		if (code.equals("08") ) { return ""; }
		if (code.equals("09") ) { return ""; }
		if (code.equals("10") ) { return ""; }
		if (code.equals("11") ) { return ""; }
		if (code.equals("12") ) { return ""; }
		if (code.equals("13") ) { return ""; }
		if (code.equals("14") ) { return ""; }
		if (code.equals("15") ) { return ""; }
		if (code.equals("16") ) { return ""; }
		if (code.equals("17") ) { return ""; }
		if (code.equals("18") ) { return ""; }
		if (code.equals("19") ) { return ""; }
		if (code.equals("20") ) { return ""; }
		if (code.equals("21") ) { return ""; }
		if (code.equals("22") ) { return ""; }
		if (code.equals("23") ) { return ""; }
		if (code.equals("24") ) { return ""; }
		if (code.equals("25") ) { return ""; }
		if (code.equals("26") ) { return ""; }
		if (code.equals("27") ) { return ""; }
		if (code.equals("28") ) { return ""; }
		if (code.equals("29") ) { return ""; }
		if (code.equals("30") ) { return ""; }
		if (code.equals("31") ) { return ""; }
		if (code.equals("32") ) { return ""; }
		if (code.equals("33") ) { return ""; }
		if (code.equals("34") ) { return ""; }
		if (code.equals("35") ) { return ""; }
		if (code.equals("36") ) { return ""; }
		if (code.equals("37") ) { return ""; }
		if (code.equals("38") ) { return ""; }
		if (code.equals("39") ) { return ""; }
		if (code.equals("40") ) { return ""; }
		if (code.equals("41") ) { return ""; }
		if (code.equals("42") ) { return ""; }
		if (code.equals("43") ) { return ""; }
		if (code.equals("44") ) { return ""; }
		if (code.equals("45") ) { return ""; }
		if (code.equals("46") ) { return ""; }
		if (code.equals("47") ) { return ""; }
		if (code.equals("48") ) { return ""; }
		if (code.equals("49") ) { return ""; }
		if (code.equals("50") ) { return ""; }
		if (code.equals("51") ) { return ""; }
		if (code.equals("52") ) { return ""; }
		if (code.equals("53") ) { return ""; }
		if (code.equals("54") ) { return ""; }
		if (code.equals("55") ) { return ""; }
		if (code.equals("56") ) { return ""; }
		if (code.equals("97") ) { return ""; }
		if (code.equals("98") ) { return "外国血统中国籍人士"; }
		return "";
	}
	
	// 大端序4字节转无符号整数
	protected long unsigned4BytesToInt(byte[] buf, int iOffset) 
	{
		// Reads four bytes big-endian from iOffset, masking each to 0-255 first.
		int firstByte = (0x000000FF & ((int) buf[iOffset + 0]));
		
		int secondByte = (0x000000FF & ((int) buf[iOffset + 1]));
		
		int thirdByte = (0x000000FF & ((int) buf[iOffset + 2]));
		
		int fourthByte = (0x000000FF & ((int) buf[iOffset + 3]));

		// The int result is negative when the top bit is set, so it is widened to long and masked:
		// {0xFF,0,0,0} gives 4278190080 rather than -16777216.
		return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
		
	}
	
}
