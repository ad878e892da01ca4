/*
 * Exercises the call paths: the callback wait screen, ringing with and without autoanswer, the
 * call-type dialog and POST_CALLBACK, and the SoftCall screen's states, clock, keypad and contact
 * saving. It also covers SystemWait, which takes the phone's own CALL intents. The checks read the
 * call log through ProviderStub, the ring stream's mute state, the server's call-records page and
 * the queue of started activities. AnsweringTelecom replaces TelecomManager.acceptRingingCall with
 * a counter, so a test can tell whether Waiting answered.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Config(shadows = CallTest.AnsweringTelecom.class)
public class CallTest extends AppTestBase {

	/** Counts the calls that the app answers. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecom extends ShadowTelecomManager {
		/**
		 * Static and never reset by the shadow itself; the test sets it to 0 before each round.
		 */
		static int answered;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			answered++;
		}
	}

	static String loggedCall(String number) {
		// Reads the first log row for this exact number as "type/duration", for example "2/0" for
		// an outgoing call of 0 s; it returns null when the app logged nothing.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.TYPE, CallLog.Calls.DURATION }, "number = ?", new String[] { number }, null);
		String call = c.moveToFirst() ? c.getInt(0) + "/" + c.getInt(1) : null;
		c.close();
		return call;
	}

	/** The More tab's call records page that the server stand-in answers for this account. */
	static String serverRecords(String number, String pass) throws Exception {
		// A GET with the password already form-encoded; the proxy sends it to the server, whose
		// page lists the account's calls in table cells.
		return new String(new java.net.URL("http://app.example/interface5/d_android_interface.php?username=" + number + "&passwd=" + pass).openStream().readAllBytes(),
				java.nio.charset.StandardCharsets.UTF_8);
	}

	static void ring(String state) {
		// Sends the broadcast the system sends on call-state changes, so every receiver registered
		// for it, Waiting included, gets it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
	}

	static boolean ringMuted() {
		// CallBack mutes the ring stream while it waits, and every way out must unmute it again.
		return ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)).isStreamMute(AudioManager.STREAM_RING);
	}

	@Test
	public void callbackIsLoggedPostedCountedDownAndHungUp() throws Exception {
		String number = loggedIn(PASS);
		// wifiOnly gives the screen a network, and add_prefix goes in front of the stored number:
		// 17951 + 13800138000 gives 1795113800138000.
		wifiOnly();
		prefs().edit().putString("sytem_callphone", "13800138000").putString("add_prefix", "17951").commit();
		WMtel_Activity_CallBack callback = Robolectric.buildActivity(WMtel_Activity_CallBack.class).setup().get();
		idle();
		keepsWindowType(callback);
		// The call is logged as outgoing with 0 s as soon as the screen opens, before any answer.
		assertEquals("2/0", loggedCall("13800138000"));
		assertEquals("1795113800138000", text(callback, R.id.callback_callphone));
		assertEquals(View.VISIBLE, callback.findViewById(R.id.system_center).getVisibility());
		assertTrue(ringMuted());
		// The server's records hold the prefixed number with today's date, which shows the app
		// posted the call.
		assertTrue(serverRecords(number, PASS_FORM).contains("<td>1795113800138000</td><td>" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		// Waits, pumping the looper, until the countdown text ends in "(29)", which shows its
		// timer is ticking.
		waitFor(() -> text(callback, R.id.callback_callstats).endsWith("(29)"));
		click(callback, R.id.Button_hangup);
		assertTrue(callback.isFinishing());
		assertFalse(ringMuted());
		// Hanging up unmutes the ring, unregisters the receiver and stores issysexit as "true".
		assertTrue(WMtel_Activity_CallBack.isunregisterReceiver);
		assertEquals("true", prefs().getString("issysexit", ""));
	}

	@Test
	public void ringingEndsTheWaitAndIsAnsweredOnlyUnderAutoanswer() {
		loggedIn("pass123");
		prefs().edit().putString("sytem_callphone", "013800138000").commit();
		// Runs once per autoanswer value, on a new CallBack each time, with the counter cleared
		// first.
		for (String autoanswer : new String[] { "yes", "no" }) {
			AnsweringTelecom.answered = 0;
			prefs().edit().putString("curee_autoanswer", autoanswer).commit();
			WMtel_Activity_CallBack callback = Robolectric.buildActivity(WMtel_Activity_CallBack.class).setup().get();
			idle();
			// An idle broadcast is ignored, and only ringing ends the wait; answered reaches 1
			// only under "yes".
			ring(TelephonyManager.EXTRA_STATE_IDLE);
			assertFalse(callback.isFinishing());
			ring(TelephonyManager.EXTRA_STATE_RINGING);
			assertTrue(callback.isFinishing());
			assertEquals(autoanswer.equals("yes") ? 1 : 0, AnsweringTelecom.answered);
			// The ring is unmuted whether or not the call was answered.
			assertFalse(ringMuted());
		}
	}

	@Test
	public void callbackShowsTheServersRefusal() {
		// The number was never registered on the server, so the callback post is refused and the
		// server's text shows in the dialog; closing the dialog ends the screen.
		prefs().edit().putString("sytem_callphone", "13800138000").putString("userinfo_username", newNumber()).commit();
		WMtel_Activity_CallBack callback = Robolectric.buildActivity(WMtel_Activity_CallBack.class).setup().get();
		idle();
		assertEquals("帐号或密码错误", dialogText(R.id.msg_msg));
		dialog().findViewById(R.id.Button_closeok).performClick();
		idle();
		assertTrue(callback.isFinishing());
	}

	@Test
	public void callTypeSettingsDecideWhatPostCallbackStarts() {
		WMtel_Activity_Main main = main();
		prefs().edit().putString("sytem_callphone", "13800138000").commit();
		Dialog_CallTypeSet.alertdialog(main);
		// The dialog opens on mconsel and autoanswer, the values an unset preference reads as.
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButton_calltype_mconsel)).isChecked());
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButton_callback_autoanswer)).isChecked());
		dialog().findViewById(R.id.radioButton_calltype_softcall).performClick();
		dialog().findViewById(R.id.radioButton_callback_mcoanswers).performClick();
		dialog().findViewById(R.id.Button_yes).performClick();
		assertEquals("softcall", prefs().getString("curee_calltype", ""));
		assertEquals("no", prefs().getString("curee_autoanswer", ""));
		// POST_CALLBACK now follows "softcall" and starts SoftCall.
		send(WMtel_Activity_Main.main_Handler, "POST_CALLBACK");
		assertEquals(WMtel_Activity_SoftCall.class.getName(), started().getComponent().getClassName());
		Dialog_CallTypeSet.alertdialog(main);
		dialog().findViewById(R.id.radioButton_calltype_callback).performClick();
		// Button_no keeps the stored type even though the radio selection was moved.
		dialog().findViewById(R.id.Button_no).performClick();
		assertEquals("softcall", prefs().getString("curee_calltype", ""));
	}

	@Test
	public void softcallStatesTimeAndLogTheCall() throws Exception {
		String number = loggedIn(PASS);
		wifiOnly();
		prefs().edit().putString("sytem_callphone", "13800138000").putString("add_prefix", "17951").commit();
		// The controller is kept so the test can drive pause, stop, restart, resume and destroy
		// later.
		ActivityController<WMtel_Activity_SoftCall> controller = Robolectric.buildActivity(WMtel_Activity_SoftCall.class).setup();
		WMtel_Activity_SoftCall softcall = controller.get();
		idle();
		keepsWindowType(softcall);
		assertEquals("1795113800138000", text(softcall, R.id.softcall_callphone));
		assertEquals(softcall.getString(R.string.softcall_call_call), text(softcall, R.id.softcall_callstats));
		assertTrue(serverRecords(number, PASS_FORM).contains("<td>1795113800138000</td>"));
		// Statuses 3, 5 and 6 show the ringing, answered and ended texts, and the clock starts
		// counting after the answer.
		callstats("3");
		assertEquals(softcall.getString(R.string.softcall_call_ring), text(softcall, R.id.softcall_callstats));
		callstats("5");
		assertEquals(softcall.getString(R.string.softcall_call_answer), text(softcall, R.id.softcall_callstats));
		waitFor(() -> text(softcall, R.id.sotcall_calltime).equals("[00:00:01]"));
		// leaving the app and coming back does not stop the call's clock
		controller.pause().stop().restart().resume();
		waitFor(() -> text(softcall, R.id.sotcall_calltime).equals("[00:00:02]"));
		callstats("6");
		assertEquals(softcall.getString(R.string.softcall_call_end), text(softcall, R.id.softcall_callstats));
		assertTrue(softcall.isFinishing());
		// About 2 s were counted before the end, so the logged duration may be 2 or 3 s depending
		// on where the tick fell.
		assertTrue(loggedCall("13800138000").matches("2/[23]"));
		SensorManager sensors = (SensorManager) softcall.getSystemService(Context.SENSOR_SERVICE);
		// The screen holds a sensor listener while it is open and removes it on destroy.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		controller.destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/**
	 * Sends SoftCall's handler a CALLSTATS command with the given STATUS and CALLTYPE "1", then
	 * runs the looper so the screen has updated.
	 */
	private static void callstats(String status) {
		android.os.Message msg = new android.os.Message();
		android.os.Bundle b = new android.os.Bundle();
		b.putString("CMD", "CALLSTATS");
		b.putString("STATUS", status);
		b.putString("CALLTYPE", "1");
		msg.setData(b);
		WMtel_Activity_SoftCall.softmHandler.sendMessage(msg);
		idle();
	}

	@Test
	public void softcallSavesTheContactShowsTheKeypadAndHangsUp() {
		loggedIn("pass123");
		prefs().edit().putString("sytem_callphone", "13900139000").commit();
		WMtel_Activity_SoftCall softcall = Robolectric.buildActivity(WMtel_Activity_SoftCall.class).setup().get();
		idle();
		// check_button1 saves the number as a contact, check_button2 swaps the feature panel for
		// the keypad, and Button_closekey swaps them back.
		click(softcall, R.id.check_button1);
		assertEquals(softcall.getString(R.string.save_contact), dialogText(R.id.msg_msg));
		// The contacts ProviderStub returns what the app inserted, so data1 of the first row holds
		// the saved number.
		Cursor c = softcall.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), new String[] { "display_name", "data1" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("13900139000", c.getString(1));
		c.close();
		click(softcall, R.id.check_button2);
		assertEquals(View.VISIBLE, softcall.findViewById(R.id.softdial_keyboard).getVisibility());
		assertEquals(View.GONE, softcall.findViewById(R.id.softdial_feature).getVisibility());
		click(softcall, R.id.Button_closekey);
		assertEquals(View.GONE, softcall.findViewById(R.id.softdial_keyboard).getVisibility());
		assertEquals(View.VISIBLE, softcall.findViewById(R.id.softdial_feature).getVisibility());
		click(softcall, R.id.Button_softhangup);
		assertTrue(softcall.isFinishing());
		assertEquals("2/0", loggedCall("13900139000"));
	}

	private static WMtel_Activity_SystemWait systemWait(String calltype) {
		// userinfo_savepass is set so SystemWait goes ahead as it would for a saved login; the
		// dashes in the tel URI are dropped before the number is stored.
		prefs().edit().putString("userinfo_savepass", "yes").putString("curee_calltype", calltype).commit();
		Intent call = new Intent("android.intent.action.CALL", Uri.parse("tel:138-0013-8000"));
		WMtel_Activity_SystemWait wait = Robolectric.buildActivity(WMtel_Activity_SystemWait.class, call).setup().get();
		idle();
		return wait;
	}

	@Test
	public void thePhonesOwnCallStartsOnlyWhatTheCallTypeNames() {
		String[][] types = { { "callback", WMtel_Activity_CallBack.class.getName() }, { "softcall", WMtel_Activity_SoftCall.class.getName() },
				{ "autosel", WMtel_Activity_SoftCall.class.getName() } };
		for (String[] t : types) {
			WMtel_Activity_SystemWait wait = systemWait(t[0]);
			// Exactly one activity starts per type; autosel starts SoftCall here because the
			// network check finds no slow mobile network.
			assertEquals(t[1], started().getComponent().getClassName());
			assertNull(started());
			assertEquals("13800138000", prefs().getString("sytem_callphone", ""));
			assertEquals("13800138000", text(wait, R.id.sytem_callphone));
		}
		// the phone's own CALL comes here; a DIAL only asks to show the number
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The manifest routes ACTION_CALL for tel: URIs to SystemWait, and no activity in the app
		// takes ACTION_DIAL.
		assertEquals(WMtel_Activity_SystemWait.class.getName(), pm.resolveActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:10086")), 0).activityInfo.name);
		assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")), 0).isEmpty());
		systemWait("mobile");
		Intent mobile = started();
		// The mobile type hands the original number, dashes kept, to the system's CALL.
		assertEquals("android.intent.action.CALL", mobile.getAction());
		assertEquals("tel:138-0013-8000", mobile.getDataString());
		assertNull(started());
		keepsWindowType(systemWait("group"));
		// The group type keeps the dashes too, and puts "888," in front of the number.
		assertEquals("tel:888,138-0013-8000", started().getDataString());
	}

	@Test
	public void thePhonesOwnCallUnderMconselListsTheWays() {
		WMtel_Activity_SystemWait wait = systemWait("mconsel");
		assertNull(started());
		ListView list = (ListView) wait.findViewById(R.id.listView_callsel);
		// Under mconsel nothing starts until a row is picked; the four rows are softcall,
		// callback, group and mobile.
		assertEquals(4, list.getCount());
		String[] titles = { wait.getString(R.string.dialog_sel_calltype_softcall), wait.getString(R.string.dialog_sel_calltype_callback), "集团拨打",
				wait.getString(R.string.dialog_sel_calltype_mobilecall) };
		String[] expected = { WMtel_Activity_SoftCall.class.getName(), WMtel_Activity_CallBack.class.getName(), "tel:888,13800138000", "tel:13800138000" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((Map<?, ?>) list.getItemAtPosition(i)).get("calltitle"));
			clickItem(list, i);
			Intent intent = started();
			// The first two rows start activities, while the last two start CALL intents checked
			// by their tel data, which here carry the number without dashes.
			assertEquals(expected[i], i < 2 ? intent.getComponent().getClassName() : intent.getDataString());
		}
		// The help button turns row 3 into the settings entry, which opens the call-type dialog.
		click(wait, R.id.Button_icohelp);
		assertEquals(wait.getString(R.string.dialog_callsel_set), ((Map<?, ?>) list.getItemAtPosition(3)).get("calltitle"));
		clickItem(list, 3);
		assertTrue(dialog().findViewById(R.id.radioButton_calltype_mconsel) != null);
		// Cancelling finishes the screen and stores issysexit as "true".
		click(wait, R.id.Button_callcacel);
		assertTrue(wait.isFinishing());
		assertEquals("true", prefs().getString("issysexit", ""));
	}
}
