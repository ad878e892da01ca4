/*
 * Drives a call-back request for the number saved as sytem_callphone and shows a waiting screen.
 * onCreate logs the number to the call log, adds the dialing prefix when needed, mutes the ringer,
 * registers a Waiting receiver for phone-state broadcasts and, if a network is up, posts the
 * callback request. Results reach the UI as Messages carrying a CMD string through the static
 * WaitCallBackHandler. CALLOK starts a once-a-second SECOND countdown. END, or the countdown
 * running out, cancels the timer, unmutes the ringer, unregisters the receiver, sets issysexit to
 * "true" and finishes. The hang-up button posts a hangup request and then sends END.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_CallBack extends Activity{
	
	/**
	 * This handler is static, so the timer task and other code can reach it without an instance
	 * reference. Each onCreate replaces it, so messages go to the newest instance.
	 */
	public static WaitCallBackHandler mwaitHandler;
	/**
	 * Guards unregisterReceiver so END, the timeout and onDestroy unregister at most once.
	 * onCreate resets it to false when it registers the receiver. Because it is static, every
	 * instance shares it.
	 */
	public static boolean isunregisterReceiver = false;
	private BroadcastReceiver callback_receiver;
	TextView callback_callstats = null;
	TextView callback_callmsg = null;
	String sytem_callphone = "";
	String userinfo_bindphone = "";
	private Timer waittimer = null;
	/**
	 * Counts the countdown ticks shown since CALLOK; the SECOND branch compares it against 30.
	 */
	private int endsec = 0;
	public LinearLayout LinearLayout_system_center = null;
	private AudioManager audioManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //设置屏幕常亮
		setContentView(R.layout.callback);
		mwaitHandler = new WaitCallBackHandler();
		callback_callstats = (TextView) findViewById(R.id.callback_callstats);
		callback_callmsg = (TextView) findViewById(R.id.callback_callmsg);
		TextView callback_callphone = (TextView) findViewById(R.id.callback_callphone);
		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		sytem_callphone = sharedPreferences.getString("sytem_callphone", "");
		userinfo_bindphone = sharedPreferences.getString("userinfo_bindphone","");
		// The number is logged before the prefix is added, so the call log holds it as saved, with
		// duration "0" and the current time.
		insertCallLog(sytem_callphone, "0", "2");
		String add_prefix = sharedPreferences.getString("add_prefix", "");
		// A number not starting with 0 gets add_prefix in front. With a prefix "P", "13912345678"
		// becomes "P13912345678", while "01012345678" is left unchanged. The prefixed form is both
		// shown and sent to the server.
		if(!sytem_callphone.substring(0, 1).equals("0")){
			sytem_callphone = add_prefix + sytem_callphone;		
		}
		callback_callphone.setText(sytem_callphone);					
		callback_callstats.setText(getResources().getString(R.string.callback_wait));
		LinearLayout_system_center = (LinearLayout) findViewById(R.id.system_center);
		isunregisterReceiver = false;
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
	    // The ringer stays muted while waiting; every path that unregisters the receiver also
	    // unmutes it.
	    audioManager.setStreamMute(AudioManager.STREAM_RING,true);
		callback_receiver = new Waiting();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.setPriority(999);
		registerReceiver(callback_receiver, intentFilter);
		Button button_callbackhan = (Button) findViewById(R.id.Button_hangup);
		button_callbackhan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AsyncHttpPostHangup().execute(1);

			}
		});
		
		  
	     // With no mobile or Wi-Fi connection, CheckNetworkState returns 0. In that case only an
	     // alert is shown and the callback request is never posted.
	     if(CheckNetworkState()==0){
	     Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_nonetwork), WMtel_Activity_CallBack.this);
	     }
	     else{
	    	new AsyncHttpPostCall().execute(1);	    	            	
	     }
		
	}
	
    
    
    /**
     * Closing this dialog posts END through mwaitHandler. Acknowledging an error here therefore
     * ends the activity the same way a hang-up does.
     */
    void alertdialog(String title,String msg,Activity msgActivity){    	
      final Dialog dialog = new Dialog(msgActivity,R.style.msg_dialog);
    	dialog.setContentView(R.layout.dialog_alertmsg);
      dialog.show();    
      TextView str_title = (TextView) dialog.findViewById(R.id.msg_title);
      TextView str_msg = (TextView) dialog.findViewById(R.id.msg_msg);
      str_title.setText(title);
      str_msg.setText(msg);
      Button button_closemsg = (Button) dialog.findViewById(R.id.Button_closeok);  
 	  button_closemsg.setOnClickListener(new View.OnClickListener() {
 		   public void onClick(View v) {
 			    dialog.dismiss();
            	Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				tBundle.putString("CMD", "END");
				tMsg.setData(tBundle);
				mwaitHandler.sendMessage(tMsg);				
 		   }
 	  });    	 
   } 
    
    //返回当前网络类型;0,无网络,1,所列的移动网络类型,2,WIFI或其他移动网络
	 public int CheckNetworkState()
	 {
	     // The mobile network is checked first. If it is connected or connecting, the result is 1
	     // for the listed EVDO_A, CDMA, 1xRTT, EDGE and GPRS types and 2 for any other type, even
	     // when Wi-Fi is also up. Otherwise a connected or connecting Wi-Fi gives 2, and anything
	     // else gives 0.
	     int flag = 0;
	     ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	     State mobile = mobileInfo != null ? mobileInfo.getState() : null;  //移动网络
	     State wifi  =cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();     //WIFI
	     
	     if(mobile==State.CONNECTED||mobile==State.CONNECTING){
	    	 TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    	 int networkType = manager.getNetworkType();
	    	 if(networkType == TelephonyManager.NETWORK_TYPE_EVDO_A||networkType == TelephonyManager.NETWORK_TYPE_CDMA||networkType == TelephonyManager.NETWORK_TYPE_1xRTT||networkType == TelephonyManager.NETWORK_TYPE_EDGE||networkType == TelephonyManager.NETWORK_TYPE_GPRS){
	    		 return 1;
	    	 }
	    	 else{
	    		 return 2;
	    	 }		             
	     } 
	     else if(wifi==State.CONNECTED||wifi==State.CONNECTING){
	      flag = 2;
	     }
	     else{
	      flag = 0;
	     }
	    	       
	     return flag;
	 }
    
    
	/**
	 * A first back press is consumed and ignored, so back cannot leave the waiting screen; repeats
	 * and other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
        	
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	//未经END结束时，在销毁时注销来电监听并恢复铃声
	@Override
	protected void onDestroy() {
		// Skipped when END or the timeout has already unregistered and unmuted, because
		// unregistering the same receiver twice throws.
		if(isunregisterReceiver != true){
			unregisterReceiver(callback_receiver);
			isunregisterReceiver = true;
			audioManager.setStreamMute(AudioManager.STREAM_RING,false);
		}
		super.onDestroy();
	}
	
	@Override  
	public void onAttachedToWindow() {  
	   // Android 4.0起窗口加入后不能再改类型
	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	       this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);  
	   super.onAttachedToWindow();  
	} 
	
	
	/**
	 * Writes one call-log row with the given number, duration and type strings, the current time
	 * in milliseconds, and NEW set to "0".
	 */
	private void insertCallLog(String number,String duration,String type) {
        
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());//拨打电话时间，获取当前系统时间
        values.put(CallLog.Calls.DURATION,duration);//拨打电话通话时长  
        values.put(CallLog.Calls.TYPE, type);//拨打电话类型主要有OUTGOING_TYPE（拨出）和INCOMING_TYPE（来电）
        values.put(CallLog.Calls.NEW, "0");
        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        
    }
	
	
	
	 class AsyncHttpPostCall extends AsyncTask<Integer, Integer, String> { 
		 String request_http_results;
	        @Override
	        protected String doInBackground(Integer... params) {
	        	SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);            
	    		String struser = sharedPreferences.getString("userinfo_username","");
	    		String strpass = sharedPreferences.getString("userinfo_userpass","");
	    		String request_http_url = "http://api.dialer.example/interface5/d_android_interface.php";
	    	    // The phone parameter is the prefixed number computed in onCreate.
	    	    String request_http_param = "action=callback&username="+WMtel_Activity_EditPass.formEncode(struser)+"&userpass="+WMtel_Activity_EditPass.formEncode(strpass)+"&phone="+sytem_callphone;
	    	    request_http_results = HttpRequest.HttpPost(request_http_url,request_http_param);	
	    		return null;
	        }
	        protected void onPostExecute(String result) {
	        	// A "404" response shows the Dialog_AlertMSg alert and posts no CMD, so no
	        	// countdown starts. Otherwise stats errormsg shows the second "|" part of msg in
	        	// the local alertdialog, whose close ends the activity, and stats ok posts CALLOK.
	        	if(request_http_results.equals("404")){
	        		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_CallBack.this);
	            }
	            else{
	            	try {
		 		     InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
		 		     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 		     DocumentBuilder builder = factory.newDocumentBuilder();
		 		     Document document = builder.parse(inStream);
		 		     String xml_stats = DOMPersonService.readXml(document,"stats");   		    	
		 		     if(xml_stats.equals("errormsg")){
		 		    	    String str_msg = DOMPersonService.readXml(document,"msg");
		 	    	        String[] str_title_msg = str_msg.split("\\|");
		 		    	    alertdialog(getResources().getString(R.string.dialog_titie_default),  str_title_msg[1],WMtel_Activity_CallBack.this);
		 		     }
		 		     if(xml_stats.equals("ok")){
		 		    	Message tMsg = new Message();
						Bundle tBundle = new Bundle();
						tBundle.putString("CMD", "CALLOK");
						tMsg.setData(tBundle);
						mwaitHandler.sendMessage(tMsg);    	
		 		     }
		 			} catch (Exception e) {
		 			   e.printStackTrace();
		 			   // Parse failures, and a msg without "|", land here. They also go through
		 			   // the local alertdialog, so closing it ends the activity.
		 			   alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_CallBack.this);
		 		    }
	            }
	        }
		}
	
	class AsyncHttpPostHangup extends AsyncTask<Integer, Integer, String> {
		 String request_http_results;
	        @Override
	        protected String doInBackground(Integer... params) {
	        	SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);            
	    		String struser = sharedPreferences.getString("userinfo_username","");
	    		String strpass = sharedPreferences.getString("userinfo_userpass","");
	    		String request_http_url = "http://api.dialer.example/interface5/d_android_interface.php";
	    	    String request_http_param = "action=hangupcall&username="+WMtel_Activity_EditPass.formEncode(struser)+"&userpass="+WMtel_Activity_EditPass.formEncode(strpass)+"";
	    	    HttpRequest.HttpPost(request_http_url,request_http_param);
	    		return null;
	        }
	        /**
	         * The hangup response is never read; END is posted whether or not the request
	         * succeeded.
	         */
	        protected void onPostExecute(String result) {
	        	try{
	            	
	            	Message tMsg = new Message();
					Bundle tBundle = new Bundle();
					tBundle.putString("CMD", "END");
					tMsg.setData(tBundle);
					mwaitHandler.sendMessage(tMsg);
	        	}
	        	catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }
		}
	
	
	public class WaitCallBackHandler extends Handler
	{	
		/**
		 * The no-argument constructor binds to the looper of the creating thread. onCreate runs on
		 * the UI thread, so handleMessage can update views.
		 */
		public WaitCallBackHandler()
		{
			
		}      		
		public WaitCallBackHandler(Looper looper)
		{
            super(looper);
		}
		
		public void handleMessage(Message message)
		{
			super.handleMessage(message);  
			// The branches are tested one after another, but each message carries a single CMD, so
			// at most one runs; an unknown CMD does nothing.
			String cmdtype = message.getData().getString("CMD");
			
			// END can arrive from the hang-up task or the local alert before any CALLOK, so
			// waittimer may still be null here.
			if(cmdtype.equals("END")){
			     if(waittimer != null){
					waittimer.cancel();
					waittimer = null;
				}				
				LinearLayout_system_center.setVisibility(View.GONE);
				audioManager.setStreamMute(AudioManager.STREAM_RING,false);
				if(isunregisterReceiver != true){
					unregisterReceiver(callback_receiver);
					isunregisterReceiver = true; 
				}	
				SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast", Context.MODE_PRIVATE); 
				Editor editor = sharedPreferencese.edit();
				editor.putString("issysexit","true");
				editor.commit();
				
				WMtel_Activity_CallBack.this.finish();
			}
		    if(cmdtype.equals("SECOND")){
		    	// Ticks show 30 down to 1. The first SECOND has endsec 0 and shows "(30)", the
		    	// 30th shows "(1)", and the 31st finds endsec at 30 and closes. With the timer's
		    	// 1000 ms delay and period, that is about 31 seconds after CALLOK.
		    	if(endsec>=30){
		    	   // close
		    		endsec = 0;		    		
		    		if(waittimer != null){
						waittimer.cancel();
						waittimer = null;
					}				
					audioManager.setStreamMute(AudioManager.STREAM_RING,false);
					if(isunregisterReceiver != true){
						unregisterReceiver(callback_receiver);
						isunregisterReceiver = true; 
					}	
					SharedPreferences sharedPreferencese = getSharedPreferences("zhtcast", Context.MODE_PRIVATE); 
					Editor editor = sharedPreferencese.edit();
					editor.putString("issysexit","true");
					editor.commit();
					
					WMtel_Activity_CallBack.this.finish();
		    		
		    		return;
		    	}
		    	callback_callstats.setText(getResources().getString(R.string.callback_wait1)+"("+(30-endsec)+")");
		    	endsec = endsec + 1;
		    }
		    
		    if(cmdtype.equals("CALLOK")){ 		    	  
	    	    // A daemon Timer thread runs the task. It only posts SECOND through the handler,
	    	    // so all view updates happen on the handler's thread.
	    	    waittimer = new Timer(true);
	    	    waittimer.schedule(new TimerTask(){
	               public void run(){
	            	   Message tMsg = new Message();
					   Bundle tBundle = new Bundle();
					   tBundle.putString("CMD", "SECOND");
					   tMsg.setData(tBundle);
					   mwaitHandler.sendMessage(tMsg);
			         }
	    	    }, 1000, 1000);
                // The centre panel is shown on CALLOK, which this file sends only after an ok
                // response.
                LinearLayout_system_center.setVisibility(View.VISIBLE);
                callback_callmsg.setText(getResources().getString(R.string.callback_info_star)+getResources().getString(R.string.callback_info_end));
            }		    
			
		}
	}
	
	
	
	
		
}
