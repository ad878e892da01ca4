/*
 * Hosts one tab screen at a time inside LinearLayout_main through the LocalActivityManager and
 * swaps it when a radio button is clicked. It trades commands with the Dial tab as Messages whose
 * Bundle carries a "CMD" string. The static main_Handler lets other screens reach this activity,
 * so onCreate must have run before anyone sends to it. Dial asks it to swap the tab bar for the
 * call bar or to show the mark, and POST_CALLBACK picks, from curee_calltype, which call screen or
 * system call to start. The back key is handed to the current tab.
 */
package elmetia.wmtel;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The tabbed main screen: hosts Dial, AcctSel, User and More in LinearLayout_main, with the tab bar,
 * the call bar that replaces it while a number is typed, and the mark over it while Dial's menu is open.
 */
public class WMtel_Activity_Main extends ActivityGroup {

	/**
	 * Set in onCreate and replaced each time the activity is created; it is null until then.
	 */
	public static MainHandler main_Handler = null;
	/**
	 * Reset to 0 whenever the Dial tab is reopened from another tab; it is not read in this class.
	 */
	public static int isdialcdr = 0;
	private LinearLayout LinearLayout_main = null;
	private RadioGroup radioGroup = null;
	private LinearLayout LinearLayout_main_bottom_dial_call = null;
	private LinearLayout LinearLayout_main_mark = null;
	private RadioButton radio_dial = null;
	private boolean issel = false;	//the call-type picker is open

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		main_Handler = new MainHandler();

		LinearLayout_main = (LinearLayout) findViewById(R.id.LinearLayout_main);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		LinearLayout_main_bottom_dial_call = (LinearLayout) findViewById(R.id.LinearLayout_main_bottom_dial_call);
		LinearLayout_main_mark = (LinearLayout) findViewById(R.id.LinearLayout_main_mark);
		radio_dial = (RadioButton) findViewById(R.id.radio_dial);

