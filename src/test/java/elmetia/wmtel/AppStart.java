/*
 * Launches whatever activity the package manager names as the launcher, pumps the main looper
 * until the login form shows, and prints the text of every visible view in the window, depth
 * first.
 */
package elmetia.wmtel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app's launcher activity in the host (Robolectric) with the stand-ins in
 * place, runs the main looper until the login form shows, and prints what is on screen.
 * Not part of the test run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("elmetia.wmtel");
		// Taking the class from the launch intent ties this run to the manifest's launcher entry
		// rather than to one class.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View form = activity.findViewById(R.id.LinearLayout_login);
		// Allows up to 200 rounds of 20 ms, about 4 s. If the form never shows, the loop simply
		// ends and prints what is there; nothing asserts.
		for (int i = 0; i < 200 && form.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Up: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view hides its whole subtree, so returning here skips its children too.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints its hint in brackets, or "[null]" when it has no hint.
			String s = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
			System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
