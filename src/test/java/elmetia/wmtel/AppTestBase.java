/*
 * Base for the Robolectric tests. Before each test it makes sure one AppServer runs for the whole
 * JVM and points the HTTP proxy at it, so every plain http request the app builds lands there
 * whatever its host. It also registers ProviderStub for the call-log and contacts authorities and
 * makes AsyncTasks run inline. The static helpers click views and list rows, read texts, set
 * network states, and create and log in accounts. They pump the main looper after each action, so
 * the messages the app posted have run before a test checks anything.
 */
package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AppServer;
import stubs.ProviderStub;

/** Runs each test in the host with the server and provider stand-ins in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Started once and kept in the static field for later tests; its printed output goes to sms.
	 */
	static AppServer server;
	/**
	 * Collects everything the server prints; it only grows, so smsCode takes the last match to get
	 * the newest code.
	 */
	static final ByteArrayOutputStream sms = new ByteArrayOutputStream();
	/**
	 * Gives each account a distinct number, the first being 13900001000, so accounts never collide
	 * across tests.
	 */
	static final AtomicInteger numbers = new AtomicInteger(1000);
	/** A password with the form's own characters, and the same as a form field carries it. */
	static final String PASS = "pa&ss+1=2", PASS_FORM = "pa%26ss%2B1%3D2";

	@Before
	public void setUpHost() throws IOException {
		if (server == null) {
			server = AppServer.start(0, new PrintStream(sms, true, StandardCharsets.UTF_8));
		}
		// With the proxy set, HttpURLConnection sends plain http requests for any host to the
		// local server, so the hosts in the URLs never need to resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Robolectric.setupContentProvider(ProviderStub.class, "call_log");
		Robolectric.setupContentProvider(ProviderStub.class, "com.android.contacts");
		Robolectric.setupContentProvider(ProviderStub.class, "contacts");
		// Runs AsyncTask work on the calling thread, so a task started by a click has finished by
		// the time the click helper returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows up to 300 rounds of 20 ms, about 6 s, pumping the looper each time so that
		// results posted from other threads are handled. The final assert fails the test on
		// timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
	}

	static String newNumber() {
		return "1390000" + numbers.getAndIncrement();
	}

	/** The last code the SMS stand-in sent to this number. */
	static String smsCode(String number) {
		// Takes the digits after any non-digits that follow "SMS to <number>: ". The number is all
		// digits, so it needs no quoting in the pattern. Keeping the last match returns the newest
		// code, or null when none was sent.
		Matcher m = Pattern.compile("SMS to " + number + ": \\D*(\\d+)").matcher(sms.toString(StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/** A registered account whose fields are saved as Login saves them. */
	static String loggedIn(String pass) {
		String number = newNumber();
		String url = "http://voip-api.example/interface5/d_android_interface.php";
		// getauth makes the server send the code that reg then needs. reg's password is
		// URL-encoded as a form field must be, while the preferences keep it raw.
		HttpRequest.HttpPost(url, "action=getauth&username=" + number);
		HttpRequest.HttpPost(url, "action=reg&username=" + number + "&userpass=" + java.net.URLEncoder.encode(pass, StandardCharsets.UTF_8) + "&authcode=" + smsCode(number));
		// commit writes synchronously, so the values are in place when this returns.
		prefs().edit().putString("userinfo_username", number).putString("userinfo_userpass", pass).putString("userinfo_savepass", "yes").commit();
		return number;
	}

	/** The stats of the server's answer to a post made as the app makes them. */
	static String serverStats(String params) {
		String answer = HttpRequest.HttpPost("http://voip-api.example/interface5/d_android_interface.php", params);
		Matcher m = Pattern.compile("<stats>(.*)</stats>").matcher(answer);
		// Falls back to the whole answer when it has no <stats>, for example "404" when the post
		// failed.
		return m.find() ? m.group(1) : answer;
	}

	static void noNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and wifi report DISCONNECTED, so any connectivity check sees no network.
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** A device with no mobile radio, on wifi. */
	static void wifiOnly() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With a null mobile entry, Main's isslownetwork returns false, so autosel picks SoftCall.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The window keeps the type it was added with: from Android 4.0 a change after attach throws. */
	static void keepsWindowType(Activity a) {
		assertEquals(android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION, a.getWindow().getAttributes().type);
	}

	static Dialog dialog() {
		// Robolectric's most recently shown dialog, whichever screen opened it.
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickItem(ListView list, int position) {
		// Calls the list's item listener with a freshly built row, without layout or scrolling;
		// the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Clicks the item whose data holds this title under this key. */
	static void clickTitled(ListView list, String key, String title) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			// Matches on the row's data Map, so the click still hits the right row when the list
			// order changes.
			if (title.equals(((Map<?, ?>) list.getItemAtPosition(pos)).get(key))) {
				clickItem(list, pos);
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The tab screen that Main shows in LinearLayout_main. */
	static Activity tab(WMtel_Activity_Main main) {
		// Returns the shown screen because showtab keeps exactly one local activity.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static WMtel_Activity_Main main() {
		// setup runs create through resume, so onCreate has loaded the Dial tab and set
		// main_Handler before this returns.
		WMtel_Activity_Main main = Robolectric.buildActivity(WMtel_Activity_Main.class).setup().get();
		idle();
		return main;
	}

	/**
	 * Builds the same message shape as Main.sendcmd, then runs the looper so the handler has acted
	 * when this returns.
	 */
	static void send(Handler handler, String cmd) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("CMD", cmd);
		msg.setData(b);
		handler.sendMessage(msg);
		idle();
	}

	static Intent started() {
		// Takes the next queued start intent off Robolectric's list; it returns null once none is
		// left, which tests use to prove only one start happened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}
}
