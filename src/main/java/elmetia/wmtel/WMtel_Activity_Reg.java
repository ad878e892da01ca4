/*
 * Registration screen: it validates a phone-number account, password, confirmation and (for the
 * final step) a four-character code, then runs one of two AsyncTasks that POST form fields and
 * interpret an XML reply. The click handlers copy the input text into the str_* fields, and the
 * tasks later read those fields on their background thread, so a value must be stored before its
 * task is executed. Each task keeps the raw response in its own field and parses it in
 * onPostExecute. A "stats" of "errormsg" or "ok" shows the server text. A "regok" stores the
 * account and password in the "zhtcast" preferences and then returns to the login screen once the
 * dialog is closed.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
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

public class WMtel_Activity_Reg extends Activity {
	
	//新建
	private EditText EditText_account = null;
	private EditText EditText_pass = null;
	private EditText EditText_auth = null;
	private EditText EditText_pwdrepat = null;
	private EditText EditText_union = null;
	//string
	private String str_account="";
	/**
	 * Shared between the click handlers and the AsyncTasks: str_auth is refreshed only by the
	 * register button, and str_union only once the network check passes.
	 */
	private String str_pass="";
	private String str_union = "";
	private String str_auth = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be inflated before the findViewById calls below, otherwise they return
		// null.
		setContentView(R.layout.reg);
		
		//实例化
		EditText_account = (EditText)this.findViewById(R.id.reg_edit_account);
		EditText_pass = (EditText)this.findViewById(R.id.reg_edit_pwd);
		EditText_pwdrepat = (EditText)this.findViewById(R.id.reg_edit_pwdrepat);
		EditText_auth = (EditText)this.findViewById(R.id.reg_edit_authcode);
		EditText_union = (EditText)this.findViewById(R.id.reg_edit_union);
		
		//判断键盘中的回车键
		EditText_pwdrepat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//关键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				//获得软输入窗口的Token
				IBinder binder=EditText_pwdrepat.getWindowToken() ;  
				
				//关闭软输入窗口
				imm.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the editor action unconsumed, so the field's default
				// handling still runs after the keyboard is hidden.
				return false;
			}
		});
		
		//获取验证码
		Button button_authcode = (Button)findViewById(R.id.Button_authcode);
		button_authcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in a fixed order and stop at the first failure, which shows one alert
				// and focuses the field at fault: empty account, phone format, empty password,
				// password length, empty confirmation, mismatch, then network.
				str_account = EditText_account.getText().toString();
				str_pass = EditText_pass.getText().toString();
				String str_pwdrepat = EditText_pwdrepat.getText().toString();
				
				//账号不能为空
			     if(str_account.trim().length() == 0)
				 {
				    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
				    			getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_Reg.this);
				    	EditText_account.requestFocus();
				 }
			     else
			     {
			    	 //判断手机号码
			    	 String expression = "(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
				     // matches() needs the whole string to fit: eleven digits beginning 13, 14, 15
				     // or 18. For example "13812345678" passes, while "12812345678", a ten-digit
				     // number or an account with a leading space fails, because only the emptiness
				     // test trims.
				     Pattern pattern=Pattern.compile(expression);
				     Matcher matcher=pattern.matcher(str_account);
				     if(!matcher.matches())
				     {
				    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
					    			getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_Reg.this);
				    	EditText_account.requestFocus();
				     }
				     else
				     {
				    	 //密码不能为空
					     if(str_pass.trim().length() == 0)
						 {
							    Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    			getResources().getString(R.string.dialog_titie_inputpass),WMtel_Activity_Reg.this);
							    EditText_pass.requestFocus();
						 }
					     else
					     {
					    	 //密码格式判断
					    	 if(str_pass.trim().length() < 3 || str_pass.trim().length() > 18)
						     {
						    	// Reached when the trimmed length is outside 3..18: "ab" (2)
						    	// fails, "abc" (3) and an 18-character password pass, and 19
						    	// characters fail.
						    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
						    			getResources().getString(R.string.dialog_titie_passformat),WMtel_Activity_Reg.this);
						    	EditText_pass.requestFocus();
						     }
						     else
						     {
						    	 //密码重复验证
						    	 if(str_pwdrepat.trim().length() == 0)
							     {
							    		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    				getResources().getString(R.string.dialog_titie_inputpasse),WMtel_Activity_Reg.this);
							    		EditText_pwdrepat.requestFocus();
							     }
						    	 else
						    	 {
						    		 // The two fields are compared untrimmed, so "abc " and "abc"
						    		 // count as a mismatch even though both passed the trimmed
						    		 // checks.
						    		 if(!str_pwdrepat.equals(str_pass))
							    	 {
							    		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    				getResources().getString(R.string.dialog_titie_passtwice),WMtel_Activity_Reg.this);
							    		EditText_pwdrepat.requestFocus();
							    	 }
						    		 else
						    		 {
						    			//检测网络
						    			if(CheckNetworkState()==0)
						    			{
						    				//无网络
						    				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
						    	    				getResources().getString(R.string.dialog_titie_nonetwork),WMtel_Activity_Reg.this);
						    			}
						    			else
						    			 {
						    				// The union field is optional: it is read only here
						    				// and sent as typed, even when empty.
						    				str_union = EditText_union.getText().toString();
						    				//显示等待窗口
						    				Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default),
						    	    				getResources().getString(R.string.dialog_post),WMtel_Activity_Reg.this);
						    				// The argument 1 is ignored by doInBackground; the
						    				// result comes back through the task's
						    				// request_http_results field, not through the return
						    				// value.
						    				new AsyncHttpPostAuth().execute(1);
						    			 }
						    		 }
						    	 }
						     }
					     }
				     }
			     }
				
			}
		});
		
		//注册
		Button button_postreg = (Button)findViewById(R.id.Button_postreg);
		button_postreg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Registration repeats the same checks as the code request and then adds the
				// code-length check, so the phone and password rules must be changed in both
				// handlers.
				str_account = EditText_account.getText().toString();
				str_pass = EditText_pass.getText().toString();
				str_auth = EditText_auth.getText().toString();
				String str_pwdrepat = EditText_pwdrepat.getText().toString();
				
				//账号不能为空
			     if(str_account.trim().length() == 0)
				 {
				    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
				    			getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_Reg.this);
				    	EditText_account.requestFocus();
				 }
			     else
			     {
			    	 //判断手机号码
			    	 String expression = "(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
				     Pattern pattern=Pattern.compile(expression);
				     Matcher matcher=pattern.matcher(str_account);
				     if(!matcher.matches())
				     {
				    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
					    			getResources().getString(R.string.dialog_titie_phoneformat),WMtel_Activity_Reg.this);
				    	EditText_account.requestFocus();
				     }
				     else
				     {
				    	 //密码不能为空
					     if(str_pass.trim().length() == 0)
						 {
							    Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    			getResources().getString(R.string.dialog_titie_inputpass),WMtel_Activity_Reg.this);
							    EditText_pass.requestFocus();
						 }
					     else
					     {
					    	 //密码格式判断
					    	 if(str_pass.trim().length() < 3 || str_pass.trim().length() > 18)
						     {
						    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
						    			getResources().getString(R.string.dialog_titie_passformat),WMtel_Activity_Reg.this);
						    	EditText_pass.requestFocus();
						     }
						     else
						     {
						    	 //密码重复验证
						    	 if(str_pwdrepat.trim().length() == 0)
							     {
							    		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    				getResources().getString(R.string.dialog_titie_inputpasse),WMtel_Activity_Reg.this);
							    		EditText_pwdrepat.requestFocus();
							     }
						    	 else
						    	 {
						    		 if(!str_pwdrepat.equals(str_pass))
							    	 {
							    		Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    				getResources().getString(R.string.dialog_titie_passtwice),WMtel_Activity_Reg.this);
							    		EditText_pwdrepat.requestFocus();
							    	 }
						    		 else
						    		 {
						    			 //验证码格式判断
								    	 if(str_auth.trim().length() != 4)
									     {
									    	// Only the trimmed length is tested: "12a4" passes,
									    	// while "123" or "12345" fails; the content is left
									    	// for the server to judge.
									    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
									    			getResources().getString(R.string.dialog_titie_authocode),WMtel_Activity_Reg.this);
									    	EditText_auth.requestFocus();
									     }
									     else
									     {
									    	//检测网络
							    			if(CheckNetworkState()==0)
							    			{
							    				//无网络
							    				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
							    	    				getResources().getString(R.string.dialog_titie_nonetwork),WMtel_Activity_Reg.this);
							    			}
							    			else
							    			 {
							    				str_union = EditText_union.getText().toString();
							    				//显示等待窗口
							    				Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default),
							    	    				getResources().getString(R.string.dialog_titie_postreg),WMtel_Activity_Reg.this);
							    				// Same wait-dialog pattern as the code request;
							    				// AsyncHttpPostReg closes it in onPostExecute.
							    				new AsyncHttpPostReg().execute(1);
							    			 }
									     }
						    		 }
						    	 }
						     }
					     }
				     }
			     }
				
			}
		});
		
		//取消
		Button button_cancel = (Button)findViewById(R.id.Button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 设置想要在程序中打开的Activity
				Intent intent= new Intent();
				//调用FLAG_ACTIVITY_CLEAR_TOP
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_ACTIVITY_CLEAR_TOP reuses a login instance already in the task and finishes
				// the activities above it, this screen included.
				intent.setClass(WMtel_Activity_Reg.this, WMtel_Activity_Login.class);
				startActivity(intent);
				//设置切换动画
				WMtel_Activity_Reg.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}
	
	//显示提示框
	
	void alertdialog(String title,String msg,Activity msgActivity)
	{
		 // Unlike the Dialog_AlertMSg calls, closing this dialog also navigates to the login
		 // screen; it is used only after a "regok" reply. msgActivity only hosts the dialog, and
		 // the navigation always starts from this activity.
		 final Dialog dialog = new Dialog(msgActivity,R.style.msg_dialog);
		 dialog.setContentView(R.layout.dialog_alertmsg);
		 dialog.show();
  
		
		// The views are looked up on the dialog, whose content view was set above, not on the
		// activity.
		TextView str_title = (TextView) dialog.findViewById(R.id.msg_title);
  		TextView str_msg = (TextView) dialog.findViewById(R.id.msg_msg);
  		str_title.setText(title);
  		str_msg.setText(msg);
  		
  		Button button_closemsg = (Button) dialog.findViewById(R.id.Button_closeok);
  		button_closemsg.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				dialog.dismiss();
  				// 设置想要在程序中打开的Activity
  				Intent intent= new Intent();
  				//调用FLAG_ACTIVITY_CLEAR_TOP
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  				intent.setClass(WMtel_Activity_Reg.this, WMtel_Activity_Login.class);
  				startActivity(intent);
  				//设置切换动画
  				WMtel_Activity_Reg.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  			}
  		});
	}
	
	
	 //获取本机MAC地址
   		protected String getLocalMacAddress() {
   			// The returned address is appended as the usermac parameter of the registration
   			// request without formEncode.
   			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
   			WifiInfo info = wifi.getConnectionInfo();
   			return info.getMacAddress();
   		}
	
    //按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	// Only the first back event returns to login and is consumed; repeated (held) back
	    	// events fall through to the default handling.
	    	if (event.getRepeatCount() == 0) 
		    	{
		    		// 设置想要在程序中打开的Activity
					Intent intent= new Intent();
					//调用FLAG_ACTIVITY_CLEAR_TOP
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, WMtel_Activity_Login.class);
					startActivity(intent);
					//设置切换动画
					this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    	     return true;
		        }
		} 
	     // Keys other than back keep their normal behaviour.
	     return super.onKeyDown(keyCode, event);
	}
	
	
	//检测网络：0 无网络，1 2G网络，2 其他网络
		
		public  int CheckNetworkState() 
		{
			// Returns 0, 1 or 2; the callers in this class only test for 0 before posting.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


			int flag=0;
			NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// The mobile entry can be null on devices without mobile data; mobile then stays null
			// and neither state test below matches it.
			State mobile = mobileInfo != null ? mobileInfo.getState() : null;   //获取移动数据连接的信息
		    State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();          //获取wifi连接的信息

		    // A mobile link takes precedence: when it is connected or connecting, Wi-Fi is not
		    // examined, so a 2G mobile link alongside Wi-Fi still yields 1.
		    if (mobile == State.CONNECTED || mobile == State.CONNECTING) 
		    { 
		    	 TelephonyManager systemService = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		    	 //获取当前手机所在网络的制式
		    	 int networkType = systemService.getNetworkType();
		    	 //根据结果判断
		    	 if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
		    			 || networkType == TelephonyManager.NETWORK_TYPE_CDMA
		    			 || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
		    			 || networkType == TelephonyManager.NETWORK_TYPE_EDGE
		    			 || networkType == TelephonyManager.NETWORK_TYPE_GPRS) 
		    	 { // 当前手机所在网络制式为2G
		    		 // For example NETWORK_TYPE_EDGE gives 1, while an LTE or any unlisted type
		    		 // falls to 2.
		    		 flag=1;
		    	 }
		    	 else
		    	 {
		    		 flag=2;
		    	 }
		    } 
		    else if (wifi == State.CONNECTED || wifi == State.CONNECTING) 
		    { 
		    	flag=2; 
		    }
		    
		    // Stays 0 when neither mobile nor Wi-Fi is connected or connecting.
		    return flag;
		}
	
	
	//Httppost获取验证码
	class AsyncHttpPostAuth extends AsyncTask<Integer, Integer, String> {

		/**
		 * Written on the background thread and read in onPostExecute, which the framework runs
		 * after doInBackground completes.
		 */
		String request_http_results="";
		@Override
		protected String doInBackground(Integer... params) {
           // Only the account is sent, form-encoded, with action=getauth.
           request_http_results = HttpRequest.HttpPost("http://app.example/interface5/d_android_interface.php",
        		   "action=getauth&username="+WMtel_Activity_EditPass.formEncode(str_account)+"");
		
			return null;
		}
		
	/**
     * 这个函数自动在doInBackground函数结束后执行
     * 因此，可以在这个函数中更新数据UI操作
     */
		@Override
		protected void onPostExecute(String result) {
			//关闭等待窗口
			Dialog_WaitMsg.waitdialog_close();
			
			// The string "404" from HttpRequest is treated as a failed request; any other text is
			// parsed as XML.
			if(request_http_results.equals("404"))
			{
				//显示提示信息
				 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
					 		getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Reg.this);
			}
			else
			{
			 //解析xml
				try{
  				  
					/***
					 * 
					 * 调用解析xml的类
					 * 
					 */
				    InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
				    
				    /***start
				     * 
				     * 解析xml的过程
				     * 
				     * */
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
					DocumentBuilder builder=factory.newDocumentBuilder(); 
					Document document=builder.parse(inStream); 
					
					/**end**/
					
					//xml_stats
					 String xml_stats = DOMPersonService.readXml(document,"stats");

					 
					 // Only "errormsg" and "ok" produce a dialog; any other stats value just
					 // leaves the wait dialog closed.
					 if(xml_stats.equals("errormsg"))
					 {
						 String xml_msg = DOMPersonService.readXml(document,"msg");
						 //提示标题和内容
						 String[] str_title_msg = xml_msg.split("\\|");

						 // The msg text is split on "|" and the part after the first bar is shown,
						 // e.g. "Notice|Code sent" shows "Code sent". A msg without "|" makes the
						 // index throw, and the catch below shows the post-error alert instead.
						 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
				    					str_title_msg[1],WMtel_Activity_Reg.this);
						
					 }
					 else if(xml_stats.equals("ok"))
					 {
						//获取验证码成功
						//显示对话框显示
						 String xml_msg = DOMPersonService.readXml(document,"msg");
						 //提示标题和内容
						 String[] str_title_msg = xml_msg.split("\\|");

						 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
				    					str_title_msg[1],WMtel_Activity_Reg.this);
					 }
					
				}
				catch(Exception e)
				{
					// Parse failures, a missing element and the split indexing all end here with
					// the generic post-error alert.
					e.printStackTrace();
					//显示提示信息
					 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
						 getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Reg.this);
				}
			}
			
	     }
	}
	
	//httppost进行注册
    class AsyncHttpPostReg extends AsyncTask<Integer, Integer, String> {

    		/**
    		 * Holds the raw registration response, as in AsyncHttpPostAuth.
    		 */
    		String request_http_results="";
    		@Override
    		protected String doInBackground(Integer... params) {
               // Sends action=reg with the account, password, code, device MAC and union read from
               // the outer fields at run time; all except the MAC are form-encoded.
               request_http_results = HttpRequest.HttpPost("http://app.example/interface5/d_android_interface.php",
            		   "action=reg&username="+WMtel_Activity_EditPass.formEncode(str_account)+"&userpass="+WMtel_Activity_EditPass.formEncode(str_pass)+"&authcode="+WMtel_Activity_EditPass.formEncode(str_auth)+"&usermac="+getLocalMacAddress()+"&userunion="+WMtel_Activity_EditPass.formEncode(str_union)+"");
    		
    			return null;
    		}
    		
    	/**
         * 这个函数自动在doInBackground函数结束后执行
         * 因此，可以在这个函数中更新数据UI操作
         */
    		@Override
    		protected void onPostExecute(String result) {
    			//关闭等待窗口
    			Dialog_WaitMsg.waitdialog_close();
    			
    			// Same "404" sentinel and XML path as the code request.
    			if(request_http_results.equals("404"))
    			{
    				//显示提示信息
    				 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
    					 getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Reg.this);
    			}
    			else
    			{
    			 //解析xml
    				try{
      				  
    					/***
    					 * 
    					 * 调用解析xml的类
    					 * 
    					 */
    				    InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
    				    
					    /***start
					     * 
					     * 解析xml的过程
					     * 
					     * */
    					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
    					DocumentBuilder builder=factory.newDocumentBuilder(); 
    					Document document=builder.parse(inStream); 
    					
    					/**end**/
    					
    					//xml_stats
    					 String xml_stats = DOMPersonService.readXml(document,"stats");

    					 
    					 // "errormsg" shows the server text, and "regok" saves the login and
    					 // leaves the screen; other values show nothing.
    					 if(xml_stats.equals("errormsg"))
    					 {
    						 String xml_msg = DOMPersonService.readXml(document,"msg");
    						 //提示标题和内容
    						 String[] str_title_msg = xml_msg.split("\\|");

    						 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
    				    					str_title_msg[1],WMtel_Activity_Reg.this);
    						
    					 }
    					 else if(xml_stats.equals("regok"))
    					 {
    						 
    						   //清空账号输入框和密码输入框内容
   		                       EditText_account.setText("");
   		                       // The inputs are cleared, but str_account and str_pass still hold
   		                       // the values saved to the preferences below.
   		                       EditText_pass.setText("");
   		                       EditText_pwdrepat.setText("");
   		                       EditText_auth.setText("");
   		                       
   		                       //记录注册成功的用户账号和密码以及记住账号密码状态信息
   		      				   //实例化SharedPreferences对象（参数１：存储文件名字  参数２：模式：私有）
   		      					SharedPreferences mySharedPreferences= getSharedPreferences("zhtcast",
   		      			        		Activity.MODE_PRIVATE);
   		      				   //实例化SharedPreferences.Editor对象
   		      		           SharedPreferences.Editor editor = mySharedPreferences.edit();
   		      		           
   		      		          //用putString的方法保存数据
   		      			         editor.putString("userinfo_username",str_account);
   		      		          	 // These "zhtcast" keys are the ones WMtel_Activity_SeviceCdr
   		      		          	 // reads back. commit() writes before returning, so the values are
   		      		          	 // stored before the dialog appears.
   		      		          	 editor.putString("userinfo_userpass",str_pass);
   		      		          	 //是否自动登录标识
   		      		          	 editor.putString("userinfo_savepass", "yes");
   		      		           
   		      			         //提交当前数据
   		      			         editor.commit();
    						
    						
    						 // The split and index rule matches the other replies, but this
    						 // activity's own alertdialog is used, so closing it returns to login.
    						 String xml_msg = DOMPersonService.readXml(document,"msg");
    						 //提示标题和内容
    						 String[] str_title_msg = xml_msg.split("\\|");

    						 //显示对话框显示
    						 alertdialog(getResources().getString(R.string.dialog_titie_default),
 				    					str_title_msg[1],WMtel_Activity_Reg.this);
    					
    					 }
    					
    				}
    				catch(Exception e)
    				{
    					// A "regok" reply that fails at the msg split still has its preferences
    					// committed, but only the generic alert appears and no navigation happens.
    					e.printStackTrace();
    					//显示提示信息
    					 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),
    						 getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Reg.this);
    				}
    			}
    			
    	     }
    	}

}