		// Clicking Dial while Dial is already shown toggles its keypad instead of reloading the
		// tab; from any other tab it rebuilds Dial with isdialcdr reset to 0.
		radio_dial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getLocalActivityManager().getCurrentActivity() instanceof WMtel_Activity_Dial) {
					WMtel_Activity_Dial dial = (WMtel_Activity_Dial) getLocalActivityManager().getCurrentActivity();
					sendcmd(WMtel_Activity_Dial.dial_Handler, dial.LinearLayout_keyboard.getVisibility() == View.VISIBLE ? "HIDEKEYBORAD" : "SHOWKEYBORAD");
				} else {
					isdialcdr = 0;
					showtab(WMtel_Activity_Dial.class);
				}
			}
		});
		findViewById(R.id.radio_acct).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showtab(WMtel_Activity_AcctSel.class);
			}
		});
		findViewById(R.id.radio_user).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showtab(WMtel_Activity_User.class);
			}
		});
		findViewById(R.id.radio_more).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showtab(WMtel_Activity_More.class);
			}
		});

		Button button_dialcall = (Button) findViewById(R.id.Button_dialcall);
		button_dialcall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendcmd(WMtel_Activity_Dial.dial_Handler, "DIALCALL");
			}
		});
		Button button_dialback = (Button) findViewById(R.id.Button_dialback);
		button_dialback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendcmd(WMtel_Activity_Dial.dial_Handler, "KEYBACK");
			}
		});
		// Returning true consumes the long press, so the plain click that sends KEYBACK does not
		// also fire when the finger lifts.
		button_dialback.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				sendcmd(WMtel_Activity_Dial.dial_Handler, "KEYBACKEMPTY");
				return true;
			}
		});
		// The mark covers the tab bar while Dial's menu is open; a tap on it hides the mark and
		// asks Dial to close the menu in one step.
		LinearLayout_main_mark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout_main_mark.setVisibility(View.GONE);
				sendcmd(WMtel_Activity_Dial.dial_Handler, "HIDEPOPMENU");
			}
		});

		// Checking the button in code does not fire its OnClickListener, so Dial is loaded
		// explicitly on the next line.
		radio_dial.setChecked(true);
		showtab(WMtel_Activity_Dial.class);
	}

	// the back key that no focused view in the tab took goes to the tab, whose onKeyDown asks before exiting
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	// swaps the screen in LinearLayout_main the way the tabs' own screens do
	private void showtab(Class<?> cls) {
		LinearLayout_main.removeAllViews();
		Intent intent = new Intent(WMtel_Activity_Main.this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// All local activities are destroyed before the new one starts under the single id
		// "locallist". Only one tab activity is ever alive, so getCurrentActivity always returns
		// the one on screen.
		getLocalActivityManager().removeAllActivities();
		LinearLayout_main.addView(getLocalActivityManager().startActivity("locallist", intent).getDecorView(),
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	/**
	 * Wraps cmd in a Bundle under "CMD", the one key every handler here reads. The message runs
	 * later on the handler's looper, not inside this call.
	 */
	private void sendcmd(Handler handler, String cmd) {
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", cmd);
		tMsg.setData(tBundle);
		handler.sendMessage(tMsg);
	}

	/**
	 * Starts a call activity over the whole tab group rather than inside LinearLayout_main, with a
	 * fade in place of the default transition.
	 */
	private void startcall(Class<?> cls) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(WMtel_Activity_Main.this, cls);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Places a normal phone call to the stored sytem_callphone through ACTION_CALL; an empty
	 * stored number gives a bare "tel:".
	 */
	private void startmobilecall() {
		String sytem_callphone = getSharedPreferences("zhtcast", Context.MODE_PRIVATE).getString("sytem_callphone", "");
		Intent callmobile = new Intent("android.intent.action.CALL");
		callmobile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		callmobile.setData(Uri.parse("tel:" + sytem_callphone));
		startActivity(callmobile);
	}

	//a slow mobile network, by WMtel_Activity_SystemWait's rule
	private boolean isslownetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio gives null NetworkInfo, which counts as not slow.
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			int networkType = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
			// Only these five radio types count as slow; on EDGE, for example, the result is true,
			// while any other type or a wifi-only connection gives false.
			return networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS;
		}
		return false;
	}

	public class MainHandler extends Handler {
		public MainHandler() {
		}

		public MainHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every sender must put a "CMD" string in the Bundle, since cmd.equals needs it to be
			// non-null. The commands are tested one after another without else, and since the
			// strings differ, only one branch runs for each message.
			String cmd = msg.getData().getString("CMD");

			// SHOWDIALCALL and HIDEDIALCALL swap the tab bar and the call bar, so exactly one of
			// them shows.
			if (cmd.equals("SHOWDIALCALL")) {
				radioGroup.setVisibility(View.GONE);
				LinearLayout_main_bottom_dial_call.setVisibility(View.VISIBLE);
			}
			if (cmd.equals("HIDEDIALCALL")) {
				LinearLayout_main_bottom_dial_call.setVisibility(View.GONE);
				radioGroup.setVisibility(View.VISIBLE);
			}
			if (cmd.equals("SHOWPOPMENUMARK")) {
				LinearLayout_main_mark.setVisibility(View.VISIBLE);
			}
			if (cmd.equals("HIDEPOPMENUMARK")) {
				LinearLayout_main_mark.setVisibility(View.GONE);
			}
			if (cmd.equals("SHOWPOPMENUMARK_TIMER")) {
				// keeps the press that emptied the number off the tab bar that comes back under it
				LinearLayout_main_mark.setVisibility(View.VISIBLE);
				// Timer(true) runs the task on its own daemon thread, so it posts HIDEPOPMENUMARK
				// through main_Handler instead of touching the view. The mark goes away about 500
				// ms later.
				new Timer(true).schedule(new TimerTask() {
					public void run() {
						sendcmd(main_Handler, "HIDEPOPMENUMARK");
					}
				}, 500);
			}
			if (cmd.equals("SHOWDIALCALL_ICO")) {
				radio_dial.setChecked(true);
			}
			if (cmd.equals("POST_CALLBACK")) {
				String curee_calltype = getSharedPreferences("zhtcast", Context.MODE_PRIVATE).getString("curee_calltype", "mconsel");
				// A true issel means the picker from an earlier POST_CALLBACK is still open, so a
				// second request goes straight to callback. An unset curee_calltype counts as
				// "mconsel", and an unknown value starts nothing.
				if (issel || curee_calltype.equals("callback")) {
					startcall(WMtel_Activity_CallBack.class);
				} else if (curee_calltype.equals("softcall")) {
					startcall(WMtel_Activity_SoftCall.class);
				} else if (curee_calltype.equals("mobile")) {
					startmobilecall();
				} else if (curee_calltype.equals("autosel")) {
					// Under autosel, a slow network such as EDGE starts CallBack, while wifi or a
					// fast radio starts SoftCall.
					startcall(isslownetwork() ? WMtel_Activity_CallBack.class : WMtel_Activity_SoftCall.class);
				} else if (curee_calltype.equals("mconsel")) {
					issel = true;
					Dialog_CallSelMsg.seldialog(WMtel_Activity_Main.this);
					// The listener goes on the dialog that seldialog left in
					// Dialog_CallSelMsg.dialog. Its dismiss clears issel, so the next request
					// shows the picker again.
					Dialog_CallSelMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							issel = false;
						}
					});
				}
			}
			if (cmd.equals("POST_SOFTCALL")) {
				// POST_SOFTCALL and POST_MOBILECALL ignore curee_calltype and start their own way
				// directly.
				startcall(WMtel_Activity_SoftCall.class);
			}
			if (cmd.equals("POST_MOBILECALL")) {
				startmobilecall();
			}
		}
	}
}
