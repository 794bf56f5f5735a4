package com.renrarix.xxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a person would, under Robolectric against the running stub server, and prints
 * what the screen it reaches shows. Not part of the test run (see the README):
 * mvn -q test -Dtest=AppStart -Dxxt.host.address=http://127.0.0.1:8090/
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrarix.xxt");
		Activity screen = null;
		// Follows the screens the app opens by itself, as the launcher activity hands on.
		for (int i = 0; i < 3 && intent != null; i++)
		{
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			Intent next = null;
			for (int t = 0; t < 50 && next == null; t++)
			{
				Thread.sleep(40);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				next = shadowOf(screen).getNextStartedActivity();
			}
			intent = next;
		}
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("title: " + screen.getTitle());
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("texts:" + texts);
	}

	private static void collect(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0)
			{
				out.append(" [").append(text).append(']');
			}
			else if (hint != null)
			{
				out.append(" [").append(hint).append(']');
			}
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
