/*
 * Shows the member's account summary (username, masked password, balance, bound phone, expiry)
 * read from the "zhtcast" preferences. Tapping the balance row shows a wait dialog and runs
 * AsyncHttpPostGetInfo, which posts the stored credentials and parses the XML reply. On "ok", the
 * task writes the returned account and SIP fields back to the preferences and sends "REFRESHMONEY"
 * to the static UserHandler, which calls loaduserinfo to redraw the list. The password and binding
 * rows replace the parent ActivityGroup's main container with another screen, so this activity
 * must run inside an ActivityGroup.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 会员中心
 * 
 */
public class WMtel_Activity_User extends Activity {
	public ListView listView_user = null;
	public SimpleAdapter adapter = null;
	
	/**
	 * Static and reassigned on every onCreate, so refresh messages from the task always reach the
	 * most recently created instance.
	 */
	public static UserHandler usermHandler;   

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);	
		
        // Created on the UI thread, so the no-argument constructor ties it to the main looper and
        // handleMessage may touch views.
        usermHandler = new UserHandler() ; 
		
		listView_user = (ListView) findViewById(R.id.list_user);
		
		loaduserinfo();
		
		listView_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows are recognized by title text. The account and expiry rows match no branch
				// and do nothing when tapped.
				TextView textView_usertitle = (TextView) view.findViewById(R.id.usertitle);
				String usertitle = textView_usertitle.getText().toString();
				
				//刷新余额
				if(usertitle.equals(getResources().getString(R.string.user_info_money))){
					Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_user_updatemoney), WMtel_Activity_User.this);
					// The argument 1 is not read by doInBackground; the wait dialog opened above
					// is closed in onPostExecute.
					new AsyncHttpPostGetInfo().execute(1);
				}	
				
				//更改密码
				if(usertitle.equals(getResources().getString(R.string.user_info_pass))){
					// Looks up the container in the parent group's window, so getParent() must be
					// an ActivityGroup or this cast fails.
					LinearLayout ll_children = (LinearLayout) (((ActivityGroup) WMtel_Activity_User.this.getParent())
							.getWindow().findViewById(R.id.LinearLayout_main));
					// Empties the container first so the new screen's view is the only child.
					ll_children.removeAllViews();

					Intent intent = new Intent(WMtel_Activity_User.this, WMtel_Activity_EditPass.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
		            ((ActivityGroup) WMtel_Activity_User.this.getParent()).getLocalActivityManager().removeAllActivities();
		            
					Window subActivity = ((ActivityGroup) WMtel_Activity_User.this.getParent())
			                    .getLocalActivityManager().startActivity("locallist", intent);
					 // The started activity's decor view is added to fill the container, which is
					 // how the new screen appears in place of this one.
					 ll_children.addView(subActivity.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				
				//更改绑定
				if(usertitle.equals(getResources().getString(R.string.user_info_authphone))){
					LinearLayout ll_children = (LinearLayout) (((ActivityGroup) WMtel_Activity_User.this.getParent())
							.getWindow().findViewById(R.id.LinearLayout_main));
					ll_children.removeAllViews();
					
					Intent intent = new Intent(WMtel_Activity_User.this, WMtel_Activity_Bind.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
		            ((ActivityGroup) WMtel_Activity_User.this.getParent()).getLocalActivityManager().removeAllActivities();
		            
					Window subActivity = ((ActivityGroup) WMtel_Activity_User.this.getParent())
			                    .getLocalActivityManager().startActivity("locallist", intent);
					 ll_children.addView(subActivity.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}			
				
			}
		});		
	}
	
	//捕获返回按钮事件
	@Override  
	 public boolean onKeyDown(int keyCode,KeyEvent event) {  
	    // 是否触发按键为back键
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {  
	    	// Back shows the exit confirmation dialog instead of leaving, and the key is consumed.
	    	Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_exitinfo),WMtel_Activity_User.this);
			return true;
	    } else {  
	        return super.onKeyDown(keyCode, event);  
	    }  
	 }  
	
	/**
	 * Rebuilds the list from preferences, so it reflects the latest values after a refresh.
	 * Missing keys show as empty text, and an empty bound phone is replaced by the "no bound
	 * phone" string.
	 */
	public void loaduserinfo(){
		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
		String usermsg_acct = sharedPreferences.getString("userinfo_username", "");
		String usermsg_money = sharedPreferences.getString("userinfo_balance", "");
		String usermsg_bind = sharedPreferences.getString("userinfo_bindphone", "");
		String usermsg_expired = sharedPreferences.getString("userinfo_expired", "");
		
		if(usermsg_bind.equals("")){
			usermsg_bind = getResources().getString(R.string.user_info_noauthphone);
		}
		
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("usertitle", getResources().getString(R.string.user_info_acct));
		map.put("usermsg",  usermsg_acct);
		mylist.add(map);	
		
		map = new HashMap<String, Object>();		
		// Only the three tappable rows (password, balance, binding) carry the arrow drawable.
		map.put("userrightimage", R.drawable.imgright);
		map.put("usertitle", getResources().getString(R.string.user_info_pass));
		// The password is always shown masked; the stored value is never read here.
		map.put("usermsg","*****");
		mylist.add(map);
		
		map = new HashMap<String, Object>();		
		map.put("userrightimage", R.drawable.imgright);
		map.put("usertitle", getResources().getString(R.string.user_info_money));
		map.put("usermsg",usermsg_money);
		mylist.add(map);
		
		map = new HashMap<String, Object>();		
		map.put("userrightimage", R.drawable.imgright);
		map.put("usertitle", getResources().getString(R.string.user_info_authphone));
		map.put("usermsg",usermsg_bind);
		mylist.add(map);
		
		map = new HashMap<String, Object>();
		map.put("usertitle", getResources().getString(R.string.user_info_expired));
		map.put("usermsg", usermsg_expired);
		mylist.add(map);		
		
	    adapter = new SimpleAdapter(this, mylist,
					R.layout.listview_format_user, 
					new String[] { "usertitle","usermsg", "userrightimage"},
					new int[] {R.id.usertitle,R.id.usermsg,R.id.userrightimage});	
		listView_user.setAdapter(adapter);
	}
	
	/**
	 * Fetches account information off the UI thread and applies the result in onPostExecute on the
	 * UI thread.
	 */
	class AsyncHttpPostGetInfo extends AsyncTask<Integer, Integer, String> {
		/**
		 * doInBackground returns null, so the response is passed through this field, and
		 * onPostExecute ignores its result parameter.
		 */
		String request_http_results;

		@Override
		protected String doInBackground(Integer... params) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"zhtcast", Activity.MODE_PRIVATE);
			String str_account = sharedPreferences.getString("userinfo_username", "");
			String str_pass = sharedPreferences.getString("userinfo_userpass", "");
			
			// Sends action=getinfo with the stored username and password, each form-encoded
			// through WMtel_Activity_EditPass.formEncode.
			request_http_results = HttpRequest.HttpPost("http://app.dialer.example/interface5/d_android_interface.php",
					"action=getinfo&username="+WMtel_Activity_EditPass.formEncode(str_account)+"&userpass="+WMtel_Activity_EditPass.formEncode(str_pass));	
			 
             return null;
		}

		@Override
		protected void onPostExecute(String result) {	
			Dialog_WaitMsg.waitdialog_close();
			
			// The HTTP helper's "404" result is treated as a request failure and shows the generic
			// post-error dialog.
			if(request_http_results.equals("404")){
				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_User.this);
			}else{
				try {
					InputStream inStream  = DOMPersonService.String2InputStream(request_http_results);
	
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inStream);
	
					// The "stats" element decides which branch runs below.
					String xml_stats = DOMPersonService.readXml(document, "stats");
					
					// errormsg, closemsg and notice all show the text after the first "|" in msg;
					// for example, "Title|Account locked" shows "Account locked". A msg without
					// "|" throws on index 1, and the catch shows the generic error.
					if(xml_stats.equals("errormsg")){//账号信息返回错误 
						String xml_msg = DOMPersonService.readXml(document, "msg");
	
						String[] str_title_msg = xml_msg.split("\\|"); 					
						
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1],WMtel_Activity_User.this);
					}else{
						//关闭信息返回
						
						if(xml_stats.equals("closemsg")){
							String xml_msg = DOMPersonService.readXml(document, "msg");
						
							String[] str_title_msg = xml_msg.split("\\|"); 					
							
							Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1],WMtel_Activity_User.this);
						}else{
							
							//提示信息返回
							if(xml_stats.equals("notice")){
								String xml_msg = DOMPersonService.readXml(document, "msg");
							
								String[] str_title_msg = xml_msg.split("\\|"); 					
								
								Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1],WMtel_Activity_User.this);								
							}else{
								// Any stats value other than the four handled ones changes nothing
								// beyond closing the wait dialog.
								if(xml_stats.equals("ok")){
									SharedPreferences sharedPreferences = getSharedPreferences(
											"zhtcast", Activity.MODE_PRIVATE);	
									SharedPreferences.Editor editor = sharedPreferences.edit();
									
									String xml_dnid = DOMPersonService.readXml(document, "dnid");
									String xml_passsec = DOMPersonService.readXml(document, "passsec");
									String xml_balance = DOMPersonService.readXml(document, "balance");
									String xml_bindphone = DOMPersonService.readXml(document, "bindphone");
									String xml_expired = DOMPersonService.readXml(document, "expired");
									String xml_callerid = DOMPersonService.readXml(document, "callerid");	
									String xml_sipid = DOMPersonService.readXml(document, "sipid");
									String xml_sippwd = DOMPersonService.readXml(document, "sippwd");
									String xml_sipserver = DOMPersonService.readXml(document, "sipserver");
									// The SIP server is stored under "sipserver", without the
									// "userinfo_" prefix the other fields use.
									editor.putString("sipserver", xml_sipserver);	
									
									editor.putString("userinfo_dnid", xml_dnid);
									editor.putString("userinfo_passsec", xml_passsec);
									editor.putString("userinfo_balance", xml_balance);
									editor.putString("userinfo_bindphone", xml_bindphone);
									editor.putString("userinfo_expired", xml_expired);
									editor.putString("userinfo_callerid", xml_callerid);	
									editor.putString("userinfo_sipid", xml_sipid);	
									editor.putString("userinfo_sippwd", xml_sippwd);	
									// commit() writes synchronously before the refresh message is
									// sent, so loaduserinfo reads the new balance.
									editor.commit();
									
									Message tMsg = new Message();  
									Bundle tBundle = new Bundle() ; 
									   
									tBundle.putString("CMD", "REFRESHMONEY");  
									tMsg.setData(tBundle);

									// The handler runs loaduserinfo on the main looper, redrawing
									// the list with the values just saved.
									usermHandler.sendMessage(tMsg);  
								}
							}
						}
					}
				} catch (Exception e) {
					// Parse failures and any other exception above end in the same generic error
					// dialog as a "404" result.
					e.printStackTrace();
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_User.this);
				}
			}
		}
	}	
	
	/**
	 * Receives commands from the background task through the static usermHandler; the "CMD" string
	 * in the message bundle picks the action.
	 */
	public class UserHandler extends Handler {  
        public UserHandler(){}  
        public UserHandler(Looper L){ super(L);}  
          
        // 子类必须重写此函数，接收数据  
        @Override   
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            
            Bundle nBundle = msg.getData();
            String str_dbcmd =  nBundle.getString("CMD");
            
            // Only "REFRESHMONEY" is acted on; any other command is ignored.
            if(str_dbcmd.equals("REFRESHMONEY")){        	

            	loaduserinfo();
            }
        } 
	}	
}
