/*
 * Robolectric shadow that replaces the static SDK sandbox check with one that always answers
 * false, so starting an activity never reaches the unsupported package-manager call.
 */
package elmetia.wmtel;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: Robolectric 4.18.1 at SDK 35 fails LocalActivityManager.startActivity (every tab switch)
 * in this check, which ends in an IPackageManager call it does not support. No intent of the app
 * is an SDK sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Both arguments are ignored, so every intent counts as an ordinary one.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
