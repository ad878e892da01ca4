/*
 * Tests the login screen from launch to exit. The splash gives way either to the form or, with a
 * saved password, straight to Main. A submitted form is checked locally and then against the test
 * server, and on success the account is stored in prefs. The last test confirms an exit dialog on
 * Main's back key and catches the resulting System.exit with a security manager.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ActivityThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	/**
	 * Starts the login screen and waits until either the form appears or, with a saved account,
	 * another activity has been started. The splash ends on both paths.
	 */
	private WMtel_Activity_Login login() throws Exception {
		WMtel_Activity_Login login = Robolectric.buildActivity(WMtel_Activity_Login.class).setup().get();
		waitFor(() -> login.LinearLayout_login.getVisibility() == View.VISIBLE
				|| org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	private void submit(WMtel_Activity_Login login, String number, String pass) {
		((EditText) login.findViewById(R.id.login_edit_account)).setText(number);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pass);
		click(login, R.id.Button_login);
	}

	@Test
	public void launcherShowsSplashThenLoginForm() throws Exception {
		WMtel_Activity_Login login = Robolectric.buildActivity(WMtel_Activity_Login.class).setup().get();
		// On launch only the splash shows. Its timer later swaps in the form, and with no saved
		// account nothing is started.
		assertEquals(View.VISIBLE, login.relativeLayout_infoload.getVisibility());
		assertEquals(View.GONE, login.LinearLayout_login.getVisibility());
		waitFor(() -> login.LinearLayout_login.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, login.relativeLayout_infoload.getVisibility());
		assertNull(started());
	}

	@Test
	public void savedPasswordLogsStraightInUnlessLoginIsManual() throws Exception {
		// Saving a logged-in account makes the launch go straight to Main.
		loggedIn("pass123");
		login();
		assertEquals(WMtel_Activity_Main.class.getName(), started().getComponent().getClassName());
		// and only once: the splash timer does not start it again
		Thread.sleep(1200);
		idle();
		assertNull(started());
		// mconlogin keeps the form up even with a saved password, with the saved account
		// prefilled.
		prefs().edit().putString("curee_login", "mconlogin").commit();
		WMtel_Activity_Login login = login();
		assertNull(started());
		assertEquals(View.VISIBLE, login.LinearLayout_login.getVisibility());
		assertEquals(prefs().getString("userinfo_username", ""), ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
	}

	@Test
	public void loginSavesTheAccountAndOpensMain() throws Exception {
		String number = loggedIn(PASS);
		// Clearing prefs removes the saved login so the form waits for input, while the account
		// still exists on the server.
		prefs().edit().clear().commit();
		wifiOnly();
		WMtel_Activity_Login login = login();
		keepsWindowType(login);
		submit(login, number, PASS);
		assertEquals(WMtel_Activity_Main.class.getName(), started().getComponent().getClassName());
		// A successful login stores the number, the password, a balance of 0.00, the number again
		// as SIP id, and an expiry date.
		assertEquals(number, prefs().getString("userinfo_username", ""));
		assertEquals(PASS, prefs().getString("userinfo_userpass", ""));
		assertEquals("0.00", prefs().getString("userinfo_balance", ""));
		assertEquals(number, prefs().getString("userinfo_sipid", ""));
		assertTrue(prefs().getString("userinfo_expired", "").matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	@Test
	public void badInputAndServerErrorsAreShown() throws Exception {
		String number = loggedIn("pass123");
		prefs().edit().clear().commit();
		WMtel_Activity_Login login = login();
		// Cases run in order on one screen: an empty and an 11-digit number both refused, an empty
		// and a two-character password, then a wrong password whose message comes from the server.
		String[][] cases = { { "", "pass123", login.getString(R.string.dialog_titie_phoneformat) },
				{ "12345678901", "pass123", login.getString(R.string.dialog_titie_phoneformat) },
				{ number, "", login.getString(R.string.dialog_titie_inputpass) },
				{ number, "ab", login.getString(R.string.dialog_titie_passformat) },
				{ number, "wrongpass", "帐号或密码错误" } };
		for (String[] c : cases) {
			submit(login, c[0], c[1]);
			assertEquals(c[2], dialogText(R.id.msg_msg));
			assertEquals("温馨提示", dialogText(R.id.msg_title));
		}
		// For a path the server lacks, HttpPost returns the status code as text.
		assertEquals("404", HttpRequest.HttpPost("http://voip-api.example/interface5/none.php", "action=login"));
		// The socket is closed when the try block ends, so nothing listens on that port and the
		// next login post fails with the post-error message.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		submit(login, number, "pass123");
		assertEquals(login.getString(R.string.dialog_titie_posterror), dialogText(R.id.msg_msg));
		assertNull(started());
	}

	/** The back key as the phone delivers it to Main's window (in touch mode nothing in the tab has focus); it asks before exiting. */
	private static void back(WMtel_Activity_Main main) {
		// Down followed by up makes one full back press.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		idle();
		assertTrue(dialog().isShowing());
		assertEquals(main.getString(R.string.dialog_titie_exitinfo), dialogText(R.id.msg_msg));
		assertTrue(!main.isFinishing());
	}

	@Test
	public void exitDialogEndsTheAppThroughLogin() throws Exception {
		WMtel_Activity_Login login = login();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		WMtel_Activity_Main main = main();
		back(main);
		dialog().findViewById(R.id.Button_no).performClick();
		assertTrue(!dialog().isShowing());
		back(main);
		SecurityManager previous = System.getSecurityManager();
		// Turns System.exit into an exception so the test can read the exit status without ending
		// the JVM. checkPermission is emptied so installing this manager, and every other check,
		// still passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog().findViewById(R.id.Button_yes).performClick();
			idle();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// Exiting records islogininfo as yes and finishes the login screen as well.
		assertEquals("yes", prefs().getString("islogininfo", ""));
		assertTrue(login.isFinishing());
	}
}
