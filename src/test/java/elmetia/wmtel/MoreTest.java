/*
 * Tests the More tab's menu and the screens and dialogs it leads to. The tests cover web pages,
 * settings dialogs that write prefs, an account switch checked by the server, the boot receiver
 * and the SMS recommendation screen. Most tests go through the more() helper, which reaches an
 * item by its title and returns the tab shown afterwards. The SMS test reuses DialTest's contact
 * helper to fill the provider before Main starts.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

public class MoreTest extends AppTestBase {

	/**
	 * Opens the More tab, taps the item with the given title, and returns the tab shown
	 * afterwards. That tab is a new screen, or More itself when the item only opens a dialog.
	 */
	private static Activity more(WMtel_Activity_Main main, int text) {
		click(main, R.id.radio_more);
		Activity more = tab(main);
		clickTitled((ListView) more.findViewById(R.id.list_more), "text", main.getString(text));
		return tab(main);
	}

	/**
	 * The URL that the WebView with this id was last asked to load, as Robolectric's shadow
	 * records it.
	 */
	private static String loadedUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void everyItemOpensItsScreenOrDialog() {
		String number = loggedIn(PASS);
		WMtel_Activity_Main main = main();
		// The announcement and about items load fixed pages, and the back button returns to More.
		assertEquals("http://sj.phonecall-service.example/interface5/announ.php", loadedUrl(more(main, R.string.more_info_gonggao), R.id.webView_announ));
		click(tab(main), R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_More);
		assertEquals("http://api.dialer.example/interface5/about.php", loadedUrl(more(main, R.string.more_info_about), R.id.webView_about));
		// The call-record page carries the logged-in number and PASS_FORM in its query.
		assertEquals("http://app.example/interface5/d_android_interface.php?username=" + number + "&passwd=" + PASS_FORM,
				loadedUrl(more(main, R.string.more_info_callcdr), R.id.webView_servicecdr));
		// Each pair is an item that stays on More and a view its dialog must contain. The text
		// colour check reads that view.
		int[][] dialogs = { { R.string.more_info_acctset, R.id.new_acct }, { R.string.more_info_calltype, R.id.radioButton_calltype_softcall },
				{ R.string.more_info_prifix, R.id.add_prefix }, { R.string.more_info_bootset, R.id.radioButton_bootset_autoboot } };
		for (int[] d : dialogs) {
			assertTrue(more(main, d[0]) instanceof WMtel_Activity_More);
			assertTrue(dialog().isShowing());
			assertTrue(dialog().findViewById(d[1]) != null);
			// dark text on the dialogs' white
			assertTrue(Color.luminance(((TextView) dialog().findViewById(d[1])).getCurrentTextColor()) < 0.2f);
		}
		// The update check reports that the app is already current.
		more(main, R.string.more_info_checkupdate);
		assertEquals("当前已是最新版本", dialogText(R.id.msg_msg));
		assertTrue(Color.luminance(((TextView) dialog().findViewById(R.id.msg_msg)).getCurrentTextColor()) < 0.2f);
		Activity more = tab(main);
		ListView list = (ListView) more.findViewById(R.id.list_more);
		// Position 5 in the list opens the SMS screen.
		clickItem(list, 5);
		assertTrue(tab(main) instanceof WMtel_Activity_Sms);
	}

	@Test
	public void prefixAccountSwitchAndBootDialogsSaveTheirSettings() {
		// Two server accounts, with prefs starting on the first so the switch has another account
		// to go to.
		String number = loggedIn("pass123"), other = loggedIn(PASS);
		prefs().edit().putString("userinfo_username", number).putString("userinfo_userpass", "pass123").commit();
		WMtel_Activity_Main main = main();
		Activity more = more(main, R.string.more_info_prifix);
		((EditText) dialog().findViewById(R.id.add_prefix)).setText("17951");
		dialog().findViewById(R.id.Button_yes).performClick();
		assertEquals("17951", prefs().getString("add_prefix", ""));
		// The edit dialog shows the current account. A wrong password leaves it unchanged and
		// shows the server's error.
		Dialog_EditAcct.alertdialog(more);
		assertEquals(number, dialogText(R.id.curr_username));
		android.app.Dialog edit = dialog();
		((EditText) edit.findViewById(R.id.new_acct)).setText(other);
		((EditText) edit.findViewById(R.id.new_pass)).setText("wrong99");
		edit.findViewById(R.id.Button_yes).performClick();
		idle();
		assertEquals("帐号或密码错误", dialogText(R.id.msg_msg));
		// The right password switches userinfo_username to the other account.
		Dialog_EditAcct.alertdialog(more);
		((EditText) dialog().findViewById(R.id.new_acct)).setText(other);
		((EditText) dialog().findViewById(R.id.new_pass)).setText(PASS);
		dialog().findViewById(R.id.Button_yes).performClick();
		idle();
		assertEquals(more.getString(R.string.dialog_editacct_ok), dialogText(R.id.msg_msg));
		assertEquals(other, prefs().getString("userinfo_username", ""));
		// autoboot is the checked default. The boot and login choices are separate and are saved
		// under curee_boot and curee_login.
		Dialog_BootMsg.alertdialog(more);
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButton_bootset_autoboot)).isChecked());
		dialog().findViewById(R.id.radioButton_bootset_mconboot).performClick();
		dialog().findViewById(R.id.radioButton_bootset_mconlogin).performClick();
		dialog().findViewById(R.id.Button_yes).performClick();
		assertEquals("mconboot", prefs().getString("curee_boot", ""));
		assertEquals("mconlogin", prefs().getString("curee_login", ""));
	}

	@Test
	public void bootStartsAutoToBakOnlyUnderAutoboot() {
		// By default, boot completion starts AutoToBak with FLAG_ACTIVITY_NEW_TASK, which a start
		// from outside an activity needs. After mconboot is chosen, nothing starts.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		RuntimeEnvironment.getApplication().sendBroadcast(boot);
		idle();
		Intent started = started();
		assertEquals(AutoToBak.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		prefs().edit().putString("curee_boot", "mconboot").commit();
		RuntimeEnvironment.getApplication().sendBroadcast(boot);
		idle();
		assertNull(started());
	}

	@Test
	public void passSecGoesBackToTheAccountCentreAndInfoLoadOpens() {
		WMtel_Activity_Main main = main();
		android.widget.LinearLayout container = (android.widget.LinearLayout) main.findViewById(R.id.LinearLayout_main);
		// PassSec is loaded by hand into Main's container, as a tab would be, so that its back
		// button can be checked.
		container.removeAllViews();
		container.addView(main.getLocalActivityManager().startActivity("locallist", new Intent(main, WMtel_Activity_PassSec.class)).getDecorView());
		click(tab(main), R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_User);
		// InfoLoad must build and put exactly one view in its content area.
		Activity infoload = Robolectric.buildActivity(WMtel_Activity_InfoLoad.class).setup().get();
		assertEquals(1, ((android.view.ViewGroup) infoload.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void recommendBySmsListsCitiesFindsTicksAndSends() {
		// Four contacts go in, but the five-digit number is left out of the list, leaving three
		// rows.
		DialTest.contact("王五", "13800138000");
		DialTest.contact("赵六", "+862012345678");
		DialTest.contact("孙七", "7654321");
		DialTest.contact("短号", "12345");
		WMtel_Activity_Main main = main();
		click(main, R.id.radio_more);
		clickTitled((ListView) tab(main).findViewById(R.id.list_more), "text", "推荐亲友");
		WMtel_Activity_Sms sms = (WMtel_Activity_Sms) tab(main);
		ListView list = (ListView) sms.findViewById(R.id.listview_cantact);
		assertEquals(3, list.getCount());
		java.util.Map<String, String> cities = new java.util.HashMap<String, String>();
		// The city depends on the number: a city is expected for the mobile and +86 numbers and a
		// blank for the seven-digit one.
		for (int pos = 0; pos < list.getCount(); pos++) cities.put(rowText(list, pos, R.id.contactname), rowText(list, pos, R.id.contactcity));
		assertEquals("北京", cities.get("王五"));
		assertEquals("广州", cities.get("赵六"));
		assertEquals("", cities.get("孙七"));
		// Rows are found by their index in listphone.
		int wang = WMtel_Activity_Sms.listphone.indexOf("13800138000");
		int zhao = WMtel_Activity_Sms.listphone.indexOf("+862012345678");
		EditText recipients = (EditText) sms.findViewById(R.id.Edittext_sendphone);
		// A click toggles a row among the recipients: the first contact goes in, the second goes
		// in, then the first comes out, leaving only the second.
		for (int pos : new int[] { wang, zhao, wang }) {
			View view = list.getAdapter().getView(pos, null, list);
			list.performItemClick(view, pos, pos);
			idle();
		}
		assertEquals("+862012345678", recipients.getText().toString());
		EditText search = (EditText) sms.findViewById(R.id.Edittext_search);
		// Searching by a name character filters the list to one row, and ticking it appends that
		// number after a comma.
		search.setText("王");
		idle();
		assertEquals(1, list.getCount());
		assertEquals("北京", rowText(list, 0, R.id.contactcity));
		clickItem(list, 0);
		assertEquals("+862012345678,13800138000", recipients.getText().toString());
		search.setText("");
		idle();
		// On the full list again, the seven-digit contact is ticked and then unticked, adding and
		// then removing its number at the end.
		int sun = 0;
		while (!rowText(list, sun, R.id.contactname).equals("孙七")) sun++;
		clickItem(list, sun);
		assertEquals("+862012345678,13800138000,7654321", recipients.getText().toString());
		clickItem(list, sun);
		assertEquals("+862012345678,13800138000", recipients.getText().toString());
		// Sending is refused with no recipients, and again with a message of only spaces.
		recipients.setText("");
		click(sms, R.id.Button_send);
		assertEquals("请输入接收短信号码!", dialogText(R.id.msg_msg));
		recipients.setText("13800138000,13900139000");
		((EditText) sms.findViewById(R.id.edit_msg)).setText(" ");
		click(sms, R.id.Button_send);
		assertEquals("请输入发送短信内容!", dialogText(R.id.msg_msg));
		// empty parts are skipped, and a part longer than one SMS goes out divided
		String longer = "再见".repeat(50);
		((EditText) sms.findViewById(R.id.edit_msg)).setText("_你好__" + longer);
		click(sms, R.id.Button_send);
		assertEquals("信息发送完成!", dialogText(R.id.msg_msg));
		ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900139000", last.getDestinationAddress());
		assertEquals(2, last.getParts().size());
		assertEquals(longer, String.join("", last.getParts()));
		// Back returns to the More tab.
		click(sms, R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_More);
	}
}
