/*
 * Tests the dial tab against Robolectric's in-memory call log and contacts provider, which the two
 * static helpers fill before Main is started so that the list the tab loads already holds them.
 * Each test builds Main, takes its current Dial tab, and drives it through keypad clicks, long
 * presses and handler messages. It then checks the typed number, the visibility of bars and masks,
 * the shown list rows and the values saved in prefs. The last test calls the pinyin matcher
 * directly and reads the static query fragment it builds.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DialTest extends AppTestBase {

	/**
	 * Counts calls logged so far across every test in the run. call() increments it so each new
	 * entry is 100 ms later than the one before, and the newest is listed first.
	 */
	static int calls;

	/** A call in the call log, later than the one before. */
	static void call(String number, int type, int duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		// Dates start 5 seconds in the past and step by 100 ms. The first call ever logged gets
		// now−5000 and the third now−4800, so inside one test a later insert is always newer.
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - 5000 + 100 * calls++);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.TYPE, type);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/**
	 * Inserts one phone row through the contacts phone-data URI. sort_key is set to the name
	 * itself, and sort_key is the column the letter search built by numconpinyin matches against.
	 */
	static void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("sort_key", name);
		v.put("data1", number);
		v.put("data2", 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), v);
	}

	/**
	 * Presses the keypad button for each character. Digits pick from ids by value, '*' maps to
	 * Button_key11 and '#' to Button_key10, so only 0–9, '*' and '#' are valid input.
	 */
	private static void keys(WMtel_Activity_Dial dial, String digits) {
		int[] ids = { R.id.Button_key0, R.id.Button_key1, R.id.Button_key2, R.id.Button_key3, R.id.Button_key4, R.id.Button_key5,
				R.id.Button_key6, R.id.Button_key7, R.id.Button_key8, R.id.Button_key9 };
		for (char c : digits.toCharArray()) click(dial, c == '*' ? R.id.Button_key11 : c == '#' ? R.id.Button_key10 : ids[c - '0']);
	}

	@Test
	public void keysTypeDeleteClearAndShrinkTheNumber() {
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		EditText number = (EditText) dial.findViewById(R.id.Edittext_callphone);
		View callbar = main.findViewById(R.id.LinearLayout_main_bottom_dial_call);
		// Twelve characters press every key once. Any typed number shows the call bar and hides
		// the balance panel.
		keys(dial, "0123456789*#");
		assertEquals("0123456789*#", number.getText().toString());
		assertEquals(View.VISIBLE, callbar.getVisibility());
		assertEquals(View.GONE, dial.findViewById(R.id.RelativeLayout_getmoney).getVisibility());
		float size12 = number.getTextSize();
		// Going from 12 to 17 characters must shrink the text size so the number still fits.
		keys(dial, "12345");
		assertTrue(number.getTextSize() < size12);
		// Back deletes only the last character: 17 characters become 16, dropping the final 5.
		click(main, R.id.Button_dialback);
		assertEquals("0123456789*#1234", number.getText().toString());
		// A long press clears everything, which hides the call bar again and brings the balance
		// panel back.
		main.findViewById(R.id.Button_dialback).performLongClick();
		idle();
		assertEquals("", number.getText().toString());
		assertEquals(View.GONE, callbar.getVisibility());
		assertEquals(View.VISIBLE, dial.findViewById(R.id.RelativeLayout_getmoney).getVisibility());
	}

	@Test
	public void startcallRefusesEmptyAndOverlongNumbersAndPostsTheRest() {
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		// With callback as the call type, a number that passes the checks starts the CallBack
		// screen.
		prefs().edit().putString("curee_calltype", "callback").commit();
		// DIALCALL with nothing typed shows the enter-a-number prompt instead of calling.
		send(WMtel_Activity_Dial.dial_Handler, "DIALCALL");
		assertEquals(dial.getString(R.string.dial_callphone), dialogText(R.id.msg_msg));
		// 17 digits are refused with the format message. After one back press the 16-digit number
		// is accepted, saved to sytem_callphone and called.
		keys(dial, "12345678901234567");
		click(main, R.id.Button_dialcall);
		assertEquals(dial.getString(R.string.dial_callphoneformat), dialogText(R.id.msg_msg));
		click(main, R.id.Button_dialback);
		click(main, R.id.Button_dialcall);
		assertEquals("1234567890123456", prefs().getString("sytem_callphone", ""));
		assertEquals(WMtel_Activity_CallBack.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void callRecordsAndThePopupFilter() {
		// Three calls, oldest first: incoming 65 s, outgoing 3700 s, then missed. The list shows
		// them newest first, so row 0 is the missed call.
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 65);
		call("13900139000", CallLog.Calls.OUTGOING_TYPE, 3700);
		call("13700137000", CallLog.Calls.MISSED_TYPE, 0);
		// A phone-sized screen gives the views real widths and heights, which the size checks on
		// the filter button and the mark rely on.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		ListView list = dial.listView_calllist;
		assertEquals(3, list.getCount());
		assertEquals("13700137000", rowText(list, 0, R.id.recordphone));
		assertEquals("未接电话", rowText(list, 0, R.id.recordstats));
		assertEquals(Color.parseColor("#fe0000"), ((TextView) row(list, 0).findViewById(R.id.recordstats)).getCurrentTextColor());
		// 3700 s = 3600 + 60 + 40, shown after the outgoing label as 1 hour, 1 minute, 40 seconds.
		assertEquals(dial.getString(R.string.dial_cdr_callout) + "1时1分40秒", rowText(list, 1, R.id.recordstats));
		assertEquals(Color.parseColor("#555555"), ((TextView) row(list, 2).findViewById(R.id.recordstats)).getCurrentTextColor());
		// Row 2 is the oldest call, logged seconds ago, so its date begins with the day label.
		assertTrue(rowText(list, 2, R.id.recorddate).startsWith(dial.getString(R.string.dial_cdrtime_day)));
		// Filters run answered, dialled, missed, then all. Each single-type filter leaves one row,
		// and all brings back three with the missed call on top.
		int[] filters = { R.string.dial_menu_answer, R.string.dial_menu_call, R.string.dial_menu_noanswer, R.string.dial_menu_all };
		String[] first = { "13800138000", "13900139000", "13700137000", "13700137000" };
		for (int i = 0; i < filters.length; i++) {
			click(dial, R.id.Button_popmenu);
			assertEquals(View.VISIBLE, dial.findViewById(R.id.LinearLayout_popmenu).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout_main_mark).getVisibility());
			// at a phone's size the filter button has its width, and Dial's mark covers the call list
			assertTrue(dial.findViewById(R.id.Button_popmenu).getWidth() > 0);
			View mark = dial.findViewById(R.id.LinearLayout_dial_mark);
			assertTrue(mark.getHeight() > 0 && mark.getHeight() == list.getHeight() && mark.getTop() == list.getTop());
			// Choosing a filter closes the popup and hides Main's mark again.
			clickTitled(dial.listView_popmenu, "popmenutypestr", dial.getString(filters[i]));
			assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_main_mark).getVisibility());
			assertEquals(i == 3 ? 3 : 1, list.getCount());
			assertEquals(first[i], rowText(list, 0, R.id.recordphone));
		}
	}

	@Test
	public void recordRowCallsAndOpensItsHistory() {
		// 13800138000 has two calls and the latest one, so it is row 0 and its history will hold
		// two records.
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 5);
		call("13900139000", CallLog.Calls.OUTGOING_TYPE, 5);
		call("13800138000", CallLog.Calls.OUTGOING_TYPE, 5);
		prefs().edit().putString("curee_calltype", "softcall").commit();
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		// The row's call button saves the number and, with softcall as the type, starts SoftCall.
		row(dial.listView_calllist, 0).findViewById(R.id.Button_listview_bak).performClick();
		idle();
		assertEquals("13800138000", prefs().getString("sytem_callphone", ""));
		assertEquals(WMtel_Activity_SoftCall.class.getName(), started().getComponent().getClassName());
		// The right-hand button opens the DialCdr tab for that number. Its back button returns to
		// Dial and resets isdialcdr.
		row(dial.listView_calllist, 0).findViewById(R.id.Button_dialright).performClick();
		idle();
		WMtel_Activity_DialCdr cdr = (WMtel_Activity_DialCdr) tab(main);
		ListView records = (ListView) cdr.findViewById(R.id.listView_callrecord);
		assertEquals(2, records.getCount());
		assertEquals("13800138000", rowText(records, 1, R.id.hidecallphone));
		click(cdr, R.id.Button_title_back);
		assertTrue(tab(main) instanceof WMtel_Activity_Dial);
		assertEquals(0, WMtel_Activity_Main.isdialcdr);
		// CONTACTCALL calls whatever number addr_phone holds, through the same save-and-start
		// path.
		WMtel_Activity_Dial.addr_phone = "13900139000";
		send(WMtel_Activity_Dial.dial_Handler, "CONTACTCALL");
		assertEquals("13900139000", prefs().getString("sytem_callphone", ""));
		assertEquals(WMtel_Activity_SoftCall.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void typedDigitsListMatchingContactsAndAnEmptyNumberTheRecords() throws Exception {
		// Only the first number contains 1234, starting at index 3. So typing it leaves one match,
		// with a coloured span from index 3.
		contact("张三", "13812345678");
		contact("李四", "13998765432");
		call("13700137000", CallLog.Calls.MISSED_TYPE, 0);
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		keys(dial, "1234");
		// The contact search replaces the adapter, so the test waits until SpecialAdapter is in
		// place before reading rows.
		waitFor(() -> dial.listView_calllist.getAdapter() instanceof SpecialAdapter);
		ListView list = dial.listView_calllist;
		assertEquals(1, list.getCount());
		assertEquals("张三", rowText(list, 0, R.id.contactname));
		CharSequence number = ((TextView) row(list, 0).findViewById(R.id.contactphone)).getText();
		assertEquals("13812345678", number.toString());
		ForegroundColorSpan[] spans = ((Spanned) number).getSpans(0, number.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, ((Spanned) number).getSpanStart(spans[0]));
		assertEquals(Color.parseColor("#e5670b"), spans[0].getForegroundColor());
		// Clearing the number swaps the list back to the call records adapter.
		main.findViewById(R.id.Button_dialback).performLongClick();
		idle();
		assertTrue(list.getAdapter() instanceof CallRecordAdapter);
		assertEquals("13700137000", rowText(list, 0, R.id.recordphone));
	}

	@Test
	public void balanceRefreshShowsTheServersBalance() {
		// Creates an account and tops it up by 30 through the server's cardacct action, so the
		// balance the refresh fetches is 30.
		String number = loggedIn(PASS);
		server.addCard("C1", "P1", "mobile", "30");
		assertEquals("ok", serverStats("action=cardacct&username=" + number + "&userpass=" + PASS_FORM + "&cardid=C1&cardpass=P1&cardtype=mobile"));
		WMtel_Activity_Main main = main();
		WMtel_Activity_Dial dial = (WMtel_Activity_Dial) tab(main);
		// Tapping the balance panel fetches it, shows it with two decimals, hides the icon and
		// stores it in prefs.
		click(dial, R.id.RelativeLayout_getmoney);
		assertEquals("30.00", text(dial, R.id.dial_money_value));
		assertEquals(View.GONE, dial.findViewById(R.id.ico_dial_money).getVisibility());
		assertEquals("30.00", prefs().getString("userinfo_balance", ""));
	}

	@Test
	public void numconpinyinAddsAClauseForEachLetterCombination() {
		// find_sortkey is static and numconpinyin appends to it, so it is reset first to allow an
		// exact comparison.
		WMtel_Activity_Dial.find_sortkey = "";
		// Keys 2 and 3 map to abc and def. Every pair gives 3 × 3 = 9 LIKE clauses with the first
		// letter outermost, each led by " or ".
		NumberGetPinyin.numconpinyin("23");
		StringBuilder expected = new StringBuilder();
		for (String a : new String[] { "a", "b", "c" }) {
			for (String b : new String[] { "d", "e", "f" }) expected.append(" or sort_key LIKE '%" + a + b + "%'");
		}
		assertEquals(expected.toString(), WMtel_Activity_Dial.find_sortkey);
	}
}
