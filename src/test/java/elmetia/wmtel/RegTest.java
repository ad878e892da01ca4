package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegTest extends AppTestBase {

	/**
	 * Sets all four fields on every call, so each attempt overwrites what the one before left,
	 * including an empty code field.
	 */
	private static void fill(WMtel_Activity_Reg reg, String number, String pass, String repeat, String code) {
		((EditText) reg.findViewById(R.id.reg_edit_account)).setText(number);
		((EditText) reg.findViewById(R.id.reg_edit_pwd)).setText(pass);
		((EditText) reg.findViewById(R.id.reg_edit_pwdrepat)).setText(repeat);
		((EditText) reg.findViewById(R.id.reg_edit_authcode)).setText(code);
	}

	@Test
	public void registersWithTheCodeSentBySmsThenLogsIn() {
		wifiOnly();
		WMtel_Activity_Reg reg = Robolectric.buildActivity(WMtel_Activity_Reg.class).setup().get();
		String number = newNumber();
		// The code field is left empty because no code has been sent yet.
		fill(reg, number, "pass123", "pass123", "");
		click(reg, R.id.Button_authcode);
		assertEquals("验证码已发送，请查收短信", dialogText(R.id.msg_msg));
		String code = smsCode(number);
		assertNotNull(code);
		// Picks a code that surely differs from the one sent: 1111 when the sent code is 0000,
		// otherwise 0000.
		fill(reg, number, "pass123", "pass123", code.equals("0000") ? "1111" : "0000");
		click(reg, R.id.Button_postreg);
		assertEquals("验证码不正确", dialogText(R.id.msg_msg));
		// The successful attempt uses PASS, the same password the login replay below sends.
		fill(reg, number, PASS, PASS, code);
		click(reg, R.id.Button_postreg);
		assertEquals("注册成功", dialogText(R.id.msg_msg));
		assertEquals(number, prefs().getString("userinfo_username", ""));
		dialog().findViewById(R.id.Button_closeok).performClick();
		assertEquals(WMtel_Activity_Login.class.getName(), started().getComponent().getClassName());
		// Replays a login against the server with the form value PASS_FORM; the answer ok shows
		// the account exists under that password.
		assertEquals("ok", serverStats("action=login&username=" + number + "&userpass=" + PASS_FORM + "&version=2.5"));
	}

	@Test
	public void badRepeatCodeLengthAndTakenNumberAreRefused() {
		// Registers an account first, so its number can hit the already-registered branch at the
		// end.
		String taken = loggedIn("pass123");
		WMtel_Activity_Reg reg = Robolectric.buildActivity(WMtel_Activity_Reg.class).setup().get();
		String number = newNumber();
		// Each row holds number, password, repeat, code and expected message, and breaks one rule:
		// a repeat that differs, an empty repeat, a three-digit code, then a four-digit number.
		String[][] cases = { { number, "pass123", "pass124", "1234", reg.getString(R.string.dialog_titie_passtwice) },
				{ number, "pass123", "", "1234", reg.getString(R.string.dialog_titie_inputpasse) },
				{ number, "pass123", "pass123", "123", reg.getString(R.string.dialog_titie_authocode) },
				{ "2345", "pass123", "pass123", "1234", reg.getString(R.string.dialog_titie_phoneformat) } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3]);
			click(reg, R.id.Button_postreg);
			assertEquals(c[4], dialogText(R.id.msg_msg));
		}
		// Asking a code for a taken number must be refused before any code is made.
		fill(reg, taken, "pass123", "pass123", "");
		click(reg, R.id.Button_authcode);
		assertEquals("该号码已注册", dialogText(R.id.msg_msg));
	}

	@Test
	public void getPasswordSendsItBySms() {
		// secret9 is the password the SMS must repeat at the end.
		String number = loggedIn("secret9");
		WMtel_Activity_GetPwd getpwd = Robolectric.buildActivity(WMtel_Activity_GetPwd.class).setup().get();
		EditText account = (EditText) getpwd.findViewById(R.id.getpwd_edit_account);
		account.setText("1234");
		click(getpwd, R.id.Button_postreg);
		assertEquals(getpwd.getString(R.string.dialog_titie_phoneformat), dialogText(R.id.msg_msg));
		account.setText(newNumber());
		click(getpwd, R.id.Button_postreg);
		assertEquals("该号码未注册", dialogText(R.id.msg_msg));
		account.setText(number);
		click(getpwd, R.id.Button_postreg);
		assertEquals("密码已发送到您的手机", dialogText(R.id.msg_msg));
		// After the password is sent, the account field is cleared.
		assertEquals("", account.getText().toString());
		assertTrue(sms.toString(java.nio.charset.StandardCharsets.UTF_8).contains("SMS to " + number + ": 您的密码是 secret9"));
	}

	@Test
	public void withoutNetworkGetPasswordAlerts() {
		// Without a network the screen must show the no-network string resource instead of a
		// server reply.
		noNetwork();
		WMtel_Activity_GetPwd getpwd = Robolectric.buildActivity(WMtel_Activity_GetPwd.class).setup().get();
		((EditText) getpwd.findViewById(R.id.getpwd_edit_account)).setText("13800138000");
		click(getpwd, R.id.Button_postreg);
		assertEquals(getpwd.getString(R.string.dialog_titie_nonetwork), dialogText(R.id.msg_msg));
		dialog().findViewById(R.id.Button_closeok).performClick();
	}
}
