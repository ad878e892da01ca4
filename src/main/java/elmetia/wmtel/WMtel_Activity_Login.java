/*
 * Runs the login screen, which first shows a loading panel and then either opens the main screen
 * on its own or shows the login form. A one-second timer posts "INFOLOADOK" to the static handler,
 * which makes that choice from the "zhtcast" preferences. onStart also reads those preferences to
 * fill the fields and may open the main screen at once. The login button checks the input and the
 * network, then AsyncHttpPostLogin posts the credentials and parses the XML reply. On "ok" it
 * stores the account data in the same preferences and opens the main screen. The timer field and
 * the captured account, password and remember flag are shared across these steps.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_Login extends Activity{

	/**
	 * Public and static so code outside this activity can post to it. It is replaced on every
	 * onCreate, so senders always reach the newest instance.
	 */
	public static LoginHandler login_Handler=null;
	private EditText EditText_account=null;
	private EditText EditText_pass=null;
	public LinearLayout LinearLayout_login=null;
	public RelativeLayout relativeLayout_infoload=null;
	/**
	 * The account, password and remember flag are copied here when the button is clicked. The
	 * async task reads them after the request, so edits made while it runs do not change what gets
	 * saved.
	 */
	private String str_account="";
	private String str_pass="";
	private String str_savepass="";
	/**
	 * At most one pending one-shot timer. The handler, onStart and onDestroy each cancel it before
	 * replacing or dropping it.
	 */
	private Timer timer = null;
	private CheckBox checkBox_pass=null;
	private TextView login_getpwd=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Created on the UI thread, so the no-argument constructor binds it to the main looper.
		// Messages sent from the timer thread are then handled where views may be changed.
		login_Handler=new LoginHandler();
		
		LinearLayout_login= (LinearLayout) findViewById(R.id.LinearLayout_login);
		relativeLayout_infoload = (RelativeLayout) findViewById(R.id.relativeLayout_infoload);
		
		// Timer(true) runs on a daemon thread and fires once after 1000 ms. It only posts a
		// message because it must not touch views from its own thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				tBundle.putString("CMD", "INFOLOADOK");
				tMsg.setData(tBundle);
				login_Handler.sendMessage(tMsg);

			}
		}, 1000);
		//////////////////////////////////////////////////////////////////////////////
		EditText_account=(EditText) findViewById(R.id.login_edit_account);
		EditText_pass=(EditText) findViewById(R.id.login_edit_pwd);
		checkBox_pass=(CheckBox) findViewById(R.id.login_check_savepass);
		// 登录密码回车隐藏键盘
		EditText_pass.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
				// Uses the account field's window token, which is the same window the password
				// field is in. Returning false lets the editor's default action still run.
				imm.hideSoftInputFromWindow(EditText_account.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		login_getpwd = (TextView) findViewById(R.id.login_getpwd);
		login_getpwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With CLEAR_TOP, if the target activity is already in the task, the activities
				// above it are removed instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(WMtel_Activity_Login.this, WMtel_Activity_GetPwd.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		//////////////////////////////////////////////////////////////////////////////
		// 用户注册
		Button button_reg= (Button) findViewById(R.id.Button_reg);
		button_reg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(WMtel_Activity_Login.this, WMtel_Activity_Reg.class);
				startActivity(intent); 
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}	
		});      
		// 用户登录
		Button button_login= (Button) findViewById(R.id.Button_login);
		button_login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty account, phone pattern, empty password, password
				// length, network. The first failure shows a dialog, and for field errors it also
				// moves focus, so the request is sent only when all checks pass.
				str_account = EditText_account.getText().toString();
				str_pass = EditText_pass.getText().toString();	
				
				if (str_account.trim().length()==0) {
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_phoneformat), WMtel_Activity_Login.this);
					EditText_account.requestFocus(); 
				}else{
					// matches() needs the whole string to be 11 digits, starting with 13, 14, 15
					// or 18. For example, "13812345678" passes, while "12812345678",
					// "+8613812345678" or the number with a trailing space fail, because the
					// account is not trimmed here.
					String expression="(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
					Pattern pattern = Pattern.compile(expression);
					Matcher matcher = pattern.matcher(str_account);
					if (!matcher.matches()){
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_phoneformat), WMtel_Activity_Login.this);
						EditText_account.requestFocus();
					}else{
						if (str_pass.trim().length()==0) {
							Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_inputpass), WMtel_Activity_Login.this);
							EditText_pass.requestFocus(); 
						}else{
							// The trimmed length must be 3 to 18 inclusive. The untrimmed password
							// is what gets sent and saved.
							if(str_pass.trim().length()>=3 && str_pass.trim().length()<=18){
								if(checkBox_pass.isChecked()){
									str_savepass="yes";
								}else{
									str_savepass="no";
								}
								// Only 0 (neither mobile nor Wi‑Fi connected or connecting) blocks
								// the login; a slow mobile link (1) is still allowed.
								if( CheckNetworkState() == 0){
									Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_nonetwork), WMtel_Activity_Login.this);
								}else{
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
									imm.hideSoftInputFromWindow(EditText_account.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
									// The wait dialog stays open until onPostExecute closes it,
									// whatever the outcome.
									Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_postlogin), WMtel_Activity_Login.this);
									// The argument 1 is not read by doInBackground.
									new AsyncHttpPostLogin().execute(1);	
								}
							}else{
								Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_passformat), WMtel_Activity_Login.this);
								EditText_pass.requestFocus(); 
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Runs every time the activity comes to the foreground, not only after onCreate. If a key is
	 * missing, remember defaults to "yes", curee_login to "autologin" and islogininfo to "no".
	 */
	protected void onStart() {
		//////////////////////////////////
		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",
				Context.MODE_PRIVATE);
		String userinfo_savepass = sharedPreferences.getString("userinfo_savepass","yes");
		String userpass = sharedPreferences.getString("userinfo_userpass", "");
		String autologin = sharedPreferences.getString("curee_login","autologin");
		String islogininfo = sharedPreferences.getString("islogininfo","no");
		//////////////////////////////////
		EditText_account.setText(sharedPreferences.getString("userinfo_username",""));
		// The saved password is filled in only when the stored remember flag is "yes"; otherwise
		// the field is cleared.
		if(userinfo_savepass.equals("yes")){
			checkBox_pass.setChecked(true);
			EditText_pass.setText(sharedPreferences.getString("userinfo_userpass",""));
		}else{
			checkBox_pass.setChecked(false);
			EditText_pass.setText("");
		}
		//////////////////////////////////////////
		if(islogininfo.equals("yes")){
			if(timer!=null){
				timer.cancel();
			}
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					
					Message tMsg = new Message();
					Bundle tBundle = new Bundle();
					tBundle.putString("CMD", "INFOLOADOK");
					tMsg.setData(tBundle);
					login_Handler.sendMessage(tMsg);

				}
			}, 1000);
		}
		/////////////////////////////////////////
		if(userinfo_savepass.equals("yes") && islogininfo.equals("no") && autologin.equals("autologin") && userpass.length()!=0){
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(WMtel_Activity_Login.this,WMtel_Activity_Main.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		/////////////////////////////////////////
		super.onStart();
	}
	//检测网络状态：0 无网络，1 低速移动网络，2 其他网络
	public int  CheckNetworkState(){
		
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		int state=0;//没有网络
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {         
			TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
			int mNetworkType = mTelephonyManager.getNetworkType(); 
			if(mNetworkType==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
					mNetworkType==TelephonyManager.NETWORK_TYPE_CDMA ||
					mNetworkType==TelephonyManager.NETWORK_TYPE_1xRTT ||
					mNetworkType==TelephonyManager.NETWORK_TYPE_EDGE ||
					mNetworkType==TelephonyManager.NETWORK_TYPE_GPRS
			  ){
				state=1;//低速移动网络
			}else{
				state=2;
			}
		} else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {                
			state=2;//WIFI网络
		}
		return state; 
	}
	protected void onDestroy() {
		// Cancelling here stops a late timer from posting to the handler after the activity is
		// gone.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	// 设置窗口类型，以便在onKeyDown中收到HOME键；Android 4.0起窗口加入后不能再改类型
	public void onAttachedToWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }
    // 捕获返回/HOME键
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The repeat-count check skips auto-repeats from a held key. BACK and HOME both finish the
        // activity and then end the whole process, not just this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
             finish();
			 android.os.Process.killProcess(android.os.Process.myPid());
			 System.exit(0);
             return true;  
        }  
		if(KeyEvent.KEYCODE_HOME==keyCode){
			 finish();
			 android.os.Process.killProcess(android.os.Process.myPid());
			 System.exit(0);
             return true; 
		}
        return super.onKeyDown(keyCode, event);  
    }  
	/**
	 *  异步提交登录请求并处理返回结果
	 */
	class AsyncHttpPostLogin extends AsyncTask<Integer, Integer, String>  {
		
		/**
		 * The reply is kept in this field, and doInBackground returns null. onPostExecute
		 * therefore reads this field, never its own parameter.
		 */
		String request_http_results;
		
		protected String doInBackground(Integer... params){	

			// Sends a form-encoded body with action, username, userpass and version. Both user
			// values are escaped with formEncode first.
			request_http_results = HttpRequest.HttpPost("http://voip-api.example/interface5/d_android_interface.php", "action="+"login"+"&" +
			"username="+WMtel_Activity_EditPass.formEncode(str_account)+"&"+
			"userpass="+WMtel_Activity_EditPass.formEncode(str_pass)+"&"+
			"version="+"2.5");

			return null;
			
		}
		
		protected void onPostExecute(String result) {
			
			Dialog_WaitMsg.waitdialog_close();
			
			// A reply equal to "404" is treated as a failed request. Any other text is parsed as
			// XML.
			if( request_http_results.equals("404")){
				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_Login.this);				
			}
			else{
				try {
					// Any exception from turning the text into a stream, parsing, or reading
					// elements lands in the catch below. That shows the same post-error dialog as
					// a "404" reply.
					InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
					//////////////////////////////
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inStream);
					///////////////////////////////
					String xml_stats = DOMPersonService.readXml(document, "stats");
					
					// The "errormsg", "closemsg" and "notice" states all show the part of msg
					// after the first '|'. For example, "Title|Wrong password" shows "Wrong
					// password". A msg with no '|' throws on index 1 and shows the generic error.
					// Any other state only closes the wait dialog.
					if(xml_stats.equals("errormsg")){
						
						String xml_msg=DOMPersonService.readXml(document, "msg");
						String[] str_title_msg = xml_msg.split("\\|");
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1], WMtel_Activity_Login.this);
						
					}else if(xml_stats.equals("closemsg")){
						
						String xml_msg=DOMPersonService.readXml(document, "msg");
						String[] str_title_msg = xml_msg.split("\\|");
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1], WMtel_Activity_Login.this);
					}else if(xml_stats.equals("notice")){
						
						String xml_msg=DOMPersonService.readXml(document, "msg");
						String[] str_title_msg = xml_msg.split("\\|");
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1], WMtel_Activity_Login.this);
					}else if(xml_stats.equals("ok")){					
						/////////////////////////////////
						SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						
						String xml_dnid = DOMPersonService.readXml(document, "dnid");
						String xml_passsec = DOMPersonService.readXml(document, "passsec");
						String xml_balance = DOMPersonService.readXml(document, "balance");
						String xml_bindphone = DOMPersonService.readXml(document, "bindphone");
						String xml_expired = DOMPersonService.readXml(document, "expired");
						String xml_callerid = DOMPersonService.readXml(document, "callerid");
						//////////////////////////////////////////////////////
						String xml_sipid=DOMPersonService.readXml(document, "sipid");
						String xml_sippwd=DOMPersonService.readXml(document, "sippwd");
						//////////////////////////////////////////////////////
						String xml_sipserver=DOMPersonService.readXml(document, "sipserver");
						//////////////////////////////////////////////////////
						editor.putString("sipserver", xml_sipserver);			//sip服务器
						//////////////////////////////////////////////////////			
						editor.putString("userinfo_dnid", xml_dnid);
						editor.putString("userinfo_passsec", xml_passsec);
						editor.putString("userinfo_balance", xml_balance); 	//保存用户帐户余额
						editor.putString("userinfo_bindphone", xml_bindphone); //保存用户绑定的电话
						editor.putString("userinfo_expired", xml_expired); 	//保存用户账户过期时间
						editor.putString("userinfo_callerid", xml_callerid);	//保存用户主叫号码
						//////////////////////////////////////////////////////
						editor.putString("userinfo_sipid", xml_sipid);			//保存用户SIPID
						editor.putString("userinfo_sippwd", xml_sippwd);		//保存用户SIPPWD
						//////////////////////////////////////////////////////
						editor.putString("userinfo_savepass", str_savepass); 	//保存是否记住密码
						editor.putString("userinfo_username", str_account); 	//保存用户名
						// The password is stored whatever the checkbox says. onStart shows it only
						// when the saved remember flag is "yes", and the handler uses it only
						// then.
						editor.putString("userinfo_userpass", str_pass); 		//保存用户密码
						// commit writes the values synchronously before the main screen is
						// started, so that screen can read them at once.
						editor.commit();
						/////////////////////////////////
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(WMtel_Activity_Login.this,WMtel_Activity_Main.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_Login.this);
				}
			}

		}
	}
	/**
	 *  处理定时器及退出消息
	 */
	public class LoginHandler extends Handler {
		public LoginHandler() {
		}
		public LoginHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message nMsg) {
			super.handleMessage(nMsg);
			String cmd =  nMsg.getData().getString("CMD");
			// "EXIT" finishes the activity and ends the whole process, the same as the BACK key.
			if (cmd.equals("EXIT")) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			
			// By now the timer has fired, so cancelling it and setting it to null just marks that
			// nothing is pending. The handler then repeats the auto-login test without looking at
			// islogininfo. With remember "yes", curee_login "autologin" and a non-empty saved
			// password, it opens the main screen; otherwise it swaps the loading panel for the
			// login form.
			if (cmd.equals("INFOLOADOK")) {
				///////////////////////////////////////////////////////////////////
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				//////////////////////////////////////////////////////////////////
				/////////////////////////////////////////////////////////
				SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",Context.MODE_PRIVATE);
				String userinfo_savepass = sharedPreferences.getString("userinfo_savepass","yes");
				String userpass = sharedPreferences.getString("userinfo_userpass", "");
				String autologin = sharedPreferences.getString("curee_login","autologin");
				if(userinfo_savepass.equals("yes")){
					if(autologin.equals("autologin") && userpass.length()!=0){

						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(WMtel_Activity_Login.this,WMtel_Activity_Main.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						
					}else{
						relativeLayout_infoload.setVisibility(View.GONE);
						LinearLayout_login.setVisibility(View.VISIBLE);
					}
				}else{

					relativeLayout_infoload.setVisibility(View.GONE);
					LinearLayout_login.setVisibility(View.VISIBLE);
				}
				////////////////////////////////////////////////////////
			}
			
		}
	}

}
