/*
 * Runs the on-screen side of an outgoing call. It reads the stored number, adds a prefix where
 * needed, and posts it with the saved user name and password from a background task. Results and
 * call progress then come in as messages to the static SoftCallHandler under the key "CMD":
 * CALLOK, CALLSTATS with a status code, and CALLTIME once per second from a Timer. Every exit path
 * stops the timer, puts audio back in earpiece mode and commits "issysexit" as "true" before
 * finish(); the hang-up and call-end paths also write one call-log entry, guarded by iscdr. A
 * proximity sensor listener switches between two layouts while the screen is active.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_SoftCall extends Activity {
	private MySensorEventListener sensorEventListener;
	private SensorManager sensorManager;
	public RelativeLayout relativeLayout_keyboard = null;
	public RelativeLayout relativeLayout_feature = null;
	/**
	 * Replaced on every onCreate, so messages from the background task, the timer or other code
	 * always reach the most recently created instance.
	 */
	public static SoftCallHandler softmHandler;
	public RelativeLayout RelativeLayout_bottom = null;
	public RelativeLayout RelativeLayout_top = null;
	public LinearLayout linearLayout_system_buttom_closekey = null;
	public RelativeLayout linearLayout_system_buttom = null;
	private TextView softcall_callstats = null;
	private TextView softcall_calltime = null;
	/**
	 * Holds the number as shown and posted, with add_prefix possibly prepended.
	 */
	private String sytem_callphone = "";
	/**
	 * Keeps the stored number exactly as read, without any prefix; the saved contact and the
	 * call-log entry use this one.
	 */
	private String save_callphone = "";
	private Timer timer = null;
	/**
	 * Elapsed call seconds, incremented once per CALLTIME message; formatDuring shows it and the
	 * call log stores it as the duration.
	 */
	private int callms = 0;
	/**
	 * Stays 0 until a call-log entry has been written; a hang-up button and a status 6 can both
	 * happen, and the flag keeps the log to one entry.
	 */
	private int iscdr = 0;
	private CheckBox check_button3 = null;
	private CheckBox check_button4 = null;

	// Swaps the top and bottom layouts depending on the proximity sensor
	private final class MySensorEventListener implements SensorEventListener {
		/**
		 * A reading above zero shows the top layout and hides the bottom one; a reading of exactly
		 * zero, which proximity sensors report when something is close, shows the bottom layout
		 * instead.
		 */
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if ((event.values[0] > 0)) {
					RelativeLayout_bottom
							.setVisibility(View.GONE);
					RelativeLayout_top
							.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout_top
							.setVisibility(View.GONE);
					RelativeLayout_bottom
							.setVisibility(View.VISIBLE);
				}

			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as the call screen is showing.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.softcall);

		// Created on the main thread, so its messages are handled there; this is needed because
		// handleMessage changes views, and it must exist before AsyncHttpPostCall can send CALLOK.
		softmHandler = new SoftCallHandler();
		sensorEventListener = new MySensorEventListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(sensorEventListener, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		RelativeLayout_bottom = (RelativeLayout) findViewById(R.id.RelativeLayout_bottom);
		RelativeLayout_top = (RelativeLayout) findViewById(R.id.RelativeLayout_top);

		relativeLayout_keyboard = (RelativeLayout) findViewById(R.id.softdial_keyboard);
		relativeLayout_feature = (RelativeLayout) findViewById(R.id.softdial_feature);
		linearLayout_system_buttom_closekey = (LinearLayout) findViewById(R.id.system_buttom_closekey);
		linearLayout_system_buttom = (RelativeLayout) findViewById(R.id.system_buttom);

		softcall_callstats = (TextView) findViewById(R.id.softcall_callstats);

		softcall_calltime = (TextView) findViewById(R.id.sotcall_calltime);
		TextView softcall_callphone = (TextView) findViewById(R.id.softcall_callphone);

		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",
				Context.MODE_PRIVATE);

		sytem_callphone = sharedPreferences.getString("sytem_callphone", "");
		save_callphone = sharedPreferences.getString("sytem_callphone", "");
		String add_prefix = sharedPreferences.getString("add_prefix", "");
		// Numbers starting with "00", "01" or "02" stay as stored, and anything else gets
		// add_prefix prepended. For example, with add_prefix "9", "5551234" becomes "95551234"
		// while "0123" stays "0123". substring(0, 2) requires the stored number to have at least
		// two characters.
		if ((sytem_callphone.substring(0, 2).equals("01"))
				|| (sytem_callphone.substring(0, 2).equals("02"))
				|| (sytem_callphone.substring(0, 2).equals("00"))) {

		} else {
			sytem_callphone = add_prefix + sytem_callphone;
		}
		softcall_callphone.setText(sytem_callphone);

		softcall_callstats.setText(getResources().getString(
				R.string.softcall_call_call));
		// The call starts in earpiece mode: MODE_IN_CALL with the speakerphone off.
		actualSetAudioInCall(false);

		check_button3 = (CheckBox) findViewById(R.id.check_button3);
		check_button4 = (CheckBox) findViewById(R.id.check_button4);
		// Unchecking turns the speakerphone on in MODE_NORMAL; checking goes back to MODE_IN_CALL
		// with the speaker off.
		check_button4
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == false) {
							actualSetAudioInCall(true);
						} else {
							actualSetAudioInCall(false);
						}
					}
				});

		check_button3
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		Button check_button1 = (Button) findViewById(R.id.check_button1);
		check_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The unprefixed number is used as both the contact name and the phone. The
				// confirmation goes through Dialog_AlertMSg, not this class's alertdialog, so this
				// path does not close the call screen.
				insertContact(
						WMtel_Activity_SoftCall.this, save_callphone,
						save_callphone);

				Dialog_AlertMSg
						.alertdialog(

								getResources().getString(
										R.string.dialog_titie_default),

								getResources().getString(
										R.string.save_contact),

								WMtel_Activity_SoftCall.this);
			}
		});

		Button check_button2 = (Button) findViewById(R.id.check_button2);
		check_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Replaces the feature panel with the keypad and the normal bottom bar with the
				// close-key bar; Button_closekey undoes both changes.
				relativeLayout_feature.setVisibility(View.GONE);
				relativeLayout_keyboard.setVisibility(View.VISIBLE);

				linearLayout_system_buttom_closekey
						.setVisibility(View.VISIBLE);
				linearLayout_system_buttom.setVisibility(View.GONE);
			}
		});

		Button button_closekey = (Button) findViewById(R.id.Button_closekey);
		button_closekey.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				relativeLayout_keyboard.setVisibility(View.GONE);
				relativeLayout_feature.setVisibility(View.VISIBLE);

				linearLayout_system_buttom_closekey.setVisibility(View.GONE);
				linearLayout_system_buttom.setVisibility(View.VISIBLE);
			}
		});

		Button button_softcallhan = (Button) findViewById(R.id.Button_softhangup);
		button_softcallhan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The timer is cancelled first so that no further tick can raise callms after the
				// duration has been logged.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				actualSetAudioInCall(false);
				SharedPreferences sharedPreferencese = getSharedPreferences(
						"zhtcast", Context.MODE_PRIVATE);
				// commit() writes synchronously, so the flag is stored before finish() runs.
				SharedPreferences.Editor editor = sharedPreferencese.edit();
				editor.putString("issysexit", "true");
				editor.commit();
				// The type string "2" matches CallLog.Calls.OUTGOING_TYPE; the duration is callms
				// in seconds, for example "65" after 65 ticks.
				if (iscdr == 0) {
					insertCallLog(save_callphone,
							Integer.toString(callms),
							"2");
				}
				iscdr = 1;
				finish();
			}
		});

		Button button_softhangupmax = (Button) findViewById(R.id.Button_softhangupmax);
		button_softhangupmax.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Does the same as Button_softhangup: stop the timer, restore the earpiece, set
				// the exit flag, log once, then finish.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				actualSetAudioInCall(false);
				SharedPreferences sharedPreferencese = getSharedPreferences(
						"zhtcast", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferencese.edit();
				editor.putString("issysexit", "true");
				editor.commit();
				if (iscdr == 0) {
					insertCallLog(save_callphone,
							Integer.toString(callms),
							"2");
				}
				iscdr = 1;
				finish();
			}
		});

		Button button_key1 = (Button) findViewById(R.id.Button_key1);
		button_key1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key2 = (Button) findViewById(R.id.Button_key2);
		button_key2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key3 = (Button) findViewById(R.id.Button_key3);
		button_key3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key4 = (Button) findViewById(R.id.Button_key4);
		button_key4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key5 = (Button) findViewById(R.id.Button_key5);
		button_key5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		Button button_key6 = (Button) findViewById(R.id.Button_key6);
		button_key6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key7 = (Button) findViewById(R.id.Button_key7);
		button_key7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		Button button_key8 = (Button) findViewById(R.id.Button_key8);
		button_key8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key9 = (Button) findViewById(R.id.Button_key9);
		button_key9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		Button button_key0 = (Button) findViewById(R.id.Button_key0);
		button_key0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		Button button_key11 = (Button) findViewById(R.id.Button_key11);
		button_key11.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		Button button_key12 = (Button) findViewById(R.id.Button_key12);
		button_key12.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		// With no network, only the no-network message is shown and no request is sent; a result
		// of 1 or 2 starts the call request.
		if (CheckNetworkState() == 0) {
			Dialog_AlertMSg
					.alertdialog(

							getResources().getString(
									R.string.dialog_titie_default),

							getResources().getString(
									R.string.dialog_titie_nonetwork),

							WMtel_Activity_SoftCall.this);
		} else {
			new AsyncHttpPostCall().execute(1);
		}
	}

	/**
	 * Unlike Dialog_AlertMSg, this dialog's OK button ends the call screen. It stops the timer,
	 * resets audio and sets "issysexit" before finish(), but it writes no call-log entry and
	 * leaves iscdr unchanged.
	 */
	void alertdialog(String title, String msg, final Activity msgActivity) {
		final Dialog dialog = new Dialog(msgActivity, R.style.msg_dialog);
		dialog.setContentView(R.layout.dialog_alertmsg);
		dialog.show();
		TextView str_title = (TextView) dialog.findViewById(R.id.msg_title);
		TextView str_msg = (TextView) dialog.findViewById(R.id.msg_msg);
		str_title.setText(title);
		str_msg.setText(msg);
		Button button_closemsg = (Button) dialog
				.findViewById(R.id.Button_closeok);
		button_closemsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				actualSetAudioInCall(false);
				SharedPreferences sharedPreferencese = getSharedPreferences(
						"zhtcast", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferencese.edit();
				editor.putString("issysexit", "true");
				editor.commit();

				finish();
			}
		});
	}

	/**
	 * true gives MODE_NORMAL with the speakerphone on; false gives MODE_IN_CALL with it off. The
	 * mode and the speaker state always change together.
	 */
	private synchronized void actualSetAudioInCall(boolean loudspeakerOn) {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (loudspeakerOn) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(loudspeakerOn);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(loudspeakerOn);
		}
	}

	/**
	 * A string that does not match the pattern yields 0 instead of an exception, even though
	 * ParseException is declared.
	 */
	public static long date2long(String datestr, String format)
			throws ParseException {
		long time;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date = sdf.parse(datestr);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = 0l;
		}
		return time;
	}

	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern, using the default time
	 * zone and locale.
	 */
	public static String long2date(long datelong, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date();
		date.setTime(datelong);
		return sdf.format(date);
	}

	/**
	 * An SDK string of "3" gives 3; otherwise SDK_INT is read by reflection, and any exception
	 * there leaves the result at 0.
	 */
	public static int getApiLevel() {
		int currentApi = 0;

		if (currentApi <= 0) {
			if (Build.VERSION.SDK.equalsIgnoreCase("3"))
				currentApi = 3;
			else {
				try {
					currentApi = (Integer) Build.VERSION.class.getDeclaredField(
							"SDK_INT").get(null);
				} catch (Exception e) {
				}
			}

		}
		return currentApi;
	}

	// 0 = no network, 1 = slow mobile network, 2 = other mobile network or wifi
	public int CheckNetworkState() {
		int netstats = 0;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// The mobile entry is null-checked because devices without mobile data can return no
		// NetworkInfo for that type.
		NetworkInfo mobileInfo = manager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		NetworkInfo.State wifi = manager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		// Mobile is checked before wifi, so a device with both connected is rated by its mobile
		// type. For example, a connected EDGE link gives 1 and an LTE link gives 2; a wifi-only
		// connection always gives 2.
		if ((mobile == NetworkInfo.State.CONNECTED)
				|| (mobile == NetworkInfo.State.CONNECTING)) {

			netstats = 2;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = tm.getNetworkType();
			if (networkType == TelephonyManager.NETWORK_TYPE_CDMA)
				netstats = 1;
			if (networkType == TelephonyManager.NETWORK_TYPE_EDGE)
				netstats = 1;
			if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT)
				netstats = 1;
			if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
				netstats = 1;
			if (networkType == TelephonyManager.NETWORK_TYPE_GPRS)
				netstats = 1;
		} else if ((wifi == NetworkInfo.State.CONNECTED)
				|| (wifi == NetworkInfo.State.CONNECTING)) {

			netstats = 2;
		}

		return netstats;
	}

	/**
	 * doInBackground runs on a worker thread and passes the response body through the
	 * request_http_results field instead of its return value; onPostExecute then reads that field
	 * on the main thread.
	 */
	class AsyncHttpPostCall extends AsyncTask<Integer, Integer, String> {
		String request_http_results;

		protected String doInBackground(Integer... params) {
			SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);

			String struser = sharedPreferences.getString("userinfo_username",
					"");
			String strpass = sharedPreferences.getString("userinfo_userpass",
					"");

			// The user name and password are form-encoded through
			// WMtel_Activity_EditPass.formEncode; the phone parameter is the prefixed
			// sytem_callphone.
			request_http_results = HttpRequest
					.HttpPost(
							"http://softcall.example/interface5/d_android_interface.php",

							"action=softcall&username=" + WMtel_Activity_EditPass.formEncode(struser) + "&userpass="
									+ WMtel_Activity_EditPass.formEncode(strpass) + "&phone="
									+ sytem_callphone);

			return null;
		}

		protected void onPostExecute(String result) {

			// A body equal to "404" counts as a failed request and goes to Dialog_AlertMSg, which
			// leaves the screen open.
			if (request_http_results.equals("404")) {

				Dialog_AlertMSg
						.alertdialog(

								getResources().getString(
										R.string.dialog_titie_default),

								getResources().getString(
										R.string.dialog_titie_posterror),

								WMtel_Activity_SoftCall.this);

			} else {
				try {
					InputStream inStream = DOMPersonService
							.String2InputStream(request_http_results);

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references stay as reference nodes in the DOM and are not replaced by
					// their text.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inStream);

					String xml_stats = DOMPersonService.readXml(document,
							"stats");

					// An "errormsg" status carries text in "msg" split at "|", and the part after
					// the first bar is shown; for "A|Busy" the dialog shows "Busy". Its OK button
					// closes the screen.
					if (xml_stats.equals("errormsg")) {
						String str_title_msg = DOMPersonService.readXml(
								document, "msg");

						String[] str_title_msgs = str_title_msg.split("\\|");

						alertdialog(

								getResources().getString(
										R.string.dialog_titie_default),

								str_title_msgs[1],

								WMtel_Activity_SoftCall.this);

					}

					// An "ok" status sends CALLOK through the handler; any other status value does
					// nothing, and the screen waits for CALLSTATS messages.
					if (xml_stats.equals("ok")) {

						Message tMsg = new Message();
						Bundle tBundle = new Bundle();
						tBundle.putString("CMD", "CALLOK");
						tMsg.setData(tBundle);
						softmHandler.sendMessage(tMsg);

					}

				} catch (Exception e) {
					e.printStackTrace();
					alertdialog(getResources().getString(R.string.dialog_titie_default),
							getResources().getString(R.string.dialog_titie_posterror),
							WMtel_Activity_SoftCall.this);
				}

			}
		}
	}

	// The back key is swallowed so the call screen cannot be left with it
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is consumed; repeat events with a nonzero repeat count go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
    public void onAttachedToWindow()  
    {  
        // Android 4.0 and later refuse a type change once the window is added
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);  
        // The type change must happen before the superclass attach runs.
        super.onAttachedToWindow();  
    }

	/**
	 * Uses the old Contacts.People provider. It inserts a person row, then inserts a mobile-type
	 * phone row under that person's phones directory, and returns the person URI.
	 */
	private Uri insertContact(Context context, String name, String phone) {

		ContentValues values = new ContentValues();

		values.put(Contacts.People.NAME, name);

		Uri uri = getContentResolver().insert(Contacts.People.CONTENT_URI,
				values);

		Uri numberUri = Uri.withAppendedPath(uri,
				Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();

		values.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);

		values.put(Contacts.People.NUMBER, phone);

		getContentResolver().insert(numberUri, values);
		return uri;
	}

	private void insertCallLog(String number, String duration, String type) {

		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		// The timestamp is taken when the entry is written, which is the end of the call, not its
		// start.
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, duration);

		values.put(CallLog.Calls.TYPE, type);
		// NEW set to "0" marks the entry as already seen.
		values.put(CallLog.Calls.NEW, "0");
		getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the sensor and cancels the timer so that nothing keeps posting to the
		// handler after the activity is gone.
		sensorManager.unregisterListener(sensorEventListener);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Dispatches on the "CMD" string in the message bundle; a message with any other value is
	 * ignored.
	 */
	public class SoftCallHandler extends Handler {
		public SoftCallHandler() {
		}

		/**
		 * Binds to the given Looper instead of the current thread's; onCreate uses the no-argument
		 * form.
		 */
		public SoftCallHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message nMsg) {
			super.handleMessage(nMsg);
			Bundle tBundle = nMsg.getData();
			String cmdtype = tBundle.getString("CMD");

			if (cmdtype.equals("CALLOK")) {

				softcall_callstats
						.setText(getResources()
								.getString(R.string.softcall_call_call));
			}

			if (cmdtype.equals("CALLTIME")) {

				callms += 1;

				softcall_calltime.setText(formatDuring(callms));

			}

			// STATUS and CALLTYPE arrive as decimal strings. Only CALLTYPE 1 is acted on: status 1
			// shows calling, 3 ringing, 5 answered and 6 ended. Statuses 1, 3 and 5 also reset the
			// time display to zero.
			if (cmdtype.equals("CALLSTATS")) {
				int intcallstatus = Integer
						.parseInt(tBundle.getString("STATUS"));

				int CALLTYPE = Integer
						.parseInt(tBundle.getString("CALLTYPE"));

				if (CALLTYPE == 1) {

					if (intcallstatus == 1) {
						softcall_callstats
								.setText(getResources().getString(
												R.string.softcall_call_call));

						softcall_calltime
								.setText("[00:00:00]");

					}
					if (intcallstatus == 3) {
						softcall_callstats
								.setText(getResources().getString(
												R.string.softcall_call_ring));

						softcall_calltime
								.setText("[00:00:00]");
					}

					if (intcallstatus == 5) {
						softcall_callstats
								.setText(getResources()
										.getString(
												R.string.softcall_call_answer));
						softcall_calltime
								.setText("[00:00:00]");
						// A daemon timer fires first after 1000 ms and then every 1000 ms. run()
						// executes on the timer's thread, so it posts CALLTIME to the handler
						// instead of touching views.
						timer = new Timer(true);
						timer.schedule(
								new TimerTask() {
									public   void run() {

										Message tMsg = new Message();
										Bundle tBundle = new Bundle();
										tBundle.putString("CMD", "CALLTIME");
										tMsg.setData(tBundle);
										softmHandler

										.sendMessage(tMsg);

									}
								}, 1000L, 1000L);

					}

					// Ending on status 6 follows the same steps as the hang-up buttons; iscdr
					// keeps the call log to a single entry if both happen.
					if (intcallstatus == 6) {

						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						actualSetAudioInCall(false);
						softcall_callstats
								.setText(getResources().getString(
												R.string.softcall_call_end));

						
						SharedPreferences sharedPreferencese = getSharedPreferences(
								"zhtcast", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferencese
								.edit();
						editor.putString("issysexit", "true");
						editor.commit();
						
						if (iscdr == 0) {
							insertCallLog(save_callphone,
									Integer.toString(callms),
									"2");
						}
						iscdr = 1;
						finish();

					}

				}

			}

		}

	}

	/**
	 * mss is in seconds and is split into hours, minutes and seconds, each zero-padded to two
	 * digits. For example, 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 3725 % 60 =
	 * 5, so "[01:02:05]". Zero gives "[00:00:00]", the same text the status handlers set, and 100
	 * hours or more prints three hour digits.
	 */
	private String formatDuring(long mss) {

		long hour = mss / 3600;
		long minute = (mss - 3600 * hour) / 60;

		long second = mss % 60;

		String calltime="[";
		if(hour>0){
			String str = String.format("%02d",hour);
			calltime = calltime+str+":";
		}else{
			calltime = calltime+"00:";
		}
		
		if(minute>0){
			String str = String.format("%02d",minute);
			calltime = calltime+str+":";
		}else{
			calltime = calltime+"00:";
		}
		
		if(second>0){
			String str = String.format("%02d",second);
			calltime = calltime+str;
		}else{
			calltime = calltime+"00";
		}
		

		
		return calltime+"]";

	}
}
