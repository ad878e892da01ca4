/*
 * Lets the user choose how a dialed number is placed: an in-app soft-call screen, a callback
 * screen, a direct system call, or a system call with "888," prepended. It can also skip the
 * choice entirely. onCreate builds the choice list and wires the buttons, then reads the stored
 * "curee_calltype" preference to jump straight to a screen or place the call. onStart takes the
 * number from the launching tel: intent, strips spaces, dashes and plus signs, shows it and saves
 * it as "sytem_callphone". It also finishes the screen when the shared "issysexit" flag in the
 * "zhtcast" preferences is "true". onCreate resets that flag to "false", and cancelling or handing
 * the call to the system dialer sets it to "true".
 */
package elmetia.wmtel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拨号方式选择页面
 * 
 */
public class WMtel_Activity_SystemWait extends Activity {
	/**
	 * Static, and reassigned on every onCreate; loadtitle and loadtitlemsg both install their
	 * adapter on this list.
	 */
	public static ListView listView_callsel = null;
	/**
	 * Replaced each time either list variant is rebuilt, so it always backs whichever list is
	 * currently shown.
	 */
	public static SimpleAdapter adapter = null;
	/**
	 * 0 while the short title-only list is shown, 1 while the list with descriptions is shown;
	 * only the help button changes it.
	 */
	public int selmode = 0;
	public TextView sytem_callphone = null;
	/**
	 * Normalized number filled in by onStart, empty when the intent carried no tel: number; the
	 * manual system-call choices append it to "tel:".
	 */
	public String str_sysphone = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemcall);
		
		//reset exit flag
		SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferencese.edit();
		editor.putString("issysexit", "false");
		editor.commit();	
		
		listView_callsel = (ListView) findViewById(R.id.listView_callsel);
		sytem_callphone = (TextView) findViewById(R.id.sytem_callphone);
		
		Button button_icohelp = (Button) findViewById(R.id.Button_icohelp);
		button_icohelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Each press swaps between the two list variants, e.g. 0 shows the described list
				// and stores 1, the next press restores the short list and stores 0.
				if(selmode == 0){
					loadtitlemsg();
					selmode = 1;
				}else{
					loadtitle();
					selmode =0;
				}
			}
		});
		
		// The short list is the initial state, matching selmode's starting value of 0.
		loadtitle();
		
		Button button_cancel = (Button) findViewById(R.id.Button_callcacel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag as well as finishing makes onStart finish this activity again
				// if it is restarted before a new onCreate clears the flag.
				SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferencese.edit();
				editor.putString("issysexit", "true");
				editor.commit();				
				finish();
			}
		});
		
		listView_callsel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The choice is recognized by the row's visible title, not its position, because
				// the two list variants hold different entries in different orders.
				TextView textView_calltitle = (TextView) view.findViewById(R.id.callseltitle);
				String calltypestr = textView_calltitle.getText().toString();
				
				if(calltypestr.equals(getResources().getString(R.string.dialog_sel_calltype_callback))){
					Intent callsoft = new Intent();
					callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_CallBack.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target screen to
					// the front and clears what sits above it, instead of stacking another copy.
					callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(callsoft);		
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
				}	
				
				if(calltypestr.equals(getResources().getString(R.string.dialog_sel_calltype_softcall))){
					Intent callsoft = new Intent();
					callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_SoftCall.class);
					callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(callsoft);	
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
				}
				
				// The flag is committed before the dialer starts, so when the user comes back
				// after the call, onStart closes this screen.
				if(calltypestr.equals(getResources().getString(R.string.dialog_sel_calltype_mobilecall))){
					SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferencese.edit();
					editor.putString("issysexit", "true");
					editor.commit();					
					
					// ACTION_CALL places the call immediately with no confirmation step, using the
					// number normalized in onStart.
					Intent callmobile_sys = new Intent("android.intent.action.CALL");
					callmobile_sys.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					callmobile_sys.setData(Uri.parse("tel:"+str_sysphone));			
					startActivity(callmobile_sys);	

					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
				}
				
				// Compared against the same hard-coded literal that loadtitle puts in the short
				// list; only that variant contains this entry.
				if(calltypestr.equals("集团拨打")){
					SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferencese.edit();
					editor.putString("issysexit", "true");
					editor.commit();						
					
					Intent callmobile_sys = new Intent("android.intent.action.CALL");
					callmobile_sys.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// For example, a stored number 13800000000 is dialed as "tel:888,13800000000".
					callmobile_sys.setData(Uri.parse("tel:"+"888,"+str_sysphone));			
					startActivity(callmobile_sys);	

					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
				}
				
				// Only the described list (loadtitlemsg) contains the settings entry, so this
				// branch is reachable only after the help button is pressed once.
				if(calltypestr.equals(getResources().getString(R.string.dialog_callsel_set))){
					Dialog_CallTypeSet.alertdialog(WMtel_Activity_SystemWait.this);					
				}		
			}
		});		
		
        // The default "mconsel" matches none of the branches below, so with no stored preference
        // the chooser simply stays on screen.
        String curee_calltype = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE).getString("curee_calltype", "mconsel");
		if(curee_calltype.equals("softcall")){
			Intent callsoft = new Intent();
			callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_SoftCall.class);
			callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(callsoft);	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		
		if(curee_calltype.equals("callback")){
			Intent callsoft = new Intent();
			callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_CallBack.class);
			callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(callsoft);	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		
		// Takes the number straight from the launching intent, because str_sysphone is filled only
		// in onStart, which runs after onCreate. This path therefore dials the number without
		// stripping spaces, dashes or plus signs.
		if(curee_calltype.equals("mobile")){
			// Reuses the editor opened at the top of onCreate to set the exit flag before dialing.
			editor.putString("issysexit", "true");
			editor.commit();			
			Intent callmobile = new Intent("android.intent.action.CALL");
			callmobile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String phoneno = getIntent().getData().getSchemeSpecificPart();
			callmobile.setData(Uri.parse("tel:"+phoneno));			
			startActivity(callmobile);	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		
		if(curee_calltype.equals("group")){
			editor.putString("issysexit", "true");
			editor.commit();			
			Intent callmobile = new Intent("android.intent.action.CALL");
			callmobile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String phoneno = getIntent().getData().getSchemeSpecificPart();
			callmobile.setData(Uri.parse("tel:"+"888,"+phoneno));			
			startActivity(callmobile);	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}		
		
		// CheckNetworkState 1 opens the callback screen and 2 opens the soft-call screen; 0 (no
		// data connection) leaves the chooser visible. It is queried twice, so a state change
		// between calls can affect the outcome.
		if(curee_calltype.equals("autosel")){
			if(CheckNetworkState() == 1){
				Intent callsoft = new Intent();
				callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_CallBack.class);
				callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(callsoft);	
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
			}
			if(CheckNetworkState() == 2){
				Intent callsoft = new Intent();
				callsoft.setClass(WMtel_Activity_SystemWait.this,WMtel_Activity_SoftCall.class);
				callsoft.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(callsoft);	
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	
			}
		}		
		
	}
	
	/**
	 * Builds four title-only rows: soft call, callback, the hard-coded group entry and mobile
	 * call. Their text is what the item click handler matches on.
	 */
	private void loadtitle(){
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();	
		
	    map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_softcall));
	    mylist.add(map);

		map = new HashMap<String, Object>();	
		map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_callback));
		mylist.add(map);	

		map = new HashMap<String, Object>();	
		map.put("calltitle", "集团拨打");
		mylist.add(map);			
		
		map = new HashMap<String, Object>();	
		map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_mobilecall));
		mylist.add(map);	
		
	    adapter = new SimpleAdapter(this, mylist,
					R.layout.listview_format_callselnomsg, 
					new String[] { "calltitle" },
					new int[] {R.id.callseltitle });	
		listView_callsel.setAdapter(adapter);	
	}	
	
	/**
	 * Builds four rows with explanatory text, using a layout that also binds callselmsg. Compared
	 * with loadtitle, the group entry is replaced by the call-type settings entry.
	 */
	private void loadtitlemsg(){
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();	
		
	    map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_softcall));
	    map.put("callmsg", getResources().getString(R.string.dialog_sel_calltype_softcall_msg));
	    mylist.add(map);
	    
		map = new HashMap<String, Object>();	
	    map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_callback));
	    map.put("callmsg", getResources().getString(R.string.dialog_sel_calltype_callback_msg));
	    mylist.add(map);
	    
		map = new HashMap<String, Object>();	
		map.put("calltitle", getResources().getString(R.string.dialog_sel_calltype_mobilecall));
	    map.put("callmsg", getResources().getString(R.string.dialog_sel_calltype_mobilecall_msg));
		mylist.add(map);
		
		map = new HashMap<String, Object>();	
		map.put("calltitle", getResources().getString(R.string.dialog_callsel_set));
	    map.put("callmsg", getResources().getString(R.string.dialog_callsel_set_msg));
		mylist.add(map);			
		
	    adapter = new SimpleAdapter(this, mylist,
					R.layout.listview_format_callsel, 
					new String[] { "calltitle","callmsg" },
					new int[] {R.id.callseltitle,R.id.callselmsg});	
		listView_callsel.setAdapter(adapter);	
	}	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		// A missing "userinfo_savepass" counts as "no", so the login screen is opened.
		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
		String userinfo_savepass = sharedPreferences.getString("userinfo_savepass", "no");
		
		String issysexit = sharedPreferences.getString("issysexit", "false");	
		// The login screen is started, but this method keeps running and still loads the number
		// below.
		if(userinfo_savepass.equals("no")){
			Intent loginintent = new Intent();		
			loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginintent.setClass(WMtel_Activity_SystemWait.this, WMtel_Activity_Login.class);
			startActivity(loginintent);		
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}		
		
		// finish() only schedules closing; the number handling and preference write below still
		// run.
		if(issysexit.equals("true")){		
			finish();
		}	

    	// Only a tel: URI sets str_sysphone. Any other scheme keeps whatever value the field
    	// already had.
    	Uri uri = getIntent().getData();  
    	if(uri == null){
    		sytem_callphone.setText("");
    	}else{
        	if (uri.getScheme().equals("tel")){  
        	    str_sysphone = uri.getSchemeSpecificPart();  
        	}
    	}
		if(str_sysphone.equals("")){
			sytem_callphone.setText("");
		}else{
	  		// For example, "+86 138-0000-0000" becomes "8613800000000".
	  		str_sysphone = str_sysphone.replace(" ", "");
	  		str_sysphone = str_sysphone.replace("-", "");
	  		str_sysphone = str_sysphone.replace("+", "");
			sytem_callphone.setText(str_sysphone);
		}	
		
		// Written even when empty, so other screens reading "sytem_callphone" see the current
		// launch's number or nothing.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sytem_callphone", str_sysphone);
		editor.commit();	

		super.onStart();
	}
	
	//捕获返回按钮事件
	@Override  
	 public boolean onKeyDown(int keyCode,KeyEvent event) {  
	    // 是否触发按键为back键
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {  
			// The first press of Back is consumed, so this screen is left only through cancel or a
			// choice; repeated key events fall through to the default handling.
			return true;
	    } else {  
	        return super.onKeyDown(keyCode, event);  
	    }  

	 } 

	//置于最前端（Android 4.0起窗口加入后不能再改类型）
	@Override
	public void onAttachedToWindow() {
		// Below API 14 the window becomes a keyguard-type window; from 4.0 on, nothing is changed
		// before the default attach.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}	
	
	/**
	 * Returns 0, 1 or 2 for the autosel path. A connected or connecting mobile network is checked
	 * first and gives 1 for the 2G radio types listed, otherwise 2. Only when mobile is not up
	 * does a connected or connecting Wi-Fi give 2; neither gives 0. For example, EDGE mobile data
	 * plus Wi-Fi yields 1.
	 */
	public int CheckNetworkState() { 
		int mobile_wifi = 0;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without mobile network info gets a null state, which matches neither comparison
		// below, so the Wi-Fi check decides.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null; 
		
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
		
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { 
			// 手机网络
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = tm.getNetworkType();
			if(networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS){//2G
				mobile_wifi = 1;
			}else{
				mobile_wifi = 2;
			}
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) { // 无线网络
			mobile_wifi = 2;
		}
		
		return mobile_wifi;
	}
	
}
