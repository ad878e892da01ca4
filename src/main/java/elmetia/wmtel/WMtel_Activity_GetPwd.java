/*
 * Lets a user request a password for a phone-number account. The submit handler checks the number
 * against an 11-digit pattern and stops if CheckNetworkState reports no connection. Otherwise it
 * shows a wait dialog and starts AsyncHttpPostGetPwd. That task posts the number and the Wi-Fi MAC
 * address in the background. Back on the UI thread, it closes the wait dialog and turns the XML
 * reply's stats and msg fields into an alert. The click handler must set str_account before
 * execute, because doInBackground reads it; Cancel and Back both return to the login screen.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_GetPwd extends Activity {
    
	private EditText  EditText_account=null;
	private String str_account="";

    /** 当活动第一次被创建的时候会调用此方法。 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getpwd);
        
        
 		EditText_account=(EditText)findViewById(R.id.getpwd_edit_account);
 		//软键盘监听
 		EditText_account.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EditText_account.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);       
				// Returning false lets the editor's default action still run after the keyboard is
				// hidden.
				return false;
			}
		}); 
 		
 		Button button_cancel=(Button)findViewById(R.id.Button_cancel);
 		button_cancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				// CLEAR_TOP brings an existing login activity to the front and finishes the
				// activities above it, including this one, rather than stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(WMtel_Activity_GetPwd.this, WMtel_Activity_Login.class);
				startActivity(intent);
				WMtel_Activity_GetPwd.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);  
			}
 		});
 		
 		Button button_postreg=(Button)findViewById(R.id.Button_postreg);
 		button_postreg.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				
				str_account=EditText_account.getText().toString();
				
				// Blank or whitespace-only input gets the same phone-format alert as a malformed
				// number.
				if(str_account.trim().length()==0){
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_GetPwd.this);
			    	EditText_account.requestFocus();
					return;
				}
				
				// Requires exactly 11 digits starting with 13, 14, 15 or 18, and matches() tests
				// the whole string. So "13812345678" passes, while "1381234567" (10 digits) or
				// "16812345678" fails; surrounding spaces also fail because the untrimmed text is
				// matched.
				String expression = "(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
				Pattern pattern = Pattern.compile(expression);
				Matcher matcher = pattern.matcher(str_account);
				boolean isPhone = matcher.matches();
				if(!isPhone){
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_GetPwd.this);
			    	EditText_account.requestFocus();
			    	return;
				}
				// Only result 0 blocks the request; slow mobile (1) and normal (2) both go ahead.
				if(CheckNetworkState()==0){
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_nonetwork),WMtel_Activity_GetPwd.this);
					return;
				}
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(EditText_account.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);       
            	// Stays open until onPostExecute closes it.
            	Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_postgetpass),WMtel_Activity_GetPwd.this);
            	
            	new AsyncHttpPostGetPwd().execute(1);
			}
 		});
 		
 		
    }
    
    
    /**
     * Reads the Wi-Fi interface's MAC address, sent as the usermac field of the request.
     */
    protected String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
    
	// 按下“返回”按钮时的处理工作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Only the first Back event of a press navigates; repeats and other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(WMtel_Activity_GetPwd.this, WMtel_Activity_Login.class);
			startActivity(intent);
			WMtel_Activity_GetPwd.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);  
			
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
     * 判断网络当前状态
     * @return 0无网络,1低速移动网络,2正常访问
     */
	public int CheckNetworkState() {  
    	int check_result=0;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State mobile = mobileInfo != null ? mobileInfo.getState() : null;  
        State wifi = wifiInfo != null ? wifiInfo.getState() : null;  
        // Mobile is checked before Wi-Fi, so a connected mobile link of a type such as GPRS yields
        // 1 even when Wi-Fi is also up. A missing NetworkInfo leaves its state null, which counts
        // as not connected.
        if (mobile == State.CONNECTED||mobile==State.CONNECTING){  
        	TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int type=tm.getNetworkType();
            if(type ==TelephonyManager.NETWORK_TYPE_GPRS	// 0x00000001
                    || type == TelephonyManager.NETWORK_TYPE_EDGE // 0x00000002
                    || type == TelephonyManager.NETWORK_TYPE_CDMA // 0x00000004
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_A // 0x00000006
                    || type == TelephonyManager.NETWORK_TYPE_1xRTT // 0x00000007
                    ){
                    check_result=1;
            }else{
            	// Any other mobile type, including unknown ones, counts as normal speed.
            	check_result=2;
            }
        } else if (wifi == State.CONNECTED||wifi==State.CONNECTING){  
            check_result=2;
        }
        return check_result;
    }  
	
	
	class AsyncHttpPostGetPwd extends AsyncTask<Integer, Integer, String> {
		/**
		 * Written by doInBackground and read by onPostExecute; doInBackground returns null, so
		 * onPostExecute's result parameter carries nothing.
		 */
		String request_http_results="";

	    @Override
	    protected String doInBackground(Integer... paras) {
	    	
	    	// Runs off the UI thread and sends the account text and the MAC address as form
	    	// fields.
	    	request_http_results=HttpRequest.HttpPost("http://api.example/interface5/d_android_interface.php","action=getpwd&username="+str_account+ "&usermac=" + getLocalMacAddress());
	    	
	        
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// Closed first so that every outcome below, including the error paths, dismisses it.
	    	Dialog_WaitMsg.waitdialog_close();
	    	
	    	// A "404" string from HttpRequest is treated as a failed request.
	    	if(request_http_results.equals("404")){
	    		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),"访问服务器异常,请重试!",WMtel_Activity_GetPwd.this);
	    		return;
	    	}

	    	try
	        {
	    		InputStream inStream=DOMPersonService.String2InputStream(request_http_results);
	        	DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	        	DocumentBuilder builder=factory.newDocumentBuilder();
	        	Document xmldocument= builder.parse(inStream);
	    		String xml_stats=DOMPersonService.readXml(xmldocument, "stats");
	    		if(xml_stats.equals("errormsg")){
	    				String xml_msg=DOMPersonService.readXml(xmldocument, "msg");
	    				// msg is split on "|" and only the second part is shown. A msg without "|"
	    				// makes index 1 throw, and the catch turns that into the generic
	    				// server-error alert.
	    				String[] str_title_msg=xml_msg.split("\\|");
	    				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1],WMtel_Activity_GetPwd.this);
	    		}else if(xml_stats.equals("ok")){
	    			// The input is cleared only on success; a stats value other than errormsg or
	    			// ok shows no alert at all.
	    			EditText_account.setText("");//清空输入框
	    			String xml_msg=DOMPersonService.readXml(xmldocument, "msg");
	    			String[] str_title_msg=xml_msg.split("\\|");
	    			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1],WMtel_Activity_GetPwd.this);
	    		}
	    		
	        }
	        catch (Exception e){
	        	// Parse failures and missing elements also end here and show the generic retry
	        	// alert.
	        	e.printStackTrace();
	        	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),"访问服务器异常,请重试!",WMtel_Activity_GetPwd.this);
	        }
	    	
	    }    
	}
	
	
	
}
