package com.renrarix.xxt;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fills a gap of the host, not of the app: on SDK 35, starting an activity inside another
 * (LocalActivityManager, as HomeActivity hosts its tabs) asks whether the intent is an SDK-sandbox
 * activity, and Robolectric's package manager cannot answer that. An app activity never is one.
 * Declared for every test and the app's start in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority
{
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
	{
		return false;
	}
}
