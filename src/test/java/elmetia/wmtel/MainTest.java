/*
 * Tests Main's tab host and its handler commands. Each tab's activity window is swapped into one
 * container. Commands posted to main_Handler show and hide the call bar, the tab bar and the popup
 * mark. POST_CALLBACK turns the saved number into a call using the curee_calltype pref, or a
 * picker dialog when that pref is not set in the test. Tab switching between Dial and DialCdr
 * keeps the static isdialcdr flag in step.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

public class MainTest extends AppTestBase {

	@Test
	public void tabsSwapTheirScreensInLinearLayoutMain() {
		loggedIn("pass123");
		WMtel_Activity_Main main = main();
		// Every tab's window is placed in this container as its single child, with Dial first.
		LinearLayout container = (LinearLayout) main.findViewById(R.id.LinearLayout_main);
		assertTrue(tab(main) instanceof WMtel_Activity_Dial);
		assertEquals(tab(main).getWindow().getDecorView(), container.getChildAt(0));
		Object[][] tabs = { { R.id.radio_acct, WMtel_Activity_AcctSel.class }, { R.id.radio_user, WMtel_Activity_User.class },
				{ R.id.radio_more, WMtel_Activity_More.class }, { R.id.radio_dial, WMtel_Activity_Dial.class } };
		// Each radio button loads its activity, and the container never holds more than one view.
		for (Object[] t : tabs) {
			click(main, (Integer) t[0]);
			assertEquals(t[1], tab(main).getClass());
			assertEquals(1, container.getChildCount());
			assertEquals(tab(main).getWindow().getDecorView(), container.getChildAt(0));
		}
	}

	@Test
	public void callBarAndMarkFollowTheirCommands() throws Exception {
		WMtel_Activity_Main main = main();
		View tabbar = main.findViewById(R.id.radioGroup), callbar = main.findViewById(R.id.LinearLayout_main_bottom_dial_call);
		View mark = main.findViewById(R.id.LinearLayout_main_mark);
		// SHOWDIALCALL and HIDEDIALCALL swap the call bar and the tab bar.
		send(WMtel_Activity_Main.main_Handler, "SHOWDIALCALL");
		assertEquals(View.VISIBLE, callbar.getVisibility());
		assertEquals(View.GONE, tabbar.getVisibility());
		send(WMtel_Activity_Main.main_Handler, "HIDEDIALCALL");
		assertEquals(View.GONE, callbar.getVisibility());
		assertEquals(View.VISIBLE, tabbar.getVisibility());
		send(WMtel_Activity_Main.main_Handler, "SHOWPOPMENUMARK");
		assertEquals(View.VISIBLE, mark.getVisibility());
		send(WMtel_Activity_Main.main_Handler, "HIDEPOPMENUMARK");
		assertEquals(View.GONE, mark.getVisibility());
		// The timed variant shows the mark and then hides it by itself, so the test polls until it
		// is gone.
		send(WMtel_Activity_Main.main_Handler, "SHOWPOPMENUMARK_TIMER");
		assertEquals(View.VISIBLE, mark.getVisibility());
		waitFor(() -> mark.getVisibility() == View.GONE);
		// the mark over an open popup menu hides it when tapped
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		click(dial, R.id.Button_popmenu);
		assertEquals(View.VISIBLE, mark.getVisibility());
		click(main, R.id.LinearLayout_main_mark);
		assertEquals(View.GONE, mark.getVisibility());
		assertEquals(View.GONE, dial.findViewById(R.id.LinearLayout_popmenu).getVisibility());
	}

	@Test
	public void dialTabTogglesTheKeypadAndComesBackFromDialCdr() {
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		// Tapping the Dial tab while it is shown toggles the keypad: the first tap hides it, the
		// second shows it.
		click(main, R.id.radio_dial);
		assertEquals(View.GONE, dial.LinearLayout_keyboard.getVisibility());
		click(main, R.id.radio_dial);
		assertEquals(View.VISIBLE, dial.LinearLayout_keyboard.getVisibility());
		// DIALCDR opens the history for dialcdr_phone and sets isdialcdr to 1. The Dial tab then
		// returns to Dial and resets it to 0.
		WMtel_Activity_Dial.dialcdr_phone = "13800138000";
		send(WMtel_Activity_Dial.dial_Handler, "DIALCDR");
		assertTrue(tab(main) instanceof WMtel_Activity_DialCdr);
		assertEquals(1, WMtel_Activity_Main.isdialcdr);
		click(main, R.id.radio_dial);
		assertTrue(tab(main) instanceof WMtel_Activity_Dial);
		assertEquals(0, WMtel_Activity_Main.isdialcdr);
	}

	@Test
	public void postCallbackStartsTheScreenThatTheCallTypeNames() {
		WMtel_Activity_Main main = main();
		prefs().edit().putString("sytem_callphone", "13800138000").commit();
		// callback starts CallBack, and softcall and autosel both start SoftCall. mobile instead
		// hands the saved number to the system as a tel: URI.
		Object[][] types = { { "callback", WMtel_Activity_CallBack.class.getName() }, { "softcall", WMtel_Activity_SoftCall.class.getName() },
				{ "autosel", WMtel_Activity_SoftCall.class.getName() } };
		for (Object[] t : types) {
			prefs().edit().putString("curee_calltype", (String) t[0]).commit();
			send(WMtel_Activity_Main.main_Handler, "POST_CALLBACK");
			assertEquals(t[1], started().getComponent().getClassName());
		}
		prefs().edit().putString("curee_calltype", "mobile").commit();
		send(WMtel_Activity_Main.main_Handler, "POST_CALLBACK");
		assertEquals("tel:13800138000", started().getDataString());
	}

	@Test
	public void thePickerEndsInTheChosenCall() {
		WMtel_Activity_Main main = main();
		prefs().edit().putString("sytem_callphone", "13800138000").commit();
		String[] titles = { main.getString(R.string.dialog_sel_calltype_callback), main.getString(R.string.dialog_sel_calltype_softcall),
				main.getString(R.string.dialog_sel_calltype_mobilecall) };
		String[] expected = { WMtel_Activity_CallBack.class.getName(), WMtel_Activity_SoftCall.class.getName(), null };
		// With no call type set here, POST_CALLBACK starts nothing and shows the picker. Picking
		// an entry closes it and places the call that way, where null means a tel: intent.
		for (int i = 0; i < titles.length; i++) {
			send(WMtel_Activity_Main.main_Handler, "POST_CALLBACK");
			assertNull(started());
			ListView list = (ListView) dialog().findViewById(R.id.listView_callsel);
			clickTitled(list, "calltitle", titles[i]);
			assertTrue(!dialog().isShowing());
			android.content.Intent intent = started();
			if (expected[i] == null) assertEquals("tel:13800138000", intent.getDataString());
			else assertEquals(expected[i], intent.getComponent().getClassName());
		}
	}
}
