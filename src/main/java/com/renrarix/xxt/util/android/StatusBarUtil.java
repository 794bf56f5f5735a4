/*
 * Static helpers that make the status bar transparent or coloured, switch its icons dark or light,
 * and push the screen's top bar down by the status bar height so content laid out under the bar
 * stays clear. The padding helpers take the layout root as the first child of
 * android.R.id.content, so they must run after setContentView. Version checks guard the calls that
 * need Lollipop or Marshmallow.
 */
package com.renrarix.xxt.util.android;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 
 * （状态栏工具）
 */
public class StatusBarUtil
{
	/**
	 * 沉浸式状态栏：内容延伸到状态栏下，状态栏透明
	 */
	public static void setTranslucentStatus(Activity activity)
	{
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The translucent flag is cleared and the window draws the bar background itself, so
			// setStatusBarColor can make the bar fully transparent. LAYOUT_FULLSCREEN lets content
			// extend under the bar, and LAYOUT_STABLE keeps the insets steady.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(0x00000000);
		}
		else
		{
			// Before Lollipop only the translucent flag is available.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	/**
	 * 设置状态栏颜色
	 */
	public static void setStatusBarColor(Activity activity, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			activity.getWindow().setStatusBarColor(color);
		}
	}
	
	/**
	 * 状态栏文字深色（dark为true）或浅色
	 * 
	 * @return 系统不支持时返回false
	 */
	public static boolean setStatusBarDarkTheme(Activity activity, boolean dark)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return false;
		}
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		// LIGHT_STATUS_BAR gives dark icons for a light bar, so dark sets the bit and light clears
		// only that bit, leaving the other visibility flags as they were.
		if (dark)
		{
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		else
		{
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decorView.setSystemUiVisibility(flags);
		return true;
	}
	
	/**
	 * 根布局是否为系统栏留出空间
	 */
	public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows)
	{
		View rootView = getRootView(activity);
		if (rootView != null)
		{
			rootView.setFitsSystemWindows(fitSystemWindows);
		}
	}
	
	/**
	 * 状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Activity activity)
	{
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform dimen is looked up by name, and 0 is returned when it is not found.
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
	
	/**
	 * 顶部标题栏（根布局的第一个子控件）下移状态栏高度
	 */
	public static void setTopViewPandding(Activity activity)
	{
		View rootView = getRootView(activity);
		// Does nothing when the root is not a ViewGroup or has no children.
		if (rootView instanceof ViewGroup && ((ViewGroup) rootView).getChildCount() > 0)
		{
			addTopPadding(activity, ((ViewGroup) rootView).getChildAt(0));
		}
	}
	
	/**
	 * 根布局为RelativeLayout时，顶部标题栏为靠顶对齐的子控件
	 */
	public static void setTopViewPanddingRelativeLayout(Activity activity)
	{
		View rootView = getRootView(activity);
		if (!(rootView instanceof RelativeLayout))
		{
			setTopViewPandding(activity);
			return;
		}
		RelativeLayout layout = (RelativeLayout) rootView;
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
			// A set rule has a non-zero entry, so the first child aligned to the parent top gets
			// the padding; if there is none, the first child gets it.
			if (params.getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0)
			{
				addTopPadding(activity, child);
				return;
			}
		}
		setTopViewPandding(activity);
	}
	
	private static void addTopPadding(Activity activity, View view)
	{
		int statusBarHeight = getStatusBarHeight(activity);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A fixed height grows by the status bar height so the added padding does not squeeze the
		// content. wrap_content and match_parent are negative constants and are left alone. Each
		// call adds the height again.
		if (params != null && params.height > 0)
		{
			params.height += statusBarHeight;
			view.setLayoutParams(params);
		}
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
				view.getPaddingRight(), view.getPaddingBottom());
	}
	
	private static View getRootView(Activity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Before setContentView the content frame has no child, and this returns null.
		return content.getChildAt(0);
	}
}
