/*
 * Drives the account and user tabs of WMtel_Activity_Main against the local AppServer. The tests
 * cover buying credit with a card number and password, reading the user list and refreshing the
 * balance, changing the password, and binding a phone. Each test makes a fresh account with
 * loggedIn, opens Main, and clicks through the tab screens with the base-class helpers. It then
 * checks both the dialog texts and what the server or the zhtcast preferences hold afterwards.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	private static String item(Activity a, int listId, int pos, String key) {
		// Reads one field from the Map behind a list row, the data the adapter binds, rather than
		// the row's views.
		return (String) ((Map<?, ?>) ((ListView) a.findViewById(listId)).getItemAtPosition(pos)).get(key);
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void rechargeGoesFromPackageToCardFormAndCreditsRegisteredCards() {
		String number = loggedIn(PASS);
		WMtel_Activity_Main main = main();
		click(main, R.id.radio_acct);
		// Item 0 of the account menu opens Acct; item 1 opens the card-type list used by the loop
		// below.
		clickItem((ListView) tab(main).findViewById(R.id.list_acctsel), 0);
		assertTrue(tab(main) instanceof WMtel_Activity_Acct);
		click(tab(main), R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_AcctSel);
		clickItem((ListView) tab(main).findViewById(R.id.list_acctsel), 1);
		String[] types = { "mobile", "unicom", "zhcall" };
		int[] titles = { R.string.acct_info_mobilecard, R.string.acct_info_unicomcard, R.string.acct_info_zhcallcard };
		// Each card type goes through the same steps: an empty card id, an empty password, a card
		// the server doesn't know, then the same card after the server learns it, each answered by
		// its own dialog.
		for (int i = 0; i < types.length; i++) {
			clickTitled((ListView) tab(main).findViewById(R.id.list_acct), "accttitle", main.getString(titles[i]));
			WMtel_Activity_AcctPost post = (WMtel_Activity_AcctPost) tab(main);
			assertEquals("充50元送30元 ", text(post, R.id.Textview_acctpost));
			click(post, R.id.Button_ok);
			assertEquals(main.getString(R.string.acctost_input_cardid), dialogText(R.id.msg_msg));
			set(post, R.id.edit_acctid, "CARD" + i);
			click(post, R.id.Button_ok);
			assertEquals(main.getString(R.string.acctost_input_cardpass), dialogText(R.id.msg_msg));
			set(post, R.id.edit_acctpass, "PASS" + i);
			click(post, R.id.Button_ok);
			assertEquals("充值卡无效", dialogText(R.id.msg_msg));
			// The card is registered only now, so the earlier post fails and pressing OK again
			// with the same fields succeeds.
			server.addCard("CARD" + i, "PASS" + i, types[i], "50");
			click(post, R.id.Button_ok);
			// Each card adds 50, so the balance reads 50.00, 100.00 and 150.00 after the three
			// passes.
			assertEquals("充值成功，当前余额 " + (50 * (i + 1)) + ".00 元", dialogText(R.id.msg_msg));
			// A successful top-up clears both fields for the next card.
			assertEquals("", ((EditText) post.findViewById(R.id.edit_acctid)).getText().toString());
			assertEquals("", ((EditText) post.findViewById(R.id.edit_acctpass)).getText().toString());
			click(post, R.id.Button_title_back);
			assertTrue(tab(main) instanceof WMtel_Activity_AcctSel);
			clickItem((ListView) tab(main).findViewById(R.id.list_acctsel), 1);
		}
		// Posting CARD0 again after it was used gets "errormsg", so a card credits an account only
		// once.
		assertEquals("errormsg", serverStats("action=cardacct&username=" + number + "&userpass=" + PASS_FORM + "&cardid=CARD0&cardpass=PASS0&cardtype=mobile"));
	}

	@Test
	public void accountCentreListsTheAccountAndRefreshesTheBalance() {
		String number = loggedIn(PASS);
		server.addCard("U1", "P1", "zhcall", "12.5");
		// Credits 12.5 straight through the server so the app has a balance to fetch; the list
		// shows it as "12.50".
		serverStats("action=cardacct&username=" + number + "&userpass=" + PASS_FORM + "&cardid=U1&cardpass=P1&cardtype=zhcall");
		WMtel_Activity_Main main = main();
		click(main, R.id.radio_user);
		Activity user = tab(main);
		assertEquals(number, item(user, R.id.list_user, 0, "usermsg"));
		// Row 3 shows the no-phone text until a phone is bound.
		assertEquals(main.getString(R.string.user_info_noauthphone), item(user, R.id.list_user, 3, "usermsg"));
		// Clicking the balance row fetches it again, and row 4 then holds a yyyy-MM-dd date.
		clickTitled((ListView) user.findViewById(R.id.list_user), "usertitle", main.getString(R.string.user_info_money));
		assertEquals("12.50", item(user, R.id.list_user, 2, "usermsg"));
		assertTrue(item(user, R.id.list_user, 4, "usermsg").matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndStoresTheNew() {
		String number = loggedIn("pass123");
		WMtel_Activity_Main main = main();
		click(main, R.id.radio_user);
		clickTitled((ListView) tab(main).findViewById(R.id.list_user), "usertitle", main.getString(R.string.user_info_pass));
		Activity edit = tab(main);
		// The cases run in order: an empty old password, an old password that fails the format
		// check, an empty new password, a wrong old password, and finally a new password with '&'
		// that has to survive form encoding.
		String[][] cases = { { "", "newpass", main.getString(R.string.editpass_info_oldpass) }, { "pa", "newpass", main.getString(R.string.dialog_titie_passformat) },
				{ "pass123", "", main.getString(R.string.editpass_info_newpass) }, { "pass124", "newpass", "原密码不正确" }, { "pass123", "new&pass", "密码修改成功" } };
		for (String[] c : cases) {
			set(edit, R.id.edit_oldpass, c[0]);
			set(edit, R.id.edit_newpass, c[1]);
			click(edit, R.id.Button_ok);
			assertEquals(c[2], dialogText(R.id.msg_msg));
		}
		// The preferences keep the password raw, while the login is posted as new%26pass; its "ok"
		// shows the server stored the '&'.
		assertEquals("new&pass", prefs().getString("userinfo_userpass", ""));
		assertEquals("ok", serverStats("action=login&username=" + number + "&userpass=new%26pass"));
		click(edit, R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_User);
	}

	@Test
	public void bindPhoneChecksTheNumberAndStoresIt() {
		String number = loggedIn(PASS);
		WMtel_Activity_Main main = main();
		click(main, R.id.radio_user);
		clickTitled((ListView) tab(main).findViewById(R.id.list_user), "usertitle", main.getString(R.string.user_info_authphone));
		Activity bind = tab(main);
		// A ten-digit number and an eleven-digit one that the format check rejects both get the
		// phone-format dialog.
		for (String bad : new String[] { "1380013800", "12345678901" }) {
			set(bind, R.id.edit_bindphone, bad);
			click(bind, R.id.Button_ok);
			assertEquals(main.getString(R.string.dialog_titie_phoneformat), dialogText(R.id.msg_msg));
		}
		set(bind, R.id.edit_bindphone, "13800138000");
		click(bind, R.id.Button_ok);
		assertEquals("绑定成功", dialogText(R.id.msg_msg));
		assertEquals("13800138000", prefs().getString("userinfo_bindphone", ""));
		click(bind, R.id.Button_title_back);
		// Back on the user list, row 3 now shows the bound number instead of the no-phone text.
		assertEquals("13800138000", item(tab(main), R.id.list_user, 3, "usermsg"));
		// The getinfo answer shows the server itself holds the binding, not just the preferences.
		assertTrue(HttpRequest.HttpPost("http://api.dialer.example/interface5/d_android_interface.php", "action=getinfo&username=" + number + "&userpass=" + PASS_FORM)
				.contains("<bindphone>13800138000</bindphone>"));
	}
}
