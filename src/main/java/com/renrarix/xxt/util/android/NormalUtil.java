/*
 * Static UI helpers: toasts, screen size, the soft keyboard, full screen, a repeated-click guard,
 * rebuilding recipients from comma lists and pinning a home-screen shortcut. The click guard keeps
 * the last click's id and time in static fields shared by every caller in the process, so clicks
 * on different screens are compared with each other.
 */
package com.renrarix.xxt.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renrarix.xxt.data.entity.PersonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * （常用界面工具）
 */
public class NormalUtil
{
	/** 两次点击同一控件的最小间隔（单位：毫秒） */
	private static final long DOUBLE_CLICK_INTERVAL = 1000;
	
	/**
	 * Last click seen by isDoubleClick; both fields start at 0 before the first call.
	 */
	private static int mLastClickId;
	private static long mLastClickTime;
	
	/**
	 * 显示提示
	 */
	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示提示（字符串资源）
	 */
	public static void showToast(Context context, int resId)
	{
		// Resolves the resource here so both overloads show the same short toast.
		showToast(context, context.getString(resId));
	}
	
	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to be hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 弹出软键盘
	 */
	public static void showSoftInput(Activity activity, EditText editText)
	{
		// The field is made focusable first so requestFocus can succeed on a field set
		// non-focusable; SHOW_IMPLICIT lets the system decline to show the keyboard.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * 全屏
	 */
	public static void setFullScreen(Activity activity)
	{
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * 是否重复点击：同一控件在间隔内的第二次点击返回true
	 * 
	 * @param id 控件ID
	 * @param time 本次点击时间（毫秒）
	 */
	public static boolean isDoubleClick(int id, long time)
	{
		// Clicks on id 5 at 1000 ms and then 1800 ms give true for the second one (800 < 1000). A
		// third click at 2900 ms gives false, because each click is compared with the previous
		// one, not the first. Every call records the current click.
		boolean doubleClick = id == mLastClickId && time - mLastClickTime < DOUBLE_CLICK_INTERVAL;
		mLastClickId = id;
		mLastClickTime = time;
		return doubleClick;
	}
	
	/**
	 * 由逗号分隔的帐号和姓名还原发送对象
	 * 
	 * @param sns 帐号，如"a,b"
	 * @param names 姓名，与帐号一一对应，如"A,B"
	 */
	public static List<PersonEntity> getPersonBySends(String sns, String names)
	{
		List<PersonEntity> persons = new ArrayList<PersonEntity>();
		// split drops trailing empty strings, so "a,b," gives two people, while an empty sns still
		// gives one person with an empty account. Missing names become empty and extra names are
		// ignored.
		String[] snArray = sns.split(",");
		String[] nameArray = names.split(",");
		for (int i = 0; i < snArray.length; i++)
		{
			PersonEntity person = new PersonEntity();
			person.setSN(snArray[i]);
			person.setRealName(i < nameArray.length ? nameArray[i] : "");
			persons.add(person);
		}
		return persons;
	}
	
	/**
	 * 创建桌面快捷方式，点击后以action启动本应用
	 * 
	 * @param name 快捷方式名称
	 * @param icon 图标，为空时使用应用图标
	 * @param action 启动动作
	 */
	public static void createDeskShortCutByParameter(Activity activity, String name, Bitmap icon, String action)
	{
		Intent launchIntent = new Intent(action);
		launchIntent.setPackage(activity.getPackageName());
		launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed because the shortcut starts the app from the launcher; CLEAR_TOP
		// clears activities above an existing instance of the target.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// From Android O the request goes through ShortcutManager, with the action string as the
		// shortcut id, so calls with the same action share one id. Older versions broadcast the
		// launcher install intent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
			Icon shortcutIcon = icon != null ? Icon.createWithBitmap(icon)
					: Icon.createWithResource(activity, activity.getApplicationInfo().icon);
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, action)
					.setShortLabel(name)
					.setIcon(shortcutIcon)
					.setIntent(launchIntent)
					.build();
			shortcutManager.requestPinShortcut(shortcutInfo, null);
		}
		else
		{
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// duplicate false asks the launcher not to add a second shortcut with the same name.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			if (icon != null)
			{
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			}
			else
			{
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
			}
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			activity.sendBroadcast(shortcut);
		}
	}
}
