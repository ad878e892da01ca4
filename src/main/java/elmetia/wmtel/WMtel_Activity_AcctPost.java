/*
 * Collects a card number and password for the card type chosen on the previous screen and posts
 * them, with the saved login, to the recharge interface. onCreate reads the ACCTPOSTSTR and
 * ACCTTYPESTR extras, shows the first as a caption and wires the buttons. The OK handler validates
 * the input, records cardtype, shows a wait dialog and starts AsyncHttpPostAcct. That task posts
 * form-encoded fields in the background, then on the UI thread closes the wait dialog and reports
 * the XML reply. The back button returns to WMtel_Activity_AcctSel inside the parent
 * ActivityGroup.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_AcctPost extends Activity {
	/**
	 * Holds the tapped card title from WMtel_Activity_Acct; the OK handler matches it against
	 * resource strings to choose cardtype.
	 */
	public String str_accttypestr="";
	/**
	 * Written by the OK handler and read by AsyncHttpPostAcct, which appends it to the request
	 * body.
	 */
	String cardtype;
	EditText EditText_acctid;
	EditText EditText_acctpwd;
	/**
	 * Copied from the input fields each time OK is pressed and read later by the background task
	 * when it builds the request.
	 */
	String acctid;
	String acctpwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acctpost);
		Intent intent=getIntent();
		Bundle bundle =intent.getExtras();
		String str_acctpoststr=bundle.getString("ACCTPOSTSTR");
		str_accttypestr=bundle.getString("ACCTTYPESTR");
		EditText_acctid =(EditText)findViewById(R.id.edit_acctid);
		EditText_acctpwd =(EditText)findViewById(R.id.edit_acctpass);
		// The keyboard's action key on the password field hides the keyboard. Returning false also
		// leaves the action to the default handling.
		EditText_acctpwd.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//关闭键盘
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditText_acctpwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
		}});
		TextView textview_acctpost=(TextView) findViewById(R.id.Textview_acctpost);
		textview_acctpost.setText(str_acctpoststr);
		
		Button Button_ok =(Button)findViewById(R.id.Button_ok);
		Button_ok.setOnClickListener(new Button.OnClickListener(){
		//接口充值
			public void onClick(View v) {
				 acctid= EditText_acctid.getText().toString();
				 acctpwd= EditText_acctpwd.getText().toString();
				 // The three branches differ only in the resource they compare with and the
				 // cardtype they set. In each, an empty or all-space card number is reported first
				 // and focus moves to that field. Only after that is the password checked, so one
				 // click reports at most one problem. Each return stops the post before the wait
				 // dialog opens.
				 if(str_accttypestr.equals(WMtel_Activity_AcctPost.this.getResources().getString(R.string.acct_info_mobilecard))){
					 if(acctid.trim().length()<1){
						Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
								WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardid), WMtel_Activity_AcctPost.this);
						EditText_acctid.requestFocus();
						return;
					 }
					 if(acctpwd.trim().length()<1){
						  Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
								WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardpass), WMtel_Activity_AcctPost.this);
						  EditText_acctpwd.requestFocus();
						  return;
					 }
					cardtype="mobile";
				 }
				if(str_accttypestr.equals(WMtel_Activity_AcctPost.this.getResources().getString(R.string.acct_info_unicomcard))){
					 if(acctid.trim().length()<1){
							Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
									WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardid), WMtel_Activity_AcctPost.this);
							EditText_acctid.requestFocus();
							return;
						 }
						 if(acctpwd.trim().length()<1){
							  Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
									WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardpass), WMtel_Activity_AcctPost.this);
							  EditText_acctpwd.requestFocus();
							  return; 
						 }
						 cardtype="unicom";
				 }
				 if(str_accttypestr.equals(WMtel_Activity_AcctPost.this.getResources().getString(R.string.acct_info_zhcallcard))){
					 if(acctid.trim().length()<1){
						Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
								WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardid), WMtel_Activity_AcctPost.this);
						EditText_acctid.requestFocus();
						return;
					 }
					 if(acctpwd.trim().length()<1){
						  Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
								WMtel_Activity_AcctPost.this.getResources().getString(R.string.acctost_input_cardpass), WMtel_Activity_AcctPost.this);
						  EditText_acctpwd.requestFocus();
						  return;
					 }
				   cardtype="zhcall";
				 }
				//关闭键盘
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditText_acctid.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Dialog_WaitMsg.waitdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
						WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_acct_post), WMtel_Activity_AcctPost.this);
				// doInBackground never reads the argument 1. The network work runs off the UI
				// thread, and the results are reported in onPostExecute.
				new AsyncHttpPostAcct().execute(1);
		}});
		
		Button button_title_back =(Button)findViewById(R.id.Button_title_back);
		button_title_back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
				// This uses the same container swap as the other screens: clear LinearLayout_main,
				// destroy all local activities, start the target as "locallist" and add its decor
				// view to fill the container.
				LinearLayout container = (LinearLayout) ((ActivityGroup) WMtel_Activity_AcctPost.this
						.getParent()).getWindow().findViewById(
						R.id.LinearLayout_main);
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_AcctPost.this,
						WMtel_Activity_AcctSel.class);
				intent.putExtra("ACCTTYPESTR", str_accttypestr);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_AcctPost.this.getParent())
						.getLocalActivityManager().removeAllActivities();

				Window subActivity = ((ActivityGroup) WMtel_Activity_AcctPost.this
						.getParent()).getLocalActivityManager().startActivity(
						"locallist", intent);
				container.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
		}});	
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first press of the hardware back key opens the exit dialog and is consumed;
		// repeats and other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			Dialog_ExitMsg.alertdialog(this.getResources().getString(R.string.dialog_titie_default),
					this.getResources().getString(R.string.dialog_titie_exitinfo), WMtel_Activity_AcctPost.this);
                return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/**
	 * The server reply travels through request_http_results instead of the return value, because
	 * doInBackground returns null. AsyncTask runs onPostExecute on the UI thread only after
	 * doInBackground finishes, so the field is set by then.
	 */
	class AsyncHttpPostAcct extends AsyncTask<Integer, Integer, String>{
		String request_http_results;
		@Override
		protected String doInBackground(Integer... params) {
			// The login credentials come from the private "zhtcast" preferences and default to
			// empty strings if they were never saved.
			SharedPreferences sharedPreferences =WMtel_Activity_AcctPost.this.
			getSharedPreferences("zhtcast", Context.MODE_PRIVATE); //私有数据
					     String struser=sharedPreferences.getString("userinfo_username", "");
					       String strpass =sharedPreferences.getString("userinfo_userpass", "");
					       // Each value the user or preferences supplied goes through
					       // WMtel_Activity_EditPass.formEncode before the fields are joined with
					       // & separators; cardtype is appended without encoding.
					       request_http_results=HttpRequest.HttpPost(
							"http://sj.phonecall-service.example/interface5/d_android_interface.php",
							"action=cardacct&username="+WMtel_Activity_EditPass.formEncode(struser)+"&userpass="+WMtel_Activity_EditPass.formEncode(strpass)+"&cardid="+WMtel_Activity_EditPass.formEncode(acctid)+"&cardpass="+WMtel_Activity_EditPass.formEncode(acctpwd)+"&cardtype="+cardtype);
					     return null;
		}
		@Override
		protected void onPostExecute(String result) {
			   // The wait dialog opened by the OK handler is closed first, whatever the outcome.
			   Dialog_WaitMsg.waitdialog_close();
			   // A reply of exactly "404" from HttpRequest.HttpPost counts as a failed post. It is
			   // shown as the generic post-error message without any parsing.
			   if(request_http_results.equals("404")){
				   Dialog_AlertMSg.alertdialog(
							WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
							WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_posterror),
									WMtel_Activity_AcctPost.this);
				   
			   }else{
			try {
				// The reply text is parsed as an XML document, and the value
				// DOMPersonService.readXml returns for "stats" decides how the reply is reported.
				// Values other than "errormsg" and "ok" show nothing.
				InputStream inStream =DOMPersonService.String2InputStream(request_http_results);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// 构建整个的xml对象文档
				Document document = builder.parse(inStream); 
				String xml_stats=DOMPersonService.readXml(document, "stats"); 
				if(xml_stats.equals("errormsg")){
					// The msg value is split on a literal '|' (escaped because split takes a
					// regex), and the second piece is shown. For example, "x|Card used" shows
					// "Card used". A msg with no '|' makes index 1 throw, and the catch below
					// turns that into the post-error dialog.
					String[] str_title_msg=DOMPersonService.readXml(document, "msg").split("\\|");
				   Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
							  str_title_msg[1], WMtel_Activity_AcctPost.this);
				}else if(xml_stats.equals("ok")){
					
					 String[] str_title_msg=DOMPersonService.readXml(document, "msg").split("\\|");
				   Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
							  str_title_msg[1], WMtel_Activity_AcctPost.this);
					   // Only a success clears both fields; an error reply leaves them filled for
					   // correction.
					   EditText_acctpwd.setText("");
					   EditText_acctid.setText("");
				}
			}catch (Exception e) {
				// Any exception while parsing or reading the reply ends here and shows the generic
				// post-error message.
				e.printStackTrace();
				Dialog_AlertMSg.alertdialog(WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_default),
						WMtel_Activity_AcctPost.this.getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_AcctPost.this);
			}
			   }
		}
		
	}
	
}
